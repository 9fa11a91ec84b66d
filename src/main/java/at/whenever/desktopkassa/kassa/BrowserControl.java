/*
 * Opens a URL through the desktop browse action where the platform supports it, otherwise by
 * running xdg-open; any failure only prints a stack trace.
 */
package at.whenever.desktopkassa.kassa;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens a URL in the system's browser.
 */
public class BrowserControl {

    public static void openUrl(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            } else {
                Runtime.getRuntime().exec(new String[] {"xdg-open", url});
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
