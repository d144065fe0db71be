/*
 * Base for canvas panels. Each panel keeps a stack of Screen components, with index 0 on top.
 * paint draws the panel's own content, then draws the visible components from the bottom up so the
 * top one lands last. Key presses, pointer releases and drags go to the top component when there
 * is one. Key actions, key releases and pointer presses reach the panel's own hooks only when the
 * stack is empty.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import m.Main;

public abstract class PanelBase extends FlagSet {

    public boolean active = true;

    /**
     * Index 0 is the top component, the one that gets input.
     */
    public Vector components = new Vector();

    /**
     * Static and shared by all panels; each new panel sets it again from the canvas size.
     */
    public static int screenWidth;

    public static int screenHeight;

    public void update() {
    }

    public PanelBase() {
        screenWidth = Main.canvas.getWidth();
        screenHeight = Main.canvas.getHeight();
    }

    /**
     * A null screen is ignored, and a screen already on top is left where it is. A screen found
     * lower down is moved to the top. Example: [B, A] plus A gives [A, B].
     */
    public void addComponent(Screen screen) {
        if (screen == null) {
            return;
        } else {
            if (this.components == null) {
                this.components = new Vector(5, 1);
            }

            if (this.components.indexOf(screen) >= 0) {
                if (this.components.indexOf(screen) == 0) {
                    return;
                }

                this.components.removeElement(screen);
            }

            this.components.insertElementAt(screen, 0);
        }
    }

    /**
     * The screen is hidden even if it was not in the list, but nothing happens when the list
     * itself is null.
     */
    public void removeComponent(Screen screen) {
        if (this.components == null) {
            return;
        } else {
            this.components.removeElement(screen);
            screen.visible = false;
            screen.hide();
        }
    }

    /**
     * Calls onShow only when no component is open.
     */
    public final void showDefaultIfEmpty() {
        if (this.components == null || this.components.size() <= 0) {
            this.onShow();
        }

    }

    public final void paint(Graphics g) {
        this.paintContent(g);
        if (this.components != null && this.components.size() > 0) {
            Screen screen = null;

            // Walks from the last index down to 0, so the top component is painted over the
            // others.
            for (int i = this.components.size() - 1; i >= 0; --i) {
                screen = (Screen) this.components.elementAt(i);
                if (screen.visible) {
                    screen.paint(g);
                }
            }

        }
    }

    public final void dispatchKeyAction(int keyCode, int action) {
        if (this.components != null && this.components.size() > 0) {
            this.components.elementAt(0);
        } else {
            this.onKeyAction(keyCode, action);
        }

    }

    public final void dispatchKeyPressed(int keyCode, int action) {
        if (this.components != null && this.components.size() > 0) {
            ((Screen) this.components.elementAt(0)).onKeyPressed(keyCode, action);
        } else {
            this.onKeyPressed(keyCode, action);
        }

    }

    public final void dispatchKeyReleased(int keyCode, int action) {
        if (this.components != null && this.components.size() > 0) {
            this.components.elementAt(0);
        } else {
            this.onKeyReleased(keyCode, action);
        }

    }

    public final void dispatchPointerPressed(int x, int y) {
        if (this.components != null && this.components.size() > 0) {
            this.components.elementAt(0);
        } else {
            this.onPointerPressed(x, y);
        }

    }

    public final void dispatchPointerReleased(int x, int y) {
        if (this.components != null && this.components.size() > 0) {
            ((Screen) this.components.elementAt(0)).onPointerReleased(x, y);
        } else {
            this.onPointerReleased(x, y);
        }

    }

    /**
     * Drags only go to the top component; the panel itself has no drag hook.
     */
    public final void dispatchPointerDragged(int x, int y) {
        if (this.components != null && this.components.size() > 0) {
            ((Screen) this.components.elementAt(0)).onPointerDragged(x, y);
        }

    }

    /**
     * serviceRepaints blocks until the queued repaint has been painted, so the screen is current
     * when this returns.
     */
    public final void repaintNow() {
        Main.canvas.repaint();
        Main.canvas.serviceRepaints();
    }

    public final Screen topComponent() {
        return this.components != null && this.components.size() > 0 ? (Screen) this.components.firstElement() : null;
    }

    public final GameCanvas getCanvas() {
        return Main.canvas;
    }

    public void onShow() {
    }

    public void onVisibilityChanged(boolean hidden) {
    }

    public abstract void paintContent(Graphics g);

    public void onKeyAction(int keyCode, int action) {
    }

    public void onKeyPressed(int keyCode, int action) {
    }

    public void onKeyReleased(int keyCode, int action) {
    }

    public void onPointerPressed(int x, int y) {
    }

    public void onPointerReleased(int x, int y) {
    }
}
