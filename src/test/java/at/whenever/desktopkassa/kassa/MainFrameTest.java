/*
 * Runs MainFrame on a TestHome database with one user, anna, who is also download.user. One test
 * stores a material, a sale and its cash book entry, and starts the window twice. It then checks
 * that every row and the newer material columns survive. Next it drops the TEMP tables and the
 * version 6 columns and starts once more. Another test holds a file lock on a temporary H2 file to
 * get the in-use error. The last logs in through onStart and LoginDialog, checks the tabs, and
 * locks again.
 */
package at.whenever.desktopkassa.kassa;

import static org.junit.Assert.*;

import at.whenever.desktopkassa.TestHome;
import at.whenever.desktopkassa.dao.Database;
import at.whenever.desktopkassa.dao.DocumentDAO;
import at.whenever.desktopkassa.dao.KassabuchDAO;
import at.whenever.desktopkassa.dao.MaterialDAO;
import at.whenever.desktopkassa.dao.PositionDAO;
import at.whenever.desktopkassa.model.Document;
import at.whenever.desktopkassa.model.Material;

import java.io.File;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Start: the main window on the tables TestHome created; two more starts upgrade them without
 * loss, and so does a start on the tables as version 5 left them.
 */
public class MainFrameTest
{
    @BeforeClass
    public static void home() throws Exception
    {
        TestHome.create("users", "anna:eins", "download.user", "anna");
    }

    @Test
    public void startUpgradesTwiceWithoutLoss() throws Exception
    {
        Material mat = new Material();
        mat.setId("1");
        mat.setEancode("9001");
        mat.setNumber("A-100");
        mat.setPurchaseprice(1.0);
        mat.setSalesprice(2.0);
        mat.setSalespricemwst(2.4);
        mat.setDescription("Schraube");
        mat.setMwst(20.0);
        mat.setFactor(10.0);
        mat.setEinheit2("Pkg");
        MaterialDAO materialDAO = new MaterialDAO();
        materialDAO.addMaterial(mat);
        // The sale is 2.4 gross at 20%, matching the material's salespricemwst.
        Document doc = Gui.sale(Gui.TODAY, new double[] {2.4, 20});
        for (int start = 0; start < 2; start++)
        {
            MainFrame[] frame = new MainFrame[1];
            // The frame is built on the event thread; the one-element array lets the lambda hand
            // it out.
            Gui.edt(() -> frame[0] = new MainFrame());
            JTabbedPane tabs = Gui.get(frame[0], "TabPanel");
            // Before any login only the Info tab is present.
            assertEquals(1, tabs.getTabCount());
            assertEquals("Info", tabs.getTitleAt(0));
            // the panels are built in one try block; the last one stands for all
            assertNotNull(Gui.get(frame[0], "berichtPanel"));
            frame[0].dispose();
        }
        // Still one material after two starts, so each upgrade kept the row without duplicating
        // it.
        assertEquals(1, materialDAO.getSize());
        mat = materialDAO.getMaterialById("1");
        assertEquals("Pkg", mat.getEinheit2());
        assertEquals(10.0, mat.getFactor(), 0);
        // After the upgrade the new rabattoption column reads false for the existing material.
        assertFalse(mat.isRabattoption());
        assertEquals(2.4, new PositionDAO().getList(doc.getId()).get(0).getGprice(), 0);
        assertEquals("BAR", new DocumentDAO().getDocument(doc.getId()).getNumber());
        assertEquals(2.4, new KassabuchDAO().getListByDocumentid(doc.getId()).get(0).getSoll(), 0);

        // the tables as version 5 left them: each step ran once, so no TEMP tables, and no
        // columns of version 6
        Statement sql = new Database().getStatement();
        // Without the TEMP tables and the rabatt columns, the next start must run the version 6
        // steps again on existing data.
        sql.execute("DROP TABLE materialTEMP");
        sql.execute("DROP TABLE positionTEMP");
        sql.execute("ALTER TABLE material DROP COLUMN rabattoption");
        sql.execute("ALTER TABLE position DROP COLUMN rabattposition");
        sql.execute("ALTER TABLE position DROP COLUMN rabattpositionid");
        // This start upgrades the older layout; the checks after it repeat the earlier ones on
        // material and position.
        Gui.edt(() -> new MainFrame().dispose());
        assertEquals(1, materialDAO.getSize());
        mat = materialDAO.getMaterialById("1");
        assertEquals("Pkg", mat.getEinheit2());
        assertEquals(10.0, mat.getFactor(), 0);
        assertEquals(2.4, new PositionDAO().getList(doc.getId()).get(0).getGprice(), 0);
    }

    @Test
    public void databaseInUseGivesItsError() throws Exception
    {
        String dbargs = MainFrame.dbargs;
        // H2 file URLs omit the .mv.db suffix, so the replace below gives the name H2 opens as
        // this very file.
        File file = File.createTempFile("kassa", ".mv.db");
        // another instance of the program holds the database file
        try (FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.WRITE))
        {
            // The lock is held until the try-with-resources closes the channel.
            channel.lock();
            MainFrame.dbargs = "jdbc:h2:file:" + file.getPath().replace(".mv.db", "");
            // Constructing MaterialDAO opens the connection, so the error comes from the
            // constructor.
            SQLException exc = assertThrows(SQLException.class, MaterialDAO::new);
            assertTrue(exc.getMessage(), exc.getMessage().contains("already in use"));
        }
        finally
        {
            // Restored so later tests open the TestHome database again.
            MainFrame.dbargs = dbargs;
        }
    }

    @Test
    public void anmeldenUnlocksAndSperrenLocks() throws Exception
    {
        MainFrame[] frame = new MainFrame[1];
        Gui.edt(() -> frame[0] = new MainFrame());
        // onStart shows the modal LoginDialog, so it is queued rather than run with invokeAndWait.
        SwingUtilities.invokeLater(frame[0]::onStart);
        LoginDialog dialog = (LoginDialog) Gui.shown(w -> w instanceof LoginDialog);
        JPasswordField kennwort = Gui.get(dialog, "KennwortPasswordField");
        JButton anmelden = Gui.get(dialog, "AnmeldenButton");
        // eins is anna's password, and anna is the only configured user.
        Gui.edt(() -> kennwort.setText("eins"));
        Gui.edt(anmelden::doClick);
        JTabbedPane tabs = Gui.get(frame[0], "TabPanel");
        // onStart goes on once the modal dialog's loop has ended, then lock() runs later still
        for (int i = 0; i < 50 && tabs.getTabCount() == 1; i++)
        {
            Thread.sleep(100);
        }
        // the count moves while lock() adds the tabs on the event thread; let it finish
        Gui.edt(() -> { });
        // After login there are eight tabs, with Kassabuch at index 4.
        assertEquals(8, tabs.getTabCount());
        assertEquals("Kassabuch", tabs.getTitleAt(4));
        assertTrue(((JButton) Gui.get(frame[0], "NeuButton")).isVisible());
        // LockButton returns the window to its locked state: only Info, action buttons hidden,
        // LoginButton shown.
        Gui.edt(((JButton) Gui.get(frame[0], "LockButton"))::doClick);
        Gui.edt(() -> { });
        assertEquals(1, tabs.getTabCount());
        assertFalse(((JButton) Gui.get(frame[0], "NeuButton")).isVisible());
        assertFalse(((JButton) Gui.get(frame[0], "KassaButton")).isVisible());
        assertFalse(((JButton) Gui.get(frame[0], "AuftragButton")).isVisible());
        assertTrue(((JButton) Gui.get(frame[0], "LoginButton")).isVisible());
        frame[0].dispose();
    }
}
