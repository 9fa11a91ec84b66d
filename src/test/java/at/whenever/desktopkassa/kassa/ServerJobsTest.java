/*
 * Runs the panels' server jobs against a ServerStub on a free loopback port, with ServerClient's
 * static address and login pointed at it. The jobs are the material downloads and deletion in
 * MaterialEditPanel, the invoice upload in DokumentePanel and the customer download in
 * BezeichnerPanel. Each job starts from a button click, and click waits for the event queue and
 * for new threads named Thread-… before the database or tables are checked. ServerClient.password
 * and the config file BezeichnerPanel.file are shared by all tests, so tests that change either
 * put it back in a finally block.
 */
package at.whenever.desktopkassa.kassa;

import static org.junit.Assert.*;

import at.whenever.desktopkassa.TestHome;
import at.whenever.desktopkassa.dao.DocumentDAO;
import at.whenever.desktopkassa.dao.MaterialDAO;
import at.whenever.desktopkassa.https.ServerClient;
import at.whenever.desktopkassa.model.Document;
import at.whenever.desktopkassa.stubs.ServerStub;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The server jobs of the Material, Rechnungen and Bezeichner/Kunden tabs against the server stand-in. */
public class ServerJobsTest
{
    /**
     * Started once for the class; port 0 takes a free port, which is read back through port().
     */
    private static ServerStub stub;

    @BeforeClass
    public static void start() throws Exception
    {
        // Key and value pairs for the config. Only the groups Kabel and Kabelzubehör are to be
        // downloaded. The customer value holds two names joined by ~/~, one marked {ONLINE};
        // kundenDownload expects that one to be replaced and the other kept.
        TestHome.create("material.download.groups", "Kabel;Kabelzubehör", "customer", "Eigener Kunde~/~{ONLINE}Alter Kunde~/~");
        stub = ServerStub.start(0);
        ServerClient.serverurl = "localhost:" + stub.port();
        // ServerStub.authorized compares this password with the account in its data file; a wrong
        // one gets 401 with an empty body.
        ServerClient.username = "admin";
        ServerClient.password = "adminpw";
    }

    @AfterClass
    public static void stop()
    {
        stub.stop();
    }

    @Test(timeout = 60000)
    public void materialDownloadsAndDelete() throws Exception
    {
        MaterialEditPanel panel = new MaterialEditPanel();
        new JFrame().add(panel);
        MaterialDAO materialDAO = new MaterialDAO();
        JComboBox box = Gui.get(panel, "MaterialGroupBox");
        JTable table = Gui.get(panel, "MaterialTable");

        // only the groups of material.download.groups, the umlaut sent as -oe
        click(Gui.get(panel, "DownloadAllButton"), null);
        // Four materials of the two groups; Kabelzubehör matches only because ServerStub.groups
        // turns the -oe sent for ö back into ö.
        assertEquals(4, materialDAO.getSize());
        Gui.edt(() -> box.setSelectedItem("Kabelzubehör"));
        assertEquals("[[Z-10, Kabelbinder 200 mm], [Z-20, Abzweigdose grau]]", Gui.cells(table, 0, 0, 4));

        // the materials with stock replace them
        click(Gui.get(panel, "DownloadLagerButton"), null);
        // The count stays four, and material 1002 is absent afterwards, because the stock download
        // replaces the rows instead of adding to them.
        assertEquals(4, materialDAO.getSize());
        assertNull(materialDAO.getMaterialById("1002"));
        Gui.edt(() -> box.setSelectedItem("Lebensmittel"));
        assertEquals("[[L-1, Kaffee gemahlen 500 g]]", Gui.cells(table, 0, 0, 4));

        // jButton3 asks for confirmation; the answer callable presses YES, after which the
        // database and the table are empty.
        click(Gui.get(panel, "jButton3"), () -> Gui.answer(JOptionPane.YES_OPTION));
        assertEquals(0, materialDAO.getSize());
        assertEquals(0, table.getRowCount());
    }

    @Test(timeout = 60000)
    public void materialDownloadWithoutGroupsAndWithoutAnswer() throws Exception
    {
        // Keeps a copy of the config to write back in finally, so that later tests still find
        // material.download.groups.
        Properties config = new Properties();
        config.load(new FileInputStream(BezeichnerPanel.file));
        Properties withoutGroups = new Properties();
        withoutGroups.putAll(config);
        withoutGroups.remove("material.download.groups");
        withoutGroups.store(new FileOutputStream(BezeichnerPanel.file), null);
        String[] message = new String[1];
        try
        {
            MaterialEditPanel panel = new MaterialEditPanel();
            new JFrame().add(panel);
            // no groups set: every material
            click(Gui.get(panel, "DownloadAllButton"), null);
            // Without the key, the whole server list of six materials is fetched.
            assertEquals(6, new MaterialDAO().getSize());
            // no answer from the server: the user is told
            ServerClient.password = "falsch";
            click(Gui.get(panel, "DownloadAllButton"), () -> message[0] = Gui.answer(JOptionPane.OK_OPTION));
        } finally
        {
            ServerClient.password = "adminpw";
            config.store(new FileOutputStream(BezeichnerPanel.file), null);
        }
        assertEquals("Download fehlgeschlagen!", message[0]);
    }

