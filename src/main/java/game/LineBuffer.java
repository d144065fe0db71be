/*
 * Keeps text as a list of lines with a selection index; addText splits text on newlines and stores
 * each piece through addLine, which stores whitespace-only lines as "".
 */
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

	public final void addLine(String line)
	{
		if (!line.trim().equals(""))
		{
			lines.addElement(line);
			return;
		}
		lines.addElement("");
	}

	public final void addText(String text)
	{
		if (!text.trim().equals(""))
		{
			int lineEnd;
			// Example: "a\n\nb" stores "a", "" and, after the loop, "b"; a trailing newline adds
			// no blank line, and all-whitespace text adds nothing.
			for (lineEnd = text.indexOf('\n'); lineEnd >= 0; text = text.substring(lineEnd + 1, text.length()), lineEnd = text.indexOf('\n'))
			{
				addLine(text.substring(0, lineEnd));
			}
		}
		if (!text.trim().equals(""))
		{
			addLine(text);
		}
	}

	public final void setSelected(int line)
	{
		// Out-of-range values clamp to the ends; on an empty list the result is -1.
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

	public final String lineAt(int index)
	{
		if (index < 0 || index >= lines.size())
		{
			return "";
		}
		return (String) lines.elementAt(index);
	}
}
