package at.whenever.desktopkassa.kassa;

import at.whenever.desktopkassa.model.User;

// SKELETON: placeholder so the build compiles; to be replaced (issue 4)
public class LoginDialog extends javax.swing.JDialog
{
    public LoginDialog(java.awt.Frame parent, boolean modal)
    {
        super(parent, modal);
    }

    public boolean getAuthenticated()
    {
        return false;
    }

    public boolean isAdmin()
    {
        return false;
    }

    public User getSelectedUser()
    {
        return null;
    }
}
