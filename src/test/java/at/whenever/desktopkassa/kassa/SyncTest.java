/*
 * Checks the sync that MainFrame runs from a timer at start and again from SyncServerButton,
 * against a ServerStub whose address is written into the config key server. Two property files
 * steer it: BezeichnerPanel.syncfile for cash book entries and BezeichnerPanel.lagerfile for stock
 * bookings of invoice positions. Each file holds a login and a whenever.startid, which the tests
 * read as the last id sent. Each test rewrites the files it needs before building a new MainFrame,
 * and waits on the frame's syncThread before reading the files or the server's stock.
 */
package at.whenever.desktopkassa.kassa;

import static org.junit.Assert.*;

import at.whenever.desktopkassa.TestHome;
import at.whenever.desktopkassa.dao.KassabuchDAO;
import at.whenever.desktopkassa.dao.PositionDAO;
import at.whenever.desktopkassa.https.ServerClient;
import at.whenever.desktopkassa.model.Document;
import at.whenever.desktopkassa.model.Kassabuch;
import at.whenever.desktopkassa.model.Position;
import at.whenever.desktopkassa.stubs.ServerStub;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.JButton;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Synchronisieren at start and on the button: cash book entries and stock bookings of invoices to the server stand-in. */
public class SyncTest
{
    private static ServerStub stub;

    @BeforeClass
    public static void start() throws Exception
    {
        stub = ServerStub.start(0);
        // MainFrame reads the address from this key; startAndSync sets ServerClient.serverurl to
        // another host first, so the stub is reached only through the config.
        TestHome.create("server", "localhost:" + stub.port());
        ServerClient.username = "admin";
        ServerClient.password = "adminpw";
    }

    @AfterClass
    public static void stop()
    {
        stub.stop();
    }

    @Test(timeout = 60000)
    public void syncAtStartAndOnButton() throws Exception
    {
        // store replaces the whole file, so each test starts from only the keys it lists.
        // sync.whenever.clientid names the client that the server stores entries under.
        store(BezeichnerPanel.syncfile, "sync.whenever.user", "sync", "sync.whenever.pass", "syncpw", "sync.whenever.clientid", "kassa-1");
        store(BezeichnerPanel.lagerfile, "lager.whenever.user", "sync", "lager.whenever.pass", "syncpw", "lager.ort", "lager");
        // A sale with one position. That position is then tied to material 1001 with quantity 3,
        // so the invoice leads to a stock booking.
        Document doc = Gui.sale(Gui.TODAY, new double[] {3.15, 20});
        PositionDAO positionDAO = new PositionDAO();
        Position pos = positionDAO.getList(doc.getId()).get(0);
        pos.setMaterialid("1001");
        pos.setMenge(3.0);
        positionDAO.save(pos, doc.getId());

        MainFrame frame = startAndSync();
        // The cash book entry made for the invoice is the last one sent, and the invoice id is the
        // last stock booking sent.
        assertEquals(new KassabuchDAO().getListByDocumentid(doc.getId()).get(0).getId(), startid(BezeichnerPanel.syncfile, "sync"));
        assertEquals(doc.getId(), startid(BezeichnerPanel.lagerfile, "lager"));
        assertEquals(497, stock("K-100"), 0);

        // booked again under the same reference: the server replaces the booking (trueakt)
        Properties lager = load(BezeichnerPanel.lagerfile);
        // Setting startid back to 0 makes the next sync send the same invoice again. ServerStub
        // keeps each booking by its reference segment and books only the difference from the
        // earlier quantity, answering trueakt. Here that difference is 0, so the stock stays at
        // 497.
        lager.setProperty("lager.whenever.startid", "0");
        lager.store(new FileOutputStream(BezeichnerPanel.lagerfile), null);
        sync(frame);
        assertEquals(doc.getId(), startid(BezeichnerPanel.lagerfile, "lager"));
        assertEquals(497, stock("K-100"), 0);
    }

    @Test(timeout = 60000)
    public void wrongPasswordSendsNothing() throws Exception
    {
        // A wrong sync password, and stock sync switched off with whenever.synchronize false in
        // the lager file.
        store(BezeichnerPanel.syncfile, "sync.whenever.user", "sync", "sync.whenever.pass", "falsch");
        store(BezeichnerPanel.lagerfile, "whenever.synchronize", "false");
        Kassabuch kb = new Kassabuch();
        kb.setText("Einlage Müller");
        kb.setSoll(50.0);
        kb.setHaben(0.0);
        kb.setPaymenttype("BAR");
        kb.setEditor("admin");
        kb.setDate(Gui.TODAY);
        kb.setDatetext(Gui.TODAY.toString());
        new KassabuchDAO().createKassabuch(kb);

        MainFrame frame = startAndSync();
        // Still 0, the value startid gives for a missing key, since no entry was accepted.
        assertEquals(0, startid(BezeichnerPanel.syncfile, "sync"));
        // with the right password the next sync sends the entry
        store(BezeichnerPanel.syncfile, "sync.whenever.user", "sync", "sync.whenever.pass", "syncpw");
        // Same login with the right password; the entry left unsent by the first sync must go now.
        sync(frame);
        assertEquals(kb.getId(), startid(BezeichnerPanel.syncfile, "sync"));
        // the umlaut arrives as sent, whatever the platform's default charset
        assertEquals("Einlage Müller", stub.kassabuch("oberwart", kb.getId()).getString("text"));
    }

