package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Opening animation with a skip label in a lower corner. Skipping or reaching the end opens
 * MainMenu.
 */
public final class IntroScreen extends PanelBase {
    private Actor animation;
    private int skipWidth;
    private int skipHeight;
    private boolean exiting;
    private int skipCount;
    private MenuScreen soundPrompt;

    public IntroScreen() {
        if (!Settings.swapSoftKeys)
            if (UiLayout.screenWidth != 208)
                this.update();
    }

    public final void update() {
        this.animation = new Actor();
        this.animation.setAttribute("afile", "kaichangdonghua");
        // Anchors the animation at horizontal centre on the bottom edge.
        this.animation.setX(screenWidth / 2);
        this.animation.setY(screenHeight);
        this.animation.init();
    }


    public final void paintContent(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 16, UiLayout.screenHeight);
        if (this.exiting) return;
        // While splashPending is set, the sound prompt is added once and nothing else is drawn.
        if (UiLayout.splashPending) {
            if (this.soundPrompt == null) {
                this.soundPrompt = new MenuScreen(null, 10);
                this.addComponent(this.soundPrompt);
                return;
            }
        } else {
            // If update never ran there is nothing to play, so it goes straight to the menu.
            if (this.animation == null) {
                this.exitToMenu();
                return;
            }
            this.soundPrompt = null;
            graphics.setColor(0);
            graphics.setColor(0);
            graphics.fillRect(0,0, screenWidth, screenHeight);
            // When the current part is -2, the background is white instead of black.
            if (this.animation.animator.getCurrentPart() == -2) {
                graphics.setColor(16777215);
                graphics.fillRect(0,0, screenWidth, screenHeight);
            }
            this.animation.paint(graphics, 0, 0);

            // On the last frame exitToMenu sets exiting, so later paints stop early.
            if (this.animation.getCurrentFrame() == this.animation.getFrameCount() - 1) {
                this.animation.refresh();
                this.exitToMenu();
            }
            Font font = graphics.getFont();
            graphics.setColor(15459079);
            String label = "跳过";
            // Stores the label size for onPointerPressed to hit-test the same box. Both are 0
            // until the first paint.
            this.skipWidth = font.stringWidth(label);
            this.skipHeight = font.getHeight();
            // swapSoftKeys puts the label 7 px from the left, otherwise 7 px from the right.
            // Either way it sits 21 px above the bottom.
            if (Settings.swapSoftKeys) {
                graphics.drawString(label, 7, UiLayout.screenHeight - 21, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawString(label, UiLayout.screenWidth - 7 - this.skipWidth, UiLayout.screenHeight - 21, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public final void onKeyAction(int keyCode, int action) {
        switch (action) {
            case 98:
                this.exitToMenu();
            case Canvas.FIRE:
                if (this.skipCount < 3) {
                    ++this.skipCount;
                }
                break;
            default:
                break;
        }

    }

    public final void onPointerPressed(int x, int y) {
        if (Settings.swapSoftKeys) {
            if (GuiUtil.containsPoint(x,y, 7, UiLayout.screenHeight - 21, this.skipWidth, this.skipHeight)) {
                this.exitToMenu();
                return;
            }
        } else {
            if (GuiUtil.containsPoint(x,y, UiLayout.screenWidth - 7 - this.skipWidth, UiLayout.screenHeight - 21, this.skipWidth, this.skipHeight)) {
                this.exitToMenu();
            }
        }


    }

    /**
     * exiting is set before switching, so a paint during the switch draws nothing.
     */
    public final void exitToMenu() {
        this.reset();
        MainMenu mainMenu = new MainMenu();
        this.getCanvas().setScreen(mainMenu);
    }

    public final void reset() {
        this.exiting = true;
        if (this.animation != null)
            this.animation.refresh();
    }
}
