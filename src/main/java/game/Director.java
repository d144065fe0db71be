/*
 * A lazily created singleton that gives access to the canvas held in Main.canvas, plus a
 * currentScreen slot.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import m.Main;

public final class Director {

    private static Director instance;

    public Screen currentScreen;

    public static final void init(Display display, MIDlet midlet) {
    }

    /**
     * The instance is created on the first call and reused after that.
     */
    public static final Director getInstance() {
        if (instance == null) {
            instance = new Director();
        }
        return instance;
    }

    /**
     * The canvas comes from Main's static field, not from this object.
     */
    public final GameCanvas getGame() {
        return Main.canvas;
    }

    public final Screen getCurrentScreen() {
        return this.currentScreen;
    }
}
