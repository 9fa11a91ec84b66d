/*
 * Class setup types a users line into ConfigPanel's text area and saves it. config.conf must then
 * hold users with an ENC: prefix, while download.user stays plain. The tests log in through
 * LoginDialog and reopen ConfigPanel after editing the file. They also check that both cash book
 * panels end with one row per user. Components are found by type, and buttons by their text,
 * through a depth-first search.
 */
package at.whenever.desktopkassa.kassa;

import static org.junit.Assert.*;

import at.whenever.desktopkassa.TestHome;

import java.awt.Component;
import java.awt.Container;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Users saved encrypted in the Konfig tab log in and appear in both cash book panels. */
public class LoginTest
{
    @BeforeClass
    public static void saveUsers() throws Exception
    {
        TestHome.create("download.user", "anna");
        ConfigPanel panel = new ConfigPanel();
        ((JTextArea) find(panel, JTextArea.class, null)).append("users=anna:eins~/~bert:zwei\n");
        ((AbstractButton) find(panel, AbstractButton.class, "Speichern")).doClick();
        Properties config = new Properties();
        config.load(new FileInputStream(BezeichnerPanel.file));
        assertTrue(config.getProperty("users").startsWith("ENC:"));
        assertEquals("anna", config.getProperty("download.user"));
    }

    @Test
    public void login() throws Exception
    {
        // bert with the right password is authenticated but is not admin.
        LoginDialog dialog = login("bert", "zwei");
        assertTrue(dialog.getAuthenticated());
        assertFalse(dialog.isAdmin());
        assertEquals("zwei", dialog.getSelectedUser().getPassword());

        // A wrong password leaves bert unauthenticated.
        dialog = login("bert", "eins");
        assertFalse(dialog.getAuthenticated());
        assertFalse(dialog.isAdmin());

        // anna, named in download.user, fails with a wrong password yet isAdmin returns true.
        dialog = login("anna", "9999");
        assertFalse(dialog.getAuthenticated());
        assertTrue(dialog.isAdmin());
    }

    @Test
    public void konfigShowsWhatWasSavedSinceTheStart() throws Exception
    {
        // The panel is built before customer=Meier is written, and its text is read only after it
        // is added to a frame and packed. The later write must still show.
        ConfigPanel panel = new ConfigPanel();
        Properties config = new Properties();
        config.load(new FileInputStream(BezeichnerPanel.file));
        config.setProperty("customer", "Meier");
        config.store(new java.io.FileOutputStream(BezeichnerPanel.file), null);
        javax.swing.JFrame frame = new javax.swing.JFrame();
        frame.add(panel);
        frame.pack();
        String text = ((JTextArea) Gui.get(panel, "ConfigTextArea")).getText();
        // The users line shows in readable form even though the file holds it with the ENC:
        // prefix.
        assertTrue(text, text.contains("customer=Meier\n") && text.contains("users=anna:eins"));
        frame.dispose();
    }

    @Test
    public void panelsListUsers() throws Exception
    {
        for (JPanel panel : new JPanel[] {new KassabuchPanel(), new KassaberichtPanel()})
        {
            JTable table = (JTable) find(panel, JTable.class, null);
            int rows = table.getRowCount();
            // The last two rows are the users in their configured order: anna, then bert.
            assertEquals("anna", table.getValueAt(rows - 2, 2));
            assertEquals("bert", table.getValueAt(rows - 1, 2));
        }
    }

    /** Shows the modal dialog on the event thread, then chooses, types and clicks Anmelden there. */
    private static LoginDialog login(String user, String password) throws Exception
    {
        LoginDialog dialog = new LoginDialog(null, true);
        // The modal setVisible blocks, so it is queued. The invokeAndWait after it runs inside the
        // dialog's own event loop, once the dialog is showing.
        SwingUtilities.invokeLater(() -> dialog.setVisible(true));
        SwingUtilities.invokeAndWait(() ->
        {
            ((JComboBox) find(dialog, JComboBox.class, null)).setSelectedItem(user);
            ((JPasswordField) find(dialog, JPasswordField.class, null)).setText(password);
            ((AbstractButton) find(dialog, AbstractButton.class, "Anmelden")).doClick();
        });
        return dialog;
    }

    /** First component of the type (a button: with the text), depth first. */
    private static Component find(Container container, Class<?> type, String text)
    {
        for (Component c : container.getComponents())
        {
            // The text check casts to AbstractButton, so a text may be passed only when searching
            // for a button type.
            if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
            {
                return c;
            }
            // Each container is searched fully before the next sibling, so the first match in
            // depth-first order wins.
            Component found = c instanceof Container ? find((Container) c, type, text) : null;
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }
}