    @Test(timeout = 60000)
    public void rechnungenUpload() throws Exception
    {
        Document doc = Gui.sale(Gui.TODAY, new double[] {12.0, 20}, new double[] {5.5, 10});
        DokumentePanel panel = new DokumentePanel(false);
        new JFrame().add(panel);
        // the template chosen in the dialog numbers the invoice on the server
        click(Gui.get(panel, "SendServerButton"), () ->
        {
            // The input dialog is the window owned by JOptionPane's root frame, and the first
            // component of its content pane is the JOptionPane. Its value is set on the event
            // thread, as if Rechnung had been chosen and OK pressed.
            JOptionPane pane = (JOptionPane) ((JDialog) Gui.shown(w -> w.getOwner() == JOptionPane.getRootFrame())).getContentPane().getComponent(0);
            Gui.edt(() ->
            {
                pane.setInputValue("Rechnung");
                pane.setValue(JOptionPane.OK_OPTION);
            });
            return null;
        });
        doc = new DocumentDAO().getDocument(doc.getId());
        // ServerStub counts per template starting at 1, so the first upload under Rechnung becomes
        // Rechnung-1, and the print path uses the same number.
        assertEquals("Rechnung-1", doc.getNumber());
        assertEquals("https://localhost:" + stub.port() + "/Chronos/print/Rechnung-1", doc.getPrinturl());
    }

    @Test
    public void kundenDownload() throws Exception
    {
        // A first panel only runs the download. The second one, built afterwards, shows what was
        // stored, which checks that the names carry over to the next start.
        Gui.edt(((AbstractButton) Gui.get(new BezeichnerPanel(), "DownloadButton"))::doClick);
        // online names and customers replaced, own names kept, both kept for the next start
        BezeichnerPanel panel = new BezeichnerPanel();
        // Eigener Kunde, the name without {ONLINE}, stays first. Alter Kunde is gone, and the
        // three server customers follow it.
        assertEquals("[[Eigener Kunde], [Müller GmbH], [Elektro Huber], [Gasthaus Zur Linde]]", Gui.cells(Gui.get(panel, "MaterialTable"), 0, 0));
        assertEquals("[[Müller GmbH, 7400, Oberwart, 10001], [Elektro Huber, 7423, Pinkafeld, 10002], [Gasthaus Zur Linde, 7540, Güssing, 10003]]",
                Gui.cells(Gui.get(panel, "CustomerTable"), 0, 0, 3, 4, 5));
    }

    /** Clicks the button on the event thread, lets answer close the dialog it shows, and waits for the threads it starts. */
    private static void click(AbstractButton button, Callable<?> answer) throws Exception
    {
        // Threads alive before the click, so that only the threads the button starts get joined.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // invokeLater does not wait, so a modal dialog opened by the click does not block this
        // thread, and answer can close it.
        SwingUtilities.invokeLater(button::doClick);
        if (answer != null)
        {
            answer.call();
        }
        // An empty task queued after the click runs only once the click handler has returned, so
        // the job threads exist when they are looked up.
        Gui.edt(() -> {});
        for (Thread thread : Thread.getAllStackTraces().keySet())
        {
            // Only default-named threads, as made by new Thread without a name, are joined; named
            // JVM and Swing threads are left running.
            if (!before.contains(thread) && thread.getName().startsWith("Thread-"))
            {
                thread.join();
            }
        }
    }

    @Test
    public void kundenDownloadWithoutAnswerKeepsTheNames() throws Exception
    {
        // The names before a download that fails with 401, compared afterwards.
        BezeichnerPanel panel = new BezeichnerPanel();
        String before = Gui.cells(Gui.get(panel, "MaterialTable"), 0, 0);
        ServerClient.password = "falsch";
        try
        {
            Gui.edt(((AbstractButton) Gui.get(panel, "DownloadButton"))::doClick);
        } finally
        {
            ServerClient.password = "adminpw";
        }
        assertEquals(before, Gui.cells(Gui.get(panel, "MaterialTable"), 0, 0));
    }
}
