package game;

import java.util.Vector;

//按行保存的文本
public final class LineBuffer
{
	public int selectedLine;//当前行索引
	public Vector lines;//保存的文本行

	public LineBuffer()
	{
		lines = new Vector(20);
		selectedLine = 0;
	}

	public final void addLine(String s)
	{
		if (!s.trim().equals(""))
		{
			lines.addElement(s);
			return;
		}
		lines.addElement("");
	}

	public final void addText(String s)
	{
		if (!s.trim().equals(""))
		{
			int i;
			for (i = s.indexOf('\n'); i >= 0; s = s.substring(i + 1, s.length()), i = s.indexOf('\n'))
			{
				addLine(s.substring(0, i));
			}
		}
		if (!s.trim().equals(""))
		{
			addLine(s);
		}
	}

	public final void setSelected(int line)
	{
		if (line >= lines.size())
		{
			line = lines.size() - 1;
		}
		else if (line < 0)
		{
			line = 0;
		}
		selectedLine = line;
	}

	public final int size()
	{
		return lines.size();
	}

	public final String currentLine()
	{
		return (String) lines.elementAt(selectedLine);
	}

	public final String lineAt(int i)
	{
		if (i < 0 || i >= lines.size())
		{
			return "";
		}
		return (String) lines.elementAt(i);
	}
}
