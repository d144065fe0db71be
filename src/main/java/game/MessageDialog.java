/*
 * Modal text dialog with a title bar, a word-wrapped body and two soft-key buttons, all drawn
 * inside a rounded frame. layoutText wraps the content into lines. When those lines are taller
 * than the visible area, it adds a ScrollBar whose scrollOffset is copied into textY, the y at
 * which paint draws the first line. Keys and pointer taps are routed to confirm or close, which
 * set a result state and usually close the screen; for type 7, they also forward a key release to
 * GameScreen. The static buying flag, shared by all dialogs, turns a type 3 confirm into a second
 * type 4 price dialog, and a later confirm into a 1000-coin purchase that revives the player.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MessageDialog extends Screen {

	public int x;
	public int y;
	public int boxWidth;
	public int boxHeight;
	public int textHeight;
	public int textY;
	public int clipHeight;
	public int textWidth;
	public Vector lines;
	public Font titleFont;
	public boolean closable;
	public ScrollBar scrollBar;
	public String title;
	public String content;
	public int type;
	public int state;
	/**
	 * Shared by every dialog; confirm and close clear it once the purchase flow ends.
	 */
	public static boolean buying;
	public boolean open;

	public MessageDialog(Screen screen, int type, String title, String content, int x, int y, int w, int h) {
		new StringBuffer();
		this.content = "";
		this.textWidth = 0;
		this.state = 0;
		this.lines = new Vector();
		setPosition(-1, 1);
		this.content = content;
		this.title = title;
		this.type = type;
		this.parent = screen;
		this.x = x;
		this.y = y;
		// The 19 + 6 offset leaves room for the title bar. Paint's clip top and the scroll bar's y
		// use the same offset, so change them together.
		this.textY = y + 19 + 6;
		this.boxWidth = w;
		this.boxHeight = h;
		layoutText(content);
	}

	public MessageDialog(Screen screen, int type, String title, String content) {
		new StringBuffer();
		this.content = "";
		this.textWidth = 0;
		this.state = 0;
		this.lines = new Vector();
		setPosition(-1, 1);
		this.content = content;
		this.title = title;
		this.type = type;
		this.parent = screen;
		this.x = UiLayout.panelX;
		this.y = UiLayout.panelY;
		this.textY = UiLayout.panelY + 19 + 6;
		this.boxWidth = UiLayout.panelWidth;
		this.boxHeight = UiLayout.panelHeight;
		layoutText(content);
	}

	/**
	 * Leaves all geometry at zero and never calls layoutText, so lines stays empty and no
	 * ScrollBar exists.
	 */
	public MessageDialog() {
		new StringBuffer();
		this.content = "";
		this.textWidth = 0;
		this.state = 0;
		this.lines = new Vector();
	}

	private final void layoutText(String text) {
		// Subtracts 14 for the two 7-pixel side margins and 16 for the scroll bar column. For
		// example, a 200-wide box gives 170, and wrapText then breaks lines near 150 pixels.
		this.textWidth = (this.boxWidth - 14) - 16;
		this.lines = wrapText(text, this.textWidth);
		// 50 pixels are reserved for the title area and the button row, so a 150-high box shows
		// 100 pixels of text.
		this.clipHeight = this.boxHeight - 50;
		this.textHeight = this.lines.size() * UiLayout.fontHeight;
		// With fontHeight 20 and 100 visible pixels, five or more lines (100 pixels and up) get a
		// ScrollBar. Otherwise scrollBar stays null and scroll input is ignored.
		if (this.textHeight >= this.clipHeight) {
			this.scrollBar = new ScrollBar((this.x + this.boxWidth) - 7 - 16, this.y + 19 + 6, this.textHeight, this.clipHeight, UiLayout.fontHeight, this.textY);
		}
	}

	/**
	 * Splits src at each occurrence of pattern. Null or empty input, or input equal to pattern,
	 * yields an empty Vector; a src without the pattern yields src as the single element.
	 */
	public static final Vector splitText(String src, String pattern) {
		Vector parts = new Vector();
		if (src == null || src.equals("") || src.equals("" + pattern)) {
			return parts;
		}
		int start = 0;
		int pos = src.indexOf(pattern);
		if (pos == -1) {
			parts.addElement(src);
		} else {
			int len = src.length();
			while (start < len) {
				String part = src.substring(start, pos);
				parts.addElement(part);
				// The next search starts two characters after the match start, which is the length
				// of the "br" separator that wrapText passes.
				start = pos + 2;
				pos = src.indexOf(pattern, start);
				if (pos == -1) {
					// After the last match, the remainder up to len becomes the final part. A
					// trailing separator adds no empty part, because start then reaches len and
					// the loop ends.
					pos = len;
				}
			}
		}
		return parts;
	}

	/**
	 * Replaces each occurrence of pattern left to right, without rescanning inserted text; a null
	 * src becomes "".
	 */
	public static final String replaceString(String src, String pattern, String replace) {
		if (src == null) {
			return "";
		}
		String str = "";
		int start = 0;
		int pos = src.indexOf(pattern, 0);
		int len = src.length();
		while (pos >= 0 && start < len) {
			str = str + src.substring(start, pos) + replace;
			start = pos + pattern.length();
			pos = src.indexOf(pattern, start);
		}
		// Appends the tail after the last match; when nothing matched, start is 0 and the whole
		// src is copied.
		if (start < len) {
			str = str + src.substring(start, len);
		}
		return str;
	}

	/**
	 * Removes "|ds:" and then "ds:" markers and one trailing "|", splits paragraphs at "br", then
	 * cuts each paragraph into lines by measuring growing chunks with Screen.font.
	 */
	public static final Vector wrapText(String text, int maxWidth) {
		Vector lines = new Vector();
		if (text == null) {
			return lines;
		}
		String lastChar = null;
		String noBarTags = replaceString(text, "|ds:", "");
		String plain = replaceString(noBarTags, "ds:", "");
		if (plain.length() > 0 && (lastChar = plain.substring(plain.length() - 1)).equals("|")) {
			plain = plain.substring(0, plain.length() - 1);
		}
		Vector paragraphs = splitText(plain, "br");
		for (int i = 0; i < paragraphs.size(); i++) {
			String paragraph = (String) paragraphs.elementAt(i);
			int lineStart = 0;
			for (int j = 0; j < paragraph.length(); j++) {
				// A chunk is measured only once it holds five characters, so no line is shorter
				// than that. It is emitted as soon as its width reaches maxWidth - 20, and the
				// next line starts at the character not included in it.
				if (j - lineStart >= 5) {
					String chunk = paragraph.substring(lineStart, j);
					if (Screen.font.stringWidth(chunk) >= maxWidth - 20) {
						lines.addElement(chunk);
						lineStart = j;
					}
				}
			}
			// The rest of the paragraph, possibly empty, becomes its own line, so every paragraph
			// yields at least one line.
			lines.addElement(paragraph.substring(lineStart, paragraph.length()));
		}
		return lines;
	}

	public final void paint(Graphics g) {
		// The title font is taken from the Graphics object's current font on the first paint and
		// reused afterwards.
		if (this.titleFont == null) {
			this.titleFont = g.getFont();
			this.titleFont.getHeight();
		}
		GuiUtil.drawRoundFrame(g, this.x, this.y, this.boxWidth, this.boxHeight, 16777215, 1);
		GuiUtil.drawTitleBar(g, this.y + 5, this.titleFont.stringWidth(this.title) + 52, this.title);
		// Clips the body so lines scrolled outside the content area are hidden; the clip is reset
		// to the full screen before the buttons are drawn.
		g.setClip(this.x + 7, this.y + 19 + 6, this.boxWidth, this.clipHeight);
		// The scroll bar is drawn only when its pageCount is positive.
		if (this.scrollBar != null && this.scrollBar.pageCount > 0) {
			this.scrollBar.paint(g);
		}
		for (int i = 0; i < this.lines.size(); i++) {
			g.setColor(0);
			g.drawString((String) this.lines.elementAt(i), this.x + 7, this.textY + (i * UiLayout.fontHeight), Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(0, 0, UiLayout.screenWidth, UiLayout.screenHeight);
		// posX and posY are passed to drawIconPair for the button pair, which is 21 pixels high
		// and sits 5 pixels above the frame bottom.
		GuiUtil.drawIconPair(g, this.x + 7, ((this.y + this.boxHeight) - 21) - 5, this.boxWidth - 14, posX, posY);
	}

	public final void onKeyPressed(int keyCode, int action) {
		// Actions 99 and 98 go straight to confirm and close before the directional switch.
		if (action == 99) {
			confirm();
			return;
		}
		if (action == 98) {
			close();
			return;
		}
		switch (action) {
			case Canvas.UP:
				// Scrolling up adds a pageSize to scrollOffset, which becomes textY, so the text
				// is drawn lower and earlier lines come into view.
				if (this.scrollBar != null && this.scrollBar.currentPage > 0) {
					this.scrollBar.scrollOffset += this.scrollBar.pageSize;
					this.textY = this.scrollBar.scrollOffset;
					return;
				}
				return;
			case Canvas.FIRE:
				// FIRE dismisses a closable dialog without calling confirm or close, so state and
				// open stay unchanged.
				if (this.closable) {
					GuiUtil.closeScreen(this);
					return;
				}
				return;
			case Canvas.DOWN:
				if (this.scrollBar != null && this.scrollBar.currentPage < this.scrollBar.pageCount) {
					this.scrollBar.scrollOffset -= this.scrollBar.pageSize;
					this.textY = this.scrollBar.scrollOffset;
					return;
				}
				return;
			default:
				return;
		}
	}

	public final void onPointerReleased(int x, int y) {
		int scrollHit = 0;
		// The left 43x21 button at the bottom-left corner. With swapSoftKeys it acts as close
		// instead of confirm, and a posX of -1 makes it inert.
		if (GuiUtil.containsPoint(x, y, this.x + 7, ((this.y + this.boxHeight) - 21) - 5, 43, 21)) {
			if (Settings.swapSoftKeys && posX != -1) {
				close();
				return;
			} else if (posX != -1) {
				confirm();
				return;
			} else {
				return;
			}
		}
		// The matching right button at the bottom-right corner, inert when posY is -1.
		if (GuiUtil.containsPoint(x, y, ((this.x + this.boxWidth) - 43) - 7, ((this.y + this.boxHeight) - 21) - 5, 43, 21)) {
			if (Settings.swapSoftKeys && posY != -1) {
				confirm();
				return;
			} else if (posY != -1) {
				close();
				return;
			} else {
				return;
			}
		}
		if (this.scrollBar != null) {
			// hitTest codes 1 and 2 move the text by one pageSize in opposite directions; code 3
			// closes a closable dialog.
			if ((scrollHit = this.scrollBar.hitTest(x, y)) == 1) {
				this.scrollBar.scrollOffset += this.scrollBar.pageSize;
			} else if (scrollHit == 2) {
				this.scrollBar.scrollOffset -= this.scrollBar.pageSize;
			} else if (this.closable && scrollHit == 3) {
				GuiUtil.closeScreen(this);
			}
			if (this.scrollBar.pageCount > 0) {
				this.textY = this.scrollBar.scrollOffset;
			}
		}
		// A tap that hits neither button nor the scroll bar closes a closable dialog. With no
		// scroll bar, every such tap counts as a miss.
		if (this.closable && scrollHit == 0) {
			GuiUtil.closeScreen(this);
		}
	}

	public final void onPointerDragged(int x, int y) {
		if (this.scrollBar != null && this.scrollBar.pageCount > 0) {
			this.scrollBar.drag(x, y);
			this.textY = this.scrollBar.scrollOffset;
		}
	}

	/**
	 * Returns early when the confirming soft key is absent: posX normally, or posY when
	 * swapSoftKeys is set.
	 */
	public final void confirm() {
		if (!Settings.swapSoftKeys) {
			if (posX == -1) {
				return;
			}
		} else if (posY == -1) {
			return;
		}
		this.open = true;
		switch (this.type) {
			case 7:
				this.state = 5;
				// Type 7 dialogs pass the confirm on to GameScreen as a key release with code 99.
				GameScreen.instance.onKeyReleased(99, 0);
				break;
			default:
				this.state = 5;
				break;
		}
		if (buying) {
			// First purchase step: the same dialog is reused as type 4 with a price text for 1000
			// coins and shown again. buying stays set for the second confirm.
			if (this.type == 3) {
				this.type = 4;
				this.title = "\u8d2d\u4e70\u590d\u6d3b\u7b26";
				this.content = GuiUtil.buildPriceText(1000);
				layoutText(this.content);
				show();
			} else {
				// Second step: spends 1000 coins and revives the player, or appends a failure text
				// to the system message when spendMoney returns false.
				if (GuiUtil.spendMoney(1000)) {
					GameScreen.player.revive();
				} else {
					GameScreen.instance.systemMessage.append("\u8d2d\u4e70\u5931\u8d25,\u91d1\u5e01\u4e0d\u591f!!");
				}
				buying = false;
				GuiUtil.closeScreen(this);
			}
		} else {
			GuiUtil.closeScreen(this);
		}
		// Dialogs whose content contains this fixed marker also set GameCanvas.message and restore
		// sound; close does the same.
		if (this.content.indexOf("\u6682\u505c\u72b6\u6001") > -1) {
			GameCanvas.message = "\u6682\u505c\u8fd4\u56de\uff01";
			SoundManager.restore();
		}
	}

	public final void close() {
		if (!Settings.swapSoftKeys) {
			if (posY == -1) {
				return;
			}
		} else if (posX == -1) {
			return;
		}
		this.open = false;
		this.state = 6;
		GuiUtil.closeScreen(this);
		if (this.type == 7) {
			GameScreen.instance.onKeyReleased(0, 98);
		}
		// Cancelling a purchase clears buying and replaces the current screen with a new MainMenu.
		if (buying) {
			buying = false;
			MainMenu mainMenu = new MainMenu();
			getGame().setScreen(mainMenu);
		}
		if (this.content.indexOf("\u6682\u505c\u72b6\u6001") > -1) {
			GameCanvas.message = "\u6682\u505c\u8fd4\u56de\uff01";
			SoundManager.restore();
		}
	}
}
