/*
 * Holds the soft-key swap flag and passes URLs to the MIDlet's platformRequest, ignoring any
 * failure.
 */
package game;

import m.Main;

public final class Settings {

    public static boolean swapSoftKeys = false;

    public static final void openUrl(String url) {
        try {
            Main.getInstance().platformRequest(url);
        } catch (Exception e) {
        }
    }
}
