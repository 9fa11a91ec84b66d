package at.whenever.desktopkassa.kassa;

import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Shows a centered logo. A logo.png in the user's DesktopKassa folder replaces the built-in image.
 */
public class InfoPanel extends JPanel {

    public InfoPanel() {
        initComponents();
        try {
            File pic = new File(System.getProperty("user.home") + File.separator + "DesktopKassa" + File.separator + "logo.png");
            if (pic.exists()) {
                ImageLabel.setIcon(new ImageIcon(pic.getPath()));
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        ImageLabel = new javax.swing.JLabel();

        setLayout(new java.awt.BorderLayout());

        ImageLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // The bundled image is set first, so it stays when no user file exists.
        ImageLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/at/whenever/images/logo.png")));
        add(ImageLabel, java.awt.BorderLayout.CENTER);
    }

    private javax.swing.JLabel ImageLabel;
}
