package at.whenever.desktopkassa.kassa;

// SKELETON: placeholder so the build compiles; to be replaced (issue 3)
public class DokumentNeuFrame extends javax.swing.JDialog
{
    public DokumentNeuFrame(java.awt.Frame parent, boolean modal, Long documentId)
    {
        super(parent, modal);
    }
}
