/*
 * A full-screen canvas that owns the game loop. Its thread repaints the current PanelBase about
 * every 50 ms, and setScreen swaps screens, resetting the old one. Key and pointer events are
 * forwarded to the current screen. A key press goes to the screen's components when it has any,
 * otherwise also to its key actions, and the matching release follows the same choice.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {

    public static String message = "";

    public PanelBase currentScreen;

    private Thread thread;

    /**
     * Recorded at press time so that the release is routed the same way even if components change
     * in between.
     */
    private boolean keyOwnedByComponent;

    /**
     * The screen that received the press, so that the release reaches it even after a screen
     * switch.
     */
    private PanelBase keyScreen;

    public GameCanvas() {
        // Set before reading the size, so UiLayout lays out against the full-screen dimensions.
        setFullScreenMode(true);
        UiLayout.screenWidth = getWidth();
        UiLayout.screenHeight = getHeight();
        UiLayout.layoutComponents();
    }

    public final void init() {
        // Only one loop thread is ever started, although showNotify calls init every time the
        // canvas is shown.
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    public final void setScreen(PanelBase next) {
        // The old screen is reset only on a real change. A GameScreen is also disposed.
        if (this.currentScreen != null && this.currentScreen != next) {
            this.currentScreen.reset();
            if (this.currentScreen instanceof GameScreen) {
                ((GameScreen) this.currentScreen).dispose();
            }
        }
        this.currentScreen = next;
        // update runs only on the first activation, because active stays true afterwards.
        if (!next.active) {
            next.active = true;
            next.update();
        }
        System.gc();
    }

    public final void run() {
        while (true) {
            long start = System.currentTimeMillis();
            // An exception in a frame is printed and the loop goes on. This includes the case
            // where currentScreen is still null.
            try {
                this.currentScreen.showDefaultIfEmpty();
                repaint();
                serviceRepaints();
            } catch (Exception e) {
                e.printStackTrace();
            }
            long elapsed = System.currentTimeMillis() - start;
            // This caps the loop at about 20 frames a second. A frame that takes 20 ms sleeps 30
            // ms, and one that takes 50 ms or more does not sleep.
            if (elapsed < 50) {
                GuiUtil.sleepMillis(50 - elapsed);
            }
        }
    }

    protected final void paint(Graphics g) {
        g.setFont(UiLayout.smallFont);
        this.currentScreen.paint(g);
    }

    public final void showNotify() {
        init();
        // The argument is false when the canvas is shown and true when it is hidden.
        this.currentScreen.onVisibilityChanged(false);
    }

    public final void hideNotify() {
        this.currentScreen.onVisibilityChanged(true);
    }

    private final int toAction(int keyCode) {
        switch (keyCode) {
            // Key codes -6 and -7 give actions 99 and 98, and Settings.swapSoftKeys exchanges the
            // two.
            case -6:
                return Settings.swapSoftKeys ? 98 : 99;
            case -7:
                return Settings.swapSoftKeys ? 99 : 98;
            // The digit keys are fixed to directions, whatever getGameAction would map them to.
            case KEY_NUM2:
                return UP;
            case KEY_NUM4:
                return LEFT;
            case KEY_NUM6:
                return RIGHT;
            case KEY_NUM8:
                return DOWN;
            case KEY_NUM5:
                return FIRE;
            default:
                try {
                    // getGameAction throws for a code that is not a key, and such codes become
                    // action 0.
                    return getGameAction(keyCode);
                } catch (Exception e) {
                    return 0;
                }
        }
    }

    protected final void keyPressed(int keyCode) {
        int action = toAction(keyCode);
        this.keyScreen = this.currentScreen;
        // A screen with components gets only dispatchKeyPressed, not dispatchKeyAction.
        this.keyOwnedByComponent = this.keyScreen.components.size() > 0;
        this.keyScreen.dispatchKeyPressed(keyCode, action);
        if (!this.keyOwnedByComponent) {
            this.keyScreen.dispatchKeyAction(keyCode, action);
        }
    }

    protected final void keyRepeated(int keyCode) {
        // Only # and * repeat, and each repeat is handled as a new press.
        if (keyCode == KEY_POUND || keyCode == KEY_STAR) {
            keyPressed(keyCode);
        }
    }

    protected final void keyReleased(int keyCode) {
        // keyScreen is null until the first press.
        if (!this.keyOwnedByComponent && this.keyScreen != null) {
            this.keyScreen.dispatchKeyReleased(keyCode, toAction(keyCode));
        }
    }

    protected final void pointerPressed(int x, int y) {
        this.currentScreen.dispatchPointerPressed(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        this.currentScreen.dispatchPointerReleased(x, y);
    }

    protected final void pointerDragged(int x, int y) {
        this.currentScreen.dispatchPointerDragged(x, y);
    }
}
