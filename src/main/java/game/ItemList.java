/*
 * Shows a centred, framed grid or single-column list of text cells and reports choices to an
 * ItemListener. The user moves a highlighted selection, or a quantity from 1 to 99, with keys or
 * taps. Layout is measured once, on the first paint, and then reused. drawItems records the grid
 * origin that the pointer hit-tests read later, so taps only resolve correctly after a paint. Each
 * key press ends by passing the current selection to notifyItemAction. It then calls onLeave on
 * the overlay Screen from onEnter, if one is set, and that overlay also enables the quantity
 * arrows.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 *
 * 物品交互列表
 */

public final class ItemList extends Screen
{

    /**
     * Label elements in display order. paint, drawItems and onPointerReleased do nothing once this
     * is null or empty, which is the state after reset.
     */
    public Vector items = new Vector();
    /**
     * Cached at construction and never refreshed, so loops and clamps use this count even if the
     * Vector changes later.
     */
    public int itemCount;
    /**
     * 标题
     */
    public String title;
    /**
     * Set by onEnter. When present, its onLeave runs after each key press and each quantity tap,
     * and single-column lists draw quantity arrows on the second row.
     */
    public Screen overlay;
    /**
     * Index of the highlighted cell, kept between 0 and itemCount - 1 by the clamps in the key
     * handler.
     */
    public int selected;
    /**
     * Receives the chosen Label with the key code, or with -1 and Canvas.FIRE when the choice
     * comes from a tap.
     */
    public ItemListener listener;

    /**
     * A value of 1 puts the list in quantity mode, where left and right change quantity instead of
     * moving the selection.
     */
    public int columns;
    /**
     * Number of rows the box is sized for: fixed at 4 for grids, and equal to itemCount for a
     * single column.
     */
    public int rowCount;

    /**
     * 绘制开始位置
     */
    public int boxX;
    /**
     * These box fields are computed on the first paint and reused by drawItems and the pointer
     * hit-test.
     */
    public int boxY;
    public int boxWidth = 0;
    public int boxHeight;

    /**
     * Grid origin, rewritten by drawItems on every draw. onPointerReleased measures tap offsets
     * from it.
     */
    public int itemsX;
    public int itemsY;
    /**
     * Shared by all cells and derived in paint from the text width of the first item only.
     */
    public int cellWidth;
    public int cellHeight = 0;

    /**
     * 边距
     */
    public int padding;
    /**
     * Pixels between neighbouring cells, both across and down.
     */
    public int gap;

    /**
     * Null until the first paint, and its being null is what triggers the one-time layout pass.
     */
    public Font font;
    public int fontHeight;

    /**
     * Tip positions of the quantity arrows, rewritten by drawItems.
     */
    public int arrowLeftX;
    public int arrowRightX;
    /**
     * Horizontal depth of each arrow triangle, in pixels.
     */
    public int arrowInset;
    /**
     * Quantity chosen in single-column mode, kept within 1 to 99 by both the key handler and the
     * tap handler.
     */
    public int quantity;
    /**
     * Only consulted for the 5 key, which selects index 4 only when mode is 1.
     */
    public int mode;

    /**
     * Sets only the spacing defaults. items starts empty, and columns, rowCount and itemCount stay
     * zero.
     */
    public ItemList()
    {
        gap = 4;
        arrowInset = 8;
        quantity = 1;
        padding = 20;
    }

    /**
     * 构造函数
     *
     * @param parent   父Screen
     * @param items    子项列表
     * @param column   列数
     */
    public ItemList(Screen parent, Vector items, int column)
    {
        this.gap = 4;
        this.arrowInset = 8;
        this.quantity = 1;
        this.padding = 20;

        this.parent = parent;
        // Keeps the caller's Vector itself, whose elements are cast to Label when painted or
        // chosen.
        this.items = items;
        this.itemCount = items.size();
        this.columns = column;
        // Grids reserve four rows and use the shared line height as padding. A single column gets
        // one row per item, so 5 items give rowCount 5.
        if (column != 1)
        {
            this.rowCount = 4;
            this.padding = UiLayout.lineHeight;
        }
        else
        {
            this.rowCount = this.itemCount / column;
        }
    }

