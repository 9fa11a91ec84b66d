/*
 * Lets a user pick one of the server's jobs, search the server's stock by text and book a quantity
 * of a chosen stock row onto that job. All server calls go through the one ServerClient and
 * through antwort, which turns a missing answer into a message. The job list is loaded once in the
 * constructor and the stock list on each search. Both JSONArrays are kept in the same order as the
 * combo box entries and the table rows, so the indices selected in the UI index straight into them
 * when booking.
 */
package at.whenever.desktopkassa.kassa;

import at.whenever.desktopkassa.https.ServerClient;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lagerverwaltung: books stock material from the server onto one of its open jobs.
 */
public class AuftragFrame extends javax.swing.JDialog {

    /**
     * One client serves every request of this dialog; after a failed call its message text is
     * shown and then reset to empty.
     */
    private ServerClient client = new ServerClient();
    /**
     * Jobs in the order of the combo box entries; it stays empty when the server gives no answer,
     * and the combo box is then empty too.
     */
    private JSONArray auftraege = new JSONArray();
    /**
     * Rows of the last search in table row order; BuchenButtonActionPerformed reads the selected
     * row from here, so it may only be replaced together with the table rows, as suchen does.
     */
    private JSONArray lager = new JSONArray();

    public AuftragFrame(java.awt.Frame parent, boolean modal) {
        super(parent, "Lagerverwaltung", modal);
        initComponents();
        // Column 3 holds the quantity from optDouble, so it gets MaterialEditPanel's numeric
        // renderer; a row without menge shows NaN, which optDouble returns for a missing key.
        LagerTable.getColumnModel().getColumn(3).setCellRenderer(new MaterialEditPanel.DoubleCellRenderer());
        // The answer is parsed as a JSON array; on null antwort has already shown the message and
        // the empty default array is kept.
        String json = antwort(client.getAuftrag());
        if (json != null) {
            auftraege = new JSONArray(json);
        }
        for (int i = 0; i < auftraege.length(); i++) {
            // Each entry is number and text joined by " - "; optString gives empty strings for
            // missing keys, so an entry can be just " - ".
            AuftragComboBox.addItem(auftraege.getJSONObject(i).optString("number") + " - " + auftraege.getJSONObject(i).optString("text"));
        }
        // No job is preselected, so the user must choose one; Buchen refuses while the index is
        // -1.
        AuftragComboBox.setSelectedIndex(-1);
    }

    /**
     * A null answer means the server did not answer; its message is shown and cleared.
     */
    private String antwort(String ret) {
        if (ret == null) {
            JOptionPane.showMessageDialog(this, "Keine Antwort vom Server: " + client.getMessage());
            client.setMessage("");
        }
        // ret is passed through unchanged, so callers still see null and skip their own parsing.
        return ret;
    }

    /**
     * Runs the text search and rebuilds the table from scratch; lager and the table rows are
     * replaced in the same pass, which keeps the row indices aligned.
     */
    private void suchen() {
        String json = antwort(client.getLagerByText(SuchenTextField.getText()));
        // A failed search empties lager instead of keeping the old rows, so the table then shows
        // no rows and nothing stale can be selected for booking.
        lager = json == null ? new JSONArray() : new JSONArray(json);
        DefaultTableModel model = (DefaultTableModel) LagerTable.getModel();
        model.setRowCount(0);
        for (int i = 0; i < lager.length(); i++) {
            JSONObject row = lager.getJSONObject(i);
            // Missing number, description or ort become empty strings and a missing menge becomes
            // NaN, so every JSON object yields one table row.
            model.addRow(new Object[] {row.optString("number"), row.optString("description"), row.optString("ort"), row.optDouble("menge")});
        }
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        AuftragComboBox = new javax.swing.JComboBox<>();
        SuchenTextField = new javax.swing.JTextField();
        SuchenButton = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        LagerTable = new javax.swing.JTable();
        jLabel2 = new javax.swing.JLabel();
        MengeTextField = new javax.swing.JTextField();
        BuchenButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jLabel1.setText("Auftrag");

        // Enter in the search field runs the same search as the button.
        SuchenTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SuchenButtonActionPerformed(evt);
            }
        });

        SuchenButton.setText("Suchen");
        SuchenButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SuchenButtonActionPerformed(evt);
            }
        });

        LagerTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {

                },
                new String [] {
                    "Nummer", "Text", "Lagerort", "Menge"
                }
        ) {
            // Cells are read-only; the quantity to book is typed into MengeTextField instead.
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        // Single selection, so getSelectedRow names the one stock row booked per click.
        LagerTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(LagerTable);

        jLabel2.setText("Menge");

        BuchenButton.setText("Buchen");
        BuchenButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                BuchenButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 640, Short.MAX_VALUE)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jLabel1)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(AuftragComboBox, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(SuchenTextField)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(SuchenButton, javax.swing.GroupLayout.PREFERRED_SIZE, 115, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addGap(0, 0, Short.MAX_VALUE)
                                                .addComponent(jLabel2)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(MengeTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(BuchenButton, javax.swing.GroupLayout.PREFERRED_SIZE, 115, javax.swing.GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel1)
                                        .addComponent(AuftragComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(SuchenTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(SuchenButton, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel2)
                                        .addComponent(MengeTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(BuchenButton, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addContainerGap())
        );

        pack();
        setLocationRelativeTo(getParent());
    }

    private void SuchenButtonActionPerformed(java.awt.event.ActionEvent evt) {
        suchen();
    }

    /**
     * Sends nothing unless a job and a stock row are chosen and the Menge is a number ("2,5" is
     * read as 2.5). After a booking the search runs again so the new stock shows.
     */
    private void BuchenButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Both indices come straight from the UI and are used as positions in auftraege and lager.
        int auftrag = AuftragComboBox.getSelectedIndex();
        int row = LagerTable.getSelectedRow();
        if (auftrag < 0 || row < 0) {
            JOptionPane.showMessageDialog(this, "Bitte Auftrag und Lagerartikel wählen");
            return;
        }
        Double menge;
        try {
            // Any text Double.parseDouble accepts after the comma swap is sent as it is, negative
            // numbers included.
            menge = Double.parseDouble(MengeTextField.getText().replace(',', '.'));
        } catch (NumberFormatException exc) {
            JOptionPane.showMessageDialog(this, "Menge ist keine Zahl");
            return;
        }
        // The stock row supplies the materialid and description sent to the server and the number
        // shown in the confirmation.
        JSONObject material = lager.getJSONObject(row);
        // The job is identified by its id field, not by the number shown in the combo box.
        String ret = antwort(client.addAuftragPosition(auftraege.getJSONObject(auftrag).optString("id"), material.optString("materialid"), menge, material.optString("description")));
        // Only the literal answer "true" counts as booked; the search runs again before the
        // confirmation, which replaces all table rows, so the selection is lost and a second
        // booking needs a new choice.
        if ("true".equals(ret)) {
            suchen();
            JOptionPane.showMessageDialog(this, "Menge " + menge + " von " + material.optString("number") + " wurde gebucht");
        } else if (ret != null) {
            JOptionPane.showMessageDialog(this, "Nicht gebucht: " + ret + " " + client.getMessage());
            client.setMessage("");
        }
    }

    // Variables declaration
    private javax.swing.JComboBox<String> AuftragComboBox;
    private javax.swing.JButton BuchenButton;
    private javax.swing.JTable LagerTable;
    private javax.swing.JTextField MengeTextField;
    private javax.swing.JButton SuchenButton;
    private javax.swing.JTextField SuchenTextField;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JScrollPane jScrollPane1;
}
