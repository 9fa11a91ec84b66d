/*
 * Modal login dialog for the Kasse. On construction it reads the properties file named by
 * BezeichnerPanel.file, takes the admin password from delete.key and the user list from
 * ConfigPanel.users, and fills the user combo box in the same order as the users list. Pressing
 * Anmelden (or Enter) checks the typed password against the selected user's password and against
 * the admin password, stores both results and closes the dialog. Abbrechen and the window close
 * button close it without changing anything. The caller shows the dialog and afterwards reads
 * getAuthenticated, isAdmin and getSelectedUser.
 */
package at.whenever.desktopkassa.kassa;

import at.whenever.desktopkassa.model.User;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Anmelde Dialog: the users come from the config value users, the Adminkennwort from delete.key.
 */
public class LoginDialog extends javax.swing.JDialog {

    /**
     * Holds the parsed users in the same order as the combo box items, so a combo index is also a
     * list index; getSelectedUser and the Anmelden handler rely on this.
     */
    private List<User> users = new ArrayList<User>();
    /**
     * Fallback admin password, kept when the file is missing or has no delete.key entry.
     */
    private String adminKey = "9999";
    /**
     * Both flags start false and only the Anmelden handler writes them, so cancelling or closing
     * the window leaves them false.
     */
    private boolean authenticated = false;
    private boolean admin = false;

    /**
     * Creates new form LoginDialog
     */
    public LoginDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // Must run first because it creates BenutzerComboBox and AnmeldenButton, which the loading
        // loop and setDefaultButton below use.
        initComponents();
        try {
            Properties config = new Properties();
            config.load(new FileInputStream(BezeichnerPanel.file));
            // the same Adminkennwort as in DokumentePanelFlow
            adminKey = config.getProperty("delete.key", "9999");
            // Entries are separated by ~/~. An entry without ':' is skipped, because
            // loadFromString splits at the first ':' and substring would throw for indexOf -1. For
            // example, "kasse1:12:34~/~leer" yields one user kasse1 with password "12:34".
            String[] temp = ConfigPanel.users(config).split("~/~");
            for (int i = 0; i < temp.length; i++) {
                if (temp[i].contains(":")) {
                    User user = new User();
                    user.loadFromString(temp[i]);
                    users.add(user);
                    BenutzerComboBox.addItem(user.getUsername());
                }
            }
        } catch (FileNotFoundException fnf) {
        } catch (Exception exc) {
            // A missing file is ignored silently, so the dialog opens with an empty combo box and
            // the fallback admin password. Any other failure is only printed, and users parsed
            // before it stay in the list.
            exc.printStackTrace();
        }
        // Pressing Enter in the password field triggers Anmelden.
        getRootPane().setDefaultButton(AnmeldenButton);
        // Runs after pack in initComponents, so the dialog's final size is used when centering it
        // over parent.
        setLocationRelativeTo(parent);
    }

    public boolean getAuthenticated() {
        return authenticated;
    }

    public boolean isAdmin() {
        return admin;
    }

    /**
     * Precondition: a user is selected. With an empty combo box the index is -1 and ArrayList.get
     * throws IndexOutOfBoundsException.
     */
    public User getSelectedUser() {
        return users.get(BenutzerComboBox.getSelectedIndex());
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        BenutzerComboBox = new javax.swing.JComboBox<>();
        KennwortPasswordField = new javax.swing.JPasswordField();
        AnmeldenButton = new javax.swing.JButton();
        AbbrechenButton = new javax.swing.JButton();

        // Closing through the window frame disposes the dialog without touching the flags, which
        // gives the same result as Abbrechen.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Anmelden");

        jLabel1.setFont(new java.awt.Font("DejaVu Sans", 0, 24)); // NOI18N
        jLabel1.setText("Benutzer:");

        jLabel2.setFont(new java.awt.Font("DejaVu Sans", 0, 24)); // NOI18N
        jLabel2.setText("Kennwort:");

        BenutzerComboBox.setFont(new java.awt.Font("DejaVu Sans", 0, 24)); // NOI18N

        KennwortPasswordField.setFont(new java.awt.Font("DejaVu Sans", 0, 24)); // NOI18N

        AnmeldenButton.setFont(new java.awt.Font("DejaVu Sans", 0, 24)); // NOI18N
        AnmeldenButton.setText("Anmelden");
        AnmeldenButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AnmeldenButtonActionPerformed(evt);
            }
        });

        AbbrechenButton.setFont(new java.awt.Font("DejaVu Sans", 0, 24)); // NOI18N
        AbbrechenButton.setText("Abbrechen");
        AbbrechenButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AbbrechenButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Labels share one column, and the inputs and buttons share a second column that grows
        // with the dialog. The combo box prefers 300 pixels, and the buttons sit right-aligned
        // with Anmelden last.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(BenutzerComboBox, 0, 300, Short.MAX_VALUE)
                    .addComponent(KennwortPasswordField)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(AbbrechenButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(AnmeldenButton)))
                .addContainerGap())
        );
        // Rows are baseline-aligned. The inputs are fixed at 45 pixels high and the buttons at 55.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(BenutzerComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, 45, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(KennwortPasswordField, javax.swing.GroupLayout.PREFERRED_SIZE, 45, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(AbbrechenButton, javax.swing.GroupLayout.PREFERRED_SIZE, 55, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(AnmeldenButton, javax.swing.GroupLayout.PREFERRED_SIZE, 55, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The chosen user's password authenticates, the Adminkennwort gives admin; anything else leaves
     * both false.
     */
    private void AnmeldenButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_AnmeldenButtonActionPerformed
        // getPassword returns a char array, which is turned into a String here so equals can
        // compare it.
        String password = new String(KennwortPasswordField.getPassword());
        int index = BenutzerComboBox.getSelectedIndex();
        // The index >= 0 check covers an empty or unselected combo box. The admin check below is
        // independent: a password equal to the admin key sets admin even when it does not match
        // the selected user, and a user whose own password equals it gets both flags.
        authenticated = index >= 0 && users.get(index).getPassword().equals(password);
        admin = adminKey.equals(password);
        // Hiding a modal dialog returns control to the caller's setVisible(true), which can then
        // read the flags. dispose releases the window.
        setVisible(false);
        dispose();
    }//GEN-LAST:event_AnmeldenButtonActionPerformed

    /**
     * Leaves authenticated and admin as they are, which is false unless Anmelden ran before.
     */
    private void AbbrechenButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_AbbrechenButtonActionPerformed
        setVisible(false);
        dispose();
    }//GEN-LAST:event_AbbrechenButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton AbbrechenButton;
    private javax.swing.JButton AnmeldenButton;
    private javax.swing.JComboBox<String> BenutzerComboBox;
    private javax.swing.JPasswordField KennwortPasswordField;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    // End of variables declaration//GEN-END:variables
}
