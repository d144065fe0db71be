/*
 * Base for objects placed in a scene. createByType builds a concrete subclass from a numeric type
 * code, and subclasses supply position, size, foot height, painting and lifecycle methods. Loaders
 * set and read properties by string key through setAttribute and getAttribute, which route x, y,
 * width, height and foot height through those abstract accessors and keep padding as a rectangle
 * relative to the position.
 */
package game;

import javax.microedition.lcdui.Graphics;

public abstract class UiWidget extends FlagSet
{
	public short id = -1;
	public short layer = 0;
	public String name = "";
	public byte kind;
	public String groupName;
	public Rect padding = new Rect();
	public boolean active = true;
	public boolean inView = true;
	public boolean visible = true;
	public boolean clipped = true;
	public boolean removed = false;

	public static final UiWidget createByType(int type)
	{
		UiWidget widget = null;
		// Type codes 4 and 5 both build a Stage and differ only in kind; callers must pass 0 to 8,
		// since any other code leaves widget null.
		switch (type)
		{
			case 0:
				widget = new ImageSprite();
				break;
			case 1:
				widget = new Actor();
				break;
			case 2:
				widget = new NpcObject();
				break;
			case 3:
				widget = new TreasureBox();
				break;
			case 4:
				widget = new Stage();
				break;
			case 5:
				widget = new Stage();
				break;
			case 6:
				widget = new MapTrigger();
				break;
			case 7:
				widget = new TimedSprite();
				break;
			case 8:
				widget = new MoveEvent();
				break;
		}
		widget.kind = (byte) type;
		return widget;
	}

	public abstract void paint(Graphics g, int cameraX, int cameraY);

	public abstract void onShow();

	public abstract void init();

	public abstract void refresh();

	public abstract int getX();

	public abstract void setX(int x);

	public abstract int getY();

	public abstract void setY(int y);

	public abstract void setWidth(int width);

	public abstract int getWidth();

	public abstract void setHeight(int height);

	public abstract int getHeight();

	public abstract void setFootHeight(int footHeight);

	public abstract int getFootHeight();

	/**
	 * Both setters change only their own field and do nothing when it already holds the value.
	 */
	public final void setInView(boolean flag)
	{
		if (flag == inView)
		{
			return;
		}
		inView = flag;
	}

	public final void setVisible(boolean flag)
	{
		if (flag == visible)
		{
			return;
		}
		visible = flag;
	}

	public void setAttribute(String key, String value)
	{
		if (key.equals("id"))
		{
			// Numeric keys fall back to the current value, so text that doesn't parse leaves the
			// property unchanged; e.g. ("x", "abc") keeps getX().
			id = (short) GuiUtil.parseIntOr(value, id);
		}
		else if (key.equals("x"))
		{
			setX(GuiUtil.parseIntOr(value, getX()));
		}
		else if (key.equals("y"))
		{
			setY(GuiUtil.parseIntOr(value, getY()));
		}
		else if (key.equals("width"))
		{
			setWidth(GuiUtil.parseIntOr(value, getWidth()));
		}
		else if (key.equals("height"))
		{
			setHeight(GuiUtil.parseIntOr(value, getHeight()));
		}
		else if (key.equals("name"))
		{
			name = value;
		}
		else if (key.equals("pleft"))
		{
			// Padding keys recreate the rectangle if it was cleared, and they fall back to 0
			// rather than to the old value.
			if (padding == null)
			{
				padding = new Rect();
			}
			padding.x = (short) GuiUtil.parseIntOr(value, 0);
		}
		else if (key.equals("ptop"))
		{
			if (padding == null)
			{
				padding = new Rect();
			}
			padding.y = (short) GuiUtil.parseIntOr(value, 0);
		}
		else if (key.equals("pwidth"))
		{
			if (padding == null)
			{
				padding = new Rect();
			}
			padding.width = (short) GuiUtil.parseIntOr(value, 0);
		}
		else if (key.equals("pheight"))
		{
			if (padding == null)
			{
				padding = new Rect();
			}
			padding.height = (short) GuiUtil.parseIntOr(value, 0);
		}
		else if (key.equals("footheight"))
		{
			setFootHeight(GuiUtil.parseIntOr(value, 0));
		}
		else if (key.equals("visible"))
		{
			// Only "1" makes the widget visible; any other text hides it, and unknown keys are
			// ignored.
			visible = value.equals("1");
		}
	}

	public String getAttribute(String key)
	{
		// Mirrors setAttribute's keys, so a value read here can be written back; unknown keys give
		// "".
		if (key.equals("id"))
		{
			return (new StringBuffer()).append(id).append("").toString();
		}
		if (key.equals("x"))
		{
			return (new StringBuffer()).append(getX()).append("").toString();
		}
		if (key.equals("y"))
		{
			return (new StringBuffer()).append(getY()).append("").toString();
		}
		if (key.equals("width"))
		{
			return (new StringBuffer()).append(getWidth()).append("").toString();
		}
		if (key.equals("height"))
		{
			return (new StringBuffer()).append(getHeight()).append("").toString();
		}
		if (key.equals("name"))
		{
			return (new StringBuffer()).append("").append(name).toString();
		}
		if (key.equals("pleft"))
		{
			return (new StringBuffer()).append("").append(padding.x).toString();
		}
		if (key.equals("ptop"))
		{
			return (new StringBuffer()).append("").append(padding.y).toString();
		}
		if (key.equals("pwidth"))
		{
			return (new StringBuffer()).append("").append(padding.width).toString();
		}
		if (key.equals("pheight"))
		{
			return (new StringBuffer()).append("").append(padding.height).toString();
		}
		if (key.equals("footheight"))
		{
			return (new StringBuffer()).append("").append(getFootHeight()).toString();
		}
		if (key.equals("visible"))
		{
			return visible ? "1" : "0";
		}
		else
		{
			return "";
		}
	}

	public Rect getAbsolutePadding()
	{
		Rect rect;
		(rect = new Rect()).x = (short) (padding.x + getX());
		rect.y = (short) (padding.y + getY());
		rect.width = padding.width;
		rect.height = padding.height;
		return rect;
	}

	public final void copyTo(UiWidget target)
	{
		if (target == null)
		{
			return;
		}
		// Copies the flags, names and padding values into the target's existing padding object
		// rather than handing over this one; position and size are not copied.
		target.id = id;
		target.layer = layer;
		target.name = name;
		target.kind = kind;
		target.groupName = groupName;
		target.name = name;
		target.inView = inView;
		target.visible = visible;
		target.clipped = clipped;
		target.removed = removed;
		target.active = active;
		target.padding.x = padding.x;
		target.padding.y = padding.y;
		target.padding.width = padding.width;
		target.padding.height = padding.height;
	}
}
