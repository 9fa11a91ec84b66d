/*
 * Seeds config.conf's customer entry with two names, each ended by ~/~ and the second marked
 * {ONLINE}. It then drives a BezeichnerPanel. Adding a name appends it to the stored entry. Firing
 * the name field's action filters the table by substring. A double click on a found row asks a
 * question and then deletes the row. A second test moves config.conf aside to show the panel
 * starting empty, and renames it back in finally.
 */
package at.whenever.desktopkassa.kassa;

import static org.junit.Assert.*;

import at.whenever.desktopkassa.TestHome;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Bezeichner/Kunden tab: names added, searched and deleted, saved to config.conf. */
public class BezeichnerPanelTest
{
    @BeforeClass
    public static void names() throws Exception
    {
        TestHome.create("customer", "Alpha~/~{ONLINE}Beta~/~");
    }

    @Test
    public void addSearchDelete() throws Exception
    {
        BezeichnerPanel panel = new BezeichnerPanel();
        JTable table = Gui.get(panel, "MaterialTable");
        JTextField name = Gui.get(panel, "NameTextField");
        JButton neu = Gui.get(panel, "NeuButton");
        // downloaded names show without their {ONLINE} mark
        assertEquals("[[Alpha], [Beta]]", Gui.cells(table, 0, 0));
        Gui.edt(() ->
        {
            name.setText("Gamma");
            neu.doClick();
            name.setText("amm");
            // postActionEvent fires the field's action as Enter would; "amm" matches only Gamma.
            name.postActionEvent();
        });
        // The stored entry keeps Beta's {ONLINE} mark, and Gamma is appended with its own ~/~
        // ending.
        assertEquals("Alpha~/~{ONLINE}Beta~/~Gamma~/~", customers());
        assertEquals("[[Gamma]]", Gui.cells(table, 0, 0));

        // a double click on the found row deletes it after the question
        Gui.edt(() -> table.setRowSelectionInterval(0, 0));
        // A MOUSE_PRESSED event at (5, 5) with a click count of 2. It is posted with invokeLater
        // because the question it opens is modal.
        SwingUtilities.invokeLater(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 2, false)));
        assertEquals("Diese Adresse löschen", Gui.answer(JOptionPane.YES_OPTION));
        Gui.edt(() -> name.setText(""));
        // Once the name field is emptied, the table lists every remaining name again.
        assertEquals("[[Alpha], [Beta]]", Gui.cells(table, 0, 0));
        assertEquals("Alpha~/~{ONLINE}Beta~/~", customers());
    }

    @Test
    public void firstStartWithoutConfig() throws Exception
    {
        File config = new File(BezeichnerPanel.file);
        File aside = new File(BezeichnerPanel.file + ".aside");
        // The rename must succeed, or the panel would still find the file and the test would prove
        // nothing.
        assertTrue(config.renameTo(aside));
        try
        {
            // With no config file the panel still builds, and its CustomerTable has no rows.
            assertEquals(0, ((JTable) Gui.get(new BezeichnerPanel(), "CustomerTable")).getRowCount());
        } finally
        {
            aside.renameTo(config);
        }
    }

    private static String customers() throws Exception
    {
        Properties config = new Properties();
        config.load(new FileInputStream(BezeichnerPanel.file));
        return config.getProperty("customer");
    }
}