    /**
     * 构造函数
     *  @param parent   父Screen
     * @param items    子项列表
     * @param column   列数
     */
    public ItemList(Screen parent, String[] items, int column)
    {
        this.gap = 4;
        this.arrowInset = 8;
        this.quantity = 1;
        this.padding = 20;
        // A null or empty array returns before parent, columns and itemCount are set, leaving an
        // empty list that paint skips.
        if (items == null || items.length == 0)
        {
            return;
        }
        this.parent = parent;
        // Appends one Label per string to the empty Vector this field starts with.
        addItems(items);
        this.itemCount = items.length;
        this.columns = column;
        if (column != 1)
        {
            this.rowCount = 4;
            this.padding = UiLayout.lineHeight;
        }
        else
        {
            this.rowCount = this.itemCount / column;
        }
    }

    /**
     * 添加子项
     * @param items 子项数组
     */
    public final void addItems(String[] items)
    {
        // Does nothing if reset has cleared the list or the array is empty; otherwise appends in
        // array order.
        if (this.items == null || items.length == 0)
        {
            return;
        }
        Label item = null;
        for (int i = 0; i < items.length; i++)
        {
            item = new Label(items[i]);
            this.items.addElement(item);
        }
    }

    public final void paint(Graphics gc)
    {
        // Besides skipping empty lists, this guard keeps the elementAt(0) in the layout below
        // valid.
        if (this.items == null || this.items.size() == 0)
        {
            return;
        }

        if (this.font == null)
        {
            this.font = gc.getFont();
            this.fontHeight = this.font.getHeight();
            this.cellHeight = this.font.getHeight() + 8;
            // Example: a single column of 2 items with a 16 px font gives cellHeight 24 and
            // boxHeight 2*24 + 1*4 + 2*20 = 92, centred vertically.
            this.boxHeight = this.rowCount * this.cellHeight + (this.rowCount - 1) * this.gap + this.padding * 2;
            this.boxY = UiLayout.screenHeight / 2 - this.boxHeight / 2;

            if (this.columns == 1)
            {
                // Single-column cells are 8 px wider than grid cells, which are the first item's
                // text width plus 22.
                this.cellWidth = this.font.stringWidth(((Label) this.items.elementAt(0)).text) + 22 + 8;
            }
            else
            {
                this.cellWidth = this.font.stringWidth(((Label) this.items.elementAt(0)).text) + 22;
            }
            // The box is the grid width plus 38 px. For example, 3 columns of 60 px with gap 4
            // give 188 + 38 = 226.
            this.boxWidth = this.cellWidth * this.columns + (this.columns - 1) * this.gap + 14 + 24;
            this.boxX = UiLayout.screenWidth / 2 - this.boxWidth / 2;
        }
        GuiUtil.drawRoundFrame(gc, this.boxX, this.boxY, this.boxWidth, this.boxHeight, 0xffffff, 1);
        drawItems(gc);
        // A null or empty title draws no bar. The bar is drawn last, 52 px wider than the title
        // text.
        if (this.title != null && !this.title.equals(""))
        {
            GuiUtil.drawTitleBar(gc, this.boxY + 5, this.font.stringWidth(this.title) + 52, this.title);
        }
    }

