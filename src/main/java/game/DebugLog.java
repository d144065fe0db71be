package game;

public final class DebugLog {
	public final static void log(String str) {
		if (UiLayout.tutorialOn) {
			System.out.println(str);
		}
	}
}
