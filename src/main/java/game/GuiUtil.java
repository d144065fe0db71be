/*
 * Provides static helpers shared by the game's screens: number parsing and string splitting,
 * rectangle tests, random rolls, tile-based drawing of frames, panels, bars and icons, and reading
 * records from binary data resources. The drawing helpers load their strip images into static
 * fields on first use and keep them until clearImages drops them, which closeScreen does after
 * removing a screen. The resource readers walk one layout in order: length-prefixed field names, a
 * record count, a table of index-block descriptors, the blocks, a table of record lengths, then
 * '@'-separated UTF-8 records. loadItem turns the output of loadRecords into item objects through
 * setAttribute.
 */
package game;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GuiUtil {
  /**
   * Cached from the Graphics passed to the first drawMessageBox or drawTitleBar call, together
   * with fontHeight; later calls reuse it even if that Graphics has another font set.
   */
  public static Font font;
  public static int fontHeight;
  /**
   * Built once by drawScrollingText from the screen width at that moment, then reused; clearImages
   * resets it.
   */
  public static Image barImage;
  public static Image frameImage;
  public static Image titleImage;
  public static Image buttonImage;
  public static Image iconImage;
  /**
   * Tile size set by every drawRoundFrame and drawFrameGrid call, so it holds the size from
   * whichever of the two ran last.
   */
  public static int cellWidth;
  public static int cellHeight;
  public static Random random;
  /**
   * Current left edge of the ticker text in drawScrollingText; it moves 5 pixels left per call and
   * returns to the right screen edge after a full pass.
   */
  public static int scrollX;

  static {
    new ImageLoader();
    // Starting at the screen width makes the first ticker pass enter from the right edge.
    scrollX = UiLayout.screenWidth;
    random = new Random();
  }

  /**
   * Measures each element with the font currently set on g and keeps the largest width. Returns 0
   * for a null or empty Vector. Every element must be a String, or the cast throws.
   */
  public static final int maxStringWidth(Graphics g, Vector items) {
    int max = 0;

    if (items != null && items.size() != 0) {
      Font font = g.getFont();
      for (int i = 0; i < items.size(); i++) {
        int width;
        if ((width = font.stringWidth((String) items.elementAt(i))) > max) {
          max = width;
        }
      }

      return max;
    } else {
      return 0;
    }
  }

  /**
   * Any exception gives fallback, so null, empty or out-of-range text is handled the same way,
   * e.g. parseIntOr("12a", 5) returns 5.
   */
  public static final int parseIntOr(String value, int fallback) {
    try {
      return Integer.parseInt(value);
    } catch (Exception e) {
      return fallback;
    }
  }

  public static final boolean isInteger(String s) {
    try {
      Integer.parseInt(s);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Accepts an integer, or a decimal split by '.' or else '。' whose two sides both parse as
   * integers. For example "-3.25" finds the separator at index 2, drops the sign to get "3", takes
   * "25" as the fraction, and returns true.
   */
  public static final boolean isNumeric(String s) {
    if (isInteger(s)) {
      return true;
    } else if (!"".equals(s)) {
      int index;
      // Only when no '.' is present is the full-width separator searched for.
      if ((index = s.indexOf(".")) == -1) {
        index = s.indexOf("。");
      }

      // With no separator, or one in the first or last position such as "5.", the only remaining
      // test is for a leading '+' followed by an integer.
      if (index <= 0 || index >= s.length() - 1) {
        if (s.indexOf("+") == 0) {
          String digits = s.substring(1, s.length());
          if (isInteger(digits)) {
            return true;
          }
        }
      } else {
        String intPart;
        if ((intPart = s.substring(0, index)).indexOf("-") == 0
            || intPart.indexOf("+") == 0) {
          // A leading sign is removed from the integer part so that parseInt sees digits only.
          intPart = s.substring(1, index);
        }

        String fracPart = s.substring(index + 1, s.length());
        if (isInteger(intPart) && isInteger(fracPart)) {
          return true;
        }
      }

      return false;
    } else {
      return false;
    }
  }

  public static final long parseLongOr(String s, long fallback) {
    try {
      return Long.parseLong(s);
    } catch (Exception e) {
      return fallback;
    }
  }

  /**
   * Empty pieces between adjacent delimiters are kept, but a trailing delimiter adds no empty last
   * piece, because the loop stops once index reaches the length. For example "a,,b" on ',' gives
   * "a", "", "b", and "a,b," gives "a", "b". Null, empty text or the lone delimiter give an empty
   * Vector.
   */
  public static final Vector splitString(String source, char delimiter) {
    Vector parts = new Vector();

    if (source != null
        && !source.equals("")
        && !source.equals(new StringBuffer().append("").append(delimiter).toString())) {
      int end;
      if ((end = source.indexOf(delimiter)) == -1) {
        parts.addElement(source);
      } else {
        int index = 0;
        int length = source.length();

        // Each pass adds source[index, end) and then looks for the next delimiter after it. When
        // none is left, end becomes the length so the last piece runs to the end.
        while (index < length) {
          parts.addElement(source.substring(index, end));
          index = end + 1;
          if ((end = source.indexOf(delimiter, index)) == -1) {
            end = length;
          }
        }
      }

      return parts;
    } else {
      return parts;
    }
  }

  /**
   * Any exception from the sleep, including an interrupt, is swallowed, so the call can end early
   * without notice.
   */
  public static final void sleepMillis(long millis) {
    try {
      Thread.sleep(millis);
    } catch (Exception e) {
    }
  }

  /**
   * Deducts only when the player's reserved amount covers the whole cost. Otherwise nothing
   * changes and false is returned, so callers can branch on the result.
   */
  public static final boolean spendMoney(int cost) {
    if (GameScreen.player.reserved >= cost) {
      GameScreen.player.reserved -= cost;
      return true;
    } else {
      return false;
    }
  }

  /**
   * Fills a rounded rectangle, then draws a border from frameImage taken as a strip of 12 equal
   * tiles: 0 and 1 are the top corners, 4 and 5 the top and bottom edges, 10 and 11 the left and
   * right edges. shape picks the bottom corners: 1 uses tiles 2 and 3, 2 uses 8 and 9, and any
   * other value uses tile 0 for both.
   */
  public static final void drawRoundFrame(Graphics g, int x, int y, int width,
                                          int height, int fillColor, int shape) {
    int fontSize = 0;
    if (frameImage == null) {
      frameImage = ImageLoader.load("ui1010");
    }

    cellWidth = frameImage.getWidth() / 12;
    cellHeight = frameImage.getHeight();
    g.setColor(fillColor);
    g.fillRoundRect(x, y, width, height, 5, 5);
    g.setColor(0);
    int leftCornerIdx = 0;
    int rightCornerIdx = 0;
    switch (shape) {
      case 1:
        leftCornerIdx = 2;
        rightCornerIdx = 3;
        break;
      case 2:
        leftCornerIdx = 8;
        rightCornerIdx = 9;
    }

    int i;
    // Edge tiles fill the gap between the corners, and the one that would overrun is drawn flush
    // against the right corner instead. With width 50 and cellWidth 10, i starts at 3 and tiles
    // land at x+30, x+30, x+20 and x+10.
    if (width > 2 * cellWidth) {
      i = (width - 2 * cellWidth) / cellWidth + 1;

      for (i--; i >= 0; --i) {
        if ((i + 1) * cellWidth > width - 2 * cellWidth) {
          ImageLoader.drawTile(g, frameImage, x + width - 2 * cellWidth, y, 12,
              1, 4, 0);
          ImageLoader.drawTile(g, frameImage, x + width - 2 * cellWidth, y
              + height - cellHeight, 12, 1, 5, 0);
        } else {
          ImageLoader.drawTile(g, frameImage, x + (i + 1) * cellWidth, y, 12,
              1, 4, 0);
          ImageLoader.drawTile(g, frameImage, x + (i + 1) * cellWidth, y
              + height - cellHeight, 12, 1, 5, 0);
        }
      }
    }

    // Same scheme down the sides: the tile that would overrun is pinned just above the bottom
    // corner.
    for (i = (height - 2 * cellHeight) / cellHeight + 1, i--; i >= 0; --i) {
      if ((i + 1) * cellHeight > height - 2 * cellHeight) {
        ImageLoader.drawTile(g, frameImage, x, y + height - 2 * cellHeight, 12,
            1, 10, 0);
        ImageLoader.drawTile(g, frameImage, x + width - cellWidth, y + height
            - 2 * cellHeight, 12, 1, 11, 0);
      } else {
        ImageLoader.drawTile(g, frameImage, x, y + (i + 1) * cellHeight, 12, 1,
            10, 0);
        ImageLoader.drawTile(g, frameImage, x + width - cellWidth, y + (i + 1)
            * cellHeight, 12, 1, 11, 0);
      }
    }

    // Corners are drawn last so that they cover the ends of the edge tiles.
    ImageLoader.drawTile(g, frameImage, x, y, 12, 1, 0, 0);
    ImageLoader.drawTile(g, frameImage, x + width - cellWidth, y, 12, 1, 1, 0);
    ImageLoader.drawTile(g, frameImage, x, y + height - cellHeight, 12, 1,
        leftCornerIdx, 0);
    ImageLoader.drawTile(g, frameImage, x + width - cellWidth, y + height
        - cellHeight, 12, 1, rightCornerIdx, 0);
  }

  /**
   * Builds {x, y, width, height} of the overlap one entry at a time, and entries that no test sets
   * stay 0. For example (0,0,10,10) with (5,5,10,10) gives x 5 and y 5, then width 10-5 = 5 and
   * height 5.
   */
  public static final int[] intersectRect(int x1,
                                          int y1,
                                          int width1,
                                          int height1,
                                          int x2,
                                          int y2,
                                          int width2,
                                          int height2) {
    int[] intersect = {0, 0, 0, 0};
    if (x2 <= x1 && x2 + width2 > x1) {
      intersect[0] = x1;
    }

    if (x2 > x1 && x2 < x1 + width1) {
      intersect[0] = x2;
    }

    if (y2 <= y1 && y2 + height2 > y1) {
      intersect[1] = y1;
    }

    if (y2 > y1 && y2 < y1 + height1) {
      intersect[1] = y2;
    }

    if (x2 + width2 > x1 && x2 + width2 <= x1 + width1) {
      intersect[2] = x2 + width2 - intersect[0];
    }

    if (x2 + width2 > x1 + width1 && x2 < x1 + width1) {
      intersect[2] = x1 + width1 - intersect[0];
    }

    if (y2 + height2 > y1 && y2 + height2 <= y1 + height1) {
      intersect[3] = y2 + height2 - intersect[1];
    }

    if (y2 + height2 > y1 + height1 && y2 < y1 + height1) {
      intersect[3] = y1 + height1 - intersect[1];
    }

    return intersect;
  }

  /**
   * Half-open test: a point on the right or bottom edge is outside, e.g. (10,5) is not in
   * (0,0,10,10).
   */
  public static final boolean containsPoint(int pointX,
                                            int pointY,
                                            int rectX,
                                            int rectY,
                                            int width,
                                            int height) {
    return pointX >= rectX && pointY >= rectY && pointX < rectX + width
        && pointY < rectY + height;
  }

  /**
   * Inclusive test, so rectangles that only share an edge count as overlapping, e.g. (0,0,10,10)
   * and (10,0,5,5).
   */
  public static final boolean rectsOverlap(int x1,
                                           int y1,
                                           int w1,
                                           int h1,
                                           int x2,
                                           int y2,
                                           int w2,
                                           int h2) {
    return y2 + h2 >= y1 && y2 <= y1 + h1 && x2 + w2 >= x1 && x2 <= x1 + w1;
  }

  /**
   * box must not be null; its fields are passed in the order the rectangle test expects.
   */
  public static final boolean rectOverlapsBox(int x,
                                              int y,
                                              int w,
                                              int h,
                                              Rect box) {
    return rectsOverlap(x, y, w, h, box.x, box.y, box.width,
        box.height);
  }

  public static final boolean boxOverlapsRect(Rect box,
                                              int x,
                                              int y,
                                              int w,
                                              int h) {
    return rectsOverlap(box.x, box.y, box.width, box.height, x, y, w,
        h);
  }

  /**
   * Both boxes must be non-null.
   */
  public static final boolean boxesOverlap(Rect b1, Rect b2) {
    return rectsOverlap(b1.x, b1.y, b1.width, b1.height, b2.x, b2.y, b2.width,
        b2.height);
  }

  /**
   * Creates a new translucent image of the box size on every call, then outlines it. A MIDP
   * drawRect covers w+1 by h+1 pixels.
   */
  public static final void drawDimmedBox(Graphics g, int x, int y, int w, int h) {
    g.drawImage(ImageLoader.createTranslucent(w, h, -1728053248), x, y, Graphics.TOP | Graphics.LEFT);
    g.setColor(16777215);
    g.drawRect(x, y, w, h);
  }

  /**
   * The background is a translucent image when showOuterBorder is true and a solid fill otherwise.
   * The border uses the same 12-tile frameImage as drawRoundFrame, with corner tiles 6 to 9, and
   * all of it is clipped to the panel.
   */
  public static final void drawPanel(Graphics g,
                                     int x,
                                     int y,
                                     int width,
                                     int height,
                                     boolean showOuterBorder) {
    if (frameImage == null) {
      frameImage = ImageLoader.load("ui1010");
    }

    int dx = 0;

    try {
      if (showOuterBorder) {
        g.drawImage(ImageLoader.createTranslucent(width, height, -1728053248), x,
            y, Graphics.TOP | Graphics.LEFT);
      } else {
        g.setColor(16777215);
        g.fillRect(x, y, width, height);
      }

      g.setColor(0, 0, 0);
      // The caller's clip is saved here because setClip below replaces it, and it is put back
      // after the corners.
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      int tileW = frameImage.getWidth() / 12;
      int tileH = frameImage.getHeight();
      g.setClip(x, y, width, height);
      int i = (width - 2 * tileW) / tileW + 1;

      int j;
      for (j = 0; j < i; ++j) {
        // The tile that would pass the right corner is pinned next to it. With width 50 and tileW
        // 10, four tiles land at x+10, x+20, x+30 and again at x+30.
        if (j * tileW > width - 3 * tileW) {
          ImageLoader.drawTile(g, frameImage, x + width - 2 * tileW, y, 12, 1,
              4, 0);
          ImageLoader.drawTile(g, frameImage, x + width - 2 * tileW, y + height
              - tileH, 12, 1, 5, 0);
        } else {
          ImageLoader.drawTile(g, frameImage, x + (j + 1) * tileW, y, 12, 1, 4,
              0);
          ImageLoader.drawTile(g, frameImage, x + (j + 1) * tileW, y + height
              - tileH, 12, 1, 5, 0);
        }
      }

      i = (height - 2 * tileH) / tileH + 1;

      for (j = 0; j < i; ++j) {
        if (j * tileH > height - 3 * tileH) {
          ImageLoader.drawTile(g, frameImage, x, y + height - 2 * tileH, 12, 1,
              10, 0);
          ImageLoader.drawTile(g, frameImage, x + width - tileW, y + height
              - 2 * tileH, 12, 1, 11, 0);
        } else {
          ImageLoader.drawTile(g, frameImage, x, y + (j + 1) * tileH, 12, 1, 10,
              0);
          ImageLoader.drawTile(g, frameImage, x + width - tileW, y + (j + 1)
              * tileH, 12, 1, 11, 0);
        }
      }

      ImageLoader.drawTile(g, frameImage, x, y, 12, 1, 6, 0);
      ImageLoader.drawTile(g, frameImage, x + width - tileW, y, 12, 1, 7, 0);
      // True only when height is at most one tile. The clip then starts 5 pixels lower for the
      // bottom corners, so they do not cover the top edge.
      if (y + height - tileH <= y) {
        g.setClip(x, y + 5, width, height);
      }

      ImageLoader.drawTile(g, frameImage, x, y + height - tileH, 12, 1, 8, 0);
      ImageLoader.drawTile(g, frameImage, x + width - tileW, y + height - tileH,
          12, 1, 9, 0);
      g.setClip(clipX, clipY, clipWidth, clipHeight);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns {fieldNames, values} for the first record whose index key equals key, or an empty
   * Vector if nothing matches or an IOException stops the read. key must be decimal integer text,
   * since it is parsed for each index entry.
   */
  public static final Vector loadRecords(String resourcePath, String key) {
    Vector dataSet = new Vector();

    try {
      DataInputStream is = new DataInputStream(GuiUtil.class.getResourceAsStream(resourcePath));

      // Each field name is a 1-byte length followed by that many UTF-8 bytes.
      int fieldCount = is.readUnsignedByte();
      String[] fieldNames = new String[fieldCount];

      for (int f = 0; f < fieldCount; ++f) {
        int length = is.readUnsignedByte();
        byte[] fieldBytes = new byte[length];
        is.readFully(fieldBytes);
        fieldNames[f] = new String(fieldBytes, "utf-8");
      }

      // Both the record count and each block length are read as signed shorts.
      int recordCount = is.readShort();
      int indexBlockCount = is.readByte();
      int[][] indexBlockInfo = new int[indexBlockCount][2];

      // Each descriptor is a 1-byte block type and a 2-byte byte length, and the blocks follow in
      // that order.
      for (int i = 0; i < indexBlockCount; ++i) {
        indexBlockInfo[i][0] = is.readByte();
        indexBlockInfo[i][1] = is.readShort();
      }

      // Only the first record whose key matches is taken
      boolean isFound = false;
      int[] matchedRecords = null;

      for (int k = 0; k < indexBlockCount; ++k) {
        if (isFound) {
          // After a match, the remaining blocks are skipped by their stated length so the stream
          // reaches the length table.
          is.skip((long) indexBlockInfo[k][1]);
        } else {
          if (matchedRecords == null) {
            matchedRecords = new int[recordCount];
          }

          // Only type-0 blocks are searched. Each holds recordCount entries of a 4-byte key and a
          // 2-byte record number.
          if (indexBlockInfo[k][0] == 0) {
            for (int j = 0; j < recordCount; ++j) {
              if (isFound) {
                // Entries after the match are skipped 6 bytes at a time to keep the stream
                // aligned.
                is.skip(6L);
              } else {
                int entryKey = is.readInt();
                int recordIndex = is.readShort();
                if (entryKey == Integer.parseInt(key)) {
                  matchedRecords[recordIndex] = 1;
                  isFound = true;
                }
              }
            }
          } else {
            is.skip((long) indexBlockInfo[k][1]);
          }
        }
      }

      // The length table follows all blocks and is read in full, because record offsets come only
      // from summing earlier lengths.
      int[] recordLengths = new int[recordCount];

      for (int i = 0; i < recordCount; ++i) {
        recordLengths[i] = is.readShort();
      }

      // Records before the match are skipped by their lengths. The break leaves later bytes
      // unread, and the stream is closed right after.
      for (int i = 0; i < recordCount; ++i) {
        if (matchedRecords[i] == 1) {
          dataSet.addElement(fieldNames);
          byte[] dataBuffer = new byte[recordLengths[i]];
          is.readFully(dataBuffer);
          // Field names go at index 0 and values at index 1, the order loadItem reads them in.
          dataSet.addElement(StringSplitter.split(new String(dataBuffer, "utf-8"), '@'));
          break;
        }

        is.skip((long) recordLengths[i]);
      }
      is.close();
    } catch (IOException e) {
      // On IOException the message is logged, and whatever was added before the failure is
      // returned.
      System.out.println(new StringBuffer().append("获取单个数据异常:getRecord_new:").append(e.getMessage()).toString());
      e.printStackTrace();
    }

    return dataSet;
  }

  /**
   * A java.lang.String element is returned as is, because "String" appears after position 0 of its
   * class name. Any other element is cast to Integer. A StringBuffer, another type, a null element
   * or a bad index throws inside the try and gives null.
   */
  public static final String getStringAt(Vector data, int index) {
    try {
      if (data.elementAt(index).getClass().getName().indexOf("String") > 0) {
        return (String) data.elementAt(index);
      } else {
        return ((Integer) data.elementAt(index)).toString();
      }
    } catch (Exception exception) {
      return null;
    }
  }

  /**
   * Centres within a panel that starts at UiLayout.panelX. For example, panelX 10, panelWidth 200
   * and text 60 wide give x = 10 + 100 - 30 = 80.
   */
  public static final void drawCenteredText(Graphics g,
                                            String text,
                                            int panelWidth,
                                            int y) {
    if (text != null && !"".equals(text)) {
      Font font = g.getFont();
      int x = UiLayout.panelX + panelWidth / 2 - font.stringWidth(text) / 2;
      g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * Wraps message in StringSplitter markup, sizes a panel to the wrapped line count, and centres
   * it vertically on screen. Null or empty messages draw nothing.
   */
  public static final void drawMessageBox(Graphics g, String message) {
    if (message != null && !"".equals(message)) {
      if (font == null) {
        font = g.getFont();
        fontHeight = font.getHeight();
      }

      // The default x is 14 pixels inside the dialog, for text too wide to centre. Narrower text
      // is centred within dialogInnerWidth.
      int x = UiLayout.dialogX + 7 * 2;
      int width;
      if ((width = font.stringWidth(message)) < UiLayout.dialogWidth) {
        x = UiLayout.dialogX + (UiLayout.dialogInnerWidth / 2 - width / 2);
      }

      StringBuffer buffer = new StringBuffer("c:0xed290f|ds:");
      buffer.append(message);
      buffer.append('|');
      // Height is 10 pixels of padding plus one font height per wrapped line. For example, 3 lines
      // at fontHeight 16 give 58.
      int boxH = 5 * 2 + StringSplitter.countLines(g, new StringBuffer(buffer.toString()), UiLayout.dialogWidth) * fontHeight;
      // With screenHeight 320 and boxH 58, y = 160 - 29 = 131.
      int y = UiLayout.screenHeight / 2 - boxH / 2;
      drawPanel(g, UiLayout.dialogX, y, UiLayout.dialogInnerWidth, boxH, false);
      StringSplitter.drawWrappedText(g, buffer, x, y + 5, UiLayout.dialogWidth);
      g.setColor(0, 0, 0);
    }
  }

  /**
   * Draws one frame of a horizontal ticker in a 25-pixel-high bar starting at y and moves the text
   * 5 pixels left. Returns true for null or empty text and when a pass ends, and false while the
   * text is still crossing, so callers keep calling until true.
   */
  public static final boolean drawScrollingText(Graphics g,
                                                StringBuffer text,
                                                int y) {
    if (text == null) {
      return true;
    } else {
      int fillArgb = -1728053248;
      String message;
      if ((message = text.toString()).equals("")) {
        return true;
      } else {
        Font textFont = g.getFont();
        int textHeight = textFont.getHeight();
        int textWidth = textFont.stringWidth(message);
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        int panelW = UiLayout.screenWidth;
        int panelTop = 0;
        int panelBot = y + 25;
        g.setColor(16777215);
        g.drawLine(0, y, panelW, y);
        g.drawLine(0, y, 0, panelBot);
        g.drawLine(panelW, y, panelW, panelBot);
        g.drawLine(0, panelBot, panelW, panelBot);
        if (barImage == null) {
          // Built once at 2 pixels narrower and lower than the outline so that it sits inside it;
          // a later change of screen width is not picked up until clearImages runs.
          barImage = ImageLoader.createTranslucent(panelW - 2, 23, fillArgb);
        }

        g.drawImage(barImage, 1, y + 1, Graphics.TOP | Graphics.LEFT);
        // The text is clipped to the bar with a 5-pixel margin on each side. The old clip was
        // saved above and is restored right after the draw.
        g.setClip(5, y, UiLayout.screenWidth - 10, 25);
        g.setColor(255, 255, 255);
        // The top of the text is placed so that its middle falls about 12 pixels below y, the
        // middle of the bar.
        g.drawString(message, scrollX, y + (12 - textHeight / 2), Graphics.TOP | Graphics.LEFT);
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
        scrollX -= 5;
        // The pass ends once the text is fully off the left edge. With screen width 240 and text
        // width 100, that is after 68 calls, when scrollX reaches -100; it then resets to 240.
        if (scrollX <= -textWidth) {
          scrollX = UiLayout.screenWidth;
          return true;
        } else {
          return false;
        }
      }
    }
  }

  /**
   * iconImage is a 3-tile strip. The left icon is drawn at x and the right one is aligned to end
   * at x+width, and a frame of -1 skips that side. With a 48-pixel-wide strip and width 100, the
   * right icon sits at x+84.
   */
  public static final void drawIconPair(Graphics g,
                                        int x,
                                        int y,
                                        int width,
                                        int leftFrame,
                                        int rightFrame) {
    if (iconImage == null) {
      iconImage = ImageLoader.load("ui5");
    }

    int tileIndex = 0;
    int rightX = x + width - iconImage.getWidth() / 3;
    if (leftFrame != -1) {
      ImageLoader.drawTile(g, iconImage, x, y, 3, 1, leftFrame, 0);
    }

    if (rightFrame != -1) {
      ImageLoader.drawTile(g, iconImage, rightX, y, 3, 1, rightFrame, 0);
    }
  }

  /**
   * Does nothing for null. Otherwise it re-shows the parent, lets an ItemList run onEnter(null),
   * removes the screen from its scene, and drops all cached images so the next draw reloads them.
   */
  public static final void closeScreen(Screen screen) {
    if (screen == null) {
      return;
    }

    if (screen.parent != null) {
      screen.parent.visible = true;
      screen.parent.show();
    }

    if (screen instanceof ItemList) {
      screen.onEnter(null);
    }
    PanelBase scene = screen.getScene();
    scene.removeComponent(screen);
    clearImages();
  }

  /**
   * Types 1 to 4, 5 to 7 and 9 each map to one data file. Any other type, 8 included, gives null.
   */
  public static final String getResourceName(int itemType) {
    String resourceName = null;
    switch (itemType) {
      case 1:
      case 2:
      case 3:
      case 4:
        resourceName = Config.equipDataFile;
        break;
      case 5:
      case 6:
      case 7:
        resourceName = Config.equipItemDataFile;
        break;
      case 9:
        resourceName = Config.skillDataFile;
    }

    return resourceName;
  }

  /**
   * Uses the same type groups as getResourceName, so a type gets an object exactly when it gets a
   * resource; other types give null.
   */
  public static final FlagSet createItem(int itemType) {
    ItemData item = null;
    switch (itemType) {
      case 1:
      case 2:
      case 3:
      case 4:
        item = new EquipBonus();
        break;
      case 5:
      case 6:
      case 7:
        item = new EquipItem();
        break;
      case 9:
        item = new SkillData();
    }

    return item;
  }

  /**
   * Returns null when the type has no resource or class. Otherwise it returns a new object, filled
   * from the matching record or left unfilled when no record matches.
   */
  public static final FlagSet loadItem(int itemType, String recordId) {
    FlagSet item = createItem(itemType);
    String resourceName;

    if ((resourceName = getResourceName(itemType)) != null && item != null) {
      Vector records;
      if ((records = loadRecords(resourceName, recordId)).size() > 0) {
        String[] names = (String[]) records.elementAt(0);
        String[] values = (String[]) records.elementAt(1);

        // Names and values are index-aligned, so the record must supply at least as many values as
        // there are field names.
        for (int fieldIndex = 0; fieldIndex < names.length; ++fieldIndex) {
          item.setAttribute(names[fieldIndex], values[fieldIndex]);
        }
      }

      return item;
    } else {
      return null;
    }
  }

  /**
   * Squared distance avoids a square root. For example (0,0) to (3,4) gives 25.
   */
  public static final int distanceSquared(int x1, int y1, int x2, int y2) {
    int dx = x2 - x1;
    int dy = y2 - y1;
    return dx * dx + dy * dy;
  }

  /**
   * Rolls 0 to 99 and succeeds below probability. So 30 succeeds on 30 of the 100 outcomes, 100 or
   * more always succeeds, and 0 or less never does.
   */
  public static final boolean randomChance(int probability) {
    int chance = 0;
    if ((chance = Math.abs(random.nextInt() % 100)) < probability) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Both bounds are inclusive and max must be at least min. For example (3,5) returns 3 plus one
   * of 0, 1 or 2.
   */
  public static final int randomRange(int min, int max) {
    return min + Math.abs(random.nextInt() % (max + 1 - min));
  }

  /**
   * Keeps the rows of items (String arrays aligned with fieldNames) that pass a chain of filters.
   * Each filter row uses slot 0 for the field name, 2 for the operator, 3 for the integer value, 4
   * for the resolved column and 5 for "1" meaning OR. A null filters array selects nothing, so the
   * result is empty.
   */
  public static final Vector filterItems(String[] fieldNames,
                                         String[][] filters,
                                         Vector items) {
    int index;
    // Writes each matched field's column number into slot 4 of the caller's filter rows, so the
    // passed array is changed.
    for (int i = 0; filters != null && i < filters.length; ++i) {
      for (index = 0; index < fieldNames.length; ++index) {
        if (filters[i][0].equals(fieldNames[index])) {
          filters[i][4] = new StringBuffer().append(index).append("").toString();
          break;
        }
      }
    }

    // 1 = selected; 2 = selected before and matched by the current AND filter
    int[] flags = new int[items.size()];

    // The first filter seeds the selection. An OR filter adds its matches, and any other filter
    // keeps only the selected rows it also matches. Example with rows A, B, C: the first filter
    // matches A and B, giving 1,1,0; a later AND filter matches B and C, giving 1,2,0; the shift
    // at the end leaves only B.
    for (index = 0; filters != null && index < filters.length; ++index) {
      int filterValue = parseIntOr(filters[index][3], 0);
      boolean isExclusive = filters[index][5].equals("1");
      int fieldIndex = parseIntOr(filters[index][4], -1);
      String op = filters[index][2];

      for (int j = 0; j < items.size(); ++j) {
        String[] item = (String[]) items.elementAt(j);
        // Sentinel for text that does not parse as an integer, so such rows never match this
        // filter.
        final int UNSET = -15728639;
        int fieldValue;
        if ((fieldValue = parseIntOr(item[fieldIndex], UNSET)) != UNSET) {
          boolean compareResult = false;
          if (op.equals("&")) {
            // "&" is a bit test: every bit of the filter value must be set, e.g. value 6 matches
            // field 7 but not 5.
            compareResult = (fieldValue & filterValue) == filterValue;
          } else if (op.equals(">")) {
            compareResult = fieldValue > filterValue;
          } else if (op.equals("<")) {
            compareResult = fieldValue < filterValue;
          } else if (op.equals(">=")) {
            compareResult = fieldValue >= filterValue;
          } else if (op.equals("<=")) {
            compareResult = fieldValue <= filterValue;
          } else if (op.equals("=")) {
            compareResult = fieldValue == filterValue;
          } else {
            // An unrecognised operator matches every row with an integer value.
            compareResult = true;
          }

          if (compareResult) {
            if (index == 0) {
              flags[j] = 1;
            } else if (isExclusive) {
              flags[j] = 1;
            } else if (flags[j] == 1) {
              flags[j] = 2;
            }
          }
        }
      }

      // After an AND filter, rows still at 1 were not rematched and are dropped, and rows at 2
      // become 1 again.
      if (!isExclusive && index > 0) {
        for (int j = 0; j < flags.length; ++j) {
          if (flags[j] == 1) {
            flags[j] = 0;
          } else if (flags[j] == 2) {
            flags[j] = 1;
          }
        }
      }
    }

    Vector result = new Vector();

    // Selected rows keep their original order.
    for (index = 0; index < flags.length; ++index) {
      if (flags[index] == 1) {
        result.addElement(items.elementAt(index));
      }
    }

    return result;
  }

  /**
   * Reads the same resource layout as loadRecords but selects records through index blocks. Each
   * block's type byte names the column it indexes, and each filter runs only against its column's
   * block. Returns fieldNames followed by each selected record's values in record order, or null
   * for an empty path or any exception. With no applicable filter, only fieldNames is returned.
   */
  public static final Vector loadFilterData(String resourcePath,
                                            String[][] filterConfig, int mode) {
    if (resourcePath == null || resourcePath.equals("")) {
      return null;
    } else {
      try {
        DataInputStream is = new DataInputStream(GuiUtil.class.getResourceAsStream(resourcePath));

        int fieldCount;
        String[] fieldNames = new String[fieldCount = is.read()];

        for (int fieldIndex = 0; fieldIndex < fieldCount; ++fieldIndex) {
          int fieldLength;
          byte[] fieldBytes = new byte[fieldLength = is.read()];
          is.readFully(fieldBytes);
          // Field names here are decoded with the platform default charset, unlike the UTF-8 used
          // elsewhere.
          fieldNames[fieldIndex] = new String(fieldBytes);
        }

        // Resolves each filter's column into slot 4 of the caller's array, as filterItems does.
        for (int filterIdx = 0; filterConfig != null && filterIdx < filterConfig.length; ++filterIdx) {
          for (int i = 0; i < fieldNames.length; ++i) {
            if (filterConfig[filterIdx][0].equals(fieldNames[i])) {
              filterConfig[filterIdx][4] = new StringBuffer().append(i).append("").toString();
              break;
            }
          }
        }

        // Counts and lengths are read unsigned here, whereas loadRecords reads them signed.
        int recordCount = readUnsignedShort(is);
        int blockCount;
        int[][] blockIndex = new int[blockCount = is.read()][2];

        for (int blockIdx = 0; blockIdx < blockCount; ++blockIdx) {
          blockIndex[blockIdx][0] = is.read();
          blockIndex[blockIdx][1] = readUnsignedShort(is);
        }

        // [0]: 1 = selected, 2 = selected and matched by the current AND filter; [1]: record length
        int[][] recordFlags = new int[recordCount][2];
        boolean isFirstFilter = true;

        for (int blockIdx = 0; blockIdx < blockCount; ++blockIdx) {
          // Every block is read into memory whether or not a filter uses it, which keeps the
          // stream positioned for the length table.
          byte[] blockData = new byte[blockIndex[blockIdx][1]];
          is.readFully(blockData);

          for (int filterIdx = 0; filterConfig != null && filterIdx < filterConfig.length; ++filterIdx) {
            // The filter's column is matched against the block type compared as decimal text.
            if (filterConfig[filterIdx][4].equals(new StringBuffer().append(blockIndex[blockIdx][0]).append("").toString())) {
              if (filterConfig[filterIdx][2].equals("&")) {
                int targetFlag = parseIntOr(filterConfig[filterIdx][3], 0);

                int flag;
                int recordIdx;
                for (recordIdx = 0; recordIdx < recordCount; ++recordIdx) {
                  // Each 6-byte entry is a 4-byte key and a 2-byte record number. flag is reused
                  // to hold that record number once the mask test passes.
                  if ((flag = toUnsignedInt(blockData[recordIdx * 6],
                      blockData[recordIdx * 6 + 1],
                      blockData[recordIdx * 6 + 2],
                      blockData[recordIdx * 6 + 3]) & targetFlag) == targetFlag) {
                    flag = toUnsignedShort(blockData[recordIdx * 6 + 4],
                        blockData[recordIdx * 6 + 5]);
                    // isFirstFilter spans all blocks and clears only after a filter has applied,
                    // so the first filter that applies seeds the selection.
                    if (isFirstFilter) {
                      recordFlags[flag][0] = 1;
                    } else if (filterConfig[filterIdx][5].equals("1")) {
                      recordFlags[flag][0] = 1;
                    } else if (recordFlags[flag][0] == 1) {
                      recordFlags[flag][0] = 2;
                    }
                  }
                }

                // Same AND step as in filterItems: unmatched selected records are dropped and
                // rematched ones return to 1.
                if (!isFirstFilter && !filterConfig[filterIdx][5].equals("1")) {
                  for (recordIdx = 0; recordIdx < recordFlags.length; ++recordIdx) {
                    if (recordFlags[recordIdx][0] == 1) {
                      recordFlags[recordIdx][0] = 0;
                    } else if (recordFlags[recordIdx][0] == 2) {
                      recordFlags[recordIdx][0] = 1;
                    }
                  }
                }

                isFirstFilter = false;
              } else {
                int recordRange[];
                // Other operators need a block sorted by key. A value that does not parse becomes
                // -1 as the search key.
                if ((recordRange = binarySearchRecords(blockData, parseIntOr(filterConfig[filterIdx][3], -1),
                    filterConfig[filterIdx][2])) != null) {
                  int recordIdx;
                  if (isFirstFilter) {
                    for (recordIdx = recordRange[0]; recordIdx <= recordRange[1]; ++recordIdx) {
                      recordFlags[toUnsignedShort(blockData[recordIdx * 6 + 4],
                          blockData[recordIdx * 6 + 5])][0] = 1;
                    }

                    isFirstFilter = false;
                  } else {
                    for (recordIdx = recordRange[0]; recordIdx <= recordRange[1]; ++recordIdx) {
                      int recordIndex = toUnsignedShort(blockData[recordIdx * 6 + 4],
                          blockData[recordIdx * 6 + 5]);
                      if (filterConfig[filterIdx][5].equals("1")) {
                        recordFlags[recordIndex][0] = 1;
                      } else if (recordFlags[recordIndex][0] == 1) {
                        recordFlags[recordIndex][0] = 2;
                      }
                    }

                    if (!filterConfig[filterIdx][5].equals("1")) {
                      for (recordIdx = 0; recordIdx < recordFlags.length; ++recordIdx) {
                        if (recordFlags[recordIdx][0] == 1) {
                          recordFlags[recordIdx][0] = 0;
                        } else if (recordFlags[recordIdx][0] == 2) {
                          recordFlags[recordIdx][0] = 1;
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }

        // Record lengths follow all blocks, one unsigned short per record.
        for (int r = 0; r < recordFlags.length; ++r) {
          recordFlags[r][1] = readUnsignedShort(is);
        }

        Vector filteredRecords = new Vector();
        filteredRecords.addElement(fieldNames);

        // Unselected records are skipped by length so the next record starts at the right offset.
        for (int r = 0; r < recordFlags.length; ++r) {
          if (recordFlags[r][0] == 1) {
            byte[] recordData;
            is.readFully(recordData = new byte[recordFlags[r][1]]);
            filteredRecords.addElement(StringSplitter.split(new String(recordData, "utf-8"), '@'));
          } else {
            is.skip((long) recordFlags[r][1]);
          }
        }

        is.close();
        return filteredRecords;
      } catch (Exception e) {
        System.out.println(new StringBuffer().append("...........").append(e.getMessage()).toString());
        e.printStackTrace();
        return null;
      }
    }
  }

  /**
   * Reads a big-endian 16-bit value, e.g. bytes 1 and 2 give 258. Throws EOFException if either
   * read hits the end of the stream.
   */
  public static final int readUnsignedShort(InputStream is) throws IOException {
    int ch1 = is.read();
    int ch2 = is.read();
    if ((ch1 | ch2) < 0) {
      throw new EOFException();
    } else {
      return (ch1 & 255) << 8 | (ch2 & 255) << 0;
    }
  }

  /**
   * Masks each byte to 0 to 255 before shifting, so (byte)-1 and (byte)0 give 65280 rather than a
   * negative value.
   */
  public static final int toUnsignedShort(byte b1, byte b2) {
    return (b1 & 255) << 8 | (b2 & 255) << 0;
  }

  /**
   * Big-endian 32-bit value. A first byte of 0x80 or higher yields a negative int, because the
   * result is a Java int.
   */
  public static final int toUnsignedInt(byte b1, byte b2, byte b3, byte b4) {
    return (b1 & 255) << 24 | (b2 & 255) << 16 | (b3 & 255) << 8
        | (b4 & 255) << 0;
  }

  // Returns the [first, last] entry range of a sorted 6-byte index block matching op/key, empty ({0, -1}) when none matches
  private static final int[] binarySearchRecords(byte[] data, int key, String op) {
    int count = data.length / 6;
    int low = 0;
    int high = count - 1;
    int mid = 0;
    int midKey = 0;

    // On a miss, low ends at the first entry above key and high at the last entry below it, and
    // the branch after the loop relies on both.
    while (low <= high) {
      mid = (low + high) / 2;
      midKey = toUnsignedInt(data[mid * 6], data[mid * 6 + 1],
          data[mid * 6 + 2], data[mid * 6 + 3]);
      if (key == midKey) {
        break;
      }

      if (key > midKey) {
        low = mid + 1;
      } else {
        high = mid - 1;
      }
    }

    int[] result = new int[]{0, count - 1};
    if (key != midKey) {
      // A miss with ">" or ">=" keeps [low, last], and one with "<" or "<=" keeps [0, high]. "="
      // or any other operator gives the empty range. For example, keys 10, 20, 30 searched for 25
      // with ">" end with low 2, giving [2, 2].
      if (op.indexOf(">") >= 0) {
        if (low > count - 1) {
          return new int[]{0, -1};
        }

        result[0] = low;
      } else {
        if (op.indexOf("<") < 0) {
          return new int[]{0, -1};
        }

        if (high < 0) {
          return new int[]{0, -1};
        }

        result[1] = high;
      }
    } else {
      result[0] = mid;
      result[1] = mid;

      int i;
      // mid may land anywhere in a run of equal keys, so the range is widened both ways to cover
      // the whole run.
      for (i = mid - 1; i >= 0 && key == toUnsignedInt(data[i * 6],
          data[i * 6 + 1], data[i * 6 + 2], data[i * 6 + 3]); --i) {
        result[0] = i;
      }

      for (i = mid + 1; i < count
          && key == toUnsignedInt(data[i * 6], data[i * 6 + 1],
              data[i * 6 + 2], data[i * 6 + 3]); ++i) {
        result[1] = i;
      }

      if (op.equals("=")) {
        return result;
      }

      // Adjusts the run by the operator. With keys 10, 20, 20, 30 and key 20 the run is [1, 2];
      // ">=" gives [1, 3], ">" gives [3, 3], "<=" gives [0, 2] and "<" gives [0, 0].
      if (op.equals(">=")) {
        result[1] = count - 1;
      } else if (op.equals(">")) {
        if (result[1] == count - 1) {
          return new int[]{0, -1};
        }

        result[0] = result[1] + 1;
        result[1] = count - 1;
      } else if (op.equals("<=")) {
        result[0] = 0;
      } else if (op.equals("<")) {
        if (result[0] == 0) {
          return new int[]{0, -1};
        }

        result[1] = result[0] - 1;
        result[0] = 0;
      }
    }

    return result;
  }

  /**
   * Builds three '|'-terminated "ds:" segments in the markup drawMessageBox passes to
   * StringSplitter, with cost in the first segment.
   */
  public static final String buildPriceText(int cost) {
    StringBuffer buffer = new StringBuffer();
    buffer.append("ds:资费：").append(cost).append("金币/次,是否确定购买?|");
    buffer.append("ds:br客服电话:|");
    buffer.append("ds:br400-000-0000|");
    return buffer.toString();
  }

  /**
   * Fills item from the suit resource record whose index key, as decimal text, equals item.itemId,
   * and returns the same object; null input gives null. Every entry of every type-0 block is read
   * and all matches are flagged, but only the first flagged record is applied. With no match or on
   * IOException, the item comes back unchanged.
   */
  public static final EquipBonus fillSuitItem(EquipBonus item) {
    if (item == null) {
      return null;
    } else {
      try {
        DataInputStream is = new DataInputStream(GuiUtil.class.getResourceAsStream(Config.suitDataFile));

        int fieldCount;
        String[] fieldNames = new String[fieldCount = is.readUnsignedByte()];

        for (int fieldIndex = 0; fieldIndex < fieldNames.length; ++fieldIndex) {
          int bytesLength = is.readUnsignedByte();
          byte[] fieldBytes = new byte[bytesLength];
          is.readFully(fieldBytes);
          fieldNames[fieldIndex] = new String(fieldBytes, "utf-8");
        }

        int recordCount = is.readShort();
        int blockCount;
        int[][] blockIndex = new int[blockCount = is.readByte()][2];

        for (int i = 0; i < blockIndex.length; ++i) {
          blockIndex[i][0] = is.readByte();
          blockIndex[i][1] = is.readShort();
        }

        int[] recordFlags = new int[recordCount];

        for (int blockIdx = 0; blockIdx < blockCount; ++blockIdx) {
          if (blockIndex[blockIdx][0] == 0) {
            for (int recordIdx = 0; recordIdx < recordCount; ++recordIdx) {
              int entryKey = is.readInt();
              int recordIndex = is.readShort();
              if (item.itemId.equals(new StringBuffer().append(entryKey).append("").toString())) {
                recordFlags[recordIndex] = 1;
              }
            }
          } else {
            is.skip((long) blockIndex[blockIdx][1]);
          }
        }

        int[] recordLengths = new int[recordCount];

        for (int i = 0; i < recordLengths.length; ++i) {
          recordLengths[i] = is.readShort();
        }

        for (int i = 0; i < recordFlags.length; ++i) {
          if (recordFlags[i] == 1) {
            byte[] recordData;
            is.readFully(recordData = new byte[recordLengths[i]]);
            String text = new String(recordData, "utf-8");
            String[] values = StringSplitter.split(text, '@');

            // Values are index-aligned with the field names, so the record must hold at least
            // fieldCount values.
            for (int f = 0; f < fieldCount; ++f) {
              item.setAttribute(fieldNames[f], values[f]);
            }
            break;
          }

          is.skip((long) recordLengths[i]);
        }
        is.close();
      } catch (IOException e) {
        System.out.println(new StringBuffer().append("获取套装数据异常:getSuitItem:").append(e.getMessage()).toString());
        e.printStackTrace();
      }

      return item;
    }
  }

  /**
   * Always returns a new Vector and leaves original untouched. A null or empty input gives an
   * empty one.
   */
  public static final Vector reverseVector(Vector original) {
    Vector reversed = new Vector();

    if (original != null && original.size() != 0) {
      for (int i = original.size() - 1; i >= 0; --i) {
        reversed.addElement(original.elementAt(i));
      }

      return reversed;
    } else {
      return reversed;
    }
  }

  /**
   * Draws the bar centred horizontally at the given width, then the title centred on the screen
   * and vertically within the bar image's height. A null or empty title draws nothing, not even
   * the bar.
   */
  public static final void drawTitleBar(Graphics g,
                                        int y,
                                        int width,
                                        String title) {
    if (title != null && !title.equals("")) {
      if (titleImage == null) {
        titleImage = ImageLoader.load("ui1022");
      }

      if (font == null) {
        font = g.getFont();
        fontHeight = font.getHeight();
      }

      int x = UiLayout.screenWidth / 2 - width / 2;
      drawHorizontalBar(g, titleImage, x, y - 1, width);
      int textW = font.stringWidth(title);
      int textX = UiLayout.screenWidth / 2 - textW / 2;
      int textY = y + (titleImage.getHeight() / 2 - fontHeight / 2);
      g.drawString(title, textX, textY, Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * Treats image as 3 tiles: left cap, repeated middle, right cap. The middle count rounds up, and
   * the last middle tile is pinned against the right cap. With width 100 and 16-pixel tiles, the
   * 68 pixels between caps take 5 tiles at x+16 to x+64 and x+68, and the right cap sits at x+84.
   */
  public static final void drawHorizontalBar(Graphics g,
                                             Image image,
                                             int x,
                                             int y,
                                             int width) {
    if (image == null) {
      return;
    } else {
      int index = 0;
      int tileWidth = image.getWidth() / 3;
      ImageLoader.drawTile(g, image, x, y, 3, 1, 0, 0);
      int remainingWidth;
      int tileCount = (remainingWidth = width - 2 * tileWidth) % tileWidth == 0
          ? remainingWidth / tileWidth
          : remainingWidth / tileWidth + 1;

      for (int i = 0; i < tileCount; ++i) {
        if ((i + 1) * tileWidth > remainingWidth) {
          ImageLoader.drawTile(g, image, x + width - 2 * tileWidth, y, 3, 1, 1,
              0);
        } else {
          ImageLoader.drawTile(g, image, x + (i + 1) * tileWidth, y, 3, 1, 1, 0);
        }
      }

      ImageLoader.drawTile(g, image, x + width - tileWidth, y, 3, 1, 2, 0);
    }
  }

  /**
   * Fills a rounded rectangle and borders it from an 8-tile strip: tiles 0 to 3 are the corners, 4
   * and 5 the top and bottom edges, 6 and 7 the left and right edges. The tile size is written to
   * the shared cellWidth and cellHeight.
   */
  public static final void drawFrameGrid(Graphics g,
                                         int x,
                                         int y,
                                         int width,
                                         int height) {
    int fontSize = 0;
    if (buttonImage == null) {
      buttonImage = ImageLoader.load("ui2011");
    }

    cellWidth = buttonImage.getWidth() / 8;
    cellHeight = buttonImage.getHeight();
    if (buttonImage == null) {
      return;
    }

    g.setColor(16777215);
    g.fillRoundRect(x, y, width, height, 5, 5);
    g.setColor(0, 0, 0);
    int i = (width - 2 * cellWidth) / cellWidth + 1;

    int j;
    for (j = 0; j < i; ++j) {
      // As in drawRoundFrame, the tile that would overrun is drawn flush against the right corner.
      if ((j + 1) * cellWidth > width - 2 * cellWidth) {
        ImageLoader.drawTile(g, buttonImage, x + width - 2 * cellWidth, y, 8, 1,
            4, 0);
        ImageLoader.drawTile(g, buttonImage, x + width - 2 * cellWidth, y
            + height - cellHeight, 8, 1, 5, 0);
      } else {
        ImageLoader.drawTile(g, buttonImage, x + (j + 1) * cellWidth, y, 8, 1,
            4, 0);
        ImageLoader.drawTile(g, buttonImage, x + (j + 1) * cellWidth, y
            + height - cellHeight, 8, 1, 5, 0);
      }
    }

    i = (height - 2 * cellHeight) / cellHeight + 1;

    for (j = 0; j < i; ++j) {
      if ((j + 1) * cellHeight > height - 2 * cellHeight) {
        ImageLoader.drawTile(g, buttonImage, x, y + height - 2 * cellHeight, 8,
            1, 6, 0);
        ImageLoader.drawTile(g, buttonImage, x + width - cellWidth, y + height
            - 2 * cellHeight, 8, 1, 7, 0);
      } else {
        ImageLoader.drawTile(g, buttonImage, x, y + (j + 1) * cellHeight, 8, 1,
            6, 0);
        ImageLoader.drawTile(g, buttonImage, x + width - cellWidth, y + (j + 1)
            * cellHeight, 8, 1, 7, 0);
      }
    }

    ImageLoader.drawTile(g, buttonImage, x, y, 8, 1, 0, 0);
    ImageLoader.drawTile(g, buttonImage, x + width - cellWidth, y, 8, 1, 1, 0);
    ImageLoader.drawTile(g, buttonImage, x, y + height - cellHeight, 8, 1, 2, 0);
    ImageLoader.drawTile(g, buttonImage, x + width - cellWidth, y + height
        - cellHeight, 8, 1, 3, 0);
  }

  /**
   * Drops every cached strip image so the next draw reloads it. The cached font and fontHeight are
   * kept.
   */
  public static final void clearImages() {
    barImage = null;
    frameImage = null;
    titleImage = null;
    buttonImage = null;
    frameImage = null;
    iconImage = null;
  }
}
