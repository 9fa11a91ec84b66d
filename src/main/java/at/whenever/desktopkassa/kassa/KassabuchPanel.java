/*
 * Swing panel showing the cash-book entries of one chosen day, with totals rows below them and two
 * VAT summary tables under the main table. update() is the single refresh path: it loads the day's
 * invoices and entries through the DAOs, totals them into shared fields, rebuilds both VAT maps
 * and then repaints the three tables. The three anonymous table models hold no data of their own
 * and read those fields each time a cell is drawn. The buttons reload the day, print the entries
 * and VAT tables, open a dialog for a new income or expense entry, and run the Kassaschluss, which
 * books the cash balance out when no open documents remain. The constructor reads the main config
 * and a separate column-width file, and closeDB writes the widths back and closes the DAOs.
 */
package at.whenever.desktopkassa.kassa;

import at.whenever.desktopkassa.dao.DocumentDAO;
import at.whenever.desktopkassa.dao.KassabuchDAO;
import at.whenever.desktopkassa.dao.PositionDAO;
import at.whenever.desktopkassa.https.ServerClient;
import at.whenever.desktopkassa.model.Document;
import at.whenever.desktopkassa.model.Kassabuch;
import at.whenever.desktopkassa.model.Position;
import at.whenever.desktopkassa.model.User;