    public final void onKeyPressed(int keyCode, int gameAction)
    {
        // Closing the screen does not stop processing, so the key still goes through the switch
        // and reaches the listener.
        if (gameAction == 98)
        {
            GuiUtil.closeScreen(this);
        }
        // Keys 1-9, star, 0 and pound jump straight to indices 0-11 in keypad order. All other
        // keys fall through to directional handling.
        switch (keyCode) {
            case Canvas.KEY_NUM1 :
              this.selected = 0;
              break;
            case Canvas.KEY_NUM2 :
              this.selected = 1;
              break;
            case Canvas.KEY_NUM3 :
              this.selected = 2;
              break;
            case Canvas.KEY_NUM4 :
              this.selected = 3;
              break;
            case Canvas.KEY_NUM5 :
              if (this.mode == 1)
                this.selected = 4;
              break;
            case Canvas.KEY_NUM6 :
              this.selected = 5;
              break;
            case Canvas.KEY_NUM7 :
              this.selected = 6;
              break;
            case Canvas.KEY_NUM8:
              this.selected = 7;
              break;
            case Canvas.KEY_NUM9 :
              this.selected = 8;
              break;
            case Canvas.KEY_STAR :
              this.selected = 9;
              break;
            case Canvas.KEY_NUM0 :
              this.selected = 10;
              break;
            case Canvas.KEY_POUND :
              this.selected = 11;
              break;
            default:
                if (gameAction == Canvas.LEFT) //左
                {
                    // In a single column, left and right step the quantity within 1 to 99 and
                    // leave the selection alone.
                    if (this.columns == 1)
                    {
                        if (this.quantity > 1)
                        {
                            this.quantity -- ;
                        }
                    }
                    else
                    {
                        if (this.selected > 0)
                        {
                            this.selected -- ;
                        }
                    }
                }
                if (gameAction == Canvas.RIGHT) //右
                {
                    if (this.columns == 1)
                    {
                        if (this.quantity < 99)
                        {
                            this.quantity ++ ;
                        }
                    }
                    else
                    {
                        if (this.selected < this.itemCount - 1)
                        {
                            this.selected++;
                        }
                    }
                }
                // Up and down move by one row (columns entries) and clamp at the ends. With 10
                // items in 4 columns and 7 selected, down gives 11, which is clamped to 9.
                if (gameAction == Canvas.UP) //上
                {
                    if (this.selected > 0)
                    {
                        this.selected -= this.columns;
                    }
                    if (this.selected < 0)
                    {
                        this.selected = 0;
                    }
                }
                if (gameAction == Canvas.DOWN) //下
                {
                    if (this.selected < this.itemCount - 1)
                    {
                        this.selected += this.columns;
                    }
                    if (this.selected > this.itemCount - 1)
                    {
                        this.selected = (this.itemCount - 1);
                    }
                }
                break;
        }
        // This final clamp covers keypad jumps past the end. Pressing 9 in a 5-item list sets 8,
        // which is cut back to 4.
        if (this.selected > this.itemCount - 1)
        {
            this.selected = (this.itemCount - 1);
        }
        // The listener hears every key, not only fire, together with the clamped selection.
        notifyItemAction(this.selected, keyCode, gameAction);
        if (this.overlay != null)
        {
            this.overlay.onLeave();
        }
    }

    public final void onPointerReleased(int x, int y)
    {
        if (this.items == null || this.items.size() == 0)
        {
            return;
        }
        // A tap outside the box closes the screen. A tap inside the box but outside the cell grid
        // is ignored.
        if (GuiUtil.containsPoint(x, y, this.boxX, this.boxY, this.boxWidth, this.boxHeight))
        {
            if (GuiUtil.containsPoint(
                    x,
                    y,
                    this.itemsX,
                    this.itemsY,
                    this.cellWidth * this.columns
                            + (this.columns - 1) * this.gap,
                    this.cellHeight * this.rowCount
                            + (this.rowCount - 1) * this.gap))
            {
                int offsetX = x - this.itemsX;
                int offsetY = y - this.itemsY;
                // Each cell plus its gap forms one stride, so a tap in a gap counts toward the
                // cell before it. With cellWidth 60 and gap 4, offsetX 130 gives column 2.
                int col = offsetX / (this.cellWidth + this.gap);
                int row = offsetY / (this.cellHeight + this.gap);
                int index = col + row * this.columns;
                // A single column uses only the row. Grids drop taps on the empty trailing cells
                // of the last row.
                if (this.columns == 1)
                {
                    index = row;
                }
                else
                {
                    if (index >= this.items.size())
                    {
                        return;
                    }
                    this.selected = index;
                }
                // In a grid, one tap both selects and confirms, reported as key -1 with
                // Canvas.FIRE.
                if (this.columns != 1)
                {
                    this.listener.onAction((Label) this.items.elementAt(index), -1, Canvas.FIRE);
                    return;
                }
                // In a single column, tapping the already selected row confirms it, while tapping
                // another row only moves the selection.
                if (index == this.selected)
                {
                    // 数量行左右箭头的点击区域
                    int arrowY = this.itemsY + this.cellHeight + this.gap;
                    // Only the second row has arrows. The 12 px strips at its left and right edges
                    // step the quantity down or up within 1 to 99 before confirming.
                    if (this.selected == 1)
                    {
                        if (GuiUtil.containsPoint(x, y, this.itemsX, arrowY, 12, this.cellHeight))
                        {
                            if (this.quantity > 1)
                            {
                                this.quantity--;
                            }
                        }
                        else if (GuiUtil.containsPoint(x, y, this.itemsX + this.cellWidth - 12, arrowY, 12, this.cellHeight)
                                 && this.quantity < 99)
                        {
                            this.quantity++;
                        }
                        if (this.overlay != null)
                        {
                            this.overlay.onLeave();
                        }
                    }
                    this.listener.onAction((Label) this.items.elementAt(index), -1, Canvas.FIRE);
                    return;
                }
                if (index < this.items.size())
                {
                    this.selected = index;
                    return;
                }
            }
        }
        else
        {
            GuiUtil.closeScreen(this);
        }
    }

