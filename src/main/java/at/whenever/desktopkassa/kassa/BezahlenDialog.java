/*
 * A payment dialog shows a fixed sum and lets the user pick one of the payment types in
 * paymentliste. It takes the given amount from the keyboard or from the on-screen keypad and shows
 * the change after every edit. Every edit path ends in refresh, which recomputes the change from
 * the text field and clears the warning line. Bezahlen sets bezahlt only when the given amount
 * covers the sum, while Abbrechen and the window's close button leave it false. When the dialog is
 * modal, the caller's setVisible(true) returns only after it closes, and the caller can then read
 * isBezahlt and getZahlart.
 */
package at.whenever.desktopkassa.kassa;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

/*
 * Zahlungs Dialog: Summe, Zahlart, gegebener Betrag und Rückgeld
 *
 */
public class BezahlenDialog extends java.awt.Dialog {

    /**
     * The combo box shows these names in this order, and getZahlart maps the selected index back
     * into the same array, so both must stay in step; DokumentNeuFrame stores the returned name as
     * the payment type of the document and of its Kassabuch entry.
     */
    public static String[] paymentliste = {"BAR", "BANKOMAT", "KREDITKARTE"};

    /**
     * Two decimals for the sum and the change, e.g. 12.5 shows as 12.50.
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Fixed for the lifetime of the dialog; the change and the Bezahlen check are both computed
     * against it.
     */
    private double summe = 0.0;
    private boolean bezahlt = false;

    /**
     * Creates new form BezahlenDialog
     */
    public BezahlenDialog(java.awt.Dialog parent, boolean modal, double summe) {
        super(parent, "Bezahlen mit ... ", modal);
        this.summe = summe;
        // initComponents must run first, because it creates SummeLabel and the other components
        // that the next lines write to.
        initComponents();
        SummeLabel.setText(df.format(summe));
        // With the field still empty the given amount is 0.0, so the change starts as the negative
        // sum, e.g. -12.50 for a sum of 12.5.
        refresh();
    }

    /** true once Bezahlen accepted the given amount */
    public boolean isBezahlt() {
        return bezahlt;
    }

    public String getZahlart() {
        // The combo box is not editable, and its model starts with the first of the three names
        // selected, so the index is always 0 to 2 and the lookup stays in range.
        return paymentliste[ZahlartenCombobox.getSelectedIndex()];
    }

    // an empty or invalid field counts as nothing given
    private double getGegeben() {
        try {
            // A comma is turned into a point, so "12,50" parses as 12.5; the keypad itself only
            // ever appends points.
            return Double.parseDouble(GegebenTextField.getText().replaceAll(",", "."));
        } catch (NumberFormatException exc) {
            return 0.0;
        }
    }

