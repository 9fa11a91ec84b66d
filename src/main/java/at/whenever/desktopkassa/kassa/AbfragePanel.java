/*
 * Shows the documents whose dates fall between two date pickers, with a second table of tax sums
 * per VAT rate and running netto, mwst and brutto totals. The constructor builds the form and
 * reads a settings file. It then calls update(), which loads the documents through documentDAO,
 * has setMwstList() add up their positions into mwst and mwstKeys, and tells both tables to
 * refresh. Both table models read those fields directly, so each of them must be filled before a
 * table asks for rows. A double-click on a document opens DokumentNeuFrame for it, then runs
 * update() again.
 */
package at.whenever.desktopkassa.kassa;

import at.whenever.desktopkassa.dao.DocumentDAO;
import at.whenever.desktopkassa.dao.PositionDAO;
import at.whenever.desktopkassa.https.ServerClient;
import at.whenever.desktopkassa.model.Document;
import at.whenever.desktopkassa.model.Position;

import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.swing.JScrollBar;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class AbfragePanel extends javax.swing.JPanel {

    /**
     * Null until update() runs; the document table model reads it for every row count and cell, so
     * it must be set before that model is installed.
     */
    private List<Document> dokumente = null;
    private ServerClient client;
    private DocumentDAO documentDAO = null;
    private PositionDAO positionDAO = null;
    private int rowHeight = 25;
    /**
     * Used as a string-to-string map. Its keys are VAT rate texts plus "netto", "mwst" and
     * "brutto"; its values are Double texts. setMwstList() rebuilds it on each update.
     */
    private Properties mwst = null;
    /**
     * The sorted keys of mwst, which set the row order of the Mwst table. The sort is by string,
     * so digits come before lowercase letters, e.g. "10", "20", "5", "brutto", "mwst", "netto".
     */
    private List<String> mwstKeys = null;
    /**
     * Settings loaded from BezeichnerPanel.file; this class only reads the "brutto" key from it.
     */
    private Properties properties = null;

    /** 
	 * Creates new form AbfragePanel 
	 * @throws SQLException 
	 */
    public AbfragePanel() throws SQLException {
        initComponents();
        // Both pickers start at the current time, so the first query covers today only.
        VonDateChooser.setDate(new java.util.Date(System.currentTimeMillis()));
        BisDateChooser.setDate(new java.util.Date(System.currentTimeMillis()));
        VonDateChooser.setFont(new Font("Verdana", Font.PLAIN, 24));
        BisDateChooser.setFont(new Font("Verdana", Font.PLAIN, 24));
        documentDAO = new DocumentDAO();
        positionDAO = new PositionDAO();
        client = new ServerClient();
        properties = new Properties();
        // If the file is missing, properties stays empty, "brutto" falls back to false, and prices
        // are treated as net.
        try (java.io.FileInputStream in = new java.io.FileInputStream(BezeichnerPanel.file)) {
            properties.load(in);
        } catch (java.io.FileNotFoundException ex) {
            // nix dann halt nix
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        // This must come before the setModel calls below, since a JTable asks its new model for
        // getRowCount right away, and that would dereference a null dokumente or mwstKeys.
        update();
        // A read-only model over dokumente, one row per document in list order. Its listener
        // methods are empty, so it never fires events itself; updateView() pushes change events
        // into the table instead.
        TableModel modelTable = new TableModel() {

            public int getRowCount() {
                return dokumente.size();
            }

            public int getColumnCount() {
                return 4;
            }

            public String getColumnName(int i) {
                switch (i) {
                    case 0:
                        return "Nummer";
                    case 1:
                        return "Bonnummer";
                    case 2:
                        return "Kunde";
                    case 3:
                        return "Bearbeiter";
                }
                return "Nummer";
            }

            @SuppressWarnings("rawtypes")
            public Class getColumnClass(int i) {
                return String.class;
            }

            public boolean isCellEditable(int row, int col) {
                return false;
            }

            public Object getValueAt(int row, int col) {
                switch (col) {
                    case 0:
                        return dokumente.get(row).getNumber();
                    case 1:
                        return dokumente.get(row).getBonnumber();
                    case 2:
                        return dokumente.get(row).getText();
                    case 3:
                        return dokumente.get(row).getEditor();
                }
                // Fallback text for a column index outside 0 to 3; the model reports only four
                // columns.
                return dokumente.get(row).getNumber() + "/" + dokumente.get(row).getText() + "/" + dokumente.get(row).getDate();
            }

            public void setValueAt(Object value, int rowIndex, int columnIndex) {
            }

            public void addTableModelListener(TableModelListener l) {
            }

            public void removeTableModelListener(TableModelListener l) {
            }
        };
        DokumenteTable.addMouseListener(new MouseListener() {

            public void mouseClicked(MouseEvent me) {
            }

            // A double-click is caught in mousePressed via the click count. The selected view row
            // is used as an index into dokumente, which holds because this table has no sorter.
            public void mousePressed(MouseEvent me) {
                if (me.getClickCount() > 1) {
                    Document doc = dokumente.get(DokumenteTable.getSelectedRow());
                    try {
                        DokumentNeuFrame frame = new DokumentNeuFrame(null, true, doc.getId());
                        frame.setVisible(true);
                        // Runs once setVisible returns, so changes made in the frame show up in
                        // both tables.
                        update();
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            }

            public void mouseReleased(MouseEvent me) {
            }

            public void mouseEntered(MouseEvent me) {
            }

            public void mouseExited(MouseEvent me) {
            }
        });
        DokumenteTable.setModel(modelTable);
        DokumenteTable.setRowHeight(rowHeight);
        // Rows come from mwstKeys. Column 1 parses the stored Double text and formats it with two
        // decimals, e.g. "12.3456" becomes "12.35".
        TableModel modelMwstTable = new TableModel() {

            public int getRowCount() {
                return mwstKeys.size();
            }

            public int getColumnCount() {
                return 2;
            }

            public String getColumnName(int col) {
                if (col == 0) {
                    return "Mwst";
                }
                return "Summe";
            }

            @SuppressWarnings("rawtypes")
            public Class getColumnClass(int i) {
                return String.class;
            }

            public boolean isCellEditable(int row, int col) {
                return false;
            }

            public Object getValueAt(int row, int col) {
                if (col == 0) {
                    return mwstKeys.get(row);
                }
                DecimalFormat df = new DecimalFormat("0.00");
                return df.format(Double.parseDouble(mwst.getProperty(mwstKeys.get(row))));
            }

            public void setValueAt(Object value, int rowIndex, int columnIndex) {
            }

            public void addTableModelListener(TableModelListener l) {
            }

            public void removeTableModelListener(TableModelListener l) {
            }
        };
        MwstTable.setModel(modelMwstTable);
        MwstTable.setRowHeight(rowHeight);
        TableColumn col = null;
        col = MwstTable.getColumnModel().getColumn(1);
        col.setCellRenderer(new MaterialEditPanel.DoubleCellRenderer());
        // Widens both vertical scrollbars to 60 pixels. The preferred size is set as well because
        // the scroll pane's layout sizes the bar from it and would override a plain setSize.
        JScrollBar vBar = DokumenteTableScrollpane.getVerticalScrollBar();
        vBar.setSize(60, vBar.getSize().height);
        vBar.setPreferredSize(vBar.getSize());
        vBar = MwstTableScrollpane.getVerticalScrollBar();
        vBar.setSize(60, vBar.getSize().height);
        vBar.setPreferredSize(vBar.getSize());
    }

    /**
     * For each document, loads its positions and sums the VAT share per rate, plus that document's
     * netto, mwst and brutto. These are added onto the totals already stored in mwst, so once the
     * loop ends the three total keys hold the sums over all listed documents. If loading positions
     * throws SQLException, it is logged and the document adds nothing.
     */
    private void setMwstList() {
        mwst = new java.util.Properties();
        for (Document doc : dokumente) {
            List<Position> positionen = new ArrayList<Position>();
            try {
                positionen = positionDAO.getList(doc.getId());
            } catch (java.sql.SQLException ex) {
                java.util.logging.Logger.getLogger(AbfragePanel.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
            }
            Double netto = 0d;
            Double mwstProz = 0d;
            Double brutto = 0d;
            for (int i = 0; i < positionen.size(); i++) {
                // Rates are grouped by this text, so two positions fall into one row only when
                // their rates turn into the same string.
                String mwstSatz = String.valueOf(positionen.get(i).getMwst());
                // The running tax sum for this rate so far; "0" the first time the rate appears.
                Double summeMwst = Double.parseDouble(mwst.getProperty(mwstSatz, "0"));
                BigDecimal bd = new BigDecimal(summeMwst);
                summeMwst = bd.doubleValue();
                System.out.println(mwstSatz + " mwst: " + summeMwst);
                // prices include VAT when "brutto" is set, otherwise they are net
                if (Boolean.parseBoolean(properties.getProperty("brutto", "false"))) {
                    Double singleMwst = positionen.get(i).getGprice() / (100.0 + positionen.get(i).getMwst()) * positionen.get(i).getMwst();
                    brutto = brutto + positionen.get(i).getGprice();
                    mwstProz = mwstProz + singleMwst;
                    netto = brutto - mwstProz;
                    mwst.setProperty(mwstSatz, String.valueOf(summeMwst + singleMwst));
                } else {
                    // In net mode, the tax share is price / 100 * rate. Example: 100 at 20 gives
                    // 20, so brutto = 100 + 20 = 120.
                    Double singleMwst = positionen.get(i).getGprice() / 100.0 * positionen.get(i).getMwst();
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
            // Adds this document's totals onto the sums stored under the three fixed keys, which
            // start at "0.0" when absent.
            netto = Double.parseDouble(mwst.getProperty("netto", "0.0")) + netto;
            mwstProz = Double.parseDouble(mwst.getProperty("mwst", "0.0")) + mwstProz;
            brutto = Double.parseDouble(mwst.getProperty("brutto", "0.0")) + brutto;
            mwst.setProperty("netto", String.valueOf(netto));
            mwst.setProperty("mwst", String.valueOf(mwstProz));
            mwst.setProperty("brutto", String.valueOf(brutto));
        }
        // The keys are copied out and sorted because Properties enumerates them in no fixed order.
        mwstKeys = new ArrayList<String>();
        Enumeration<Object> enumeration = mwst.keys();
        while (enumeration.hasMoreElements()) {
            mwstKeys.add((String) enumeration.nextElement());
        }
        Collections.sort(mwstKeys);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        DokumenteTableScrollpane = new javax.swing.JScrollPane();
        DokumenteTable = new javax.swing.JTable();
        VonDateChooser = new com.toedter.calendar.JDateChooser();
        SuchenButton = new javax.swing.JButton();
        BisDateChooser = new com.toedter.calendar.JDateChooser();
        MwstTableScrollpane = new javax.swing.JScrollPane();
        MwstTable = new javax.swing.JTable();

        DokumenteTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        DokumenteTableScrollpane.setViewportView(DokumenteTable);

        SuchenButton.setText("Suchen");
        SuchenButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SuchenButtonActionPerformed(evt);
            }
        });

        MwstTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        MwstTableScrollpane.setViewportView(MwstTable);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(VonDateChooser, javax.swing.GroupLayout.PREFERRED_SIZE, 196, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(BisDateChooser, javax.swing.GroupLayout.PREFERRED_SIZE, 185, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(SuchenButton, javax.swing.GroupLayout.PREFERRED_SIZE, 115, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(MwstTableScrollpane, javax.swing.GroupLayout.DEFAULT_SIZE, 568, Short.MAX_VALUE)
                            .addComponent(DokumenteTableScrollpane, javax.swing.GroupLayout.Alignment.TRAILING))
                        .addContainerGap())))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(BisDateChooser, javax.swing.GroupLayout.PREFERRED_SIZE, 38, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(SuchenButton, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(VonDateChooser, javax.swing.GroupLayout.PREFERRED_SIZE, 38, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(15, 15, 15)
                .addComponent(DokumenteTableScrollpane, javax.swing.GroupLayout.DEFAULT_SIZE, 87, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(MwstTableScrollpane, javax.swing.GroupLayout.PREFERRED_SIZE, 128, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

/**
 * Reruns the query with the current picker dates. If it throws, the exception is printed, and the
 * tables keep their earlier content because dokumente is only replaced on success.
 */
private void SuchenButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_SuchenButtonActionPerformed
    try {
        update();
    } catch (Exception exc) {
        exc.printStackTrace();
    }
}//GEN-LAST:event_SuchenButtonActionPerformed

    /**
     * The order matters: dokumente is replaced first, mwst is rebuilt from it, and only then are
     * the tables told to repaint. Refreshing earlier would show sums from the previous range.
     */
    public void update() throws SQLException {
        java.sql.Date date = new java.sql.Date(VonDateChooser.getDate().getTime());
        java.sql.Date dateBis = new java.sql.Date(BisDateChooser.getDate().getTime());
        dokumente = documentDAO.getListRechnungenVonBis(date, dateBis);
        setMwstList();
        updateView();
    }

    /**
     * A TableModelEvent built with just the model means all rows may have changed, so each JTable
     * re-reads its row count and repaints. This is needed because the custom models never notify
     * their listeners.
     */
    private void updateView() {
        DokumenteTable.tableChanged(new TableModelEvent(DokumenteTable.getModel()));
        MwstTable.tableChanged(new TableModelEvent(MwstTable.getModel()));
    }

    /**
     * Calls close on documentDAO and prints any exception instead of passing it on.
     */
    public void closeDB() {
        try {
            documentDAO.close();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private com.toedter.calendar.JDateChooser BisDateChooser;
    private javax.swing.JTable DokumenteTable;
    private javax.swing.JScrollPane DokumenteTableScrollpane;
    private javax.swing.JTable MwstTable;
    private javax.swing.JScrollPane MwstTableScrollpane;
    private javax.swing.JButton SuchenButton;
    private com.toedter.calendar.JDateChooser VonDateChooser;
    // End of variables declaration//GEN-END:variables
}
