/*
 * Shows one document with its positions and lets the user add material by search, change a
 * quantity, delete a row, park the document or pay it. The three DAOs are opened in the
 * constructor and closed only in closeDB, which schliessen calls on both the Schliessen path and
 * the Bezahlen path; the window's close button is routed to Schliessen. Every edit writes through
 * PositionDAO first and then calls refresh, which reloads the positions and the gross sum from the
 * database. Paying runs BezahlenDialog with that sum and saves the document and a Kassabuch entry.
 */
package at.whenever.desktopkassa.kassa;

import at.whenever.desktopkassa.dao.DocumentDAO;
import at.whenever.desktopkassa.dao.KassabuchDAO;
import at.whenever.desktopkassa.dao.MaterialDAO;
import at.whenever.desktopkassa.dao.PositionDAO;
import at.whenever.desktopkassa.https.ServerClient;
import at.whenever.desktopkassa.model.Document;
import at.whenever.desktopkassa.model.Kassabuch;
import at.whenever.desktopkassa.model.Material;
import at.whenever.desktopkassa.model.Position;

import java.io.FileInputStream;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

/**
 * Ein Dokument anlegen oder öffnen: Kunde, Positionen, Summe, parken (Schließen) und Bezahlen.
 * A document whose number is not "0" is an invoice and is only shown.
 */
public class DokumentNeuFrame extends javax.swing.JDialog {

    /**
     * Stays null when documentId names no stored document; setVisible then refuses to show the
     * dialog.
     */
    private Document document = null;
    /**
     * Replaced on every refresh; the table model reads this field by row index, so a selected
     * table row indexes it directly.
     */
    private List<Position> positionen = new ArrayList<Position>();
    private DocumentDAO documentDAO = null;
    private PositionDAO positionDAO = null;
    private MaterialDAO materialDAO = null;
    /**
     * Gross sum as loaded by refresh; BezahlenDialog asks for this amount and the Kassabuch entry
     * records it as Soll.
     */
    private Double summe = 0.0;

