/*
 * Uses kassa1 as the user and a printer name that matches no printer. A Neue Einnahme booked
 * through EADialog must appear in the day's table with its sums. Kassaschluss is then refused
 * while a document is open. Once none is open, KassaschlussFormDialog counts notes and coins and
 * enables Buchen only while the count equals the expected cash; booking then takes the amount out
 * as Kassaabschluss. Each action that opens a modal dialog is started with invokeLater and
 * answered through Gui.answer.
 */
package at.whenever.desktopkassa.kassa;

import static org.junit.Assert.*;

import at.whenever.desktopkassa.TestHome;
import at.whenever.desktopkassa.dao.DocumentDAO;
import at.whenever.desktopkassa.https.ServerClient;
import at.whenever.desktopkassa.model.Document;

import java.io.File;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Kassabuch tab: a Neue Einnahme/Ausgabe booking in the day's sums per payment type and user;
 * Kassaschluss refused while documents are open, booked when none are.
 */
public class KassabuchPanelTest
{
    @BeforeClass
    public static void home() throws Exception
    {
        Locale.setDefault(Locale.GERMANY);
        // no such printer, so the receipt ends in "Kein Drucker gefunden"
        TestHome.create("users", "kassa1:eins~/~kassa2:zwei", "printer.selected", "kein Drucker");
        ServerClient.username = "kassa1";
    }

    @Test
    public void einnahmeAndKassaschluss() throws Exception
    {
        KassabuchPanel panel = new KassabuchPanel();
        JTable table = Gui.get(panel, "KassabuchTable");
        // jButton1 is the button that opens EADialog.
        JButton neu = Gui.get(panel, "jButton1");
        SwingUtilities.invokeLater(neu::doClick);
        EADialog ea = (EADialog) Gui.shown(w -> w instanceof EADialog);
        JTextField einnahmen = Gui.get(ea, "EinnahmenTextField");
        JTextField text = Gui.get(ea, "TextTextField");
        JButton ok = Gui.get(ea, "OkButton");
        Gui.edt(() ->
        {
            // The amount is typed with a decimal point, and the message echoes it as 12.5.
            einnahmen.setText("12.5");
            text.setText("Wechselgeld");
        });
        SwingUtilities.invokeLater(ok::doClick);
        assertEquals("Betrag 12.5 wurde an Kassabuch übergeben", Gui.answer(JOptionPane.OK_OPTION));
        // A second message follows the booking, from the receipt that finds no printer.
        assertEquals("Kein Drucker gefunden", Gui.answer(JOptionPane.OK_OPTION));
        Gui.edt(() -> {});
        // Columns 2 to 5 show the booking row, then Summen, then one balance row per payment type
        // marked Summe:, then the user rows with only their income.
        assertEquals("[[BAR, 12.5, 0.0, Wechselgeld], [Summen, 12,50, 0,00, ], [BAR, 12,50, 0,00, Summe: 12,50], "
                + "[BANKOMAT, 0,00, 0,00, Summe: 0,00], [KREDITKARTE, 0,00, 0,00, Summe: 0,00], [kassa1, 12,50, , ], [kassa2, 0,00, , ]]",
                Gui.cells(table, 0, 2, 3, 4, 5));

        DocumentDAO documentDAO = new DocumentDAO();
        // An open document is made only to block Kassaschluss; it is deleted afterwards so the
        // next attempt goes through.
        Document offen = documentDAO.createDocument("");
        JButton schluss = Gui.get(panel, "jButton2");
        SwingUtilities.invokeLater(schluss::doClick);
        assertTrue(Gui.answer(JOptionPane.OK_OPTION).startsWith("Kassabschluss nicht möglich"));
        documentDAO.deleteRow(offen.getId());

        SwingUtilities.invokeLater(schluss::doClick);
        KassaschlussFormDialog dialog = (KassaschlussFormDialog) Gui.shown(w -> w instanceof KassaschlussFormDialog);
        JTextField zehn = Gui.get(dialog, "TextField10");
        JTextField zwei = Gui.get(dialog, "TextField2");
        JTextField fuenfzigCent = Gui.get(dialog, "TextField050");
        JButton aktualisieren = Gui.get(dialog, "jButton2");
        JButton buchen = Gui.get(dialog, "BuchenButton");
        Gui.edt(() ->
        {
            // One 10 and one 2 count 12.00.
            zehn.setText("1");
            zwei.setText("1");
            aktualisieren.doClick();
        });
        // 12.00 counted, 12.50 expected
        assertFalse(buchen.isEnabled());
        Gui.edt(() ->
        {
            // Adding one 50-cent coin brings the count to 12.50.
            fuenfzigCent.setText("1");
            aktualisieren.doClick();
        });
        assertTrue(buchen.isEnabled());
        // a count typed straight in after the match: BUCHEN counts again and books nothing
        Gui.edt(() ->
        {
            // Two tens make 22.50, which no longer matches the expected 12.50.
            zehn.setText("2");
            buchen.doClick();
        });
        assertFalse(buchen.isEnabled());
        Gui.edt(() ->
        {
            zehn.setText("1");
            // Back to one ten, so the recount matches 12.50 again and Buchen is enabled.
            aktualisieren.doClick();
        });
        // invokeLater because the booking shows a modal message.
        SwingUtilities.invokeLater(buchen::doClick);
        assertEquals("Betrag 12.5 wurde an Kassabuch übergeben", Gui.answer(JOptionPane.OK_OPTION));
        Gui.edt(() -> {});
        // The closing booking puts 12.5 into Haben, so the BAR balance falls to 0,00.
        assertEquals("[[BAR, 12.5, 0.0, Wechselgeld], [BAR, 0.0, 12.5, Kassaabschluss], [Summen, 12,50, 12,50, ], "
                + "[BAR, 12,50, 12,50, Summe: 0,00], [BANKOMAT, 0,00, 0,00, Summe: 0,00], [KREDITKARTE, 0,00, 0,00, Summe: 0,00], "
                + "[kassa1, 12,50, , ], [kassa2, 0,00, , ]]", Gui.cells(table, 0, 2, 3, 4, 5));
    }

    @Test
    public void firstStartWithoutConfig() throws Exception
    {
        File config = new File(BezeichnerPanel.file);
        File aside = new File(BezeichnerPanel.file + ".aside");
        assertTrue(config.renameTo(aside));
        try
        {
            // no users: the sums per payment type end the table
            JTable table = Gui.get(new KassabuchPanel(), "KassabuchTable");
            // With no users configured, the KREDITKARTE row is the last row of the table.
            assertEquals("KREDITKARTE", table.getValueAt(table.getRowCount() - 1, 2));
        } finally
        {
            // The file is put back so other tests in this class still find it.
            aside.renameTo(config);
        }
    }
}
