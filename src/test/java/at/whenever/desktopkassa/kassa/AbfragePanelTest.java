/*
 * Books two paid sales, one today and one ten days back, and opens one document, all in class
 * setup. Each test then stores a brutto flag in config.conf, builds a fresh AbfragePanel and reads
 * its document table and MwstTable by reflection through Gui. The panel's default range holds only
 * today's invoice. Setting Von ten days back and clicking Suchen widens the range to both
 * invoices.
 */
package at.whenever.desktopkassa.kassa;

import static org.junit.Assert.*;

import at.whenever.desktopkassa.TestHome;
import at.whenever.desktopkassa.dao.DocumentDAO;

import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JTable;

import com.toedter.calendar.JDateChooser;

import org.junit.BeforeClass;
import org.junit.Test;

/** Abfrage tab: the invoices from–to and their VAT sums, prices net or (config brutto) gross. */
public class AbfragePanelTest
{
    @BeforeClass
    public static void invoices() throws Exception
    {
        // The German locale formats the sums with a decimal comma, as in the expected "11,00".
        Locale.setDefault(Locale.GERMANY);
        TestHome.create();
        Gui.sale(Gui.TODAY, new double[] {120, 20}, new double[] {110, 10});
        Gui.sale(Gui.TEN_DAYS_AGO, new double[] {100, 20});
        // an open document is no invoice
        new DocumentDAO().createDocument("offen");
    }

    @Test
    public void invoicesFromToWithVatSums() throws Exception
    {
        AbfragePanel panel = panel("false");
        JTable documents = Gui.get(panel, "DokumenteTable");
        // The open document is not listed, so the single row is today's sale.
        assertEquals(1, documents.getRowCount());
        assertEquals("BAR", documents.getValueAt(0, 0));
        // With net prices the VAT is added on top: 20% of 120 is 24,00 and 10% of 110 is 11,00, so
        // 230 netto becomes 265 brutto.
        assertEquals("[[10.0, 11,00], [20.0, 24,00], [brutto, 265,00], [mwst, 35,00], [netto, 230,00]]", vat(panel));

        JDateChooser von = Gui.get(panel, "VonDateChooser");
        JButton suchen = Gui.get(panel, "SuchenButton");
        Gui.edt(() ->
        {
            von.setDate(Gui.TEN_DAYS_AGO);
            suchen.doClick();
        });
        assertEquals(2, documents.getRowCount());
        // The older sale adds 100 at 20%, so the 20% row grows from 24 to 24 + 20 = 44, netto to
        // 330 and brutto to 385.
        assertEquals("[[10.0, 11,00], [20.0, 44,00], [brutto, 385,00], [mwst, 55,00], [netto, 330,00]]", vat(panel));
    }

    @Test
    public void grossPricesHoldTheirVat() throws Exception
    {
        // With gross prices the VAT is taken out: 120 / 1.2 leaves 100 net and 20 VAT, and 110 /
        // 1.1 leaves 100 and 10. So 230 brutto splits into 200 netto and 30 mwst.
        assertEquals("[[10.0, 10,00], [20.0, 20,00], [brutto, 230,00], [mwst, 30,00], [netto, 200,00]]", vat(panel("true")));
    }

    private static AbfragePanel panel(String brutto) throws Exception
    {
        Properties config = new Properties();
        config.setProperty("brutto", brutto);
        // The flag is written before the panel is constructed, so the new panel sees this value
        // and not the one from the previous test.
        config.store(new FileOutputStream(BezeichnerPanel.file), null);
        return new AbfragePanel();
    }

    private static String vat(AbfragePanel panel) throws Exception
    {
        return Gui.cells(Gui.get(panel, "MwstTable"), 0, 0, 1);
    }
}
