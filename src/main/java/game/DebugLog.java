package game;

public final class DebugLog {
	public final static void log(String message) {
		if (UiLayout.tutorialOn) {
			System.out.println(message);
		}
	}
}
