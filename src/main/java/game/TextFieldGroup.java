/*
 * A framed panel with a title, a vertical stack of text fields and two soft-key buttons. Key
 * presses and taps go to the fields and move lastFocus, and buttons report 99 or 98 to listener
 * with owner. Only elements whose toString contains "MyTextField" are stored, laid out, painted
 * and focused. A non-null message takes precedence: it is drawn on top, and the next key or tap
 * only clears it.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextFieldGroup extends Screen
{
  public String title;
  public String message;
  public int fieldY;
  public Vector fields;
  public PanelBase owner;
  public ItemCallback listener;
  public int left;
  public int top;
  public int width;
  public int height;
  /**
   * Index of the focused field, or -1 before any field has taken focus.
   */
  private int lastFocus;

  public TextFieldGroup()
  {
    this.lastFocus = -1;

    this.fields = new Vector();
  }

  public TextFieldGroup(PanelBase owner, String title, int left, int top, int width, int height)
  {
    this.lastFocus = -1;

    this.title = title;
    this.owner = owner;

    this.fields = new Vector();
    this.left = left;
    this.top = top;

    // Next field's top: below the panel's top margin and title row, growing by each added field's
    // height.
    this.fieldY = (this.top + 5 + 21);
    this.width = width;
    this.height = height;
  }

  /**
   * The first field added takes focus. Afterwards, adding a field that is already focused clears
   * focus on the field at lastFocus. An object that isn't a text field is not stored.
   */
  public final void addField(Object field)
  {
    if (field == null)
      return;
    boolean focused = false;
    if (field.toString().indexOf("MyTextField") >= 0)
    {
      this.fields.addElement(field);
      TextField textField = (TextField)field;
      textField.left = (this.left + 14);
      textField.top = this.fieldY;
      this.fieldY += textField.height;
      focused = textField.focused;
    }
    if (this.lastFocus < 0)
    {
      int index = this.fields.size() - 1;
      int result = setFieldFocus(index, true);
      if (result > 0)
      {
        this.lastFocus = index;
        return;
      }
    }
    else if (focused)
    {
      setFieldFocus(this.lastFocus, false);
    }
  }

  public final void paint(Graphics g) {
    Font titleFont = g.getFont();
    titleFont.getHeight();
    // The frame is white (16777215) with title, fields, button pair and any message drawn in that
    // order, so the message covers the rest.
    GuiUtil.drawRoundFrame(g, this.left, this.top, this.width, this.height, 16777215, 1);

    GuiUtil.drawCenteredText(g, this.title, titleFont.stringWidth(this.title) + 52, this.top + 5);
    if (this.fields.size() > 0)
      for (int i = 0; i < this.fields.size(); i++)
      {
        Object element = this.fields.elementAt(i);
        if (element.toString().indexOf("MyTextField") >= 0)
        {
          TextField textField = (TextField)element;
          textField.paint(g);
        }
      }
    GuiUtil.drawIconPair(g, this.left + 7, this.top + this.height - 5 - 21, this.width - 14, posX, posY);

    if (this.message != null)
    {
      GuiUtil.drawMessageBox(g, this.message);
    }
  }

  public final int setFieldFocus(int index, boolean focused)
  {
    // Returns 1 when a text field at index was updated, -1 for an out-of-range index or other
    // element.
    if ((index > this.fields.size() - 1) || (index < 0))
      return -1;
    Object element = this.fields.elementAt(index);
    if (element.toString().indexOf("MyTextField") >= 0)
    {
      TextField textField = (TextField)element;
      textField.focused = focused;
      return 1;
    }
    return -1;
  }

  public final Object getField(int index)
  {
    if ((index > this.fields.size() - 1) || (index < 0))
      return null;
    return this.fields.elementAt(index);
  }

  public final void onKeyPressed(int keyCode, int action)
  {
    if (this.message != null)
    {
      this.message = null;
      return;
    }
    // 99 notifies the listener and then reaches the switch, which does nothing more since it only
    // reacts to FIRE. 98 closes the screen before notifying.
    if (action == 99)
    {
      if (this.listener != null)
      {
        this.listener.onCallback(this.owner, 99);
      }
    }
    else if (action == 98)
    {
      GuiUtil.closeScreen(this);
      this.listener.onCallback(this.owner, 98);
      return;
    }

    switch (action)
    {
    case Canvas.FIRE:
      // A focused field that consumes FIRE becomes lastFocus, and the previous one loses focus.
      for (int i = 0; i < this.fields.size(); i++)
      {
        TextField textField = (TextField)this.fields.elementAt(i);
        if ((textField.focused) && (textField.handleKey(keyCode, action)) && (this.lastFocus != i))
        {
          setFieldFocus(this.lastFocus, false);
          this.lastFocus = i;
        }
      }
      break;
    default:
      break;
    }
  }

  public final void onPointerReleased(int x, int y)
  {
    if (this.message != null)
    {
      this.message = null;
      return;
    }
    // Both buttons are 43 by 21 on the bottom row. With swapSoftKeys off, the left one reports 99
    // and the right one closes and reports 98; the setting reverses them.
    if (GuiUtil.containsPoint(x, y, this.left + 7, this.top + this.height - 5 - 21, 43, 21))
    {
      if (Settings.swapSoftKeys)
      {
        GuiUtil.closeScreen(this);
        this.listener.onCallback(this.owner, 98);
        return;
      }
      if (this.listener != null)
      {
        this.listener.onCallback(this.owner, 99);
      }return;
    }if (GuiUtil.containsPoint(x, y, this.left + this.width - 7 - 43, this.top + this.height - 5 - 21, 43, 21))
    {
      if (Settings.swapSoftKeys)
      {
        if (this.listener != null)
        {
          this.listener.onCallback(this.owner, 99);
        }
      }
      else
      {
        GuiUtil.closeScreen(this);
        this.listener.onCallback(this.owner, 98);
      }return;
    }
    // Any other tap goes to every field; one that handles it takes focus from lastFocus.
    for (int i = 0; i < this.fields.size(); i++)
    {
      TextField textField = (TextField)this.fields.elementAt(i);
      if ((textField.handlePointer(x, y)) && (this.lastFocus != i))
      {
        setFieldFocus(this.lastFocus, false);
        this.lastFocus = i;
      }
    }
  }
}
