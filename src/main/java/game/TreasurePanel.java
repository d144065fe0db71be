/*
 * Shows the hero's stats and the four treasures with their unlock state, and lets the player move
 * a selection and unlock the selected treasure. Layout depends on the font, which paint reads on
 * its first call. rowHeight and treasureTop stay 0 until then, so the pointer row checks rely on
 * an earlier paint. Keys, the two bottom buttons and taps on a row all end in confirm or
 * closeScreen.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

//人物信息&四大法宝
public final class TreasurePanel extends Screen {

	public String title = "人物";
	public String[] treasureNames = new String[]{"紧急回血", "白虎骑宠", "伤害反震", "生命+2000,防御+100,命中+20"};
	/**
	 * Kept within 0..treasureNames.length - 1 by the key and tap handling.
	 */
	public int selectedIndex;//选中的法宝索引
	public int listX;
	public int listTop;//属性栏顶部竖坐标
	public int treasureTop;//法宝栏顶部竖坐标
	public int rowWidth;
	public int rowHeight;
	public Font textFont;

	public TreasurePanel(Screen parent) {
		this.parent = parent;
		setPosition(0, 1);
		this.listX = UiLayout.panelX + 20;
		this.listTop = UiLayout.panelY + 10 + UiLayout.lineHeight;
		this.rowWidth = UiLayout.panelWidth - 7 - 40;
	}

	public final void paint(Graphics g) {
		if (this.textFont == null) {
			this.textFont = g.getFont();
			this.rowHeight = this.textFont.getHeight() + 8;
			// Seven stat rows plus the 法宝 heading row come before the treasure list, which is why
			// eight rows are counted.
			this.treasureTop = this.listTop + 8 * this.rowHeight;
		}
		PetScreen hero = GameScreen.player;
		GuiUtil.drawRoundFrame(g, UiLayout.panelX, UiLayout.panelY, UiLayout.panelWidth, UiLayout.panelHeight, 0xffffff, 1);
		GuiUtil.drawTitleBar(g, UiLayout.panelY + 5, this.textFont.stringWidth(this.title) + 52, this.title);
		String[] stats = new String[]{
				"名称: " + hero.name,
				"等级: " + hero.level,
				"生命: " + hero.hp + "/" + hero.hpTotal,
				"魔法: " + hero.sp + "/" + hero.spTotal,
				"攻击: " + hero.ap,
				"防御: " + hero.dp,
				"金币: " + hero.reserved};
		g.setColor(0);
		for (int i = 0; i < stats.length; i++) {
			g.drawString(stats[i], this.listX, this.listTop + i * this.rowHeight + 4, Graphics.TOP | Graphics.LEFT);
		}
		g.drawString("法宝", this.listX, this.treasureTop - this.rowHeight + 4, Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < this.treasureNames.length; i++) {
			int rowY = this.treasureTop + i * this.rowHeight;
			if (this.selectedIndex == i) {
				g.setColor(0xf7d30c);
				g.fillRoundRect(this.listX, rowY, this.rowWidth, this.rowHeight, 8, 8);
			}
			g.setColor(0);
			g.drawString(this.treasureNames[i], this.listX, rowY + 4, Graphics.TOP | Graphics.LEFT);
			String state = hero.isUnlocked(i) ? "已开启" : "未开启";
			g.drawString(state, this.listX + this.rowWidth - this.textFont.stringWidth(state), rowY + 4, Graphics.TOP | Graphics.LEFT);
		}
		// Draws one more line than there are rows, so each row is ruled above and below.
		for (int i = 0; i < this.treasureNames.length + 1; i++) {
			g.drawLine(this.listX, this.treasureTop + i * this.rowHeight, this.listX + this.rowWidth, this.treasureTop + i * this.rowHeight);
		}
		// posX and posY are inherited from Screen. The pointer handler treats -1 in either as that
		// button being absent.
		GuiUtil.drawIconPair(g, UiLayout.panelX + 7, UiLayout.panelY + UiLayout.panelHeight - 21 - 5, UiLayout.panelWidth - 14, posX, posY);
	}

	//开启选中的法宝
	public final void confirm() {
		// Unlocks only a locked treasure, so repeated confirms change nothing.
		if (!GameScreen.player.isUnlocked(this.selectedIndex)) {
			GameScreen.player.unlock(this.selectedIndex);
		}
	}

	public final void onKeyPressed(int keyCode, int gameAction) {
		switch (gameAction) {
			// Codes 98 and 99 are handled alongside the standard Canvas actions: 98 closes the
			// panel and 99 confirms like FIRE.
			case 98:
				GuiUtil.closeScreen(this);
				return;
			case 99:
			case Canvas.FIRE:
				confirm();
				return;
			case Canvas.UP:
			case Canvas.LEFT:
				if (this.selectedIndex > 0) {
					this.selectedIndex--;
				}
				return;
			case Canvas.RIGHT:
			case Canvas.DOWN:
				if (this.selectedIndex < this.treasureNames.length - 1) {
					this.selectedIndex++;
				}
				return;
			default:
				return;
		}
	}

	public final void onPointerReleased(int x, int y) {
		// The left 43 by 21 button confirms and the right one closes. The two are swapped when
		// swapSoftKeys is set.
		if (posX != -1 && GuiUtil.containsPoint(x, y, UiLayout.panelX + 7, UiLayout.panelY + UiLayout.panelHeight - 21 - 5, 43, 21)) {
			if (Settings.swapSoftKeys) {
				GuiUtil.closeScreen(this);
			} else {
				confirm();
			}
			return;
		}
		if (posY != -1 && GuiUtil.containsPoint(x, y, UiLayout.panelX + UiLayout.panelWidth - 43 - 7, UiLayout.panelY + UiLayout.panelHeight - 21 - 5, 43, 21)) {
			if (Settings.swapSoftKeys) {
				confirm();
			} else {
				GuiUtil.closeScreen(this);
			}
			return;
		}
		for (int i = 0; i < this.treasureNames.length; i++) {
			if (GuiUtil.containsPoint(x, y, this.listX, this.treasureTop + i * this.rowHeight, this.rowWidth, this.rowHeight)) {
				// A tap on the already selected row unlocks it, while a tap on another row only
				// selects it.
				if (this.selectedIndex == i) {
					confirm();
				}
				this.selectedIndex = i;
				return;
			}
		}
	}
}