import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.PrintService;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class KassabuchPanel extends javax.swing.JPanel {

    /**
     * Invoices dated on the chosen day, loaded by update() and read by setMwstList(). The
     * Kassaschluss handler briefly replaces this list with the open-document list, and its closing
     * update() restores the day's invoices.
     */
    private List<Document> dokumente = null;
    /**
     * Entries of the chosen day, sorted in their natural order. They supply the first rows of the
     * main table, so this must be non-null before that model is asked for rows.
     */
    private List<Kassabuch> kassabuch = null;
    private ServerClient client;
    private DocumentDAO documentDAO = null;
    private PositionDAO positionDAO = null;
    private KassabuchDAO kassabuchDAO = null;
    /**
     * Applied only to the two VAT tables. The main table's row height comes from the configured
     * font size instead.
     */
    private int rowHeight = 25;
    /**
     * Holds VAT sums keyed by the rate's string form, plus three running-total keys, "netto",
     * "mwst" and "brutto". All values are stored as strings and parsed back when read.
     */
    private Properties mwst = null;
    /**
     * Sorted copy of the keys in mwst, which fixes the row order of the VAT table.
     */
    private List<String> mwstKeys = null;
    /**
     * Same layout as mwst, but built only from documents that the day's entries refer to.
     */
    private Properties istMwst = null;
    private List<String> istMwstKeys = null;
    /**
     * Main configuration: users, server, printer, the brutto flag and the font size.
     */
    private Properties config = null;
    /**
     * Holds only the preferred column widths of the main table, under keys
     * "KassabuchTable.<index>.width".
     */
    private Properties kassabuchConfig = null;
    /**
     * Sums of Soll and Haben over all loaded entries, shown in the totals row right after the
     * entries.
     */
    private Double summeSoll = 0.0;
    private Double summeHaben = 0.0;
    /**
     * One map with three kinds of keys: "<paymenttype>.soll" and "<paymenttype>.haben" for each
     * payment type, and the editor name alone for that editor's Soll total.
     */
    private Properties paymentSummen = null;
    private DecimalFormat decFormat = null;
    /**
     * Users parsed from the config, one "Summe MA" row each at the bottom of the main table.
     */
    private List<User> users = new ArrayList<User>();

    /**
     * Creates new form KassabuchPanel
     *
     * @throws java.sql.SQLException
     */
    public KassabuchPanel() throws SQLException {
        // Must run first, because every component used below is created there.
        initComponents();
        decFormat = new DecimalFormat("0.00");

        // Defaults the chosen day to today, so the first update() has a date to query.
        VonDateChooser.setDate(new java.util.Date(System.currentTimeMillis()));
        VonDateChooser.setFont(new Font("Verdana", Font.PLAIN, 24));

        documentDAO = new DocumentDAO();
        positionDAO = new PositionDAO();
        kassabuchDAO = new KassabuchDAO();

        client = new ServerClient();

        config = new Properties();
        kassabuchConfig = new Properties();
        // If the main config file is missing, the FileNotFoundException skips the rest of this
        // block, including loading the width file. That exception is swallowed, while any other
        // failure is printed and the constructor goes on.
        try {

            try (FileInputStream in = new FileInputStream(BezeichnerPanel.file)) {
                config.load(in);
            }
            // Creates an empty width file when none exists, so the load below and the later store
            // in closeDB have a file to work with.
            File f = new File(BezeichnerPanel.fileKassabuch);
            if (!f.exists()) {
                f.createNewFile();
            }

            try (FileInputStream in = new FileInputStream(BezeichnerPanel.fileKassabuch)) {
                kassabuchConfig.load(in);
            }

        } catch (FileNotFoundException exc) {
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        // Loads the config again, then rebuilds the user list from it. Any failure here is printed
        // and leaves users as far as parsing got.
        try {

            try (FileInputStream in = new FileInputStream(BezeichnerPanel.file)) {
                config.load(in);
            }
            users = new ArrayList<User>();
            String userString = config.getProperty("users", "");
            // A value prefixed with "ENC:" has the prefix stripped and the rest passed to
            // ConfigPanel.decrypt with "DES" and ConfigPanel.KEY. A value without the prefix is
            // split as plain text.
            if (userString.startsWith("ENC:")) {
                userString = ConfigPanel.decrypt(userString.substring(4, userString.length()), "DES", ConfigPanel.KEY);
            }
            // Sets the static server address that ServerClient reads, as a side effect of building
            // this panel.
            ServerClient.serverurl = config.getProperty("server", "www.kassa-server.example");
            // Users are separated by "~/~". Pieces without a ":" are skipped, and each kept piece
            // is parsed by User.loadFromString.
            String[] temp = userString.split("~/~");
            User user;
            for (int i = 0; i < temp.length; i++) {
                if (temp[i].contains(":")) {
                    user = new User();
                    user.loadFromString(temp[i]);
                    users.add(user);
                }
            }

        } catch (Exception exc) {
            exc.printStackTrace();
        }

        paymentSummen = new Properties();
        // Has to run before the models below are installed, because their getRowCount dereferences
        // kassabuch, mwstKeys and istMwstKeys, which update() fills.
        update();

        // A non-numeric font size throws NumberFormatException out of the constructor. Rows are 4
        // pixels taller than the font, so 24 gives a row height of 28.
        String fontsize = config.getProperty("printer.journal.fontsize", "24");
        KassabuchTable.setFont(new Font("Cantarell", Font.PLAIN, Integer.parseInt(fontsize)));
        KassabuchTable.setRowHeight(Integer.parseInt(fontsize) + 4);

        // Rows are laid out in four blocks. First come the entries, then one totals row, then one
        // row per payment type in BezahlenDialog.paymentliste, then one row per user.
        TableModel modelTable = new TableModel() {
            @Override
            public int getRowCount() {
                // Example: 3 entries, 2 payment types and 2 users give 3 + 1 + 2 + 2 = 8 rows. Row
                // 3 is the totals row, rows 4 and 5 are payment types, and rows 6 and 7 are users.
                return kassabuch.size() + 1 + BezahlenDialog.paymentliste.length + users.size();
            }

            @Override
            public int getColumnCount() {
                return 8;
            }

            @Override
            public String getColumnName(int i) {
                switch (i) {
                    case 0:
                        return "Datum";
                    case 1:
                        return "Bearbeiter";
                    case 2:
                        return "Zahlart";
                    case 3:
                        return "Einnahmen";
                    case 4:
                        return "Ausgaben";
                    case 5:
                        return "Text";
                    case 6:
                        return "Rechnungssumme";
                    case 7:
                        return "ID";
                    default:
                        return "Nummer";
                }
            }

            @Override
            public Class<?> getColumnClass(int i) {
                return String.class;
            }

            @Override
            public boolean isCellEditable(int i, int i1) {
                return false;
            }

            @Override
            public Object getValueAt(int i, int i1) {
                // Entry rows map each column straight onto a Kassabuch getter.
                if (i < kassabuch.size()) {
                    switch (i1) {
                        case 0:
                            return kassabuch.get(i).getDatetext();
                        case 1:
                            return kassabuch.get(i).getEditor();
                        case 2:
                            return kassabuch.get(i).getPaymenttype();
                        case 3:
                            return kassabuch.get(i).getSoll();
                        case 4:
                            return kassabuch.get(i).getHaben();
                        case 5:
                            return kassabuch.get(i).getText();
                        case 6:
                            // A positive document id fetches that invoice's gross sum through the
                            // DAO on every repaint of the cell. An id of zero or below shows the
                            // text "keine Rechnung" instead.
                            if (kassabuch.get(i).getDocumentid() > 0) {
                                return documentDAO.getRechnungenBruttosummeById(String.valueOf(kassabuch.get(i).getDocumentid()));
                            } else {
                                return "keine Rechnung";
                            }
                        case 7:
                            return kassabuch.get(i).getId();

                    }
                } else if (i == kassabuch.size()) {
                    // Totals row at index kassabuch.size(). It shows the accumulated Soll and
                    // Haben with two decimals.
                    switch (i1) {
                        case 0:
                            return "";
                        case 1:
                            return "";
                        case 2:
                            return "Summen";
                        case 3:
                            return decFormat.format(summeSoll);
                        case 4:
                            return decFormat.format(summeHaben);
                        case 5:
                            return "";
                    }
                } else if (i > kassabuch.size() + BezahlenDialog.paymentliste.length) {
                    // Subtracting the entry count, the totals row and the payment-type count turns
                    // the row into a user index. With 3 entries and 2 types, row 6 gives 6 - 1 - 3
                    // - 2 = 0, the first user.
                    String name = users.get(i - 1 - kassabuch.size() - BezahlenDialog.paymentliste.length).getUsername();
                    switch (i1) {
                        case 0:
                            return "";
                        case 1:
                            return "Summe MA";
                        case 2:
                            return name;
                        case 3:
                            // Shows the editor's Soll total from paymentSummen, or 0.00 when that
                            // user had no entry on the day.
                            return decFormat.format(Double.parseDouble(paymentSummen.getProperty(name, "0")));
                        case 4:
                            return "";
                        case 5:
                            return "";
                    }

                } else {
                    // The remaining rows are payment-type rows. Row 4 with 3 entries gives index 4
                    // - 1 - 3 = 0.
                    String name = BezahlenDialog.paymentliste[i - 1 - kassabuch.size()];
                    switch (i1) {
                        case 0:
                            return "";
                        case 1:
                            return "Summe von";
                        case 2:
                            return name;
                        case 3:
                            return decFormat.format(Double.parseDouble(paymentSummen.getProperty(name + ".soll", "0")));
                        case 4:
                            return decFormat.format(Double.parseDouble(paymentSummen.getProperty(name + ".haben", "0")));
                        case 5:
                            try {
                                // The net figure for a payment type is its Soll minus its Haben.
                                // For example, BAR with soll 500 and haben 120 shows "Summe:
                                // 380.00".
                                return "Summe: " + decFormat.format(Double.parseDouble(paymentSummen.getProperty(name + ".soll", "0")) - Double.parseDouble(paymentSummen.getProperty(name + ".haben", "0")));
                            } catch (Exception exc) {
                                exc.printStackTrace();
                                return "NX";
                            }
                    }
                }
                // Returned for any column that the switches above do not handle, such as columns 6
                // and 7 in the summary rows.
                return "NX";
            }

            @Override
            public void setValueAt(Object o, int i, int i1) {
            }

            // The models keep no listeners, so they never announce changes themselves.
            // updateView() instead calls tableChanged on each table directly.
            @Override
            public void addTableModelListener(TableModelListener tl) {
            }

            @Override
            public void removeTableModelListener(TableModelListener tl) {
            }
        };
        KassabuchTable.addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent me) {
            }

            @Override
            public void mousePressed(MouseEvent me) {
                // A double press on an entry row opens the linked document. Presses on other rows
                // are ignored.
                if (me.getClickCount() > 1) {
                    int row = KassabuchTable.getSelectedRow();
                    // summary rows below the entries have no Kassabuch object
                    if (row < 0 || row >= kassabuch.size()) {
                        return;
                    }
                    Kassabuch kb = kassabuch.get(row);
                    try {
                        // Opens the document form for the entry's document id, then reloads the
                        // day through update().
                        DokumentNeuFrame frame = new DokumentNeuFrame(null, true, kb.getDocumentid());
                        frame.setVisible(true);
                        update();
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            }

            @Override
            public void mouseReleased(MouseEvent me) {
            }

            @Override
            public void mouseEntered(MouseEvent me) {
            }

            @Override
            public void mouseExited(MouseEvent me) {
            }
        });
        // Must come before the column settings below. Installing a model rebuilds the column
        // model, which would discard renderers or widths set earlier.
        KassabuchTable.setModel(modelTable);
        TableColumn col = null;

        // Columns 3, 4 and 6 hold amounts and use the shared DoubleCellRenderer.
        col = KassabuchTable.getColumnModel().getColumn(3);
        col.setCellRenderer(new MaterialEditPanel.DoubleCellRenderer());
        col = KassabuchTable.getColumnModel().getColumn(4);
        col.setCellRenderer(new MaterialEditPanel.DoubleCellRenderer());
        col = KassabuchTable.getColumnModel().getColumn(6);
        col.setCellRenderer(new MaterialEditPanel.DoubleCellRenderer());

        /*Mwst Table*/
        TableModel modelMwstTable = new TableModel() {

            @Override
            public int getRowCount() {
                // The row count follows the key list built in setMwstList, so rates and the three
                // total keys each get one row.
                return mwstKeys.size();
            }

            @Override
            public int getColumnCount() {
                return 2;
            }

            @Override
            public String getColumnName(int col) {
                if (col == 0) {
                    return "Mwst";
                }
                return "Summe";
            }

            @Override
            public Class<?> getColumnClass(int i) {
                return String.class;
            }

            @Override
            public boolean isCellEditable(int i, int i1) {
                return false;
            }

            @Override
            public Object getValueAt(int row, int col) {
                if (col == 0) {
                    return mwstKeys.get(row);
                } else {
                    DecimalFormat df = new DecimalFormat("0.00");
                    // The value comes from the same map as the key and is re-parsed and formatted
                    // to two decimals on every call.
                    return df.format(Double.parseDouble(mwst.getProperty(mwstKeys.get(row))));
                }
            }

            @Override
            public void setValueAt(Object o, int i, int i1) {
            }

            @Override
            public void addTableModelListener(TableModelListener tl) {
            }

            @Override
            public void removeTableModelListener(TableModelListener tl) {
            }
        };
        MwstTable.setModel(modelMwstTable);
        MwstTable.setRowHeight(rowHeight);
        col = MwstTable.getColumnModel().getColumn(1);
        col.setCellRenderer(new MaterialEditPanel.DoubleCellRenderer());

        /*Ist Mwst Table*/
        TableModel modelIstMwstTable = new TableModel() {

            @Override
            public int getRowCount() {
                return istMwstKeys.size();
            }

            @Override
            public int getColumnCount() {
                return 2;
            }

            @Override
            public String getColumnName(int col) {
                if (col == 0) {
                    return "Mwst";
                }
                return "Summe";
            }

            @Override
            public Class<?> getColumnClass(int i) {
                return String.class;
            }

            @Override
            public boolean isCellEditable(int i, int i1) {
                return false;
            }

            @Override
            public Object getValueAt(int row, int col) {
                if (col == 0) {
                    return istMwstKeys.get(row);
                } else {
                    DecimalFormat df = new DecimalFormat("0.00");
                    // Reads from istMwst, the map built from documents that the day's entries
                    // refer to.
                    return df.format(Double.parseDouble(istMwst.getProperty(istMwstKeys.get(row))));
                }
            }

            @Override
            public void setValueAt(Object o, int i, int i1) {
            }

            @Override
            public void addTableModelListener(TableModelListener tl) {
            }

            @Override
            public void removeTableModelListener(TableModelListener tl) {
            }
        };
        IstMwstTable.setModel(modelIstMwstTable);
        IstMwstTable.setRowHeight(rowHeight);
        col = IstMwstTable.getColumnModel().getColumn(1);
        col.setCellRenderer(new MaterialEditPanel.DoubleCellRenderer());
        // Each vertical scroll bar is widened to 60 pixels. The preferred size is set as well,
        // because the layout sizes components by their preferred size.
        JScrollBar vBar = MwstTableScrollPane.getVerticalScrollBar();
        vBar.setSize(60, vBar.getSize().height);
        vBar.setPreferredSize(vBar.getSize());
        vBar = KassabuchTableScrollpane.getVerticalScrollBar();
        vBar.setSize(60, vBar.getSize().height);
        vBar.setPreferredSize(vBar.getSize());
        vBar = IstMwstTableScrollPane.getVerticalScrollBar();
        vBar.setSize(60, vBar.getSize().height);
        vBar.setPreferredSize(vBar.getSize());

        int size = 0;
        // Restores the saved column widths. A missing or non-positive value leaves a column at its
        // default width, while a non-numeric value throws.
        if (kassabuchConfig != null) {
            for (int i = 0; i < KassabuchTable.getColumnCount(); i++) {
                size = Integer.parseInt(kassabuchConfig.getProperty("KassabuchTable." + i + ".width", "-1"));
                if (size > 0) {
                    KassabuchTable.getColumnModel().getColumn(i).setPreferredWidth(size);
                }
            }
        }
    }

    /**
     * Builds per-rate VAT sums and netto/mwst/brutto totals from the positions of every invoice in
     * dokumente, then sorts the resulting keys for the VAT table.
     */
    private void setMwstList() {
        mwst = new Properties();
        for (Document doc : dokumente) {
            List<Position> positionen = new ArrayList<Position>();
            try {
                // If the positions cannot be loaded, the error is logged and the document adds
                // nothing, because the list stays empty.
                positionen = positionDAO.getList(doc.getId());
            } catch (SQLException ex) {
                Logger.getLogger(KassabuchPanel.class.getName()).log(Level.SEVERE, null, ex);
            }

            Double netto = 0.0;
            Double mwstProz = 0.0;
            Double brutto = 0.0;

            for (int i = 0; i < positionen.size(); i++) {
                // Positions with the same rate add into one map entry.
                String mwstSatz = String.valueOf(positionen.get(i).getMwst());

                Double summeMwst = Double.parseDouble(mwst.getProperty(mwstSatz, "0"));
                BigDecimal bd = new BigDecimal(summeMwst);
                summeMwst = bd.doubleValue();
                System.out.println(mwstSatz + " mwst: " + summeMwst);
                Double singleMwst;

                // With brutto=true, prices already include VAT, so the VAT share is price / (100 +
                // rate) * rate. For example, 120 at 20 gives 20, and netto is then brutto minus
                // VAT, 100.
                if (Boolean.parseBoolean(config.getProperty("brutto", "false"))) {
                    singleMwst = (positionen.get(i).getGprice() / (100.0 + positionen.get(i).getMwst())) * positionen.get(i).getMwst();
                    brutto = brutto + positionen.get(i).getGprice();
                    mwstProz = mwstProz + singleMwst;
                    netto = brutto - mwstProz;
                    mwst.setProperty(mwstSatz, String.valueOf(summeMwst + singleMwst));
                } else {
                    // Without the flag, prices are net and VAT is price / 100 * rate. For example,
                    // 100 at 20 gives 20, and brutto becomes 120.
                    singleMwst = (positionen.get(i).getGprice() / 100.0) * positionen.get(i).getMwst();
                    netto = netto + positionen.get(i).getGprice();
                    mwstProz = mwstProz + singleMwst;
                    brutto = netto + mwstProz;
                    mwst.setProperty(mwstSatz, String.valueOf(summeMwst + singleMwst));
                }

                bd = new BigDecimal(netto);
                netto = bd.doubleValue();
                bd = new BigDecimal(mwstProz);
                mwstProz = bd.doubleValue();
                bd = new BigDecimal(brutto);
                brutto = bd.doubleValue();
            }
            // Adds this document's figures onto the running totals kept under the "netto", "mwst"
            // and "brutto" keys.
            netto = Double.parseDouble(mwst.getProperty("netto", "0.0")) + netto;
            mwstProz = Double.parseDouble(mwst.getProperty("mwst", "0.0")) + mwstProz;
            brutto = Double.parseDouble(mwst.getProperty("brutto", "0.0")) + brutto;
            mwst.setProperty("netto", String.valueOf(netto));
            mwst.setProperty("mwst", String.valueOf(mwstProz));
            mwst.setProperty("brutto", String.valueOf(brutto));
        }
        // Rebuilt on every call, so it stays in step with the freshly created map.
        mwstKeys = new ArrayList<String>();
        Enumeration<Object> enumeration = mwst.keys();
        while (enumeration.hasMoreElements()) {
            mwstKeys.add((String) enumeration.nextElement());
        }
        // Plain string order, so keys starting with digits sort before the lowercase total keys.
        Collections.sort(mwstKeys);
    }

    /**
     * Same calculation as setMwstList, but the documents come from the entries of the day rather
     * than from the invoice query.
     */
    private void setIstMwstList() {
        istMwst = new Properties();
        List<Long> added = new ArrayList<Long>();
        List<Document> docs = new ArrayList<Document>();
        for (Kassabuch kb : kassabuch) {
            // Each document id is taken once, even when several entries point to it. Ids of zero
            // or below mean the entry has no document and are skipped.
            if (!(added.contains(kb.getDocumentid())) && kb.getDocumentid() > 0) {
                added.add(kb.getDocumentid());
                try {
                    // A document that cannot be loaded is printed and left out of the sums.
                    docs.add(documentDAO.getDocument(kb.getDocumentid()));
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        }
        // Everything from here on mirrors setMwstList, writing into istMwst instead.
        for (Document doc : docs) {
            List<Position> positionen = new ArrayList<Position>();
            try {
                positionen = positionDAO.getList(doc.getId());
            } catch (SQLException ex) {
                Logger.getLogger(KassabuchPanel.class.getName()).log(Level.SEVERE, null, ex);
            } catch (Exception ex) {
                Logger.getLogger(KassabuchPanel.class.getName()).log(Level.SEVERE, null, ex);
            }

            Double netto = 0.0;
            Double mwstProz = 0.0;
            Double brutto = 0.0;

            for (int i = 0; i < positionen.size(); i++) {
                String mwstSatz = String.valueOf(positionen.get(i).getMwst());

                Double summeMwst = Double.parseDouble(istMwst.getProperty(mwstSatz, "0"));
                BigDecimal bd = new BigDecimal(summeMwst);
                summeMwst = bd.doubleValue();
                System.out.println(mwstSatz + " mwst: " + summeMwst);
                Double singleMwst;

                // The same brutto flag chooses between the gross and net formulas, as in
                // setMwstList.
                if (Boolean.parseBoolean(config.getProperty("brutto", "false"))) {
                    singleMwst = (positionen.get(i).getGprice() / (100.0 + positionen.get(i).getMwst())) * positionen.get(i).getMwst();
                    brutto = brutto + positionen.get(i).getGprice();
                    mwstProz = mwstProz + singleMwst;
                    netto = brutto - mwstProz;
                    istMwst.setProperty(mwstSatz, String.valueOf(summeMwst + singleMwst));
                } else {
                    singleMwst = (positionen.get(i).getGprice() / 100.0) * positionen.get(i).getMwst();
                    netto = netto + positionen.get(i).getGprice();
                    mwstProz = mwstProz + singleMwst;
                    brutto = netto + mwstProz;
                    istMwst.setProperty(mwstSatz, String.valueOf(summeMwst + singleMwst));
                }

                bd = new BigDecimal(netto);
                netto = bd.doubleValue();
                bd = new BigDecimal(mwstProz);
                mwstProz = bd.doubleValue();
                bd = new BigDecimal(brutto);
                brutto = bd.doubleValue();
            }
            // Accumulates this document's figures into the running totals under "netto", "mwst"
            // and "brutto".
            netto = Double.parseDouble(istMwst.getProperty("netto", "0.0")) + netto;
            mwstProz = Double.parseDouble(istMwst.getProperty("mwst", "0.0")) + mwstProz;
            brutto = Double.parseDouble(istMwst.getProperty("brutto", "0.0")) + brutto;
            istMwst.setProperty("netto", String.valueOf(netto));
            istMwst.setProperty("mwst", String.valueOf(mwstProz));
            istMwst.setProperty("brutto", String.valueOf(brutto));
        }
        istMwstKeys = new ArrayList<String>();
        Enumeration<Object> enumeration = istMwst.keys();
        while (enumeration.hasMoreElements()) {
            istMwstKeys.add((String) enumeration.nextElement());
        }
        // String order, as for the other VAT table.
        Collections.sort(istMwstKeys);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        KassabuchTableScrollpane = new javax.swing.JScrollPane();
        KassabuchTable = new javax.swing.JTable();
        VonDateChooser = new com.toedter.calendar.JDateChooser();
        SuchenButton = new javax.swing.JButton();
        MwstTableScrollPane = new javax.swing.JScrollPane();
        MwstTable = new javax.swing.JTable();
        SuchenButton1 = new javax.swing.JButton();
        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();
        IstMwstTableScrollPane = new javax.swing.JScrollPane();
        IstMwstTable = new javax.swing.JTable();

        KassabuchTable.setBackground(new java.awt.Color(254, 254, 254));
        KassabuchTable.setFont(new java.awt.Font("Cantarell", 0, 24)); // NOI18N
        // This empty model is only a placeholder. The constructor replaces it with the row layout
        // described above.
        KassabuchTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        KassabuchTableScrollpane.setViewportView(KassabuchTable);

        SuchenButton.setText("Suchen");
        SuchenButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SuchenButtonActionPerformed(evt);
            }
        });

        MwstTable.setFont(new java.awt.Font("Cantarell", 0, 24)); // NOI18N
        MwstTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        MwstTableScrollPane.setViewportView(MwstTable);

        SuchenButton1.setText("Drucken");
        SuchenButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SuchenButton1ActionPerformed(evt);
            }
        });

        jButton1.setText("Neue Einnahme/Ausgabe");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        // Runs the Kassaschluss, which is refused while documentDAO.getList() returns any
        // document.
        jButton2.setText("Kassaschluss");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        IstMwstTable.setFont(new java.awt.Font("Cantarell", 0, 24)); // NOI18N
        IstMwstTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        IstMwstTableScrollPane.setViewportView(IstMwstTable);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(VonDateChooser, javax.swing.GroupLayout.PREFERRED_SIZE, 198, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(SuchenButton, javax.swing.GroupLayout.PREFERRED_SIZE, 115, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton1, javax.swing.GroupLayout.PREFERRED_SIZE, 217, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton2, javax.swing.GroupLayout.PREFERRED_SIZE, 217, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 118, Short.MAX_VALUE)
                        .addComponent(SuchenButton1, javax.swing.GroupLayout.PREFERRED_SIZE, 115, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(KassabuchTableScrollpane, javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(MwstTableScrollPane)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(IstMwstTableScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 496, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(VonDateChooser, javax.swing.GroupLayout.PREFERRED_SIZE, 38, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(SuchenButton, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(SuchenButton1, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jButton1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButton2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(KassabuchTableScrollpane, javax.swing.GroupLayout.DEFAULT_SIZE, 223, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(MwstTableScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 128, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(IstMwstTableScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 128, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Reloads the entries and VAT tables for the date now set in the chooser.
     */
    private void SuchenButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_SuchenButtonActionPerformed
        try {
            update();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }//GEN-LAST:event_SuchenButtonActionPerformed

    /**
     * Prints the entries table and then the VAT table as two separate jobs.
     */
    private void SuchenButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_SuchenButton1ActionPerformed
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
            PrinterJob pjob = PrinterJob.getPrinterJob();
            pjob.setJobName("Kassabericht- " + dateFormat.format(VonDateChooser.getDate()));
            String printer = config.getProperty("printer.journal.selected", "");

            System.out.println("printer " + printer);
            // Without a configured printer, the system print dialog opens, and cancelling it ends
            // the method without printing.
            if ("".equals(printer)) {
                System.out.println("printer print pjob dialog");
                if (!pjob.printDialog()) {
                    return;
                }
            } else {
                System.out.println("look for printers ");
                boolean selectedPrinter = false;
                // Matches the configured name against the installed print services, ignoring case.
                // If several match, the last one is used.
                PrintService[] svc = PrinterJob.lookupPrintServices();
                for (int i = 0; i < svc.length; i++) {
                    System.out.println("NAME[" + i + "}:" + svc[i].getName());
                    if (svc[i].getName().equalsIgnoreCase(printer)) {
                        pjob.setPrintService(svc[i]);
                        selectedPrinter = true;
                    }
                }
                // A configured printer that is not installed produces a message and nothing is
                // printed.
                if (!selectedPrinter) {
                    JOptionPane.showMessageDialog(this, "Kein Drucker gefunden");
                    return;
                }
            }
            PageFormat pPageFormat = pjob.defaultPage();
            Paper pPaper = pPageFormat.getPaper();

            // A custom paper size applies only when a width is configured. The height then
            // defaults to 2970 if it is not set.
            if (config.getProperty("printer.page.width") != null) {
                pPaper.setSize(
                        Double.parseDouble(config.getProperty("printer.page.width", "800.0")),
                        Double.parseDouble(config.getProperty("printer.page.height", "2970.0")));
            }
            // The printable area covers the whole sheet, so no margins are left.
            pPaper.setImageableArea(0, 0, pPaper.getWidth(), pPaper.getHeight());
            pPageFormat.setPaper(pPaper);
            pjob.defaultPage(pPageFormat);
            MessageFormat header = new MessageFormat("Kassenbericht " + dateFormat.format(VonDateChooser.getDate()));
            // JTable fills {0} with the page number on each printed page.
            MessageFormat footer = new MessageFormat("Seite {0,number,integer}"
                    + "                              Unterschrift"
                    + ": __________________");
            pjob.setJobName("Kassabericht");
            // FIT_WIDTH scales the table down so that all columns fit the page width.
            pjob.setPrintable(KassabuchTable.getPrintable(JTable.PrintMode.FIT_WIDTH, header, footer), pPageFormat);

            pjob.print();

            // The second job uses the same printer as the first, even when that printer was picked
            // in the dialog.
            PrinterJob pjob2 = PrinterJob.getPrinterJob();

            pjob2.setJobName("KassaMWStUebersicht-" + dateFormat.format(VonDateChooser.getDate()));
            pjob2.setPrintService(pjob.getPrintService());
            pPageFormat = pjob2.defaultPage();
            pPaper = pPageFormat.getPaper();
            if (config.getProperty("printer.page.width") != null) {
                pPaper.setSize(
                        Double.parseDouble(config.getProperty("printer.page.width", "800.0")),
                        Double.parseDouble(config.getProperty("printer.page.height", "2970.0")));
            }
            pPaper.setImageableArea(0, 0, pPaper.getWidth(), pPaper.getHeight());
            pPageFormat.setPaper(pPaper);
            pjob2.defaultPage(pPageFormat);

            header = new MessageFormat("MWSt. Übersicht " + dateFormat.format(VonDateChooser.getDate()));
            footer = new MessageFormat("Seite {0,number,integer}");

            // Prints only the VAT table built from the day's invoices.
            pjob2.setPrintable(MwstTable.getPrintable(JTable.PrintMode.FIT_WIDTH, header, footer), pPageFormat);
            pjob2.print();
        } catch (Exception exc) {
            // An exception from either job stops the method, so a failed first job also skips the
            // second.
            exc.printStackTrace();
        }
    }//GEN-LAST:event_SuchenButton1ActionPerformed

    /**
     * Opens the dialog for a new income or expense entry and reloads the day afterwards.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        EADialog dialog = new EADialog(null, true, 0.0);
        dialog.setVisible(true);
        try {
            update();
        } catch (SQLException ex) {
            Logger.getLogger(KassabuchPanel.class.getName()).log(Level.SEVERE, null, ex);
        }

    }//GEN-LAST:event_jButton1ActionPerformed

    /**
     * Books the cash balance out as a Haben entry dated today, once no open documents remain.
     */
    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        try {
            // Any document in the open list blocks the Kassaschluss with a message.
            dokumente = documentDAO.getList();
            if (dokumente.size() > 0) {
                JOptionPane.showMessageDialog(this.getParent(), "Kassabschluss nicht möglich\nEs befinden sich noch offene Posten in der Liste.");
            } else {
                /*--------------------------------------------------------------------------
                 Frag nach Kassabestand
                 --------------------------------------------------------------------------*/
                KassaschlussFormDialog dialog = new KassaschlussFormDialog(null, true);
                // The proposed amount is the BAR balance from the last update(), which is the day
                // in the chooser and not necessarily today. For example, soll 500 minus haben 120
                // gives 380.
                double value = Double.parseDouble(paymentSummen.getProperty("BAR.soll", "0.0")) - Double.parseDouble(paymentSummen.getProperty("BAR.haben", "0.0"));
                dialog.setSumme(value);
                dialog.setVisible(true);
                /*-------------------------------------------------------------
                 Kassabuch Objekt anlegen
                 -------------------------------------------------------------*/
                if (dialog.isBuchenOK()) {
                    // Only runs when the dialog was confirmed. The entered amount may differ from
                    // the proposed one.
                    try {
                        Kassabuch kb = new Kassabuch();
                        java.sql.Date date = new java.sql.Date(System.currentTimeMillis());

                        kb.setText("Kassaabschluss");
                        kb.setSoll(0.0);
                        kb.setHaben(dialog.getBetrag());
                        kb.setDate(date);
                        kb.setDatetext(String.valueOf(date));
                        kb.setEditor(ServerClient.username);
                        kb.setPaymenttype("BAR");

                        // A separate DAO, closed in finally whether the insert succeeds or fails.
                        // The field kassabuchDAO stays open.
                        KassabuchDAO kassabuchDAO = new KassabuchDAO();
                        try {
                            kassabuchDAO.createKassabuch(kb);
                        } finally {
                            kassabuchDAO.close();
                        }
                        JOptionPane.showMessageDialog(this, "Betrag " + kb.getHaben() + " wurde an Kassabuch übergeben");
                    } catch (Exception exc) {
                        exc.printStackTrace();
                        JOptionPane.showMessageDialog(this, "Betrag nicht übergeben, Fehler: " + exc.toString());
                    }
                    try {
                        update();
                    } catch (SQLException ex) {
                        Logger.getLogger(KassabuchPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                try {
                    // Runs whether or not anything was booked, which also reloads dokumente for
                    // the chosen date.
                    update();
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }//GEN-LAST:event_jButton2ActionPerformed

    /**
     * Reloads the chosen day and recomputes every derived field. It needs a date in the chooser,
     * and the steps must run in this order, because the VAT builders read dokumente and kassabuch.
     */
    public void update() throws SQLException {
        java.sql.Date date = new java.sql.Date(VonDateChooser.getDate().getTime());
        dokumente = documentDAO.getListRechnungenByDate(date);
        // The date is passed in java.sql.Date's yyyy-mm-dd string form.
        kassabuch = kassabuchDAO.getListByDate(String.valueOf(date));
        Collections.sort(kassabuch);
        // All sums are rebuilt from zero on every call, so reloading the same day never adds them
        // up twice.
        paymentSummen = new Properties();
        summeSoll = 0.0;
        summeHaben = 0.0;
        // Example: a BAR entry with Soll 50 and a BAR entry with Haben 20, both by editor kasse1,
        // give BAR.soll 50, BAR.haben 20, kasse1 = 50, summeSoll 50 and summeHaben 20.
        for (Kassabuch kb : kassabuch) {

            summeSoll = summeSoll + kb.getSoll();
            summeHaben = summeHaben + kb.getHaben();

            Double valueSoll = Double.parseDouble(paymentSummen.getProperty(kb.getPaymenttype() + ".soll", "0.0"));
            Double valueHaben = Double.parseDouble(paymentSummen.getProperty(kb.getPaymenttype() + ".haben", "0.0"));
            Double valueUser = Double.parseDouble(paymentSummen.getProperty(kb.getEditor(), "0.0"));
            valueSoll = valueSoll + kb.getSoll();
            valueHaben = valueHaben + kb.getHaben();
            // An editor's total counts only Soll, so Haben amounts never reach the user rows.
            valueUser = valueUser + kb.getSoll();
            paymentSummen.setProperty(kb.getPaymenttype() + ".soll", String.valueOf(valueSoll));
            paymentSummen.setProperty(kb.getPaymenttype() + ".haben", String.valueOf(valueHaben));
            paymentSummen.setProperty(kb.getEditor(), String.valueOf(valueUser));
        }
        setMwstList();
        setIstMwstList();
        // Runs last, so the tables repaint only after every field they read has been rebuilt.
        updateView();
    }

    /**
     * Sends a whole-table change event to each table, which makes it re-read its row count and all
     * cells.
     */
    private void updateView() {
        KassabuchTable.tableChanged(new TableModelEvent(KassabuchTable.getModel()));
        MwstTable.tableChanged(new TableModelEvent(MwstTable.getModel()));
        IstMwstTable.tableChanged(new TableModelEvent(IstMwstTable.getModel()));
    }

    /**
     * Saves the main table's column widths and closes the three DAOs.
     */
    public void closeDB() {
        try {
            kassabuchConfig = new Properties();
            // Re-reads the width file first, so the store below keeps any other keys already in
            // it. A missing file is ignored and written fresh.
            try (FileInputStream in = new FileInputStream(BezeichnerPanel.fileKassabuch)) {
                kassabuchConfig.load(in);
            } catch (FileNotFoundException exc) {
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            if (kassabuchConfig != null) {
                // Overwrites every column's width key with its current preferred width, in the
                // same key scheme that the constructor reads.
                for (int i = 0; i < KassabuchTable.getColumnCount(); i++) {
                    kassabuchConfig.setProperty("KassabuchTable." + i + ".width", String.valueOf(KassabuchTable.getColumnModel().getColumn(i).getPreferredWidth()));
                }
            }
            try (FileOutputStream out = new FileOutputStream(BezeichnerPanel.fileKassabuch)) {
                kassabuchConfig.store(out, "COnfig");
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            // Closes only the DAOs held in fields. Those created inside the Kassaschluss handler
            // are closed there.
            documentDAO.close();
            positionDAO.close();
            kassabuchDAO.close();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTable IstMwstTable;
    private javax.swing.JScrollPane IstMwstTableScrollPane;
    /**
     * Main table, whose model is replaced in the constructor.
     */
    private javax.swing.JTable KassabuchTable;
    private javax.swing.JScrollPane KassabuchTableScrollpane;
    private javax.swing.JTable MwstTable;
    private javax.swing.JScrollPane MwstTableScrollPane;
    private javax.swing.JButton SuchenButton;
    private javax.swing.JButton SuchenButton1;
    /**
     * Picks the day that update() loads and that print headers show.
     */
    private com.toedter.calendar.JDateChooser VonDateChooser;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    // End of variables declaration//GEN-END:variables

}
