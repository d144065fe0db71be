/*
 * Prints messages to standard output only when UiLayout.debugLogOn is set.
 */
package game;

public final class DebugLog {
	public final static void log(String message) {
		if (UiLayout.debugLogOn) {
			System.out.println(message);
		}
	}
}
