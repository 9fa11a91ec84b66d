package at.whenever.desktopkassa.kassa;

// SKELETON: placeholder so the build compiles; to be replaced (issue 3)
public class BezahlenDialog extends java.awt.Dialog
{
    public static String[] paymentliste = {"BAR", "BANKOMAT", "KREDITKARTE"};

    public BezahlenDialog(java.awt.Dialog parent, boolean modal, double summe)
    {
        super(parent, "Bezahlen", modal);
    }
}