    @Test(timeout = 60000)
    public void rejectedStockBookingIsSentAgain() throws Exception
    {
        // Only the stock sync runs here; its wrong password makes every setLager call get 401.
        store(BezeichnerPanel.syncfile, "whenever.synchronize", "false");
        store(BezeichnerPanel.lagerfile, "lager.whenever.user", "sync", "lager.whenever.pass", "falsch", "lager.ort", "lager");
        Document doc = Gui.sale(Gui.TODAY, new double[] {0.16, 20});
        PositionDAO positionDAO = new PositionDAO();
        Position pos = positionDAO.getList(doc.getId()).get(0);
        pos.setMaterialid("1003");
        pos.setMenge(2.0);
        positionDAO.save(pos, doc.getId());

        // no answer but 401 on every try: the invoice stays due
        MainFrame frame = startAndSync();
        // The invoice remains due because startid did not move, so the sync after the password is
        // corrected sends it.
        assertEquals(0, startid(BezeichnerPanel.lagerfile, "lager"));
        store(BezeichnerPanel.lagerfile, "lager.whenever.user", "sync", "lager.whenever.pass", "syncpw", "lager.ort", "lager");
        sync(frame);
        assertEquals(doc.getId(), startid(BezeichnerPanel.lagerfile, "lager"));
        assertEquals(998, stock("Z-10"), 0);

        // a material the server does not know is refused with false: the sync goes on past it
        Document unknown = Gui.sale(Gui.TODAY, new double[] {0.16, 20});
        // Material 9999 is not among ServerStub's materials, so setLager answers false. startid
        // still moves on to this invoice, so a refused booking does not hold back the ones after
        // it.
        pos = positionDAO.getList(unknown.getId()).get(0);
        pos.setMaterialid("9999");
        positionDAO.save(pos, unknown.getId());
        sync(frame);
        assertEquals(unknown.getId(), startid(BezeichnerPanel.lagerfile, "lager"));
    }

    /** A new MainFrame once the sync its timer runs at start has ended. */
    private static MainFrame startAndSync() throws Exception
    {
        ServerClient.serverurl = "unset.example"; // as at start: the address comes from config server
        MainFrame[] frame = new MainFrame[1];
        // The frame is built on the event thread. Its syncThread field is polled every 50 ms,
        // because the timer starts the thread some time after construction.
        Gui.edt(() -> frame[0] = new MainFrame());
        while (Gui.get(frame[0], "syncThread") == null)
        {
            Thread.sleep(50);
        }
        ((Thread) Gui.get(frame[0], "syncThread")).join();
        return frame[0];
    }

    /** Synchronisieren clicked, and its sync ended. */
    private static void sync(MainFrame frame) throws Exception
    {
        // Once the click has returned, the join below waits for the thread held in syncThread.
        Gui.edt(((JButton) Gui.get(frame, "SyncServerButton"))::doClick);
        ((Thread) Gui.get(frame, "syncThread")).join();
    }

    /**
     * Pairs come as key, value; the file's earlier content is replaced, not merged.
     */
    private static void store(String file, String... keysAndValues) throws Exception
    {
        Properties properties = new Properties();
        for (int i = 0; i < keysAndValues.length; i += 2)
        {
            properties.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        properties.store(new FileOutputStream(file), null);
    }

    private static Properties load(String file) throws Exception
    {
        Properties properties = new Properties();
        properties.load(new FileInputStream(file));
        return properties;
    }

    private static long startid(String file, String prefix) throws Exception
    {
        // A missing key counts as 0, as before any sync.
        return Long.parseLong(load(file).getProperty(prefix + ".whenever.startid", "0"));
    }

    /** The server's stock at lager of the material with this number. */
    private static double stock(String number)
    {
        // ServerStub answers getlagerbytext with each stock row whose material number or
        // description contains the text, ignoring case; the first row's menge is taken.
        return new JSONArray(new ServerClient().getLagerByText(number)).getJSONObject(0).getDouble("menge");
    }
}
