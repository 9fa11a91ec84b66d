package at.whenever.desktopkassa.kassa;

// SKELETON: placeholder so the build compiles; to be replaced (issue 5)
public class AuftragFrame extends javax.swing.JDialog
{
    public AuftragFrame(java.awt.Frame parent, boolean modal)
    {
        super(parent, modal);
    }
}