    public DokumentNeuFrame(java.awt.Frame parent, boolean modal, Long documentId) throws SQLException {
        super(parent, modal);
        initComponents();
        documentDAO = new DocumentDAO();
        positionDAO = new PositionDAO();
        materialDAO = new MaterialDAO();
        // A null id creates a new document with empty text; any other id loads the stored
        // document.
        document = documentId == null ? documentDAO.createDocument("") : documentDAO.getDocument(documentId);
        if (document == null) {
            // e.g. Kassabuch entries without invoice carry documentid 0
            closeDB();
            // The return skips the rest of the setup, so the table model is never set and refresh
            // never runs for a missing document.
            JOptionPane.showMessageDialog(parent, "Kein Dokument mit der Nummer " + documentId + " vorhanden");
            return;
        }
        Properties properties = new Properties();
        // A missing or unreadable config file only prints a stack trace, and the customer list
        // then stays empty.
        try {
            properties.load(new FileInputStream(BezeichnerPanel.file));
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        // The customer property holds names joined by ~/~, e.g. "A~/~{ONLINE}B" gives the entries
        // A and B; empty pieces, such as the single one from a missing property, are skipped.
        for (String name : properties.getProperty("customer", "").split("~/~")) {
            if (!name.isEmpty()) {
                // downloaded names carry the "{ONLINE}" prefix, hidden as in BezeichnerPanel
                KundeComboBox.addItem(name.startsWith("{ONLINE}") ? name.substring(8) : name);
            }
        }
        // The combo box is editable, so the document's text is shown even when it is not one of
        // the listed names.
        KundeComboBox.setSelectedItem(document.getText());
        // Number "0" marks a document that is still open; any other number is an invoice, whose
        // editing controls are disabled while Schliessen stays usable.
        boolean offen = "0".equals(document.getNumber());
        for (java.awt.Component c : new java.awt.Component[] {KundeComboBox, SuchenTextField, MengeTextField, MengeButton, LoeschenButton, BezahlenButton}) {
            c.setEnabled(offen);
        }
        // After paying, an invoice title reads e.g. "Rechnung BAR / yyyy/57" for document 57,
        // built from number and bon number.
        setTitle(offen ? "Dokument " + document.getId() : "Rechnung " + document.getNumber() + " / " + document.getBonnumber());

        // The model reads the positionen field on each call instead of holding its own list, so
        // after refresh swaps the list only fireTableDataChanged is needed.
        PositionenTable.setModel(new AbstractTableModel() {
            private String[] spalten = {"Menge", "Einheit", "Text", "Einzelpreis", "Gesamtpreis"};

            public int getRowCount() {
                return positionen.size();
            }

            public int getColumnCount() {
                return spalten.length;
            }

            public String getColumnName(int col) {
                return spalten[col];
            }

            public Object getValueAt(int row, int col) {
                Position pos = positionen.get(row);
                switch (col) {
                    case 0:
                        return pos.getMenge();
                    case 1:
                        return pos.getEinheit();
                    case 2:
                        return pos.getDescription();
                    case 3:
                        return pos.getEprice();
                    default:
                        // Column 4, and any higher index, falls through to the total price.
                        return pos.getGprice();
                }
            }
        });
        // Quantity, unit price and total price are numbers and share MaterialEditPanel's double
        // renderer.
        for (int col : new int[] {0, 3, 4}) {
            PositionenTable.getColumnModel().getColumn(col).setCellRenderer(new MaterialEditPanel.DoubleCellRenderer());
        }
        PositionenTable.getColumnModel().getColumn(2).setPreferredWidth(300);
        // Fills the table and the sum label for the first time; it needs the table model set
        // above.
        refresh();
    }

    /** An id without document opens nothing. */
    @Override
    public void setVisible(boolean b) {
        super.setVisible(b && document != null);
    }

    private void refresh() throws SQLException {
        // Both values are read from the database by document id, not from the Position objects
        // edited in this dialog.
        positionen = positionDAO.getList(document.getId());
        summe = documentDAO.getRechnungenBruttosummeById(String.valueOf(document.getId()));
        SummeLabel.setText("Summe: " + new DecimalFormat("0.00").format(summe));
        ((AbstractTableModel) PositionenTable.getModel()).fireTableDataChanged();
    }

    private String getKunde() {
        // Reads the editor's current item, so a name typed but not yet confirmed with Enter is
        // still used.
        return String.valueOf(KundeComboBox.getEditor().getItem());
    }

    /**
     * All three closes share one try, so an exception from one close skips the closes after it,
     * and the exception is only printed.
     */
    private void closeDB() {
        try {
            documentDAO.close();
            positionDAO.close();
            materialDAO.close();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    private void schliessen() {
        closeDB();
        // Calls the superclass directly and so bypasses the document check in this class's
        // setVisible, which only matters for showing.
        super.setVisible(false);
        dispose();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        KundeComboBox = new javax.swing.JComboBox<>();
        jLabel2 = new javax.swing.JLabel();
        SuchenTextField = new javax.swing.JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        PositionenTable = new javax.swing.JTable();
        jLabel3 = new javax.swing.JLabel();
        MengeTextField = new javax.swing.JTextField();
        MengeButton = new javax.swing.JButton();
        LoeschenButton = new javax.swing.JButton();
        SummeLabel = new javax.swing.JLabel();
        SchliessenButton = new javax.swing.JButton();
        BezahlenButton = new javax.swing.JButton();

        // The close button does nothing by itself; the listener below sends it through Schliessen,
        // so the document is parked and the DAOs are closed.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                SchliessenButtonActionPerformed(null);
            }
        });

        jLabel1.setText("Kunde:");

        // Editable, so a customer name that is not in the config list can be typed.
        KundeComboBox.setEditable(true);
        KundeComboBox.setFont(new java.awt.Font("DejaVu Sans", 0, 18)); // NOI18N

        jLabel2.setText("Suche (EAN, Nummer, Text):");

        SuchenTextField.setFont(new java.awt.Font("DejaVu Sans", 0, 18)); // NOI18N
        // Only Enter in the search field starts a search; there is no search button.
        SuchenTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SuchenTextFieldActionPerformed(evt);
            }
        });

        PositionenTable.setRowHeight(30);
        // Single selection, since Menge ändern and Löschen act on the one row from getSelectedRow.
        PositionenTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(PositionenTable);

        jLabel3.setText("Menge:");

        MengeTextField.setFont(new java.awt.Font("DejaVu Sans", 0, 18)); // NOI18N

        MengeButton.setText("Menge ändern");
        MengeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MengeButtonActionPerformed(evt);
            }
        });

        LoeschenButton.setText("Löschen");
        LoeschenButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                LoeschenButtonActionPerformed(evt);
            }
        });

        SummeLabel.setFont(new java.awt.Font("DejaVu Sans", 1, 24)); // NOI18N
        SummeLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);

        SchliessenButton.setText("Schließen");
        SchliessenButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SchliessenButtonActionPerformed(evt);
            }
        });

        BezahlenButton.setText("Bezahlen");
        BezahlenButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                BezahlenButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 760, Short.MAX_VALUE)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabel1)
                                                        .addComponent(jLabel2))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(KundeComboBox, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(SuchenTextField)))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jLabel3)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(MengeTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 90, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(MengeButton)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(LoeschenButton)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(SummeLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addGap(0, 0, Short.MAX_VALUE)
                                                .addComponent(SchliessenButton, javax.swing.GroupLayout.PREFERRED_SIZE, 146, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(BezahlenButton, javax.swing.GroupLayout.PREFERRED_SIZE, 146, javax.swing.GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel1)
                                        .addComponent(KundeComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel2)
                                        .addComponent(SuchenTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel3)
                                        .addComponent(MengeTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(MengeButton, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(LoeschenButton, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(SummeLabel))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(SchliessenButton, javax.swing.GroupLayout.PREFERRED_SIZE, 53, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(BezahlenButton, javax.swing.GroupLayout.PREFERRED_SIZE, 53, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addContainerGap())
        );

        pack();
        // null centres the dialog on the screen rather than on the parent frame.
        setLocationRelativeTo(null);
    }

    // Enter: one hit is added at once, several are offered to pick one
    private void SuchenTextFieldActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // The search text and this dialog's MaterialDAO go to MaterialEditPanel.search, and
            // the size of the returned list picks one of the three cases below.
            List<Material> materialien = MaterialEditPanel.search(materialDAO, SuchenTextField.getText());
            Material material = null;
            if (materialien.size() == 1) {
                material = materialien.get(0);
            } else if (materialien.isEmpty()) {
                JOptionPane.showMessageDialog(this, "Kein Material gefunden");
            } else {
                String[] namen = new String[materialien.size()];
                for (int i = 0; i < namen.length; i++) {
                    // Each choice shows number, description and gross price with two decimals,
                    // e.g. "1 - Text - 2.50".
                    namen[i] = materialien.get(i).getNumber() + " - " + materialien.get(i).getDescription() + " - " + new DecimalFormat("0.00").format(materialien.get(i).getSalespricemwst());
                }
                Object wahl = JOptionPane.showInputDialog(this, "Bitte wählen", "Material auswählen", JOptionPane.QUESTION_MESSAGE, null, namen, namen[0]);
                if (wahl != null) {
                    // indexOf finds the first equal label, so of two materials with identical
                    // labels the first is added; a cancelled choice returns null and adds nothing.
                    material = materialien.get(Arrays.asList(namen).indexOf(wahl));
                }
            }
            if (material != null) {
                // The material becomes a new stored position of this document before the table is
                // reloaded.
                positionDAO.addMaterial(material, document.getId());
                refresh();
            }
            // The field is cleared and refocused after every search that raised no exception,
            // ready for the next entry.
            SuchenTextField.setText("");
            SuchenTextField.requestFocus();
        } catch (Exception exc) {
            exc.printStackTrace();
            // After an error the search text stays in the field.
            JOptionPane.showMessageDialog(this, "Fehler bei der Suche: " + exc.toString());
        }
    }

    // the total keeps its price per unit: new gprice = gprice / old menge * new menge
    private void MengeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        int row = PositionenTable.getSelectedRow();
        if (row < 0) {
            JOptionPane.showMessageDialog(this, "Bitte eine Position wählen");
            return;
        }
        try {
            // A comma is accepted as decimal separator, e.g. "2,5" becomes 2.5.
            double menge = Double.parseDouble(MengeTextField.getText().replaceAll(",", "."));
            if (menge <= 0) {
                // Zero and negative quantities go through the same catch as text that does not
                // parse, and the message then shows the typed text.
                throw new NumberFormatException(MengeTextField.getText());
            }
            Position pos = positionen.get(row);
            // E.g. gprice 7.50 at menge 3 changed to 5 gives 7.5 / 3 * 5 = 12.5, kept to cents as
            // 1250 / 100.0 = 12.50; this must run before setMenge, which replaces the old
            // quantity.
            pos.setGprice(Math.round(pos.getGprice() / pos.getMenge() * menge * 100) / 100.0);
            pos.setMenge(menge);
            // Saved under this document's id; the table and the sum are then reloaded from the
            // database.
            positionDAO.save(pos, document.getId());
            refresh();
        } catch (Exception exc) {
            exc.printStackTrace();
            JOptionPane.showMessageDialog(this, "Menge nicht gültig: " + exc.getMessage());
        }
    }

    private void LoeschenButtonActionPerformed(java.awt.event.ActionEvent evt) {
        int row = PositionenTable.getSelectedRow();
        try {
            // Without a selection the click does nothing and shows no message; delete errors are
            // only printed.
            if (row >= 0) {
                positionDAO.deleteRow(positionen.get(row).getId());
                refresh();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    // parks an open document (number "0") with its Kunde; an invoice is only closed
    private void SchliessenButtonActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // A failed save is only printed, and the dialog still closes.
            if ("0".equals(document.getNumber())) {
                document.setText(getKunde());
                documentDAO.save(document);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        schliessen();
    }

    // paid: the document becomes an invoice "BAR" (DokumentePanel uploads those) with a Kassabuch entry
    private void BezahlenButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // summe is the gross sum from the last refresh; the modal dialog blocks here until it
        // closes.
        BezahlenDialog dialog = new BezahlenDialog(this, true, summe);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // Cancelled or closed without paying: the document stays open and this dialog stays
        // visible.
        if (!dialog.isBezahlt()) {
            return;
        }
        try {
            // One timestamp supplies the document date, the year of the bon number and the
            // Kassabuch date, so all three agree.
            java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
            // From here on the document counts as an invoice, because its number is no longer "0".
            document.setNumber("BAR");
            document.setZahlart(dialog.getZahlart());
            document.setEditor(ServerClient.username);
            // The bon number is the four-digit year, a slash and the document id, e.g. yyyy/57 for
            // document 57.
            document.setBonnumber(new SimpleDateFormat("yyyy").format(date) + "/" + document.getId());
            document.setDate(date);
            document.setText(getKunde());
            // The document is saved before the Kassabuch entry is created, so an error in the
            // later steps leaves a saved invoice without an entry; the error is shown and the
            // dialog still closes.
            documentDAO.save(document);

            Kassabuch kb = new Kassabuch();
            kb.setText("R-" + document.getBonnumber());
            // The whole gross sum is booked as Soll, with Haben 0.
            kb.setSoll(summe);
            kb.setHaben(0.0);
            kb.setPaymenttype(dialog.getZahlart());
            kb.setEditor(ServerClient.username);
            kb.setDocumentid(document.getId());
            kb.setDate(date);
            // java.sql.Date.toString gives the yyyy-mm-dd form.
            kb.setDatetext(String.valueOf(date));
            // A separate KassabuchDAO is opened just for this entry and closed right after; it is
            // not one of the three that closeDB closes.
            KassabuchDAO kassabuchDAO = new KassabuchDAO();
            kassabuchDAO.createKassabuch(kb);
            kassabuchDAO.close();
        } catch (Exception exc) {
            exc.printStackTrace();
            JOptionPane.showMessageDialog(this, "Fehler beim Bezahlen: " + exc.toString());
        }
        // Reached after a successful payment and after an error alike.
        schliessen();
    }

    // Variables declaration
    private javax.swing.JButton BezahlenButton;
    private javax.swing.JComboBox<String> KundeComboBox;
    private javax.swing.JButton LoeschenButton;
    private javax.swing.JButton MengeButton;
    private javax.swing.JTextField MengeTextField;
    private javax.swing.JTable PositionenTable;
    private javax.swing.JButton SchliessenButton;
    private javax.swing.JTextField SuchenTextField;
    private javax.swing.JLabel SummeLabel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JScrollPane jScrollPane1;
}
