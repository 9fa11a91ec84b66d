package at.whenever.desktopkassa.kassa;

// SKELETON: placeholder so the build compiles; to be replaced (issue 4)
public class BrowserControl
{
    public static void openUrl(String url)
    {
    }
}
