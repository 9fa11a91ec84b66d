/*
 * Main window of a desktop cash register. It prepares a local H2 database under the user's home
 * folder, shows a toolbar and a tab area whose tabs depend on the login, and pushes local data to
 * a remote server. The constructor loads settings, creates and upgrades the tables, and starts a
 * two-minute sync timer before it builds the panels. main then shows the frame and calls onStart,
 * which runs the login dialog and has lock rebuild the tabs. syncWhenever runs two independent
 * phases on a worker thread, cash-book upload and stock deduction, and each resumes from a start
 * id kept in its own properties file. sync and updateDocument do a per-document exchange keyed by
 * document id, and credentials and the server URL are shared through static ServerClient fields.
 */
package at.whenever.desktopkassa.kassa;

import at.whenever.desktopkassa.dao.Database;
import at.whenever.desktopkassa.dao.DocumentDAO;
import at.whenever.desktopkassa.dao.KassabuchDAO;
import at.whenever.desktopkassa.dao.PositionDAO;
import at.whenever.desktopkassa.https.ServerClient;
import at.whenever.desktopkassa.model.Document;
import at.whenever.desktopkassa.model.Kassabuch;
import at.whenever.desktopkassa.model.Material;
import at.whenever.desktopkassa.model.Position;
import at.whenever.desktopkassa.model.User;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

