package at.whenever.desktopkassa.kassa;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Edits config.conf as key=value lines. The value users is shown decrypted and stored as "ENC:"
 * followed by its DES cipher text in Base64.
 */
public class ConfigPanel extends javax.swing.JPanel {

    /**
     * DESKeySpec takes the first 8 bytes of its UTF-8 form and throws InvalidKeyException when
     * there are fewer than 8.
     */
    static final String KEY = "ENCRYPTION_KEY_PLACEHOLDER";

    /**
     * Creates new form ConfigPanel
     */
    public ConfigPanel() {
        initComponents();
        load();
    }

    /**
     * The panel is added again on every login, so it shows the file as it is then, with what the
     * other panels saved to it since the start.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        load();
    }

    private void load() {
        Properties config = new Properties();
        try {
            // a new config.conf is created empty, so the users line is offered from the first start
            File file = new File(BezeichnerPanel.file);
            if (!file.exists()) {
                file.createNewFile();
            }
            config.load(new FileInputStream(BezeichnerPanel.file));
            // The text area shows users in plain text. A value without "ENC:" is shown as it is,
            // and a missing one becomes an empty users line.
            config.setProperty("users", users(config));
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        StringBuilder text = new StringBuilder();
        // Properties keeps no order, so the keys are sorted to show the lines the same way on each
        // load.
        for (String key : new TreeSet<String>(config.stringPropertyNames())) {
            text.append(key).append('=').append(config.getProperty(key)).append('\n');
        }
        ConfigTextArea.setText(text.toString());
    }

    /**
     * The config value users, decrypted when it is stored as "ENC:".
     */
    static String users(Properties config) throws Exception {
        String s = config.getProperty("users", "");
        // substring(4) drops the 4-character "ENC:" prefix.
        return s.startsWith("ENC:") ? decrypt(s.substring(4), "DES", KEY) : s;
    }

    public static String decrypt(String text, String algorithm, String key) throws Exception {
        // Reverses encrypt: Base64 decoding, then decryption, then the bytes read as UTF-8.
        return new String(cipher(Cipher.DECRYPT_MODE, algorithm, key).doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    public static String encrypt(String text, String algorithm, String key) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, algorithm, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static Cipher cipher(int mode, String algorithm, String key) throws Exception {
        // DES uses the first 8 bytes of the key
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(mode, SecretKeyFactory.getInstance(algorithm).generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return cipher;
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        ConfigTextArea = new javax.swing.JTextArea();
        SpeichernButton = new javax.swing.JButton();
        HinweisLabel = new javax.swing.JLabel();

        ConfigTextArea.setFont(new java.awt.Font("DejaVu Sans Mono", 0, 18)); // NOI18N
        jScrollPane1.setViewportView(ConfigTextArea);

        SpeichernButton.setFont(new java.awt.Font("DejaVu Sans", 0, 24)); // NOI18N
        SpeichernButton.setText("Speichern");
        SpeichernButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SpeichernButtonActionPerformed(evt);
            }
        });

        HinweisLabel.setFont(new java.awt.Font("DejaVu Sans", 0, 18)); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(SpeichernButton, javax.swing.GroupLayout.PREFERRED_SIZE, 180, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(HinweisLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(SpeichernButton, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(HinweisLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Writes the lines back as properties, users encrypted. The panels read config.conf when they
     * are built, so the changes apply at the next start.
     */
    private void SpeichernButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_SpeichernButtonActionPerformed
        Properties config = new Properties();
        for (String line : ConfigTextArea.getText().split("\n")) {
            int index = line.indexOf('=');
            // The key ends at the first '=' and the rest of the line is the value, e.g. "a=b=c"
            // gives key a and value "b=c". Lines without '=' or starting with '=' are dropped.
            if (index > 0) {
                config.setProperty(line.substring(0, index).trim(), line.substring(index + 1));
            }
        }
        try {
            // users is always stored encrypted. A missing users line is stored as the encryption
            // of an empty text.
            config.setProperty("users", "ENC:" + encrypt(config.getProperty("users", ""), "DES", KEY));
            // The file is rewritten with only the lines in the text area, so a key deleted there
            // disappears from config.conf.
            config.store(new FileOutputStream(BezeichnerPanel.file), "Config");
            HinweisLabel.setText("Gespeichert. Die Änderungen gelten ab dem nächsten Start.");
        } catch (Exception exc) {
            exc.printStackTrace();
            HinweisLabel.setText("Fehler beim Speichern: " + exc.toString());
        }
    }//GEN-LAST:event_SpeichernButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTextArea ConfigTextArea;
    private javax.swing.JLabel HinweisLabel;
    private javax.swing.JButton SpeichernButton;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration//GEN-END:variables
}
