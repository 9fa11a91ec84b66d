package at.whenever.desktopkassa.kassa;

import at.whenever.desktopkassa.model.Document;

// SKELETON: placeholder so the build compiles; to be replaced (issue 3)
public class PanelItem extends javax.swing.JPanel
{
    private long documentId;

    public PanelItem(java.awt.Frame parent, Document document, Double summe)
    {
        documentId = document.getId();
    }

    public long getDocumentId()
    {
        return documentId;
    }
}
