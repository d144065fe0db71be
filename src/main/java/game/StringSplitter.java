/*
 * Splits strings into arrays and lays out simple markup text with wrapping at character level.
 * countLines and drawWrappedText share one layout pass, which either only counts lines or also
 * draws each character. A count taken with the same font and width therefore matches what is
 * drawn.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class StringSplitter {

    public static final String[] split(String text, char separator) {
        Vector parts = GuiUtil.splitString(text, separator);
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static final int countLines(Graphics g, StringBuffer text, int width) {
        return layout(g, text, 0, 0, width, false);
    }

    // Rich text: segments split by '|'; "c:0xRRGGBB" colours the next segment,
    // "ds:TEXT" draws TEXT inline, "ds:brTEXT" on a new line. Returns the number of lines.
    public static final int drawWrappedText(Graphics g, StringBuffer text, int x, int y, int width) {
        return layout(g, text, x, y, width, true);
    }

    /**
     * The line count starts at 1, so empty text still counts one line. The Graphics colour is
     * restored at the end.
     */
    private static final int layout(Graphics g, StringBuffer text, int x, int y, int width, boolean draw) {
        Font font = g.getFont();
        int lineHeight = font.getHeight();
        int color = g.getColor();
        int segmentColor = color;
        int lines = 1;
        int dx = 0;
        Vector segments = GuiUtil.splitString(text.toString(), '|');
        for (int i = 0; i < segments.size(); i++) {
            String segment = (String) segments.elementAt(i);
            if (segment.startsWith("c:")) {
                // Skips four characters, the "c:" and the "0x", and parses the rest as hex.
                segmentColor = Integer.parseInt(segment.substring(4), 16);
                continue;
            }
            if (segment.startsWith("ds:")) {
                segment = segment.substring(3);
                if (segment.startsWith("br")) {
                    segment = segment.substring(2);
                    ++lines;
                    dx = 0;
                }
            }
            if (draw) {
                g.setColor(segmentColor);
            }
            for (int k = 0; k < segment.length(); k++) {
                char ch = segment.charAt(k);
                int charWidth = font.charWidth(ch);
                // Wraps only when the line already holds a character, so a glyph wider than width
                // sits alone on its own line instead of looping.
                if (dx + charWidth > width && dx > 0) {
                    ++lines;
                    dx = 0;
                }
                if (draw) {
                    g.drawChar(ch, x + dx, y + (lines - 1) * lineHeight, Graphics.LEFT | Graphics.TOP);
                }
                dx += charWidth;
            }
            // A colour lasts for one segment, then reverts to the colour the Graphics had on
            // entry.
            segmentColor = color;
        }
        if (draw) {
            g.setColor(color);
        }
        return lines;
    }

    /**
     * Decodes with the platform's default character encoding.
     */
    public static final String fromBytes(byte[] bytes) {
        return new String(bytes);
    }
}
