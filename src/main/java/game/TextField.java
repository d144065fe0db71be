/*
 * Draws a labelled one-line input box and edits its text through a MIDP TextBox. paintAt lays out
 * the label, the box and the clipped text, and records the total width. handlePointer uses that
 * width to hit-test at left and top, so taps only register after a paint. A fire key or a tap
 * opens the editor. commandAction copies the text back on OK and returns to the game canvas.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

import m.Main;

/*
 * 自绘的input text类 */

public final class TextField implements CommandListener {

    public int left, top, width, height;
    private int totalWidth;
    public boolean focused;
    private int viewMode;
    private TextBox editor;
    private Screen owner;
    public int maxLength;
    private String label;
    public String value;
    public int textColor;
    public int inputMode;

    public TextField(Screen screen, String value, String label) {
        focused = false;
        viewMode = 0;
        maxLength = 100;
        this.label = "";
        this.value = "";
        inputMode = 0;
        this.label = label;
        this.value = value;
        this.focused = false;
        this.owner = screen;
        // Box width follows the initial text plus 20 px but is never below 80, so 40 px of text
        // still gives 80.
        this.width = Screen.font.stringWidth(value) + 20;
        if (this.width < 80)
            this.width = 80;
        this.height = Screen.fontHeight + 5;
    }

    /** 渲染 */
    public final void paint(Graphics gc) {
        // Both view modes draw identically at left and top.
        switch (viewMode) {
        default:
        case 0:
            paintAt(gc, left, top);
            return;
        case 1:
            paintAt(gc, left, top);
            return;
        }
    }

    public final boolean handleKey(int keyCode, int action) {
        // Fire opens the editor and consumes the key, and every other key returns false.
        if (action == Canvas.FIRE) {
            openEditor();
            value = editor.getString();
            return true;
        }
        return false;
    }

    /** 渲染 */
    public final void paintAt(Graphics gc, int x, int y) {
        int startX = x;
        gc.setColor(textColor);
        gc.drawString(label, startX, y + height - 2, Graphics.BOTTOM | Graphics.LEFT);
        int fieldX = startX + gc.getFont().stringWidth(label) + 3;
        String text = value;
        // 密码模式
        if (65536 == inputMode) {
            // Each character is shown as '*', so "abc" displays as "***".
            text = mask(value);
        }
        int fillColor = 0xffffff;
        if (focused) {
            fillColor = 0xff9C00;
        }
        gc.setColor(fillColor);
        gc.fillRect(fieldX, y, width, height);
        gc.setColor(0);
        int clipX = gc.getClipX();
        int clipY = gc.getClipY();
        int clipW = gc.getClipWidth();
        int clipH = gc.getClipHeight();
        // Clips to the box minus 2 px so long text cannot spill out, then restores the caller's
        // clip after drawing.
        int[] paintBox = GuiUtil.intersectRect(clipX, clipY, clipW, clipH,
                fieldX, y, width - 2, height);
        gc.setClip(paintBox[0], paintBox[1], paintBox[2], paintBox[3]);
        if (text != null) {
            gc.drawString(text, fieldX + 2, y + height - 2, Graphics.BOTTOM | Graphics.LEFT);
        }
        gc.setClip(clipX, clipY, clipW, clipH);
        gc.drawRect(fieldX, y, width, height);
        // Span from the paint origin to the box's right edge, covering both the label and the box.
        totalWidth = fieldX + width - x;
    }

    private String mask(String text) {
        StringBuffer buffer = new StringBuffer();
        for (int i = text.length(); i > 0; i--) {
            buffer.append('*');
        }
        return buffer.toString();
    }

    /** 指针事件处理 */
    public final boolean handlePointer(int x, int y) {
        if (!GuiUtil.containsPoint(x, y, left, top, totalWidth, height)) {
            return false;
        }
        openEditor();
        return true;
    }

    /** 打开编辑器 */
    public final void openEditor() {
    focused = true;
    int inputMode = this.inputMode;
    // The password flag reaches the TextBox only while UiLayout.paused is set; otherwise the
    // editor opens without it.
    if (65536 == inputMode && !UiLayout.paused) {
        inputMode = 0;
    }
    // A new TextBox is built on each open, preloaded with the current value and limited to
    // maxLength.
    editor = new TextBox("输入", "", maxLength, inputMode);
    editor.setMaxSize(maxLength);
    editor.setString(value);
    editor.addCommand(new Command("确认", Command.OK, 1));
    editor.addCommand(new Command("返回", Command.BACK, 0));
    editor.setCommandListener(this);
    Main.display.setCurrent(editor);
}

public final void commandAction(Command command, Displayable displayable) {
    // Only OK copies the edited text, and BACK keeps the old value. Both return the display to the
    // canvas and call show on the owner.
    if (command.getCommandType() == Command.OK) {
        value = editor.getString();
    }
    Main.display.setCurrent(Main.canvas);
    owner.show();
}

public final String toString() {
    return "MyTextField";
}

}
