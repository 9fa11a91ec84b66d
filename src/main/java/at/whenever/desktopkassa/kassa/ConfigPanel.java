package at.whenever.desktopkassa.kassa;

// SKELETON: placeholder so the build compiles; to be replaced (issue 4)
public class ConfigPanel extends javax.swing.JPanel
{
    public static String decrypt(String text, String algorithm, String key)
    {
        return text;
    }
}
