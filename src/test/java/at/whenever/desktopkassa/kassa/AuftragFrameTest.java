/*
 * Runs AuftragFrame against a local ServerStub. ServerClient's static server URL and credentials
 * point at the stub for the whole class. The frame searches the stock table, and Buchen either
 * refuses with a message or books a quantity. A booking lowers the stock column and adds a
 * position to the first job the stub returns. Every message Buchen shows is answered through
 * Gui.answer, so the test thread never waits on a modal dialog.
 */
package at.whenever.desktopkassa.kassa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import at.whenever.desktopkassa.TestHome;
import at.whenever.desktopkassa.https.ServerClient;
import at.whenever.desktopkassa.stubs.ServerStub;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class AuftragFrameTest {

    private static ServerStub stub;
    private AuftragFrame frame;

    @BeforeClass
    public static void setUp() throws Exception {
        TestHome.create();
        // Port 0 lets the stub take a free port, which port() reads back for the URL.
        stub = ServerStub.start(0);
        // These ServerClient fields are static, so every ServerClient the frame creates talks to
        // the stub.
        ServerClient.serverurl = "localhost:" + stub.port();
        ServerClient.username = "admin";
        ServerClient.password = "adminpw";
    }

    @AfterClass
    public static void tearDown() {
        stub.stop();
    }

    /** Clicks Buchen on the EDT and closes the message it shows. */
    private String buchen() throws Exception {
        JButton button = Gui.get(frame, "BuchenButton");
        // invokeLater rather than invokeAndWait: the click shows a modal message, and the test
        // thread must stay free to answer it.
        SwingUtilities.invokeLater(button::doClick);
        return Gui.answer(JOptionPane.OK_OPTION);
    }

    private static JSONObject job() {
        // A fresh ServerClient reads the jobs back from the stub, so the check sees what was
        // really sent.
        return new JSONArray(new ServerClient().getAuftrag()).getJSONObject(0);
    }

    @Test(timeout = 60000)
    public void buchenSenktLagerUndFuegtPositionZumAuftrag() throws Exception {
        // The frame is modal (true), so its setVisible blocks; it is therefore shown with
        // invokeLater on the next line.
        Gui.edt(() -> frame = new AuftragFrame(null, true));
        SwingUtilities.invokeLater(() -> frame.setVisible(true));
        JTable table = Gui.get(frame, "LagerTable");
        JTextField menge = Gui.get(frame, "MengeTextField");
        ((JComboBox<?>) Gui.get(frame, "AuftragComboBox")).setSelectedIndex(0);
        ((JTextField) Gui.get(frame, "SuchenTextField")).setText("abzweig");
        Gui.edt(((JButton) Gui.get(frame, "SuchenButton"))::doClick);
        // The found article starts with 40 in stock.
        assertEquals(40.0, table.getValueAt(0, 3));

        // no row chosen, then a Menge that is no number: nothing is sent
        menge.setText("2");
        // A valid Menge alone is refused while no stock row is selected.
        assertEquals("Bitte Auftrag und Lagerartikel wählen", buchen());
        Gui.edt(() -> table.setRowSelectionInterval(0, 0));
        menge.setText("zwei");
        assertEquals("Menge ist keine Zahl", buchen());
        // Neither refused attempt reached the server: the first job still has no positionen.
        assertFalse(job().has("positionen"));

        menge.setText("2");
        assertEquals("Menge 2.0 von Z-20 wurde gebucht", buchen());
        // After booking 2, the stock column drops from 40 to 38.
        assertEquals(38.0, table.getValueAt(0, 3));
        JSONObject position = job().getJSONArray("positionen").getJSONObject(0);
        assertEquals("1004 2.0 Abzweigdose grau", position.getString("materialid") + " " + position.getDouble("menge") + " " + position.getString("text"));
        Gui.edt(frame::dispose);
    }
}
