/*
 * Sets up a home with one online customer and two materials at 12.00 and 3.00 gross, then drives
 * DokumentNeuFrame through its search field. The sale test changes a quantity and pays through
 * BezahlenDialog's keypad. It then checks the stored invoice and its cash book row. The parked
 * test closes a document with a customer and finds it again as a PanelItem. The last test opens an
 * id with no document, which shows a message and no frame. Components are reached by reflection
 * through Gui, and keypad buttons are found by their text.
 */
package at.whenever.desktopkassa.kassa;

import static org.junit.Assert.*;

import at.whenever.desktopkassa.TestHome;
import at.whenever.desktopkassa.dao.DocumentDAO;
import at.whenever.desktopkassa.dao.MaterialDAO;
import at.whenever.desktopkassa.model.Document;
import at.whenever.desktopkassa.model.Material;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.sql.SQLException;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Sale, parked document and unknown id through DokumentNeuFrame and BezahlenDialog. */
public class DokumentNeuFrameTest
{
    @BeforeClass
    public static void materials() throws Exception
    {
        TestHome.create("customer", "{ONLINE}Muster~/~");
        MaterialDAO dao = new MaterialDAO();
        dao.addMaterial(material("1", "9001", "Kaffee", 12.0));
        dao.addMaterial(material("2", "9002", "Apfelsaft", 3.0));
        dao.close();
    }

    @Test
    public void sale() throws Exception
    {
        // "9001" finds Kaffee by its EAN and "Apfelsaft" finds the juice by name; each search adds
        // one position.
        DokumentNeuFrame frame = neu("9001", "Apfelsaft");
        JTable table = Gui.get(frame, "PositionenTable");
        // Row 1 is Apfelsaft, the second position added.
        table.setRowSelectionInterval(1, 1);
        ((JTextField) Gui.get(frame, "MengeTextField")).setText("2");
        ((JButton) Gui.get(frame, "MengeButton")).doClick();
        // Kaffee stays at quantity 1 and 12.0; Apfelsaft becomes 2 × 3.0 = 6.0, so the sale totals
        // 18.
        assertEquals("[[1.0, 12.0], [2.0, 6.0]]", Gui.cells(table, 0, 0, 4));
        long id = ((Document) Gui.get(frame, "document")).getId();

        JButton bezahlen = Gui.get(frame, "BezahlenButton");
        // The click goes through invokeLater so the test thread is free to wait for the dialog
        // with Gui.shown.
        SwingUtilities.invokeLater(bezahlen::doClick);
        BezahlenDialog dialog = (BezahlenDialog) Gui.shown(w -> w instanceof BezahlenDialog);
        // 17 is less than the 18 due, so Bezahlen leaves the dialog open and unpaid.
        Gui.edt(() -> click(dialog, "1", "7", "Bezahlen"));
        assertTrue(dialog.isShowing());
        assertFalse(dialog.isBezahlt());
        // After Del the amount is entered afresh as 20, and the change is 20 − 18 = 2.
        Gui.edt(() -> click(dialog, "Del", "2", "0"));
        // DecimalFormat uses the JVM's default locale, as the label does, so the comparison holds
        // in any locale.
        assertEquals(new DecimalFormat("0.00").format(2), ((JLabel) Gui.get(dialog, "RueckgeldLabel")).getText());
        Gui.edt(() -> click(dialog, "Bezahlen"));
        // An empty invokeAndWait lets the events queued by the last click finish before the
        // database is read.
        Gui.edt(() -> {});

        Document doc = new DocumentDAO().getListRechnungenByDate(Gui.TODAY).get(0);
        assertEquals(id, doc.getId());
        assertEquals("BAR", doc.getNumber());
        assertEquals("BAR", doc.getZahlart());
        JTable kassabuch = Gui.get(new KassabuchPanel(), "KassabuchTable");
        // The cash book row is expected to start with R-<year>/<id>, BAR and 18.0 twice.
        String row = "[[R-" + Gui.TODAY.toString().substring(0, 4) + "/" + id + ", BAR, 18.0, 18.0], [";
        // The message shows the actual cells if the prefix does not match.
        assertTrue(Gui.cells(kassabuch, 0, 5, 2, 3, 6), Gui.cells(kassabuch, 0, 5, 2, 3, 6).startsWith(row));
    }