    private void refresh() {
        // A negative value means the given amount is still short, e.g. given 10 on a sum of 12.5
        // shows -2.50.
        RueckgeldLabel.setText(df.format(getGegeben() - summe));
        // Clearing the warning here makes the next edit hide an earlier "Betrag zu klein!".
        MeldungLabel.setText("");
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        SummeLabel = new JLabel();
        ZahlartenCombobox = new JComboBox<>();
        GegebenTextField = new JTextField();
        RueckgeldLabel = new JLabel();
        MeldungLabel = new JLabel();
        OkButton = new JButton();
        AbbrechenButton = new JButton();

        // java.awt.Dialog does not close itself on the window's close button, so this listener
        // closes it the same way Abbrechen does and bezahlt stays false.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                AbbrechenButtonActionPerformed(null);
            }
        });

        jPanel1.setBorder(BorderFactory.createTitledBorder("Bezahlen mit ..."));

        jLabel1.setText("Summe:");
        jLabel2.setText("Zahlart");
        jLabel3.setText("Gegeben:");
        jLabel4.setText("Rückgeld:");

        SummeLabel.setFont(new java.awt.Font("DejaVu Sans", 1, 24)); // NOI18N
        SummeLabel.setHorizontalAlignment(SwingConstants.TRAILING);

        ZahlartenCombobox.setFont(new java.awt.Font("DejaVu Sans", 0, 24)); // NOI18N
        ZahlartenCombobox.setModel(new DefaultComboBoxModel<>(paymentliste));

        GegebenTextField.setFont(new java.awt.Font("DejaVu Sans", 0, 24)); // NOI18N
        GegebenTextField.setHorizontalAlignment(SwingConstants.TRAILING);
        // keyReleased fires after the typed character is already in the field, so the change
        // follows every keystroke.
        GegebenTextField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                refresh();
            }
        });

        RueckgeldLabel.setFont(new java.awt.Font("DejaVu Sans", 1, 24)); // NOI18N
        RueckgeldLabel.setHorizontalAlignment(SwingConstants.TRAILING);

        MeldungLabel.setForeground(java.awt.Color.RED);

        OkButton.setText("Bezahlen");
        OkButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                OkButtonActionPerformed(evt);
            }
        });

        AbbrechenButton.setText("Abbrechen");
        AbbrechenButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AbbrechenButtonActionPerformed(evt);
            }
        });

        jPanel2.setBorder(BorderFactory.createTitledBorder("Zahlenfeld"));
        // The twelve keys fill the 4 by 3 grid row by row, ending with 0, point and Del.
        jPanel2.setLayout(new GridLayout(4, 3, 6, 6));
        for (String taste : new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", ".", "Del"}) {
            // The button label is also its action command, which TasteActionPerformed reads to
            // tell the keys apart.
            JButton button = new JButton(taste);
            button.setPreferredSize(new java.awt.Dimension(61, 52));
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    TasteActionPerformed(evt);
                }
            });
            jPanel2.add(button);
        }

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabel1)
                            .addComponent(jLabel2)
                            .addComponent(jLabel3)
                            .addComponent(jLabel4))
                        .addGap(30, 30, 30)
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(SummeLabel, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
                            .addComponent(ZahlartenCombobox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(GegebenTextField)
                            .addComponent(RueckgeldLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addComponent(MeldungLabel)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(AbbrechenButton, GroupLayout.PREFERRED_SIZE, 146, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(OkButton, GroupLayout.PREFERRED_SIZE, 146, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(SummeLabel, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel1))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(ZahlartenCombobox, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel2))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(GegebenTextField, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel3))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(RueckgeldLabel, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel4))
                        .addPreferredGap(ComponentPlacement.RELATED, 18, Short.MAX_VALUE)
                        .addComponent(MeldungLabel)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(OkButton, GroupLayout.PREFERRED_SIZE, 53, GroupLayout.PREFERRED_SIZE)
                            .addComponent(AbbrechenButton, GroupLayout.PREFERRED_SIZE, 53, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );

        add(jPanel1, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void OkButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_OkButtonActionPerformed
        // compared in cents, so an exact payment is not refused by a rounding rest
        if (Math.round(getGegeben() * 100) < Math.round(summe * 100)) {
            // E.g. a sum of 12.5 and a given 12.49 give 1249 < 1250, so the payment is refused and
            // the dialog stays open until the next edit clears the message.
            MeldungLabel.setText("Betrag zu klein!");
            return;
        }
        // Set before dispose, so a caller that reads isBezahlt after setVisible returns sees true.
        bezahlt = true;
        setVisible(false);
        dispose();
    }//GEN-LAST:event_OkButtonActionPerformed

    private void AbbrechenButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_AbbrechenButtonActionPerformed
        // evt is not used, which lets the window listener call this with null.
        setVisible(false);
        dispose();
    }//GEN-LAST:event_AbbrechenButtonActionPerformed

    // keypad as in EADialog: digits are appended, "." at most once, Del clears the field
    private void TasteActionPerformed(ActionEvent evt) {
        // The label of the pressed key, one of the twelve set in initComponents.
        String taste = evt.getActionCommand();
        String text = GegebenTextField.getText();
        if ("Del".equals(taste)) {
            text = "";
        } else if (!".".equals(taste) || !text.contains(".")) {
            text = text + taste;
        }
        GegebenTextField.setText(text);
        // The change is recomputed here because setText fires no key event, so the key listener
        // would not run.
        refresh();
    }

    // Variables declaration//GEN-BEGIN:variables
    private JButton AbbrechenButton;
    private JTextField GegebenTextField;
    private JLabel MeldungLabel;
    private JButton OkButton;
    private JLabel RueckgeldLabel;
    private JLabel SummeLabel;
    private JComboBox<String> ZahlartenCombobox;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JPanel jPanel1;
    private JPanel jPanel2;
    // End of variables declaration//GEN-END:variables
}
