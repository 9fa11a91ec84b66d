/*
 * Books two cash sales through Gui.sale as user kassa1: 120 today at 20% and 50 ten days back at
 * 10%. Users kassa1 and kassa2 are configured, and the KassaberichtPanel's tables are then read.
 * Below the booking rows come a Summen row, one row per payment type and one row per configured
 * user. The test widens the range, puts Von after Bis, and adds an expense directly through
 * KassabuchDAO to check the date order.
 */
package at.whenever.desktopkassa.kassa;

import static org.junit.Assert.*;

import at.whenever.desktopkassa.TestHome;
import at.whenever.desktopkassa.dao.KassabuchDAO;
import at.whenever.desktopkassa.https.ServerClient;
import at.whenever.desktopkassa.model.Kassabuch;

import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JTable;

import com.toedter.calendar.JDateChooser;

import org.junit.BeforeClass;
import org.junit.Test;

/** Kassabericht tab: the cash book from–to with its sums per payment type and user, and the VAT of its invoices. */
public class KassaberichtPanelTest
{
    @BeforeClass
    public static void sales() throws Exception
    {
        Locale.setDefault(Locale.GERMANY);
        TestHome.create("users", "kassa1:eins~/~kassa2:zwei");
        // Gui.sale stamps ServerClient.username as the editor, so kassa1's row gets the sums.
        ServerClient.username = "kassa1";
        Gui.sale(Gui.TODAY, new double[] {120, 20});
        Gui.sale(Gui.TEN_DAYS_AGO, new double[] {50, 10});
    }

    @Test
    public void reportFromTo() throws Exception
    {
        KassaberichtPanel panel = new KassaberichtPanel();
        JTable table = Gui.get(panel, "KassabuchTable");
        // The default range has one booking row, so the sums start at row 1.
        assertEquals("[[Summen, 120,00], [BAR, 120,00], [BANKOMAT, 0,00], [KREDITKARTE, 0,00], [kassa1, 120,00], [kassa2, 0,00]]",
                Gui.cells(table, 1, 2, 3));

        JDateChooser von = Gui.get(panel, "VonDateChooser");
        JDateChooser bis = Gui.get(panel, "BisDateChooser");
        JButton suchen = Gui.get(panel, "SuchenButton");
        Gui.edt(() ->
        {
            von.setDate(Gui.TEN_DAYS_AGO);
            suchen.doClick();
        });
        // Two booking rows now, so the sums start at row 2; 120 + 50 = 170.
        assertEquals("[[Summen, 170,00], [BAR, 170,00], [BANKOMAT, 0,00], [KREDITKARTE, 0,00], [kassa1, 170,00], [kassa2, 0,00]]",
                Gui.cells(table, 2, 2, 3));
        // The prices count as net: 20% of 120 is 24 and 10% of 50 is 5, so mwst is 29 and brutto
        // is 170 + 29 = 199.
        String vat = "[[10.0, 5,00], [20.0, 24,00], [brutto, 199,00], [mwst, 29,00], [netto, 170,00]]";
        assertEquals(vat, Gui.cells(Gui.get(panel, "MwstTable"), 0, 0, 1));
        assertEquals(vat, Gui.cells(Gui.get(panel, "IstMwstTable"), 0, 0, 1));

        // a Von after Bis moves Bis to Von
        Gui.edt(() ->
        {
            von.setDate(Gui.TODAY);
            bis.setDate(Gui.TEN_DAYS_AGO);
            suchen.doClick();
        });
        assertEquals(Gui.TODAY, bis.getDate());
        // Only today's booking is in range again, so the Summen row is back at row 1 with 120.
        assertEquals("Summen 120,00", table.getValueAt(1, 2) + " " + table.getValueAt(1, 3));

        // an expense whose text holds a number keeps to its day in the date order
        Kassabuch kb = new Kassabuch();
        kb.setText("Porto 12 Briefe");
        kb.setSoll(0.0);
        // Haben 5 makes this entry an expense rather than income.
        kb.setHaben(5.0);
        kb.setPaymenttype("BAR");
        kb.setEditor("kassa1");
        kb.setDate(Gui.TEN_DAYS_AGO);
        kb.setDatetext(String.valueOf(Gui.TEN_DAYS_AGO));
        new KassabuchDAO().createKassabuch(kb);
        Gui.edt(() ->
        {
            von.setDate(Gui.TEN_DAYS_AGO);
            suchen.doClick();
        });
        // Both bookings from ten days back sort before today's.
        assertEquals(Gui.TEN_DAYS_AGO + " " + Gui.TEN_DAYS_AGO + " " + Gui.TODAY,
                table.getValueAt(0, 0) + " " + table.getValueAt(1, 0) + " " + table.getValueAt(2, 0));
    }
}
