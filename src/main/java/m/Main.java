/*
 * MIDlet entry point that, on its first start, gives the shared game canvas an intro screen,
 * prepares it, gets the display and hands it to Director before showing the canvas. Static fields
 * hold the one instance, display and canvas for other classes.
 */
package m;

import game.IntroScreen;
import game.Director;
import game.GameCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {

	public static Main instance;
	public static Display display;
	public static GameCanvas canvas = new GameCanvas();

	public Main() {
		instance = this;
	}

	public final void startApp() {

		// Display stays null until first setup, so later resumes only show the canvas again.
		if (display == null) {
			try {
				IntroScreen introScreen = new IntroScreen();
				canvas.setScreen(introScreen);
				canvas.init();
				canvas.showNotify();

				display = Display.getDisplay(this);
				Director.init(display, instance);

			} catch (Exception exception) {
				exception.printStackTrace();
			}

		}

		display.setCurrent(canvas);
	}

	public final void pauseApp() {
		// A pause before setup ends the MIDlet instead of hiding the canvas.
		if (display == null) {
			exit(false);
			return;
		}
		canvas.hideNotify();
	}

	public final void destroyApp(boolean unconditional) {
	}

	// Only exits when keepRunning is false.
	public final void exit(boolean keepRunning) {
		if (keepRunning)
			return;
		try {
			instance.notifyDestroyed();
			// After this, getInstance returns null.
			instance = null;
			return;
		} catch (Exception e) {
			return;
		}
	}

	public static final Main getInstance() {
		return instance;
	}
}