    public final void onPointerDragged(int x, int y)
    {
    }

    public final void drawItems(Graphics gc)
    {
        if (this.items == null || this.items.size() == 0)
        {
            return;
        }
        // Centres the grid in the box. With the sizing from paint this lands 19 px in from boxX,
        // since 226/2 - 188/2 = 19.
        this.itemsX = this.boxX
                + (this.boxWidth / 2 - (this.cellWidth * this.columns + (this.columns - 1)
                * this.gap) / 2);
        this.itemsY = this.boxY + this.padding;
        if (this.columns > 1)
        {
            this.itemsY += 8;
        }
        gc.setColor(0);
        int cellX = 0;
        int textOffsetY = 0;

        // Vertical offset that centres one text line in a cell: a 24 px cell with a 16 px font
        // gives 4.
        textOffsetY = this.cellHeight / 2 - this.fontHeight / 2;
        for (int i = 0; i < this.itemCount; i++)
        {
            // Row-major placement: item i sits at column i % columns and row i / columns, so i=5
            // with 4 columns is column 1, row 1.
            cellX = this.itemsX + i % this.columns
                    * (this.cellWidth + this.gap);
            int cellY = this.itemsY + i / this.columns
                    * (this.cellHeight + this.gap);
            gc.setColor(0x1895cf);
            gc.fillRect(cellX, cellY, this.cellWidth, this.cellHeight);
            // Unselected text uses this colour. The selected cell is refilled with the highlight
            // colour and its text is drawn in black.
            gc.setColor(0x81d1dc);
            if (this.selected == i)
            {
                gc.setColor(0xf7d30c);
                gc.fillRect(cellX, cellY, this.cellWidth, this.cellHeight);
                gc.setColor(0);
            }
            String text = ((Label) this.items.elementAt(i)).text;
            // Text is centred horizontally in its cell by its own width.
            gc.drawString(text, cellX
                    + (this.cellWidth / 2 - this.font.stringWidth(text) / 2),
                    cellY + textOffsetY,
                    Graphics.TOP | Graphics.LEFT);
            // The left arrow points toward itemsX and the right arrow points outward past
            // arrowRightX.
            if (this.columns == 1 && this.overlay != null && i == 1)
            {
                int arrowY = cellY + cellHeight / 2 - 6;

                gc.setColor(0);
                arrowLeftX = itemsX + arrowInset;
                arrowRightX = itemsX + cellWidth - arrowInset;
                gc.fillTriangle(arrowLeftX, arrowY, arrowLeftX, arrowY + 12, itemsX, arrowY + 6);
                gc.fillTriangle(arrowRightX, arrowY, arrowRightX, arrowY + 12, arrowRightX + arrowInset,
                        arrowY + 6);
            }
        }
        // Leaves the colour black for whatever draws next.
        gc.setColor(0, 0, 0);
    }

    /**
     * Stores the overlay that key presses and quantity taps notify through onLeave.
     */
    public final void onEnter(Screen overlay)
    {
        this.overlay = overlay;
    }

    public final void notifyItemAction(int index, int keyCode, int gameAction)
    {
        // Drops out-of-range indices, including every index on an empty list, where itemCount - 1
        // is -1.
        if (index < 0 || index > this.itemCount - 1)
        {
            return;
        }

        if (this.listener != null)
        {
            this.listener.onAction((Label) this.items.elementAt(index),
                    keyCode, gameAction);
        }
    }

    /**
     * After this, paint, drawItems and taps return early, while itemCount and selected keep their
     * values.
     */
    public final void reset() {
        this.items = null;
        this.listener = null;
        this.overlay = null;
    }
}
