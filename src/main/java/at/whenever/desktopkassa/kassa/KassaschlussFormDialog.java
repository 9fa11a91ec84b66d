/*
 * Lets a cashier count the till at closing: they enter how many notes and coins of each face
 * value, from 500€ down to 1ct, are present, and the dialog compares that total with an expected
 * amount. A caller sets the expected amount through setSumme, shows the dialog, and once it is
 * closed can read isBuchenOK and getBetrag. When a count field gains focus it becomes the keypad's
 * target; digit keys append to it and call recalc, which rebuilds the total from all fifteen field
 * texts, shows total and difference, and enables BUCHEN when both agree to the cent. BUCHEN checks
 * once more, sets the booked flag and closes, while Abbrechen and the window's close button close
 * without setting it. A nested helper supplies a Tab order that cycles over the count fields.
 */
package at.whenever.desktopkassa.kassa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Dialog for counting the cash at closing time. Booking is only
 * possible when the counted amount matches the expected amount.
 */
public class KassaschlussFormDialog extends Dialog {

    /**
     * Formats every amount shown in the three labels with exactly two decimals, using the default
     * locale's decimal separator, so 100.6 appears as 100.60 or 100,60 depending on the locale;
     * extra digits are rounded with DecimalFormat's default half-even mode.
     */
    private DecimalFormat df = new DecimalFormat("#0.00");
    /**
     * Expected amount in euros; it stays 0 until setSumme replaces it, and recalc subtracts the
     * counted total from it.
     */
    private Double summeSoll = new Double(0);
    /**
     * Becomes true only in the BUCHEN handler after the amounts match; both ways of cancelling
     * leave it untouched.
     */
    private boolean buchenOk = false;
    /**
     * Counted total in euros as computed by the latest recalc; getBetrag and the shown difference
     * both use it, so they reflect the field texts only as of that call.
     */
    private double sum = 0. ;
    /** Creates new form KassaschlussForm */
    public KassaschlussFormDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // The widgets must exist before the traversal policy and the listeners below refer to the
        // fields.
        initComponents();
        // Tab and Shift+Tab move only among the fifteen count fields, from 500€ down to 1ct and
        // then around again; the keypad and action buttons are not part of this cycle.
        setFocusTraversalPolicy(TabTravel.getFocusTraversal(new JComponent[] {TextField500, TextField200, TextField100, TextField50, TextField20, TextField10, TextField5, TextField2, TextField1, TextField050, TextField020, TextField010, TextField005, TextField002, TextField001}));
        // Each count field also selects all its text when clicked, not only when it gains focus,
        // so a number typed on the keyboard replaces the old count instead of being added to it.
        TextField500.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                TextField500.selectAll();
            }
        });
        TextField200.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                TextField200.selectAll();
            }
        });
        TextField100.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                TextField100.selectAll();
            }
        });
        TextField50.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                TextField50.selectAll();
            }
        });
        TextField20.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                TextField20.selectAll();
            }
        });
        TextField10.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                TextField10.selectAll();
            }
        });
        TextField5.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                TextField5.selectAll();
            }
        });
        TextField2.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                TextField2.selectAll();
            }
        });
        TextField1.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                TextField1.selectAll();
            }
        });
        TextField050.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                TextField050.selectAll();
            }
        });
        TextField020.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                TextField020.selectAll();
            }
        });
        TextField010.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                TextField010.selectAll();
            }
        });
        TextField005.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                TextField005.selectAll();
            }
        });
        TextField002.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                TextField002.selectAll();
            }
        });
        TextField001.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                TextField001.selectAll();
            }
        });
        // Sets the labels and BUCHEN's state for the starting counts. All fields hold 0 and
        // summeSoll is still 0, so 0.00 equals 0.00, the difference turns green and BUCHEN is
        // enabled until setSumme sets a different target.
        recalc();
    }

    /**
     * Stores the expected amount, shows it in the Soll label and recalculates, so BUCHEN reflects
     * the new target at once. Example: setSumme(100.6) with all counts at 0 shows 100.60 € as Soll
     * and a difference of 100.60 € in orange, and disables BUCHEN.
     */
    public void setSumme(Double summe){
        summeSoll = summe;
        SummeSollTextField.setText(df.format(summe) + " €");
        recalc();
    }

    /**
     * Recomputes the counted total from the field texts, shows the total and the difference, and
     * enables BUCHEN only when both amounts agree to the cent. Text typed straight into a field is
     * picked up only when this runs: from a keypad digit, Aktualisieren, BUCHEN, refresh or
     * setSumme.
     */
    public void recalc(){
        // Reset before summing, because sum is a field; without it every call would add the counts
        // onto the previous total.
        sum = 0;
        // An empty field, as left by Del, counts as 0 pieces; any other text must be a number
        // that Double.parseDouble accepts. Each line multiplies a count by its face value in euros.
        // Example: 3 × 20ct and 2 × 50€ give 0.6 + 100 = 100.60, plus any double rounding noise.
        sum += count(TextField001) * 0.01;
        sum += count(TextField002) * 0.02;
        sum += count(TextField005) * 0.05;
        sum += count(TextField010) * 0.1;
        sum += count(TextField020) * 0.2;
        sum += count(TextField050) * 0.5;
        sum += count(TextField1);
        sum += count(TextField2) * 2;
        sum += count(TextField5) * 5;
        sum += count(TextField10) * 10;
        sum += count(TextField20) * 20;
        sum += count(TextField50) * 50;
        sum += count(TextField100) * 100;
        sum += count(TextField200) * 200;
        // Each product is a double, so the running total can carry tiny binary errors; the
        // comparison below rounds both sides to cents so such errors do not block booking.
        sum += count(TextField500) * 500;
        // Positive when less cash was counted than expected, negative when more. Example: Soll
        // 100.60 and counted 100.50 give about 0.10.
        Double diff = summeSoll - sum;
        SummeTextField.setText(df.format(sum) + " €");
        // The difference is rounded to cents (HALF_UP) through BigDecimal before it reaches the
        // formatter, so the label always shows a cent value derived from the exact binary
        // difference.
        SummeDiffTextField.setText(df.format(new BigDecimal(diff).setScale(2, RoundingMode.HALF_UP)) + " €");
        // new BigDecimal(double) keeps the exact binary value of each amount, so the HALF_UP
        // rounding below acts on that exact value and not on its printed form.
        BigDecimal bdSoll = new BigDecimal(summeSoll);
        BigDecimal bdSum = new BigDecimal(sum);
        // Both sides rounded to two decimals and compared as doubles. Example: Soll 100.60 and a
        // sum of 100.60000000000001 both become 100.60, a match; a sum of 100.59 stays 100.59, a
        // mismatch.
        if(bdSoll.setScale(2, RoundingMode.HALF_UP).doubleValue() == bdSum.setScale(2, RoundingMode.HALF_UP).doubleValue()){
            // A green difference and an enabled BUCHEN mark a match; the BUCHEN handler uses this
            // enabled state as its check.
            BuchenButton.setEnabled(true);
            SummeDiffTextField.setForeground(Color.GREEN);
        } else {
            // Orange marks any mismatch, whether cash is missing or in excess.
            BuchenButton.setEnabled(false);
            SummeDiffTextField.setForeground(Color.ORANGE);
        }
    }

    /**
     * The count in a field; an empty field counts as 0.
     */
    private double count(JFormattedTextField field){
        // Reads the raw text rather than the formatter's committed value, so a count just typed is
        // used at once; a text such as 2.5 also parses and is multiplied like any other count.
        return field.getText().isEmpty() ? 0 : Double.parseDouble(field.getText());
    }

    /**
     * Public entry to recalc; the keypad handlers call it after each digit.
     */
    public void refresh(){
        recalc();
    }

    /**
     * True only when BUCHEN closed the dialog with matching amounts; false after Abbrechen or the
     * window's close button.
     */
    public boolean isBuchenOK(){
        return buchenOk;
    }

    /**
     * Returns the total from the last recalc rounded to cents (HALF_UP, as the check in recalc),
     * so binary noise such as 0.30000000000000004 is not booked. It does not read the fields
     * again.
     */
    public double getBetrag(){
        return new BigDecimal(sum).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    
    /**
     * The count field the keypad writes to. Each count field's focus handler reassigns it, so it
     * is the field that most recently gained focus, and it stays unchanged while a keypad button
     * has focus.
     */
    private JFormattedTextField BetragTextField;
    /**
     * Created disabled, but every recalc sets it, so its enabled state mirrors the latest
     * comparison.
     */
    private JButton BuchenButton;
    private JButton Button0;
    private JButton Button1;
    private JButton Button2;
    private JButton Button3;
    private JButton Button4;
    private JButton Button5;
    private JButton Button6;
    private JButton Button7;
    private JButton Button8;
    private JButton Button9;
    /**
     * Decimal point key; it is created disabled and nothing here enables it, so counts entered on
     * the keypad stay whole numbers.
     */
    private JButton ButtonDot;
    /**
     * Labelled Del; it clears the whole target field, not one digit.
     */
    private JButton ButtonDot1;
    /**
     * These three are labels, not text fields: they show the difference, the expected amount and
     * the counted total as formatted text with a € suffix.
     */
    private JLabel SummeDiffTextField;
    private JLabel SummeSollTextField;
    private JLabel SummeTextField;
    /**
     * Piece counts, one field per denomination; recalc gives each field its face value, e.g.
     * TextField050 × 0.5 and TextField500 × 500.
     */
    private JFormattedTextField TextField001;
    private JFormattedTextField TextField002;
    private JFormattedTextField TextField005;
    private JFormattedTextField TextField010;
    private JFormattedTextField TextField020;
    private JFormattedTextField TextField050;
    private JFormattedTextField TextField1;
    private JFormattedTextField TextField10;
    private JFormattedTextField TextField100;
    private JFormattedTextField TextField2;
    private JFormattedTextField TextField20;
    private JFormattedTextField TextField200;
    private JFormattedTextField TextField5;
    private JFormattedTextField TextField50;
    private JFormattedTextField TextField500;
    /**
     * jButton1 is Abbrechen and jButton2 is Aktualisieren, as set in initComponents.
     */
    private JButton jButton1;
    private JButton jButton2;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel7;
    private JPanel jPanel9;
    private JTabbedPane jTabbedPane1;

    /**
     * Creates every widget, connects each to its handler and lays out the dialog: a titled outer
     * panel with one tab, whose panel puts the count grid, the keypad and the column of amounts
     * with BUCHEN side by side. The constructor calls it before it touches any field.
     */
    private void initComponents() {

        jPanel1 = new JPanel();
        jTabbedPane1 = new JTabbedPane();
        jPanel2 = new JPanel();
        jPanel3 = new JPanel();
        Button1 = new JButton();
        Button3 = new JButton();
        Button2 = new JButton();
        Button4 = new JButton();
        Button5 = new JButton();
        Button6 = new JButton();
        Button7 = new JButton();
        Button9 = new JButton();
        Button8 = new JButton();
        ButtonDot = new JButton();
        ButtonDot1 = new JButton();
        Button0 = new JButton();
        jButton2 = new JButton();
        jButton1 = new JButton();
        jPanel4 = new JPanel();
        SummeTextField = new JLabel();
        jPanel7 = new JPanel();
        SummeSollTextField = new JLabel();
        jPanel9 = new JPanel();
        SummeDiffTextField = new JLabel();
        BuchenButton = new JButton();
        jPanel5 = new JPanel();
        jLabel1 = new JLabel();
        TextField500 = new JFormattedTextField();
        jLabel2 = new JLabel();
        TextField200 = new JFormattedTextField();
        jLabel3 = new JLabel();
        TextField100 = new JFormattedTextField();
        jLabel4 = new JLabel();
        TextField50 = new JFormattedTextField();
        jLabel5 = new JLabel();
        TextField20 = new JFormattedTextField();
        jLabel6 = new JLabel();
        TextField10 = new JFormattedTextField();
        jLabel7 = new JLabel();
        TextField5 = new JFormattedTextField();
        jLabel8 = new JLabel();
        TextField2 = new JFormattedTextField();
        jLabel9 = new JLabel();
        TextField1 = new JFormattedTextField();
        jLabel10 = new JLabel();
        TextField050 = new JFormattedTextField();
        jLabel12 = new JLabel();
        TextField020 = new JFormattedTextField();
        jLabel11 = new JLabel();
        TextField010 = new JFormattedTextField();
        jLabel13 = new JLabel();
        TextField005 = new JFormattedTextField();
        jLabel14 = new JLabel();
        TextField002 = new JFormattedTextField();
        jLabel15 = new JLabel();
        TextField001 = new JFormattedTextField();

        // Closing from the window frame goes through closeDialog, which does not set buchenOk.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createTitledBorder("Kassaschluss"));

        jPanel3.setBorder(BorderFactory.createTitledBorder("Zahlenfeld"));

        Button1.setText("1");
        Button1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Button1ActionPerformed(evt);
            }
        });

        Button3.setText("3");
        Button3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Button3ActionPerformed(evt);
            }
        });

        Button2.setText("2");
        Button2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Button2ActionPerformed(evt);
            }
        });

        Button4.setText("4");
        Button4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Button4ActionPerformed(evt);
            }
        });

        Button5.setText("5");
        Button5.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Button5ActionPerformed(evt);
            }
        });

        Button6.setText("6");
        Button6.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Button6ActionPerformed(evt);
            }
        });

        Button7.setText("7");
        Button7.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Button7ActionPerformed(evt);
            }
        });

        Button9.setText("9");
        Button9.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Button9ActionPerformed(evt);
            }
        });

        Button8.setText("8");
        Button8.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Button8ActionPerformed(evt);
            }
        });

        // Created disabled; its handler would add at most one point, but while disabled it never
        // runs.
        ButtonDot.setText(".");
        ButtonDot.setEnabled(false);
        ButtonDot.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ButtonDotActionPerformed(evt);
            }
        });

        ButtonDot1.setText("Del");
        ButtonDot1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ButtonDot1ActionPerformed(evt);
            }
        });

        Button0.setText("0");
        Button0.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Button0ActionPerformed(evt);
            }
        });

        jButton2.setText("Aktualisieren");
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jButton1.setText("Abbrechen");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        // Keypad layout: rows 1 2 3 Del, 4 5 6 0 and 7 8 9 ., each key 61 px wide; Aktualisieren
        // and Abbrechen stretch across the full width of the keypad panel.
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel3Layout.createSequentialGroup()
                                .addComponent(Button1, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(Button2, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(Button3, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(ButtonDot1, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE))
                            .addGroup(jPanel3Layout.createSequentialGroup()
                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanel3Layout.createSequentialGroup()
                                        .addComponent(Button4, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(Button5, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(jPanel3Layout.createSequentialGroup()
                                        .addComponent(Button7, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(Button8, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanel3Layout.createSequentialGroup()
                                        .addComponent(Button6, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(Button0, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(jPanel3Layout.createSequentialGroup()
                                        .addComponent(Button9, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(ButtonDot, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)))))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jButton1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButton2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Vertically the three key rows are 52 px high, followed by a fixed 200 px gap, then
        // Aktualisieren at 62 px and Abbrechen taking whatever height remains.
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(Button1, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
                    .addComponent(Button3, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
                    .addComponent(Button2, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
                    .addComponent(ButtonDot1, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(Button4, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
                    .addComponent(Button5, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
                    .addComponent(Button6, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
                    .addComponent(Button0, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(Button7, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
                    .addComponent(Button9, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
                    .addComponent(Button8, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
                    .addComponent(ButtonDot, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE))
                .addGap(200, 200, 200)
                .addComponent(jButton2, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        jPanel4.setBorder(BorderFactory.createTitledBorder("Ist Betrag"));

        // Large 36-point font for the counted total; the text set here is replaced by the
        // constructor's recalc.
        SummeTextField.setFont(new Font("Cantarell", 0, 36)); // NOI18N
        SummeTextField.setHorizontalAlignment(SwingConstants.RIGHT);
        SummeTextField.setText("0,01 €");

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(SummeTextField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(SummeTextField)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel7.setBorder(BorderFactory.createTitledBorder("Soll Betrag"));

        SummeSollTextField.setFont(new Font("Cantarell", 0, 36)); // NOI18N
        SummeSollTextField.setHorizontalAlignment(SwingConstants.RIGHT);
        // Replaced only by setSumme; recalc writes the total and difference labels but never this
        // one.
        SummeSollTextField.setText("0,01 €");

        GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel7Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(SummeSollTextField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addComponent(SummeSollTextField)
                .addGap(0, 0, Short.MAX_VALUE))
        );

        jPanel9.setBorder(BorderFactory.createTitledBorder("Differenz"));

        SummeDiffTextField.setFont(new Font("Cantarell", 0, 36)); // NOI18N
        SummeDiffTextField.setHorizontalAlignment(SwingConstants.RIGHT);
        // Replaced, with its colour, on each recalc.
        SummeDiffTextField.setText("0,01 €");

        GroupLayout jPanel9Layout = new GroupLayout(jPanel9);
        jPanel9.setLayout(jPanel9Layout);
        jPanel9Layout.setHorizontalGroup(
            jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel9Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(SummeDiffTextField, GroupLayout.DEFAULT_SIZE, 142, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel9Layout.setVerticalGroup(
            jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel9Layout.createSequentialGroup()
                .addComponent(SummeDiffTextField)
                .addGap(0, 24, Short.MAX_VALUE))
        );

        BuchenButton.setText("BUCHEN");
        // Disabled at creation; the constructor's final recalc sets its actual state.
        BuchenButton.setEnabled(false);
        BuchenButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                BuchenButtonActionPerformed(evt);
            }
        });

        jPanel5.setBorder(BorderFactory.createTitledBorder("Geld zählen"));
        // Eight rows of four cells hold the fifteen label and field pairs: 30 cells, two
        // denominations per row, and the last two cells stay empty. Cells fill left to right in
        // the order of the add calls below, so row one is 500€ and 200€.
        jPanel5.setLayout(new GridLayout(8, 4, 5, 5));

        jLabel1.setFont(new Font("Cantarell", 0, 18)); // NOI18N
        // Icons are loaded from the classpath at these paths.
        jLabel1.setIcon(new ImageIcon(getClass().getResource("/at/whenever/images/500eurofr_HR.jpg"))); // NOI18N
        jLabel1.setText("500€");
        jPanel5.add(jLabel1);

        // A NumberFormatter with pattern #0 formats whole numbers without grouping; recalc ignores
        // the formatter's value and parses the text instead.
        TextField500.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
        TextField500.setHorizontalAlignment(SwingConstants.RIGHT);
        // Each count starts as the text 0; a keypad digit appended to it gives, for example, 05,
        // which parses as 5.
        TextField500.setText("0");
        TextField500.setFont(new Font("Cantarell", 0, 24)); // NOI18N
        TextField500.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                TextField500MouseClicked(evt);
            }
        });
        // Gaining focus makes this field the keypad target; each of the other fourteen fields gets
        // the same kind of handler below.
        TextField500.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                TextField500FocusGained(evt);
            }
        });
        jPanel5.add(TextField500);

        jLabel2.setFont(new Font("Cantarell", 0, 18)); // NOI18N
        jLabel2.setIcon(new ImageIcon(getClass().getResource("/at/whenever/images/200eurofr_HR.jpg"))); // NOI18N
        jLabel2.setText("200€");
        jPanel5.add(jLabel2);

        TextField200.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
        TextField200.setHorizontalAlignment(SwingConstants.RIGHT);
        TextField200.setText("0");
        TextField200.setFont(new Font("Cantarell", 0, 24)); // NOI18N
        TextField200.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                TextField200FocusGained(evt);
            }
        });
        jPanel5.add(TextField200);

        jLabel3.setFont(new Font("Cantarell", 0, 18)); // NOI18N
        jLabel3.setIcon(new ImageIcon(getClass().getResource("/at/whenever/images/100eurofr_HR.jpg"))); // NOI18N
        jLabel3.setText("100€");
        jPanel5.add(jLabel3);

        TextField100.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
        TextField100.setHorizontalAlignment(SwingConstants.RIGHT);
        TextField100.setText("0");
        TextField100.setFont(new Font("Cantarell", 0, 24)); // NOI18N
        TextField100.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                TextField100FocusGained(evt);
            }
        });
        jPanel5.add(TextField100);

        jLabel4.setFont(new Font("Cantarell", 0, 18)); // NOI18N
        jLabel4.setIcon(new ImageIcon(getClass().getResource("/at/whenever/images/50eurofr_HR.jpg"))); // NOI18N
        jLabel4.setText("50€");
        jPanel5.add(jLabel4);

        TextField50.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
        TextField50.setHorizontalAlignment(SwingConstants.RIGHT);
        TextField50.setText("0");
        TextField50.setFont(new Font("Cantarell", 0, 24)); // NOI18N
        TextField50.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                TextField50FocusGained(evt);
            }
        });
        jPanel5.add(TextField50);

        jLabel5.setFont(new Font("Cantarell", 0, 18)); // NOI18N
        jLabel5.setIcon(new ImageIcon(getClass().getResource("/at/whenever/images/20eurofr_HR.jpg"))); // NOI18N
        jLabel5.setText("20€");
        jPanel5.add(jLabel5);

        TextField20.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
        TextField20.setHorizontalAlignment(SwingConstants.RIGHT);
        TextField20.setText("0");
        TextField20.setFont(new Font("Cantarell", 0, 24)); // NOI18N
        TextField20.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                TextField20FocusGained(evt);
            }
        });
        jPanel5.add(TextField20);

        jLabel6.setFont(new Font("Cantarell", 0, 18)); // NOI18N
        jLabel6.setIcon(new ImageIcon(getClass().getResource("/at/whenever/images/10eurofr_HR.jpg"))); // NOI18N
        jLabel6.setText("10€");
        jPanel5.add(jLabel6);

        TextField10.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
        TextField10.setHorizontalAlignment(SwingConstants.RIGHT);
        TextField10.setText("0");
        TextField10.setFont(new Font("Cantarell", 0, 24)); // NOI18N
        TextField10.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                TextField10FocusGained(evt);
            }
        });
        jPanel5.add(TextField10);

        jLabel7.setFont(new Font("Cantarell", 0, 18)); // NOI18N
        jLabel7.setIcon(new ImageIcon(getClass().getResource("/at/whenever/images/5eurofr_HR.jpg"))); // NOI18N
        jLabel7.setText("5€");
        jPanel5.add(jLabel7);

        TextField5.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
        TextField5.setHorizontalAlignment(SwingConstants.RIGHT);
        TextField5.setText("0");
        TextField5.setFont(new Font("Cantarell", 0, 24)); // NOI18N
        TextField5.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                TextField5FocusGained(evt);
            }
        });
        jPanel5.add(TextField5);

        jLabel8.setFont(new Font("Cantarell", 0, 18)); // NOI18N
        jLabel8.setIcon(new ImageIcon(getClass().getResource("/at/whenever/images/2eur.jpg"))); // NOI18N
        jLabel8.setText("2€");
        jPanel5.add(jLabel8);

        TextField2.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
        TextField2.setHorizontalAlignment(SwingConstants.RIGHT);
        TextField2.setText("0");
        TextField2.setFont(new Font("Cantarell", 0, 24)); // NOI18N
        TextField2.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                TextField2FocusGained(evt);
            }
        });
        jPanel5.add(TextField2);

        jLabel9.setFont(new Font("Cantarell", 0, 18)); // NOI18N
        jLabel9.setIcon(new ImageIcon(getClass().getResource("/at/whenever/images/1eur.jpg"))); // NOI18N
        jLabel9.setText("1€");
        jPanel5.add(jLabel9);

        TextField1.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
        TextField1.setHorizontalAlignment(SwingConstants.RIGHT);
        TextField1.setText("0");
        TextField1.setFont(new Font("Cantarell", 0, 24)); // NOI18N
        TextField1.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                TextField1FocusGained(evt);
            }
        });
        jPanel5.add(TextField1);

        jLabel10.setFont(new Font("Cantarell", 0, 18)); // NOI18N
        jLabel10.setIcon(new ImageIcon(getClass().getResource("/at/whenever/images/50ct.jpg"))); // NOI18N
        jLabel10.setText("50ct");
        jPanel5.add(jLabel10);

        TextField050.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
        TextField050.setHorizontalAlignment(SwingConstants.RIGHT);
        TextField050.setText("0");
        TextField050.setFont(new Font("Cantarell", 0, 24)); // NOI18N
        TextField050.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                TextField050FocusGained(evt);
            }
        });
        jPanel5.add(TextField050);

        // The 20ct pair uses jLabel12 and the 10ct pair jLabel11; their place in the grid comes
        // from the order of the add calls, not from these numbers.
        jLabel12.setFont(new Font("Cantarell", 0, 18)); // NOI18N
        jLabel12.setIcon(new ImageIcon(getClass().getResource("/at/whenever/images/20ct.jpg"))); // NOI18N
        jLabel12.setText("20ct");
        jPanel5.add(jLabel12);

        TextField020.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
        TextField020.setHorizontalAlignment(SwingConstants.RIGHT);
        TextField020.setText("0");
        TextField020.setFont(new Font("Cantarell", 0, 24)); // NOI18N
        TextField020.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                TextField020FocusGained(evt);
            }
        });
        jPanel5.add(TextField020);

        jLabel11.setFont(new Font("Cantarell", 0, 18)); // NOI18N
        jLabel11.setIcon(new ImageIcon(getClass().getResource("/at/whenever/images/10ct.jpg"))); // NOI18N
        jLabel11.setText("10ct");
        jPanel5.add(jLabel11);

        TextField010.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
        TextField010.setHorizontalAlignment(SwingConstants.RIGHT);
        TextField010.setText("0");
        TextField010.setFont(new Font("Cantarell", 0, 24)); // NOI18N
        TextField010.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                TextField010FocusGained(evt);
            }
        });
        jPanel5.add(TextField010);

        jLabel13.setFont(new Font("Cantarell", 0, 18)); // NOI18N
        jLabel13.setIcon(new ImageIcon(getClass().getResource("/at/whenever/images/5ct.jpg"))); // NOI18N
        jLabel13.setText("5ct");
        jPanel5.add(jLabel13);

        TextField005.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
        TextField005.setHorizontalAlignment(SwingConstants.RIGHT);
        TextField005.setText("0");
        TextField005.setFont(new Font("Cantarell", 0, 24)); // NOI18N
        TextField005.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                TextField005FocusGained(evt);
            }
        });
        jPanel5.add(TextField005);

        jLabel14.setFont(new Font("Cantarell", 0, 18)); // NOI18N
        jLabel14.setIcon(new ImageIcon(getClass().getResource("/at/whenever/images/2ct.jpg"))); // NOI18N
        jLabel14.setText("2ct");
        jPanel5.add(jLabel14);

        TextField002.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
        TextField002.setHorizontalAlignment(SwingConstants.RIGHT);
        TextField002.setText("0");
        TextField002.setFont(new Font("Cantarell", 0, 24)); // NOI18N
        TextField002.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                TextField002FocusGained(evt);
            }
        });
        jPanel5.add(TextField002);

        jLabel15.setFont(new Font("Cantarell", 0, 18)); // NOI18N
        jLabel15.setIcon(new ImageIcon(getClass().getResource("/at/whenever/images/1ct.jpg"))); // NOI18N
        jLabel15.setText("1ct");
        jPanel5.add(jLabel15);

        TextField001.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
        TextField001.setHorizontalAlignment(SwingConstants.RIGHT);
        TextField001.setText("0");
        TextField001.setFont(new Font("Cantarell", 0, 24)); // NOI18N
        TextField001.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                TextField001FocusGained(evt);
            }
        });
        jPanel5.add(TextField001);

        // The tab's panel places the count grid (at least 807 px wide and growing), the keypad at
        // its preferred size, and a column of Ist, Soll, Differenz and BUCHEN that share one
        // width.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel5, GroupLayout.DEFAULT_SIZE, 807, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addComponent(jPanel9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel7, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel4, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(BuchenButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertically the amounts column starts 23 px down and BUCHEN stretches to fill the rest,
        // while the keypad and the count grid take the full height.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGap(23, 23, 23)
                        .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanel7, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanel9, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(BuchenButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(jPanel3, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jPanel5, GroupLayout.DEFAULT_SIZE, 611, Short.MAX_VALUE)
                        .addGap(1, 1, 1)))
                .addContainerGap())
        );

        // The tabbed pane holds this single tab.
        jTabbedPane1.addTab("Kassastand", jPanel2);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 1331, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPane1)
                .addGap(5, 5, 5))
        );

        jTabbedPane1.getAccessibleContext().setAccessibleName("Kassastand");
        // Dialog's default layout is BorderLayout, so the outer panel fills the centre; pack then
        // sizes the dialog to the layouts' preferred sizes.
        add(jPanel1, BorderLayout.CENTER);
        pack();
    }

    /**
     * Hides the dialog and releases its native resources; buchenOk keeps its value, so a caller
     * sees no booking.
     */
    private void closeDialog(WindowEvent evt) {
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Abbrechen closes exactly as the window's close button does, without setting buchenOk.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        this.setVisible(false);
        this.dispose();
    }



    /**
     * Aktualisieren picks up counts that were typed or deleted directly in the fields.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {
        recalc();
    }

    /**
     * Appends the digit to the target field's whole text and recalculates at once. Example: a text
     * of 12 becomes 121. Any selection in the field is ignored, because the text is read and
     * rewritten as a whole.
     */
    private void Button1ActionPerformed(ActionEvent evt) {
        BetragTextField.setText(BetragTextField.getText() + "1");
        this.refresh();
    }

    private void Button3ActionPerformed(ActionEvent evt) {
        BetragTextField.setText(BetragTextField.getText() + "3");
        this.refresh();
    }

    private void Button2ActionPerformed(ActionEvent evt) {
        BetragTextField.setText(BetragTextField.getText() + "2");
        this.refresh();
    }

    private void Button4ActionPerformed(ActionEvent evt) {
        BetragTextField.setText(BetragTextField.getText() + "4");
        this.refresh();
    }

    private void Button5ActionPerformed(ActionEvent evt) {
        BetragTextField.setText(BetragTextField.getText() + "5");
        this.refresh();
    }

    private void Button6ActionPerformed(ActionEvent evt) {
        BetragTextField.setText(BetragTextField.getText() + "6");
        this.refresh();
    }

    private void Button7ActionPerformed(ActionEvent evt) {
        BetragTextField.setText(BetragTextField.getText() + "7");
        this.refresh();
    }

    private void Button9ActionPerformed(ActionEvent evt) {
        BetragTextField.setText(BetragTextField.getText() + "9");
        this.refresh();
    }

    private void Button8ActionPerformed(ActionEvent evt) {
        BetragTextField.setText(BetragTextField.getText() + "8");
        this.refresh();
    }

    /**
     * Adds a point only when the text has none yet, so 2.5 can be built but never 2.5.1; no recalc
     * follows, as the text may end in a bare point.
     */
    private void ButtonDotActionPerformed(ActionEvent evt) {
        if(!BetragTextField.getText().contains(".")){
            BetragTextField.setText(BetragTextField.getText() + ".");
        }
    }

    private void ButtonDot1ActionPerformed(ActionEvent evt) {
        // Leaves the field empty and does not recalculate. The total updates once a digit is
        // entered or Aktualisieren is pressed; recalc counts an empty field as 0.
        BetragTextField.setText("");
    }

    /**
     * Same as the other digit keys; leading zeros do no harm, since parseDouble reads 007 as 7.
     */
    private void Button0ActionPerformed(ActionEvent evt) {
        BetragTextField.setText(BetragTextField.getText() + "0");
        this.refresh();
    }

    /**
     * Selects the text for overtyping and makes this field the keypad's target; the same two steps
     * repeat for every denomination below.
     */
    private void TextField500FocusGained(FocusEvent evt) {
        TextField500.selectAll();
        BetragTextField = TextField500;
    }

    private void TextField200FocusGained(FocusEvent evt) {
        TextField200.selectAll();
        BetragTextField = TextField200;
    }

    private void TextField100FocusGained(FocusEvent evt) {
        TextField100.selectAll();
        BetragTextField = TextField100;
    }

    private void TextField50FocusGained(FocusEvent evt) {
        TextField50.selectAll();
        BetragTextField = TextField50;
    }

    private void TextField20FocusGained(FocusEvent evt) {
        TextField20.selectAll();
        BetragTextField = TextField20;
    }

    private void TextField10FocusGained(FocusEvent evt) {
        TextField10.selectAll();
        BetragTextField = TextField10;
    }

    private void TextField5FocusGained(FocusEvent evt) {
        TextField5.selectAll();
        BetragTextField = TextField5;
    }

    private void TextField2FocusGained(FocusEvent evt) {
        TextField2.selectAll();
        BetragTextField = TextField2;
    }

    private void TextField1FocusGained(FocusEvent evt) {
        TextField1.selectAll();
        BetragTextField = TextField1;
    }

    private void TextField050FocusGained(FocusEvent evt) {
        TextField050.selectAll();
        BetragTextField = TextField050;
    }

    private void TextField020FocusGained(FocusEvent evt) {
        TextField020.selectAll();
        BetragTextField = TextField020;
    }

    private void TextField010FocusGained(FocusEvent evt) {
        TextField010.selectAll();
        BetragTextField = TextField010;
    }

    private void TextField005FocusGained(FocusEvent evt) {
        TextField005.selectAll();
        BetragTextField = TextField005;
    }

    private void TextField002FocusGained(FocusEvent evt) {
        TextField002.selectAll();
        BetragTextField = TextField002;
    }

    private void TextField001FocusGained(FocusEvent evt) {
        TextField001.selectAll();
        BetragTextField = TextField001;
    }

    private void BuchenButtonActionPerformed(ActionEvent evt) {
        // Counts typed or deleted since the last recalc are taken in first; a mismatch now
        // disables BUCHEN and books nothing.
        recalc();
        // recalc has just set the enabled state, so this reads the comparison for the current
        // field texts rather than the one from the last keypress.
        if(!BuchenButton.isEnabled()){
            return;
        }
        // Set before hiding: with a modal dialog, setVisible(false) lets the blocked show call
        // return, and the caller must already see true at that point.
        buchenOk = true;
        this.setVisible(false);
        this.dispose();
    }

    private void TextField500MouseClicked(MouseEvent evt) {

    }

    /**
     * Builds a focus order that follows a fixed array of components, with wrap-around at both
     * ends.
     */
    public static class TabTravel {

        /**
         * The array must not be empty: the first and last lookups index it directly, and the next
         * and previous steps take a modulo by its length.
         */
        public static FocusTraversalPolicy getFocusTraversal(JComponent[] order) {
            FocusTraversalPolicy policy = new FocusTraversalPolicy() {

                // A list view over the same array, used only for indexOf.
                List list = Arrays.asList(order);

                public Component getFirstComponent(Container focusCycleRoot) {
                    return order[0];
                }

                public Component getLastComponent(Container focusCycleRoot) {
                    return order[order.length-1];
                }

                // Next entry in array order, wrapping from the last to the first. With 15 entries,
                // index 14 gives (14 + 1) % 15 = 0, the 500€ field. A component missing from the
                // array has index −1 and gets entry 0.
                public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
                    int index = list.indexOf(aComponent);
                    return order[(index + 1) % order.length];
                }

                // Previous entry, with the length added so the modulo never goes negative. Index 0
                // gives (0 − 1 + 15) % 15 = 14, the 1ct field; a component missing from the array
                // gets (−1 − 1 + 15) % 15 = 13.
                public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
                    int index = list.indexOf(aComponent);
                    return order[(index - 1 + order.length) % order.length];
                }

                public Component getDefaultComponent(Container focusCycleRoot) {
                    return order[0];
                }

                // The first entry is also the component that first gets focus when the window
                // opens; once it receives focus, its focus handler makes the 500€ field the keypad
                // target.
                public Component getInitialComponent(Window window) {
                    return order[0];
                }

            };
            // The policy keeps references to the array and its list view, so changing the array's
            // entries later changes the traversal.
            return policy;
        }
    }
}
