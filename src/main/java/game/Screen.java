/*
 * Base class for UI screens with a size, a position and a visibility flag. A screen is shown by
 * registering with the Director and adding itself to the current scene. Subclasses override paint,
 * input and the enter/leave hooks, which do nothing here. All screens share one static font and
 * its height.
 */
package game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import m.Main;

public class Screen extends FlagSet {
    public int width;
    public int height;
    public int posX;
    public int posY;
    public boolean visible = true;
    private boolean firstShow = true;
    public Screen parent;
    public static Font font;
    public static int fontHeight;
    private Image buffer = null;

    public Screen(){
        // Sizes the screen to the game canvas. Each screen built this way also resets the shared
        // static font to the small plain system font.
        this(Director.getInstance().getGame().getWidth(),Director.getInstance().getGame().getHeight());
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = font.getHeight();
    }

    public Screen(int w,int h) {
        this.width = w;
        this.height = h;
    }

    public void paint(Graphics g){

    }

    public final void repaintIfVisible() {
        if (this.visible)
            Main.canvas.repaint();
    }

    /**
     * The parent is hidden even when this screen is already current. Everything else runs only
     * when the Director's current screen is a different one, so a second show does not add the
     * screen to the scene again.
     */
    public final void show() {
        Director director = Director.getInstance();
        Screen current = director.getCurrentScreen();
        if (this.parent != null) {
            this.parent.visible = false;
        }

        if (current == null || !current.equals(this)) {
            PanelBase scene = this.getScene();
            director.currentScreen = this;
            this.visible = true;
            scene.addComponent(this);
            this.repaintIfVisible();
            System.gc();
        }
    }

    public void onKeyPressed(int keyCode, int action) {
    }

    public void onPointerReleased(int x, int y) {
    }

    public void onPointerDragged(int x, int y) {

    }

    /*** 获取当前场景 ***/
    public final PanelBase getScene() {
        // When the canvas has no current scene a new GameScreen is returned. It is not stored on
        // the canvas, so each such call builds another.
        PanelBase scene;
        if ((scene = Main.canvas.currentScreen) == null) {
            scene =  new GameScreen();
        }
        return scene;
    }

    /**
     * The translucent buffer is created once, on the first call with enabled true, and kept
     * afterwards.
     */
    public final void updateBuffer(boolean enabled) {
        if (this.buffer == null && enabled) {
            this.buffer = ImageLoader.createTranslucent(100, 100, -867227119);
        }

        if (this.firstShow && enabled) {
            this.firstShow = false;
        }
        if (enabled) this.firstShow = false;
    }

    /**
     * 获取渲染的Context
     */
    public final GameCanvas getGame() {
        return Main.canvas;
    }

    /**
     * Only clears the Director's reference when it points at this screen; visibility and scene
     * membership are left unchanged.
     */
    public final void hide() {
        Director director = Director.getInstance();
        if (director.currentScreen == this) {
            director.currentScreen = null;
        }
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void onLeave(){

    }

    public void onEnter(Screen previous){

    }

    public final void setPosition(int posX, int posY) {
        // With swapSoftKeys set the two coordinates are stored swapped, so setPosition(10, 40)
        // gives posX 40 and posY 10.
        if(Settings.swapSoftKeys){
            int temp = posX;
            this.posX = posY;
            this.posY = temp;
        }else{
            this.posX = posX;
            this.posY = posY;
        }
    }

}