    @Test
    public void parked() throws Exception
    {
        DokumentNeuFrame frame = neu("9001");
        ((JComboBox<?>) Gui.get(frame, "KundeComboBox")).setSelectedIndex(0);
        long id = ((Document) Gui.get(frame, "document")).getId();
        ((JButton) Gui.get(frame, "SchliessenButton")).doClick();

        PanelItem item = null;
        // The PanelItem is matched by id because the sale test's documents share the same
        // database.
        for (Component c : ((JPanel) Gui.get(new DokumentePanelFlow(true), "PositionenPanel")).getComponents())
        {
            if (c instanceof PanelItem && ((PanelItem) c).getDocumentId() == id)
            {
                item = (PanelItem) c;
            }
        }
        // The customer shows without its {ONLINE} mark, and the sum is Kaffee's 12.00.
        assertEquals("Muster", ((JLabel) Gui.get(item, "KundeLabel")).getText());
        assertEquals(new DecimalFormat("0.00").format(12), ((JLabel) Gui.get(item, "SummeLabel")).getText());
        // Reopening the frame with this id loads the document's one position.
        assertEquals(1, ((JTable) Gui.get(new DokumentNeuFrame(null, true, id), "PositionenTable")).getRowCount());
    }

    @Test
    public void idWithoutDocumentOpensNothing() throws Exception
    {
        // The frame is built on the event thread because its message is modal. The SQLException is
        // wrapped because a Runnable cannot throw checked exceptions.
        SwingUtilities.invokeLater(() -> {
            try
            {
                new DokumentNeuFrame(null, true, 0L).setVisible(true);
            }
            catch (SQLException exc)
            {
                throw new RuntimeException(exc);
            }
        });
        assertTrue(Gui.answer(JOptionPane.OK_OPTION).startsWith("Kein Dokument"));
        // Flushing the queue first lets any window the constructor opened become visible before
        // the check.
        Gui.edt(() -> {});
        for (Window window : Window.getWindows())
        {
            assertFalse(window instanceof DokumentNeuFrame && window.isShowing());
        }
    }

    /** A new document with the search field's hits added. */
    private static DokumentNeuFrame neu(String... suche) throws Exception
    {
        // A null id makes the frame start a new document.
        DokumentNeuFrame frame = new DokumentNeuFrame(null, true, null);
        JTextField field = Gui.get(frame, "SuchenTextField");
        for (String text : suche)
        {
            field.setText(text);
            field.postActionEvent();
        }
        return frame;
    }

    /**
     * For each text in turn, clicks every JButton carrying that text, searching depth first. A
     * matching JButton is clicked and not searched inside; other containers are searched.
     */
    private static void click(Container container, String... texts)
    {
        for (String text : texts)
        {
            for (Component c : container.getComponents())
            {
                if (c instanceof JButton && text.equals(((JButton) c).getText()))
                {
                    ((JButton) c).doClick();
                }
                else if (c instanceof Container)
                {
                    click((Container) c, text);
                }
            }
        }
    }

    private static Material material(String id, String ean, String text, double brutto)
    {
        Material mat = new Material();
        mat.setId(id);
        mat.setEancode(ean);
        mat.setNumber("N" + id);
        mat.setDescription(text);
        mat.setPurchaseprice(1.0);
        // The net price is derived from the gross price at 20% VAT, for example 12.0 / 1.2 = 10.0.
        mat.setSalesprice(brutto / 1.2);
        mat.setSalespricemwst(brutto);
        mat.setMwst(20.0);
        return mat;
    }
}