import org.h2.jdbcx.JdbcDataSource;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFrame extends javax.swing.JFrame
{

    /**
     * Work panels are built once in the constructor and reused: lock only removes them from and
     * re-adds them to TabPanel, so their state survives locking and unlocking. A panel whose
     * construction threw stays null.
     */
    private MaterialEditPanel materialPanel = null;
    private DokumentePanel rechnungenPanel = null;
    private BezeichnerPanel bezeichnerPanel = null;
    private DokumentePanelFlow offenePostenPanelFlow = null;
    private AbfragePanel abfragePanel = null;
    private KassabuchPanel kassabuchPanel = null;
    private ConfigPanel configPanel = null;
    private KassaberichtPanel berichtPanel = null;
    /**
     * Settings from BezeichnerPanel.file. loadProperties always assigns a fresh object, even when
     * loading fails, so lock can call getProperty with a default without a null check.
     */
    private Properties properties = null;
    /**
     * Assigned by sync on its worker thread and then used by updateDocument, which needs both set
     * before it is called.
     */
    private DocumentDAO documentDAO = null;
    private PositionDAO positionDAO = null;
    /**
     * The most recent login dialog; onStart reads its authentication result, admin flag and
     * selected user once it returns.
     */
    private LoginDialog dialog = null;
    /**
     * Replaced at the start of every sync run. Its range is 1 to 100, and sync moves it through
     * 40, 60, 80 and 100.
     */
    private ProgressMonitor pm = null;
    /**
     * Worker of the latest syncWhenever run. A new run starts only when this is null or no longer
     * alive, so at most one upload runs at a time.
     */
    private Thread syncThread = null;
    /**
     * Fires syncWhenever periodically from its own thread. formWindowClosing cancels it so no new
     * run is scheduled.
     */
    private Timer timer = null;
    /**
     * JDBC URL of the local database, assigned by startDatabase and read by testDatabase through a
     * JdbcDataSource.
     */
    public static String dbargs = null;
    /**
     * Shown in the window title next to the product name.
     */
    public static final String version = "1.9.4";

    /**
     * Builds a reader over a single byte without naming a charset, so the reader falls back to the
     * platform default charset. getEncoding then returns that charset's historical name.
     */
    public static String getDefaultCharEncoding()
    {
        byte[] bArray = {'w'};
        InputStream is = new ByteArrayInputStream(bArray);
        InputStreamReader reader = new InputStreamReader(is);
        return reader.getEncoding();

    }

    /**
     * Creates new form MainFrame
     */
    public MainFrame()
    {
        // The form components must exist before anything below touches MainPanel or TabPanel.
        initComponents();
        MainPanel.setSize(MainPanel.getHeight(), 107);
        // The database must be created before the panels below are built, and properties must be
        // loaded before lock() reads them and before the first sync, which startDatabase starts.
        loadProperties();
        startDatabase();
        // Fills the screen. setTitle here replaces the title set inside initComponents and adds
        // the version number.
        setExtendedState(MAXIMIZED_BOTH);
        setTitle("Chronos Desktop Kassa - v" + version);
        
        // Any exception while building the panels is only printed. Panels created after the
        // failing one stay null, and lock still adds whatever these fields hold.
        try
        {

            materialPanel = new MaterialEditPanel();
            offenePostenPanelFlow = new DokumentePanelFlow(true);
            rechnungenPanel = new DokumentePanel(false);
            bezeichnerPanel = new BezeichnerPanel();
            abfragePanel = new AbfragePanel();
            kassabuchPanel = new KassabuchPanel();
            configPanel = new ConfigPanel();
            berichtPanel = new KassaberichtPanel();

            // Until a login succeeds, only the Info tab is visible. lock replaces the whole tab
            // set later.
            TabPanel.add("Info", new InfoPanel());
        } catch (Exception exc)
        {
            exc.printStackTrace();
        }
    }

    /**
     * Rebuilds the tab set. locking true shows only Info, plus Konfig for an admin. locking false
     * shows the work tabs, the three report tabs only for the configured download user, and then
     * Bezeichner, Info and Konfig for an admin. The work runs through invokeLater, so a call from
     * an event handler takes effect only after that handler has returned.
     */
    private void lock(boolean locking, boolean isAdmin)
    {
        try
        {

            // onStart calls lock before it sets ServerClient.username. Because this runnable is
            // queued, it reads the username only after onStart has stored the new login.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    // The tabs are cleared first, so repeated calls never add a reused panel
                    // twice. A fresh InfoPanel is created each time because the old one is dropped
                    // here.
                    TabPanel.removeAll();
                    if (locking)
                    {
                        TabPanel.add("Info", new InfoPanel());
                        if (isAdmin)
                        {
                            TabPanel.add("Konfig", configPanel);
                        }

                    } else
                    {
                        TabPanel.add("offene Posten", offenePostenPanelFlow);
                        TabPanel.add("Rechnungen", rechnungenPanel);
                        TabPanel.add("Material", materialPanel);
                        // The report tabs require the logged-in name to equal download.user, which
                        // defaults to admin. With no such property, a user named admin sees
                        // Abfrage, Kassabuch and Kassabericht, and a user named kasse1 does not.
                        if (properties.getProperty("download.user", "admin").equals(ServerClient.username))
                        {
                            TabPanel.add("Abfrage", abfragePanel);
                            TabPanel.add("Kassabuch", kassabuchPanel);
                            TabPanel.add("Kassabericht", berichtPanel);
                                
                        }
                        TabPanel.add("Bezeichner/Kunden", bezeichnerPanel);
                        TabPanel.add("Info", new InfoPanel());

                        if (isAdmin)
                        {
                            TabPanel.add("Konfig", configPanel);
                        }
                    }
                }
            });
        } catch (Exception exc)
        {
            exc.printStackTrace();
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        // Creates every component before the listeners and layouts below refer to them.
        BenutzerTextField = new javax.swing.JLabel();
        TabPanel = new javax.swing.JTabbedPane();
        MainPanel = new javax.swing.JPanel();
        LoginButton = new javax.swing.JButton();
        LockButton = new javax.swing.JButton();
        NeuButton = new javax.swing.JButton();
        SyncServerButton = new javax.swing.JButton();
        KassaButton = new javax.swing.JButton();
        BeendenButton = new javax.swing.JButton();
        AuftragButton = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();

        // Closing the window ends the JVM after the windowClosing listener has run
        // formWindowClosing.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Chronos Suite - DesktopKassa");
        // Routes the close event to formWindowClosing, which closes the panels' databases and
        // stops the timer.
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosing(java.awt.event.WindowEvent evt)
            {
                formWindowClosing(evt);
            }
        });

        BenutzerTextField.setText("Benutzer:");

        TabPanel.setFont(new java.awt.Font("DejaVu Sans", 1, 24)); // NOI18N

        MainPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Hauptmenü"));
        // Keeps the menu bar at least 107 pixels high; the constructor and onStart set the same
        // height.
        MainPanel.setMinimumSize(new java.awt.Dimension(956, 107));

        LoginButton.setText("Anmelden");
        LoginButton.setMaximumSize(new java.awt.Dimension(82, 55));
        LoginButton.setMinimumSize(new java.awt.Dimension(82, 55));
        LoginButton.setPreferredSize(new java.awt.Dimension(82, 55));
        // Each button forwards its click to its own ActionPerformed method below.
        LoginButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                LoginButtonActionPerformed(evt);
            }
        });

        LockButton.setText("Sperren");
        LockButton.setMaximumSize(new java.awt.Dimension(67, 55));
        LockButton.setMinimumSize(new java.awt.Dimension(67, 55));
        LockButton.setPreferredSize(new java.awt.Dimension(67, 55));
        LockButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                LockButtonActionPerformed(evt);
            }
        });

        NeuButton.setText("Neu");
        NeuButton.setMaximumSize(new java.awt.Dimension(40, 55));
        NeuButton.setMinimumSize(new java.awt.Dimension(40, 55));
        NeuButton.setPreferredSize(new java.awt.Dimension(40, 55));
        NeuButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                NeuButtonActionPerformed(evt);
            }
        });

        SyncServerButton.setText("Synchronisieren");
        SyncServerButton.setMaximumSize(new java.awt.Dimension(123, 55));
        SyncServerButton.setMinimumSize(new java.awt.Dimension(123, 55));
        SyncServerButton.setPreferredSize(new java.awt.Dimension(123, 55));
        SyncServerButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                SyncServerButtonActionPerformed(evt);
            }
        });

        KassaButton.setText("Kassa Online");
        KassaButton.setMaximumSize(new java.awt.Dimension(101, 55));
        KassaButton.setMinimumSize(new java.awt.Dimension(101, 55));
        KassaButton.setPreferredSize(new java.awt.Dimension(101, 55));
        KassaButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                KassaButtonActionPerformed(evt);
            }
        });

        BeendenButton.setText("Beenden");
        BeendenButton.setMaximumSize(new java.awt.Dimension(82, 55));
        BeendenButton.setMinimumSize(new java.awt.Dimension(82, 55));
        BeendenButton.setPreferredSize(new java.awt.Dimension(82, 55));
        BeendenButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                BeendenButtonActionPerformed(evt);
            }
        });

        AuftragButton.setText("Lagerverwaltung");
        AuftragButton.setMaximumSize(new java.awt.Dimension(101, 55));
        AuftragButton.setMinimumSize(new java.awt.Dimension(101, 55));
        AuftragButton.setPreferredSize(new java.awt.Dimension(101, 55));
        AuftragButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                AuftragButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout MainPanelLayout = new javax.swing.GroupLayout(MainPanel);
        MainPanel.setLayout(MainPanelLayout);
        // Left to right: Neu, Synchronisieren, Kassa Online and Lagerverwaltung, then a gap that
        // stretches to push Beenden, Anmelden and Sperren to the right edge.
        MainPanelLayout.setHorizontalGroup(
            MainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(MainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(NeuButton, javax.swing.GroupLayout.PREFERRED_SIZE, 108, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(SyncServerButton, javax.swing.GroupLayout.PREFERRED_SIZE, 172, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(KassaButton, javax.swing.GroupLayout.PREFERRED_SIZE, 157, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(AuftragButton, javax.swing.GroupLayout.PREFERRED_SIZE, 157, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 30, Short.MAX_VALUE)
                .addComponent(BeendenButton, javax.swing.GroupLayout.PREFERRED_SIZE, 157, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(LoginButton, javax.swing.GroupLayout.PREFERRED_SIZE, 157, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(LockButton, javax.swing.GroupLayout.PREFERRED_SIZE, 157, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // All buttons sit in one row of equal height, and the container gap below absorbs any
        // extra height of the menu panel.
        MainPanelLayout.setVerticalGroup(
            MainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(MainPanelLayout.createSequentialGroup()
                .addGroup(MainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                    .addComponent(LoginButton, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 68, Short.MAX_VALUE)
                    .addComponent(SyncServerButton, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(LockButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(NeuButton, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(BeendenButton, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(KassaButton, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(AuftragButton, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jLabel2.setFont(new java.awt.Font("DejaVu Sans", 1, 24)); // NOI18N
        jLabel2.setForeground(new java.awt.Color(31, 143, 235));
        jLabel2.setText("Chronos Kassa - www.vendor.example");

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // The logo is read from the classpath. If the resource is missing, getResource returns
        // null and creating the ImageIcon fails, which stops initComponents.
        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/at/whenever/images/logo.png"))); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Header row with the title and user labels on the left and the logo, 203 pixels wide, on
        // the right. The menu panel and the tab area span the full width below it.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(TabPanel, javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(MainPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                            .addComponent(BenutzerTextField, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jLabel2, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 203, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Only the tab area grows vertically (Short.MAX_VALUE). Header and menu keep their
        // preferred heights, so extra window height all goes to the tabs.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 96, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(BenutzerTextField)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(MainPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(TabPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 298, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Sizes the frame to the preferred sizes; the constructor then maximises it.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Runs before the JVM exits because of EXIT_ON_CLOSE. It releases each panel's database handle
     * and then stops the periodic sync timer.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt)//GEN-FIRST:event_formWindowClosing
    {//GEN-HEADEREND:event_formWindowClosing
        try
        {

            kassabuchPanel.closeDB();
            materialPanel.closeDB();
            offenePostenPanelFlow.closeDB();
            rechnungenPanel.closeDB();
            abfragePanel.closeDB();
            materialPanel.closeDB();
            rechnungenPanel.closeDB();
            offenePostenPanelFlow.closeDB();
            berichtPanel.closeDB();
            
            System.out.println("STOPPING SERVER");
            System.out.println("SERVER STOPPED");
            
            // The timer is null only if startDatabase failed before creating it. cancel stops
            // future runs, and purge drops the cancelled task from the queue.
            if(timer != null)
            {
                timer.cancel();
                timer.purge();
            }
        } catch (Exception exc)
        {
            exc.printStackTrace();
        }
    }//GEN-LAST:event_formWindowClosing


    private void NeuButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_NeuButtonActionPerformed
    {//GEN-HEADEREND:event_NeuButtonActionPerformed
        try
        {

            // The document lists are refreshed once setVisible returns, so a document created in
            // the frame shows up in both tabs.
            DokumentNeuFrame frame = new DokumentNeuFrame(this, true, null);
            frame.setVisible(true);

            offenePostenPanelFlow.update();
            rechnungenPanel.update();
        } catch (Exception exc)
        {
            exc.printStackTrace();
        }
    }//GEN-LAST:event_NeuButtonActionPerformed

    private void LoginButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_LoginButtonActionPerformed
    {//GEN-HEADEREND:event_LoginButtonActionPerformed
        // Same path as at program start: a new login dialog, then tabs and buttons set from its
        // result.
        onStart();
    }//GEN-LAST:event_LoginButtonActionPerformed

    private void LockButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_LockButtonActionPerformed
    {//GEN-HEADEREND:event_LockButtonActionPerformed
        // Always locks as non-admin, so even an admin loses the Konfig tab until the next login.
        // Only the login button is left visible in the menu.
        lock(true, false);
        NeuButton.setVisible(false);
        LoginButton.setVisible(true);
        SyncServerButton.setVisible(false);
        KassaButton.setVisible(false);
        AuftragButton.setVisible(false);
    }//GEN-LAST:event_LockButtonActionPerformed

    private void KassaButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_KassaButtonActionPerformed
    {//GEN-HEADEREND:event_KassaButtonActionPerformed
        // Opens the online cash page in the system browser through BrowserControl.
        BrowserControl.openUrl("https://www.vendor.example/dokumente/kassa");
    }//GEN-LAST:event_KassaButtonActionPerformed

    private void SyncServerButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_SyncServerButtonActionPerformed
    {//GEN-HEADEREND:event_SyncServerButtonActionPerformed
        // Manual trigger for the same run the timer starts. If a run is already active, this call
        // only prints a notice.
        syncWhenever();
    }//GEN-LAST:event_SyncServerButtonActionPerformed

    private void BeendenButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_BeendenButtonActionPerformed
    {//GEN-HEADEREND:event_BeendenButtonActionPerformed
        // Exits only when the user confirms with Yes; any other answer leaves the program running.
        int selection = JOptionPane.showConfirmDialog(this, "Wollen Sie das Programm beenden?", "Programm beenden", JOptionPane.YES_NO_OPTION);
        if (selection == JOptionPane.YES_OPTION)
        {
            // Hides the window first, so the user sees no half-closed state while the databases
            // close.
            setVisible(false);
            try
            {

                kassabuchPanel.closeDB();
                materialPanel.closeDB();
                offenePostenPanelFlow.closeDB();
                rechnungenPanel.closeDB();
                abfragePanel.closeDB();
                materialPanel.closeDB();
                rechnungenPanel.closeDB();
                offenePostenPanelFlow.closeDB();
                
                System.out.println("STOPPING SERVER");
                System.out.println("SERVER STOPPED");
            } catch (Exception exc)
            {
                exc.printStackTrace();
            }
            // System.exit ends the JVM directly, including the non-daemon timer thread. dispose
            // does not raise windowClosing, so formWindowClosing is not run on this path.
            dispose();
            System.exit(0);
        }
    }//GEN-LAST:event_BeendenButtonActionPerformed

    private void AuftragButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_AuftragButtonActionPerformed
    {//GEN-HEADEREND:event_AuftragButtonActionPerformed
        try
        {

            // Opens the stock management window for this frame; its actions are handled inside
            // AuftragFrame.
            AuftragFrame frame = new AuftragFrame(this, true);
            frame.setVisible(true);
        } catch (Exception exc)
        {
            exc.printStackTrace();
        }
    }//GEN-LAST:event_AuftragButtonActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[])
    {
        try
        {
            // The platform look and feel must be set before any component exists. If setting it
            // fails, the error is only printed and the default look stays.
            javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
        } catch (Exception exc)
        {
            exc.printStackTrace();
        }
        // The frame is created on the event dispatch thread, as Swing requires.
        java.awt.EventQueue.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                MainFrame frame = new MainFrame();
                frame.setVisible(true);
                // onStart runs after setVisible, so the login dialog opens over the visible main
                // window.
                frame.onStart();
            }
        });
    }

    /**
     * Points dbargs at <home>/DesktopKassa/database.db, creates that folder if needed, builds and
     * upgrades the schema once, and starts the sync timer. Any failure is only printed, which can
     * leave the timer unset.
     */
    private void startDatabase()
    {
        try
        {
            System.out.println("STARTING SERVER");
            
            File folder = new File(System.getProperty("user.home") + File.separator + "DesktopKassa");
            // Example: with user.home /home/kasse on Linux, dbargs becomes
            // jdbc:h2:file:/home/kasse/DesktopKassa/database.db.
            dbargs = "jdbc:h2:file:"+folder.getPath()+File.separator+"database.db";
            System.out.println("STARTING SERVER: "+dbargs);
            // The folder has to exist before H2 tries to create its database file inside it.
            if(!folder.exists())
            {
                folder.mkdirs();
            }
            
            Database db = new Database();
            System.out.println("CREATING TABLES");
            // onCreate then onUpgrade, in that order, so upgrades always run against existing
            // tables. The Database is closed at once because it is only used for setup.
            db.onCreate();
            System.out.println("UPGRADING TABLES");
            db.onUpgrade();
            db.close();
            
            // The first run happens immediately and later runs follow every 2 * 60 * 1000 = 120000
            // ms. That first run can start before anyone logs in, which works because syncWhenever
            // reads its credentials from its own files rather than from the login.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run()
                {
                    syncWhenever();
                }
            }, new Date(System.currentTimeMillis()), 2 * 60 * 1000);
            
        } catch (Exception exc)
        {
            exc.printStackTrace();
        }
    }

    /**
     * Checks the setup by hand. It opens and closes one connection through dbargs, reruns schema
     * creation and upgrade, then calls getList on the server with 0, 100, false and null and
     * prints each returned material's description.
     */
    private void testDatabase()
    {
        try
        {
            JdbcDataSource ds = new JdbcDataSource();
            ds.setURL(dbargs);
            ds.setUser("chronos");
            ds.setPassword("DB_PASSWORD");

            Connection conn = ds.getConnection();
            conn.close();

            Database db = new Database();
            db.onCreate();
            db.onUpgrade();
            db.close();


            ServerClient client = new ServerClient();
            List<Material> liste = client.getList(0, 100, false, null);
            for (int i = 0; i < liste.size(); i++)
            {
                System.out.println("NAME: " + liste.get(i).getDescription());
            }

        } catch (Exception exc)
        {
            exc.printStackTrace();
        }
    }

    /**
     * Shows the login dialog and waits for it. It then gives the menu and its buttons a fixed
     * height, applies lock and button visibility from the result, and on success publishes the
     * user's credentials to ServerClient.
     */
    public void onStart()
    {
        dialog = new LoginDialog(this, true);
        dialog.setVisible(true);
        Dimension dim = new Dimension();
        // The menu panel keeps its current width but is forced to 107 pixels high; the buttons
        // keep their widths and get 69 pixels.
        dim.setSize(MainPanel.getWidth(), 107);

        MainPanel.setSize(dim);
        MainPanel.setPreferredSize(dim);
        int buttonHeight = 69;
        NeuButton.setPreferredSize(new Dimension(NeuButton.getWidth(), buttonHeight));
        SyncServerButton.setPreferredSize(new Dimension(SyncServerButton.getWidth(), buttonHeight));
        KassaButton.setPreferredSize(new Dimension(KassaButton.getWidth(), buttonHeight));
        LoginButton.setPreferredSize(new Dimension(LoginButton.getWidth(), buttonHeight));
        LockButton.setPreferredSize(new Dimension(LockButton.getWidth(), buttonHeight));
        AuftragButton.setPreferredSize(new Dimension(AuftragButton.getWidth(), buttonHeight));

        // A failed or cancelled login gives the locked view, where only an admin still sees
        // Konfig. A successful one shows the work tabs.
        lock(!dialog.getAuthenticated(), dialog.isAdmin());
        NeuButton.setVisible(dialog.getAuthenticated());

        KassaButton.setVisible(dialog.getAuthenticated());
        AuftragButton.setVisible(dialog.getAuthenticated());
        SyncServerButton.setVisible(dialog.getAuthenticated());


        if (dialog.getAuthenticated())
        {
            User user = dialog.getSelectedUser();
            // These static fields are read later by lock and by server calls made through
            // ServerClient.
            ServerClient.username = user.getUsername();
            ServerClient.password = user.getPassword();
            BenutzerTextField.setText("Benutzer: " + ServerClient.username);

        }

        // The login button is hidden whatever the outcome; LockButtonActionPerformed is what
        // brings it back.
        LoginButton.setVisible(false);

    }

    /**
     * Reachable both from the timer thread and from the sync button. synchronized makes checking
     * and starting syncThread one step, so two callers can never both start a worker.
     */
    private synchronized void syncWhenever()
    {
        pm = new ProgressMonitor(this, "Synchronisation ...", "bitte warten", 1, 100);
        pm.setProgress(1);
        pm.setMillisToPopup(1);

        // The button is disabled before the alive check. If a run is already active, that worker
        // re-enables the button when it finishes.
        SyncServerButton.setEnabled(false);

        boolean run = true;

        if (syncThread != null)
        {
            if (syncThread.isAlive())
            {
                run = false;
            }
        }

        if (run)
        {
            syncThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    
                    /* SYNC KASSABUCH */
                    try
                    {

                        // These defaults stay in effect whenever the sync file cannot be read. The
                        // user and pass defaults act as "not configured", which skips this phase.
                        String clientid = "oberwart";
                        long startid = 0;
                        
                        String user = "NIX";
                        String pass = "NIX";
                        Properties sync = new Properties();

                        try
                        {
                            try
                            {
                                File file = new File(BezeichnerPanel.syncfile);
                                // A missing sync file is created empty, so the first run finds
                                // every key at its default and starts from id 0.
                                if (!file.exists())
                                {
                                    file.createNewFile();
                                }
                                try (FileInputStream in = new FileInputStream(BezeichnerPanel.syncfile))
                                {
                                    sync.load(in);
                                }
                            } catch (Exception exc)
                            {
                                exc.printStackTrace();
                            }
                            // A startid that is not a number throws here and skips the three reads
                            // below. user and pass then keep their defaults, so this phase is
                            // skipped instead of starting from 0.
                            startid = Long.parseLong(sync.getProperty("sync.whenever.startid", "0"));
                            clientid = sync.getProperty("sync.whenever.clientid", "oberwart");
                            user = sync.getProperty("sync.whenever.user", "NIX");
                            pass = sync.getProperty("sync.whenever.pass", "NIX");

                        } catch (Exception exc)
                        {
                            exc.printStackTrace();
                        }

                        // The phase runs only if whenever.synchronize is true (the default) and
                        // both credentials differ from their defaults.
                        if (Boolean.parseBoolean(sync.getProperty("whenever.synchronize", "true")) && !"NIX".equals(user) && !"NIX".equals(pass))
                        {

                            KassabuchDAO kbdao = new KassabuchDAO();
                            // startid then advances to the id of each entry in list order, so
                            // after entries 41, 42 and 43 it is 43. An empty list still sends a
                            // JSON batch with an empty liste and leaves startid unchanged.
                            List<Kassabuch> kbliste = kbdao.getList(startid);

                            /* CREATE JSON */
                            JSONObject json = new JSONObject();
                            JSONArray liste = new JSONArray();
                            json.put("clientid", clientid);
                            
                            for (int i = 0; i < kbliste.size(); i++)
                            {
                                JSONObject item = new JSONObject();
                                item.put("id", kbliste.get(i).getId());
                                item.put("date", kbliste.get(i).getDate());
                                item.put("datetext", kbliste.get(i).getDatetext());
                                item.put("editor", kbliste.get(i).getEditor());
                                item.put("haben", kbliste.get(i).getHaben());
                                item.put("paymenttype", kbliste.get(i).getPaymenttype());
                                item.put("soll", kbliste.get(i).getSoll());
                                item.put("text", kbliste.get(i).getText());
                                item.put("documentid", kbliste.get(i).getDocumentid());

                                liste.put(item);

                                startid = kbliste.get(i).getId();

                            }
                            json.put("liste", liste);

                            kbdao.close();
                            
                            System.out.println("DATA TO SEND: " + json.toString());
                            
                            ServerClient client = new ServerClient();
                            // All selected entries go in one request, together with the clientid
                            // and the credentials from the sync file.
                            String returnwert = client.syncWhenever(json.toString(), user, pass);

                            client = null;
                            json = null;
                            liste = null;
                            
                            System.out.println("returnClient: -"+returnwert+"-");
                            
                            // The new startid is stored only when the trimmed reply is exactly OK.
                            // Any other reply, including null, leaves the file unchanged, so the
                            // same batch is sent again on the next run.
                            if (returnwert != null)
                            {
                                returnwert = returnwert.trim();
                                if ("OK".equals(returnwert))
                                {
                                    try (FileOutputStream out = new FileOutputStream(BezeichnerPanel.syncfile))
                                    {
                                        sync.setProperty("sync.whenever.startid", String.valueOf(startid));
                                        // Properties.store rewrites the whole file, which keeps
                                        // the clientid and credentials that were loaded earlier.
                                        sync.store(out, "DATA");
                                    } catch (Exception exc)
                                    {
                                        exc.printStackTrace();
                                    }
                                }
                            }

                        }else
                        {
                            System.out.println("Sync deaktiviert -> sync.config");
                        }

                    } catch (Exception exc)
                    {
                        exc.printStackTrace();
                    }

                                        
                    /* SYNC LAGER */
                   
                    
                    try
                    {

                        // Stock sync has its own file and keys, so it can be configured and
                        // resumed independently of the cash-book phase. Its defaults work the same
                        // way.
                        String clientid = "oberwart";
                        long startid = 0;
                        
                        String lagerort = "lager";
                        
                        String user = "NIX";
                        String pass = "NIX";
                        
                        Properties lager = new Properties();

                        try
                        {
                            try
                            {
                                File file = new File(BezeichnerPanel.lagerfile);
                                if (!file.exists())
                                {
                                    file.createNewFile();
                                }
                                try (FileInputStream in = new FileInputStream(BezeichnerPanel.lagerfile))
                                {
                                    lager.load(in);
                                }
                            } catch (Exception exc)
                            {
                                exc.printStackTrace();
                            }
                            startid = Long.parseLong(lager.getProperty("lager.whenever.startid", "0"));
                            clientid = lager.getProperty("lager.whenever.clientid", "oberwart");
                            
                            // Stock location passed with every booking; it defaults to lager.
                            lagerort = lager.getProperty("lager.ort", "lager");
                            
                            user = lager.getProperty("lager.whenever.user", "NIX");
                            pass = lager.getProperty("lager.whenever.pass", "NIX");

                        } catch (Exception exc)
                        {
                            exc.printStackTrace();
                        }

                        // Note that the switch is read from the stock file under the same key name
                        // whenever.synchronize used by the cash-book phase.
                        if (Boolean.parseBoolean(lager.getProperty("whenever.synchronize", "true")) && !"NIX".equals(user) && !"NIX".equals(pass))
                        {
                            System.out.println("Start Lager Sync: ------------------------------");
                            
                            DocumentDAO docDAO = new DocumentDAO();
                            PositionDAO posDAO = new PositionDAO();
                            // Invoices are selected by the stored startid, and each invoice's
                            // positions are then read one by one.
                            List<Document> documentlist = docDAO.getListRechnungenById(startid);
                            
                            ServerClient client = new ServerClient();
                            
                            documents:
                            for(int i = 0; i < documentlist.size(); i++)
                            {
                                List<Position> docpos = posDAO.getList(documentlist.get(i).getId());
                                StringBuilder builder = new StringBuilder();
                                
                                for(int j = 0; j < docpos.size(); j++)
                                {
                                    Position px = docpos.get(j);
                                    
                                    // Positions without a material are skipped: null, empty, or
                                    // the literal text null.
                                    if(px.getMaterialid() != null && !"".equals(px.getMaterialid()) && !"null".equals(px.getMaterialid()))
                                    {
                                        
                                        boolean retry = false;
                                        int retrycount = 0;
                                        String returnWert = null;
                                        
                                        do
                                        {
                                            
                                            // Books the negated quantity, so 3 pieces sold become
                                            // -3 at the location. The reference joins K-, the bon
                                            // number with slashes turned into dashes, -P and the
                                            // position id; bon A/17 with position 5 gives
                                            // K-A-17-P5.
                                            returnWert = client.setLager(px.getMaterialid(), px.getMenge() * -1, lagerort, "K-" + documentlist.get(i).getBonnumber().replaceAll("/", "-") + "-P" + px.getId(), user, pass);
                                            if(returnWert != null) returnWert = returnWert.trim();
                                            
                                            
                                            // Only trueakt (updated) and true (saved) count as
                                            // success. Any other reply, null included, triggers
                                            // another attempt.
                                            if("trueakt".equals(returnWert))
                                            {
                                                System.out.print("trueakt");
                                                builder.append("Position Lager "+px.getDescription()+" aktualisiert\n");
                                                retry = false;
                                            }else if("true".equals(returnWert))
                                            {
                                                System.out.print("true");
                                                builder.append("Position Lager "+px.getDescription()+" gespeichert\n");
                                                retry = false;
                                            }else
                                            {
                                                System.out.print("retry");
                                                retry = true;
                                                retrycount++;
                                                builder.append("Position Lager "+px.getDescription()+" NICHT gespeichert\nWiederholung\n");
                                            }
                                            
                                            // Waits one second after each failed attempt. Up to
                                            // ten attempts are made, and the sleep also follows
                                            // the tenth failure.
                                            if(retry)
                                            {
                                                try
                                                {
                                                    System.out.println("retry sleep: "+px.getDescription());
                                                    Thread.sleep(1000);
                                                } catch (Exception exc)
                                                {
                                                    
                                                }
                                            }
                                            
                                        }while(retry && retrycount < 10);
                                        // Stops the whole run only when all ten attempts failed
                                        // and the last reply was null. A position refused with a
                                        // non-null reply is given up and the next position
                                        // follows.
                                        if(retry && returnWert == null) break documents;
                                        
                                    }
                                }
                                
                                System.out.println(builder.toString());
                                
                                // The start id moves past the document unless a position got no
                                // answer from the server in all retries: that ends the run above,
                                // so the document is sent again next time. A position the server
                                // answered with a refusal (such as false for an unknown material)
                                // is not sent again.
                                startid = documentlist.get(i).getId();
                            }
                            
                            docDAO.close();
                            posDAO.close();
                            client = null;
                            

                            // The stock start id is written after every run, including one stopped
                            // by the break. With invoices 10, 11 and 12 where 11 gets no answer,
                            // the stored id stays 10.
                            try (FileOutputStream out = new FileOutputStream(BezeichnerPanel.lagerfile))
                            {
                                lager.setProperty("lager.whenever.startid", String.valueOf(startid));
                                lager.store(out, "DATA");
                            } catch (Exception exc)
                            {
                                exc.printStackTrace();
                            }

                            System.out.println("Ende  Lager Sync: ------------------------------");
                            
                        }else
                        {
                            System.out.println("Sync Lager deaktiviert -> sync.config");
                        }

                    } catch (Exception exc)
                    {
                        exc.printStackTrace();
                    }
                    
                    
                    // Every exception in both phases is caught above, so this line is always
                    // reached and the button is usable again.
                    SyncServerButton.setEnabled(true);
                }
            });
            syncThread.start();
        } else
        {
            System.out.println("sync läuft gerade");
        }
    }

    /**
     * Two-way document exchange on its own thread, kept in the sync file under the keys
     * <documentId>.id and <documentId>.time. First open documents and then invoices are sent with
     * their positions and stored sync data, and any server copy in the reply overwrites the local
     * one. Finally syncNew is sent the collected sync ids, and documents the server reports as new
     * are created locally.
     */
    private void sync()
    {
        pm = new ProgressMonitor(this, "Synchronisation ...", "bitte warten", 1, 100);
        pm.setProgress(1);
        pm.setMillisToPopup(1);

        Thread th = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Properties sync = new Properties();
                try
                {

                    // The DAOs go into the shared fields because updateDocument reads them from
                    // there.
                    positionDAO = new PositionDAO();
                    documentDAO = new DocumentDAO();

                    StringBuilder builder = new StringBuilder();
                    try
                    {
                        File file = new File(BezeichnerPanel.syncfile);
                        if (!file.exists())
                        {
                            file.createNewFile();
                        }
                        sync.load(new FileInputStream(BezeichnerPanel.syncfile));
                    } catch (Exception exc)
                    {
                        exc.printStackTrace();
                    }

                    ServerClient client = new ServerClient();

                    List<Document> docsOffen = documentDAO.getList();
                    List<Document> docsRechnungen = documentDAO.getListRechnungen();

                    System.out.println("Offene: ");
                    pm.setProgress(40);
                    {
                        for (Document doc : docsOffen)
                        {
                            List<Position> pos = positionDAO.getList(doc.getId());

                            // A document synced before sends its stored sync id and time. A new
                            // one sends a null syncid and time 0, since the time key defaults to
                            // 0.
                            String syncid = sync.getProperty(doc.getId() + ".id");
                            long synctime = Long.parseLong(sync.getProperty(doc.getId() + ".time", "0"));

                            // The reply is parsed as JSON, so a reply that is not JSON throws and
                            // ends the run in the outer catch; the finally block still runs.
                            String returnwert = client.sync(pos, doc, synctime, syncid);

                            JSONObject obj = new JSONObject(returnwert);

                            if (obj.has("syncid"))
                            {
                                syncid = obj.getString("syncid");
                                sync.setProperty(doc.getId() + ".id", syncid);
                            }
                            if (obj.has("synctime"))
                            {
                                synctime = obj.getLong("synctime");
                                sync.setProperty(doc.getId() + ".time", String.valueOf(synctime));
                            }

                            // data.Document carries the server's version, which replaces local
                            // fields and all positions through updateDocument.
                            if (obj.has("data"))
                            {
                                System.out.println("------UPDATE------");
                                JSONObject document = obj.getJSONObject("data").getJSONObject("Document");
                                updateDocument(doc, document);

                            }

                            // A null syncid is appended as the text null. For documents with ids a
                            // and b, the list reads a/////b/////.
                            builder.append(syncid + "/////");

                            System.out.println(doc.getId() + " : " + returnwert);
                            client.setMessage("");
                        }
                    }
                    System.out.println("Rechnungen: ");

                    pm.setProgress(60);
                    {
                        for (Document doc : docsRechnungen)
                        {
                            List<Position> pos = positionDAO.getList(doc.getId());

                            String syncid = sync.getProperty(doc.getId() + ".id");
                            long synctime = Long.parseLong(sync.getProperty(doc.getId() + ".time", "0"));

                            String returnwert = client.sync(pos, doc, synctime, syncid);

                            JSONObject obj = new JSONObject(returnwert);

                            if (obj.has("syncid"))
                            {
                                syncid = obj.getString("syncid");
                                sync.setProperty(doc.getId() + ".id", syncid);
                            }
                            if (obj.has("synctime"))
                            {
                                synctime = obj.getLong("synctime");
                                sync.setProperty(doc.getId() + ".time", String.valueOf(synctime));
                            }

                            if (obj.has("data"))
                            {
                                System.out.println("------UPDATE------");
                                JSONObject document = obj.getJSONObject("data").getJSONObject("Document");
                                updateDocument(doc, document);

                            }

                            builder.append(syncid + "/////");

                            System.out.println(doc.getId() + " : " + returnwert);
                            client.setMessage("");
                        }
                    }
                    pm.setProgress(80);
                    {
                        // syncNew gets the ids of every document handled above. The reply's count
                        // and items describe documents that exist only on the server.
                        String returnwert = client.syncNew(builder.toString());

                        System.out.println("NEWSYNC: " + returnwert);

                        JSONObject obj = new JSONObject(returnwert);

                        int count = 0;
                        JSONArray items = null;

                        if (obj.has("count"))
                        {
                            count = obj.getInt("count");
                        }

                        if (obj.has("items"))
                        {
                            items = obj.getJSONArray("items");
                        }

                        // count drives the loop. A positive count with no items array makes items
                        // null, which ends the run in the outer catch.
                        for (int i = 0; i < count; i++)
                        {

                            JSONObject item = items.getJSONObject(i);

                            String syncid = item.getString("syncid");
                            Long synctime = item.getLong("synctime");

                            // Each new server document first gets a local row, so it has a local
                            // id under which its sync keys can be stored.
                            Document doc = documentDAO.createDocument("");

                            JSONObject document = item.getJSONObject("data").getJSONObject("Document");

                            doc = updateDocument(doc, document);

                            sync.setProperty(doc.getId() + ".id", syncid);
                            sync.setProperty(doc.getId() + ".time", String.valueOf(synctime));

                            System.out.println("SET PROPERTY: " + doc.getId() + ".id : " + syncid);
                            System.out.println("SET PROPERTY: " + doc.getId() + ".time : " + String.valueOf(synctime));

                            doc = null;
                            syncid = null;
                            synctime = null;
                            item = null;
                            
                            // Requests a collection after every imported document.
                            System.gc();

                        }
                    }

                    pm.setProgress(100);

                    pm.close();
                } catch (Exception exc)
                {
                    exc.printStackTrace();
                } finally
                {
                    try
                    {
                        System.out.println("STORING SYNC DATA");
                        // Runs in finally, so sync ids and times gathered before a failure are
                        // kept and not sent again as new.
                        sync.store(new FileOutputStream(BezeichnerPanel.syncfile), "DATA");
                    } catch (Exception exc)
                    {
                        exc.printStackTrace();
                    }

                    try
                    {
                        documentDAO.close();
                        positionDAO.close();

                        // Reloads both document tabs so imported and updated documents appear.
                        rechnungenPanel.update();
                        offenePostenPanelFlow.update();

                    } catch (Exception exc)
                    {
                        exc.printStackTrace();
                    }
                }
            }
        });
        th.start();

    }

    /**
     * Copies the server's fields into doc and saves it, then replaces all of its positions with
     * those in positionen. It returns the same doc object. documentDAO and positionDAO must
     * already be set, as sync does.
     */
    private Document updateDocument(Document doc, JSONObject document) throws JSONException, SQLException
    {
        String date = document.getString("date");
        // date must be yyyy-[m]m-[d]d, since java.sql.Date.valueOf throws IllegalArgumentException
        // for any other text, and that happens before anything is saved.
        java.sql.Date sqlDate = java.sql.Date.valueOf(date);
        doc.setDate(sqlDate);
        doc.setNumber(document.getString("number"));
        doc.setPrinturl(document.getString("printurl"));
        doc.setText(document.getString("text"));

        System.out.println("DOCUMENTKASSAADDING: " + doc.getId() + " / " + doc.getText());
        System.out.println("DOCUMENTKASSAADDING: " + date + " / " + doc.getDate());

        documentDAO.save(doc);
        // Deleting before inserting makes the server list the complete set; without the delete,
        // each update would add the positions again.
        positionDAO.deleteFromDocument(doc.getId());

        JSONArray positionen = document.getJSONArray("positionen");
        for (int j = 0; j < positionen.length(); j++)
        {
            JSONObject item = positionen.getJSONObject(j);
            Position pos = new Position();
            // The text null becomes a real null. An absent key leaves the material id at whatever
            // new Position holds.
            if (item.has("materialid"))
            {
                pos.setMaterialid("null".equals(item.getString("materialid")) ? null : item.getString("materialid"));
            }
            pos.setEinheit(item.getString("einheit"));
            pos.setMwst(item.getDouble("mwst"));
            pos.setDescription(item.getString("description"));
            pos.setEprice(item.getDouble("eprice"));
            pos.setGprice(item.getDouble("gprice"));
            pos.setMenge(item.getDouble("menge"));
            pos.setDocument(doc.getId());
            
            // With no calcpurchaseprice the unit price is used: an item with eprice 2.5 and no
            // purchase price is saved with 2.5.
            if(item.has("calcpurchaseprice"))
            {
                pos.setCalcPurchasePrice(item.getDouble("calcpurchaseprice"));
            }else
            {
                pos.setCalcPurchasePrice(item.getDouble("eprice"));
            }
            
            positionDAO.save(pos, doc.getId());
            pos = null;
        }
        positionen = null;
        date = null;
        sqlDate = null;
        
        return doc;
    }

    /**
     * Reads BezeichnerPanel.file into properties. Its server key replaces ServerClient.serverurl
     * and keeps the existing value when absent. If the file is missing or unreadable, the error is
     * only printed and properties stays empty.
     */
    public void loadProperties()
    {
        properties = new Properties();
        try
        {
            properties.load(new FileInputStream(BezeichnerPanel.file));
            ServerClient.serverurl = properties.getProperty("server", ServerClient.serverurl);
        } catch (Exception exc)
        {
            exc.printStackTrace();
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton AuftragButton;
    private javax.swing.JButton BeendenButton;
    /**
     * Shows Benutzer: plus the logged-in name after a successful login.
     */
    private javax.swing.JLabel BenutzerTextField;
    private javax.swing.JButton KassaButton;
    private javax.swing.JButton LockButton;
    private javax.swing.JButton LoginButton;
    /**
     * Menu bar holding all buttons; onStart and the constructor fix its height at 107.
     */
    private javax.swing.JPanel MainPanel;
    private javax.swing.JButton NeuButton;
    private javax.swing.JButton SyncServerButton;
    /**
     * Its contents are owned by lock, which clears and refills it on every login and lock.
     */
    private javax.swing.JTabbedPane TabPanel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    // End of variables declaration//GEN-END:variables
}
