/*
 * Shows one open document as a tile of fixed size. The constructor writes the document id into the
 * titled border and puts the document text, its date and a sum passed in by the caller into three
 * labels. getDocumentId lets code that holds the tile find its document again.
 */
package at.whenever.desktopkassa.kassa;

import at.whenever.desktopkassa.model.Document;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * Kachel eines offenen Dokumentes: Kunde, Datum und Summe. The fixed preferred size lets the
 * FlowLayout of DokumentePanelFlow wrap the tiles.
 */
public class PanelItem extends javax.swing.JPanel {

    /**
     * Copied from the document at construction, since the tile keeps no reference to the Document
     * itself.
     */
    private long documentId;

    public PanelItem(java.awt.Frame parent, Document document, Double summe) {
        initComponents();
        documentId = document.getId();
        // For example, id 42 gives the border title "Dokument 42".
        setBorder(javax.swing.BorderFactory.createTitledBorder("Dokument " + documentId));
        KundeLabel.setText(document.getText());
        // Uses day-first order with a 24-hour clock. document.getDate() must not be null, or
        // SimpleDateFormat.format throws.
        DatumLabel.setText(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(document.getDate()));
        // Always shows two decimals with no grouping, so 12.5 becomes "12.50" and 1234 becomes
        // "1234.00". The decimal separator follows the default locale. summe must not be null,
        // because DecimalFormat rejects a non-number with IllegalArgumentException.
        SummeLabel.setText(new DecimalFormat("0.00").format(summe));
    }

    public long getDocumentId() {
        return documentId;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        KundeLabel = new javax.swing.JLabel();
        DatumLabel = new javax.swing.JLabel();
        SummeLabel = new javax.swing.JLabel();

        // The tile stays 220 by 120 pixels regardless of text length, so a long customer text is
        // cut off by its label rather than widening the tile.
        setPreferredSize(new java.awt.Dimension(220, 120));

        KundeLabel.setFont(new java.awt.Font("DejaVu Sans", 1, 18)); // NOI18N

        SummeLabel.setFont(new java.awt.Font("DejaVu Sans", 1, 24)); // NOI18N
        // Right-aligns the sum inside its full-width label.
        SummeLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(KundeLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(DatumLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(SummeLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
        // The stretchable gap between date and sum pushes the sum down to the bottom edge of the
        // tile.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(KundeLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(DatumLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(SummeLabel)
                                .addContainerGap())
        );
    }

    // Variables declaration
    private javax.swing.JLabel DatumLabel;
    private javax.swing.JLabel KundeLabel;
    private javax.swing.JLabel SummeLabel;
}
