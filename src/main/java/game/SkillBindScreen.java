/*
 * Lists the player's learned skills four rows at a time, with the key each is bound to, scrolls
 * the selected skill's description, and binds that skill to key 1, 3, 7 or 9. Keys, taps,
 * scroll-bar arrows and drags move the selection while keeping scrollY, selectedIndex and the
 * scroll bar's offset and page in step. Confirming opens a popup whose choice reaches bindSkill
 * through onAction, which writes the four slots on GameScreen.player.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

//人物技能快捷键
public final class SkillBindScreen extends Screen implements ItemListener
{
	public int previousIndex;//选中的技能条的上一个技能
	public int selectedIndex = 0;//选中的技能条索引

	public int listWidth;//单个技能条的宽度
	public int rowHeight;//单个技能条的高度

	public int listX;//列表横坐标
	public int listTop;//列表顶部竖坐标
	public int listBaseY;//列表起始竖坐标
	public int scrollY;//列表滚动后的起始竖坐标
	public int keyColumnX = 0;//快捷键列的横坐标位置
	public String keyLabel;//按键说明内容
	public String message;//提示栏内容

	public SkillData selectedSkill = new SkillData();//选中的技能

	//快捷菜单
	public int clickedIndex;//鼠标点下的索引
	public ItemList popupMenu;//快捷菜单
	public String[] menuLabels;//菜单选项标题

	//技能描述
	public int detailScroll;//技能描述滚动位置

	public int listHeight;//技能列表技能条总高度的高度
	public int lineHeight;//Font,的高度
	public Font textFont;
	public String title;//标题
	public ScrollBar scrollBar;//滚动条
	public Vector skills;//技能列表

	public SkillBindScreen()
	{
		title = "人物技能";
		skills = new Vector();
		init();
	}

	public SkillBindScreen(Screen parent)
	{
		title = "人物技能";
		skills = new Vector();
		this.parent = parent;
		init();
	}

	public final void init()
	{
		// The description starts at UiLayout.buttonY, and drawSkillList moves it up two pixels per
		// paint.
		detailScroll = UiLayout.buttonY;
		listX = UiLayout.panelX + 10 + 10;
		listTop = UiLayout.panelY + 5 + UiLayout.lineHeight;
		listBaseY = listTop;
		scrollY = listTop;
		setPosition(2, 1);
		listWidth = UiLayout.panelWidth - 7 - 40;
		// loadSkills returns the ids in reverse order, so index 0 holds the last id in
		// learnedSkills.
		skills = loadSkills(GameScreen.player.learnedSkills);
		skills.size();
	}

	public final void paint(Graphics g)
	{
		// Text metrics need a Graphics font, so row sizes and the key column are set on the first
		// paint; rowHeight is the font height plus 8, and listHeight covers four rows plus 2
		// pixels.
		if (textFont == null)
		{
			textFont = g.getFont();
			lineHeight = textFont.getHeight();
			int unsetWidth = textFont.stringWidth("未设置");
			rowHeight = lineHeight + 8;
			listHeight = rowHeight * 4 + 2;
			keyColumnX = UiLayout.panelX + UiLayout.panelWidth - 7 - 20 - unsetWidth;
		}
		g.setStrokeStyle(1);
		if (skills.size() > 0)
		{
			selectedSkill = (SkillData) skills.elementAt(selectedIndex);
		}
		GuiUtil.drawRoundFrame(g, UiLayout.panelX, UiLayout.panelY, UiLayout.panelWidth, UiLayout.panelHeight, 0xffffff, 1);
		GuiUtil.drawTitleBar(g, UiLayout.panelY + 5, textFont.stringWidth(title) + 52, title);
		drawSkillList(g);
		GuiUtil.drawIconPair(g, UiLayout.panelX + 7, UiLayout.panelY + UiLayout.panelHeight - 21 - 5, UiLayout.panelWidth - 14, posX, posY);
		// The scroll bar is built once rowHeight is known, with the whole list's height as content
		// and four rows as the visible window.
		if (scrollBar == null)
		{
			int barX = UiLayout.panelX + UiLayout.panelWidth - 7 - 16;
			scrollBar = new ScrollBar(barX, listTop, skills.size() * rowHeight, 4 * rowHeight, rowHeight, listBaseY);
		}
		scrollBar.paint(g);
		if (message != null)
		{
			GuiUtil.drawMessageBox(g, message);
		}
	}

	public final void onPointerReleased(int x, int y)
	{
		if (message != null)
		{
			message = null;
			return;
		}
		// The two 43-by-21 soft buttons sit at the panel's bottom corners; Settings.swapSoftKeys
		// swaps which one opens the binding menu and which one closes the screen.
		if (posX != -1 && GuiUtil.containsPoint(x, y, UiLayout.panelX + 7, UiLayout.panelY + UiLayout.panelHeight - 21 - 5, 43, 21))
		{
			if (Settings.swapSoftKeys)
			{
				GuiUtil.closeScreen(this);
				return;
			}
			onLeave();
			return;
		}
		if (posY != -1 && GuiUtil.containsPoint(x, y, UiLayout.panelX + UiLayout.panelWidth - 43 - 7, UiLayout.panelY + UiLayout.panelHeight - 21 - 5, 43, 21))
		{
			if (Settings.swapSoftKeys)
			{
				onLeave();
				return;
			}
			GuiUtil.closeScreen(this);
			return;
		}
		previousIndex = selectedIndex;
		if (GuiUtil.containsPoint(x, y, listX, listTop, listWidth, 4 * rowHeight))
		{
			for (int i = 0; i < 4; i++)
			{
				if (GuiUtil.containsPoint(x, y, listX, listTop + i * rowHeight, listWidth, rowHeight))
				{
					// scrollY is at or above listTop, so the distance divided by rowHeight counts
					// the rows scrolled off; e.g. with scrollY = listTop - 2*rowHeight, a tap on
					// visible row 1 gives index 3.
					clickedIndex = i + Math.abs(scrollY - listTop) / rowHeight;
					// Tapping the row that is already selected opens the binding menu.
					if (clickedIndex == selectedIndex)
					{
						onLeave();
					}
					selectedIndex = clickedIndex;
				}
			}
			// A tap on an empty row below the last skill is pulled back to the last index.
			if (selectedIndex > skills.size() - 1)
			{
				selectedIndex = skills.size() - 1;
			}
		}
		int hit;
		// Hits 1 and 2 from the scroll bar step the selection up and down, just like the UP and
		// DOWN keys.
		if ((hit = scrollBar.hitTest(x, y)) == 1)
		{
			if (selectedIndex > 0)
			{
				// The selected row is at the top of the window, so the list shifts down one row
				// and the bar's offset and page follow.
				if (scrollY + selectedIndex * rowHeight == listTop)
				{
					scrollY += rowHeight;
					if (scrollBar.currentPage > 0)
					{
						scrollBar.scrollOffset += scrollBar.pageSize;
						scrollBar.currentPage--;
					}
				}
				selectedIndex--;
			}
		}
		else if (hit == 2)
		{
			if (selectedIndex < skills.size() - 1)
			{
				selectedIndex++;
				// After the step, the row would sit just below the fourth visible row, so the list
				// shifts up one row; e.g. with scrollY = listTop, moving from 3 to 4 gives scrollY
				// = listTop - rowHeight.
				if (selectedIndex > 3 && scrollY + selectedIndex * rowHeight == listTop + 4 * rowHeight)
				{
					scrollY -= rowHeight;
					if (scrollBar.currentPage < scrollBar.pageCount)
					{
						scrollBar.scrollOffset -= scrollBar.pageSize;
						scrollBar.currentPage++;
					}
				}
			}
		}
		if (previousIndex != selectedIndex)
		{
			// A new selection restarts its description from the bottom.
			detailScroll = UiLayout.buttonY;
		}
	}

	public final void onKeyPressed(int keyCode, int gameAction)
	{
		previousIndex = selectedIndex;
		// Action 99 dismisses a message or else opens the binding menu; action 98 closes the
		// screen unless a message is showing. In both cases control still reaches the switch
		// below.
		if (gameAction == 99)
		{
			if (message != null)
			{
				message = null;
				return;
			}
			onLeave();
		}
		else if (gameAction == 98)
		{
			if (message == null)
			{
				GuiUtil.closeScreen(this);
				return;
			}
			message = null;
		}
		switch (gameAction)
		{
			case Canvas.UP://'\001'
			case Canvas.LEFT://'\002'
				if (selectedIndex > 0)
				{
					if (scrollY + selectedIndex * rowHeight == listTop)
					{
						scrollY += rowHeight;
						if (scrollBar.currentPage > 0)
						{
							scrollBar.scrollOffset += scrollBar.pageSize;
							scrollBar.currentPage--;
						}
					}
					selectedIndex--;
				}
				break;
			case Canvas.RIGHT://'\005'
			case Canvas.DOWN://'\006'
				if (selectedIndex < skills.size() - 1)
				{
					selectedIndex++;
					if (selectedIndex > 3 && scrollY + selectedIndex * rowHeight == listTop + 4 * rowHeight)
					{
						scrollY -= rowHeight;
						if (scrollBar.currentPage < scrollBar.pageCount)
						{
							scrollBar.scrollOffset -= scrollBar.pageSize;
							scrollBar.currentPage++;
						}
					}
				}
				break;
			case Canvas.FIRE://'\b'
				if (message != null)
				{
					message = null;
					return;
				}
				onLeave();
				break;
			case 0://'\0'
			case 3://'\003'
			case 4://'\004'
			case 7://'\007'
			default:
				break;
		}
		if (skills.size() > 0)
		{
			selectedSkill = (SkillData) skills.elementAt(selectedIndex);
		}
		if (previousIndex != selectedIndex)
		{
			detailScroll = UiLayout.buttonY;
		}
	}

	public final void onLeave()
	{
		if (skills.size() == 0)
		{
			return;
		}
		if (menuLabels == null)
		{
			menuLabels = (new String[]
									{
										"1键", "3键", "7键", "9键", "取消"
									});
		}
		popupMenu = new ItemList(null, menuLabels, 1);
		popupMenu.listener = this;
		popupMenu.show();
	}

	public final void onAction(Label label, int keyCode, int gameAction)
	{
		if (label == null)
		{
			return;
		}
		String text;
		if ((text = label.text) == null || text.equals(""))
		{
			return;
		}
		// Only FIRE, the 5 key or action 99 confirm a choice; other keys in the popup are ignored
		// here.
		if (gameAction != Canvas.FIRE && keyCode != Canvas.KEY_NUM5 && gameAction != 99)
		{
			return;
		}
		if (text.equals(menuLabels[0]))
		{
			bindSkill(1, selectedSkill);
		}
		else if (text.equals(menuLabels[1]))
		{
			bindSkill(3, selectedSkill);
		}
		else if (text.equals(menuLabels[2]))
		{
			bindSkill(7, selectedSkill);
		}
		else if (text.equals(menuLabels[3]))
		{
			bindSkill(9, selectedSkill);
		}
		else if (text.equals(menuLabels[4]))
		{
			GuiUtil.closeScreen(popupMenu);
		}
		GuiUtil.closeScreen(popupMenu);
	}

	/**
	 * Checks the four slots in key order: a target slot already holding this skill returns true
	 * untouched, a target slot holding another skill is emptied, and any other slot holding this
	 * skill is emptied; skills match by itemId. Example: a skill on key 3 bound to key 1 clears
	 * skillTwo, then assignSlot sets skillOne.
	 */
	public static final boolean bindSkill(int slot, SkillData skill)
	{
		if (skill == null)
		{
			return false;
		}
		String skillId = skill.itemId;
		//重新设置技能
		if (GameScreen.player.skillOne != null)
		{
			if (slot == 1)
			{
				if (GameScreen.player.skillOne.itemId.equals(skillId))
				{
					return true;
				}
				GameScreen.player.skillOne = null;
			}
			else
			{
				if (GameScreen.player.skillOne.itemId.equals(skillId))
				{
					GameScreen.player.skillOne = null;
				}
			}
		}
		if (GameScreen.player.skillTwo != null)
		{
			if (slot == 3)
			{
				if (GameScreen.player.skillTwo.itemId.equals(skillId))
				{
					return true;
				}
				GameScreen.player.skillTwo = null;
			}
			else
			{
				if (GameScreen.player.skillTwo.itemId.equals(skillId))
				{
					GameScreen.player.skillTwo = null;
				}
			}
		}
		if (GameScreen.player.skillThree != null)
		{
			if (slot == 7)
			{
				if (GameScreen.player.skillThree.itemId.equals(skillId))
				{
					return true;
				}
				GameScreen.player.skillThree = null;
			}
			else
			{
				if (GameScreen.player.skillThree.itemId.equals(skillId))
				{
					GameScreen.player.skillThree = null;
				}
			}
		}
		if (GameScreen.player.skillFour != null)
		{
			if (slot == 9)
			{
				if (GameScreen.player.skillFour.itemId.equals(skillId))
				{
					return true;
				}
				GameScreen.player.skillFour = null;
			}
			else
			{
				if (GameScreen.player.skillFour.itemId.equals(skillId))
				{
					GameScreen.player.skillFour = null;
				}
			}
		}
		return assignSlot(slot, skill);
	}

	public static final boolean assignSlot(int slot, SkillData skill)
	{
		// Keys other than 1, 3, 7 and 9 set nothing and return false.
		boolean assigned = true;
		PetScreen player = GameScreen.player;
		switch (slot)
		{
			default:
				assigned = false;
				break;
			case 1://'\001'
				player.skillOne = skill;
				break;
			case 3://'\003'
				player.skillTwo = skill;
				break;
			case 7://'\007'
				player.skillThree = skill;
				break;
			case 9://'\t'
				player.skillFour = skill;
				break;
		}
		return assigned;
	}

	public final void drawSkillList(Graphics g)
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// Clipping to the list area hides rows outside the four-row window; the caller's clip is
		// restored afterwards.
		g.setClip(listX, listTop, UiLayout.panelWidth, listHeight);
		for (int index = 0; index < skills.size(); index++)
		{
			ItemData skill = (SkillData) skills.elementAt(index);
			if (selectedIndex == index)
			{
				g.setColor(0xf7d30c);
				g.fillRoundRect(listX, scrollY + index * rowHeight, listWidth, rowHeight, 8, 8);
				g.setColor(0);
			}
			//绘制技能名称
			g.drawString(skill.name, listX, scrollY + index * rowHeight + 4, Graphics.TOP | Graphics.LEFT);
			// The label names the first slot, in key order, that holds this skill's itemId.
			if (GameScreen.player.skillOne != null && skill.itemId.equals(GameScreen.player.skillOne.itemId))
			{
				keyLabel = "1 键";
			}
			else if (GameScreen.player.skillTwo != null && skill.itemId.equals(GameScreen.player.skillTwo.itemId))
			{
				keyLabel = "3 键";
			}
			else if (GameScreen.player.skillThree != null && skill.itemId.equals(GameScreen.player.skillThree.itemId))
			{
				keyLabel = "7 键";
			}
			else if (GameScreen.player.skillFour != null && skill.itemId.equals(GameScreen.player.skillFour.itemId))
			{
				keyLabel = "9 键";
			}
			else
			{
				keyLabel = "未设置";
			}
			//绘制快捷键设置
			g.drawString(keyLabel, keyColumnX, scrollY + index * rowHeight + 4, Graphics.TOP | Graphics.LEFT);
		}
		// Five lines bound the four visible rows; they are fixed at listTop, so they do not
		// scroll.
		for (int i = 0; i < 5; i++)
		{
			g.drawLine(listX, listTop + i * rowHeight, UiLayout.panelX + UiLayout.panelWidth - 7 - 20, listTop + i * rowHeight);
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		//描述
		if (selectedSkill != null && selectedSkill.desc != null)
		{
			StringBuffer buffer;
			(buffer = new StringBuffer("ds:")).append(selectedSkill.desc);
			buffer.append('|');
			int startY = listTop + listHeight;
			g.setClip(UiLayout.panelX, startY, UiLayout.panelWidth, UiLayout.panelHeight - startY - 11);
			int lines = StringSplitter.drawWrappedText(g, buffer, listX, detailScroll, UiLayout.textWidth);
			// The text rises 2 pixels per paint until its last line has passed above startY, then
			// restarts from UiLayout.buttonY.
			if (detailScroll > startY - lines * lineHeight)
			{
				detailScroll -= 2;
			}
			else
			{
				detailScroll = UiLayout.buttonY;
			}
			g.setClip(0, 0, UiLayout.screenWidth, UiLayout.screenHeight);
		}
	}

	public static final boolean isSkillLearned(String itemId)
	{
		// A null or empty id counts as learned; otherwise the method runs a linear search of
		// learnedSkills by equals.
		if (itemId == null || itemId.equals(""))
		{
			return true;
		}
		Vector skillIds;
		int size = (skillIds = GameScreen.player.learnedSkills).size();
		for (int i = 0; i < size; i++)
		{
			if (itemId.equals((String) skillIds.elementAt(i)))
			{
				return true;
			}
		}
		return false;
	}

	public static final Vector loadSkills(Vector skillIds)
	{
		Vector result;
		if (skillIds == null || skillIds.size() == 0)
		{
			return new Vector();
		}
		result = new Vector();
		// Walking backward puts the last id first; each id is loaded through GuiUtil.loadItem with
		// type 9 and cast to SkillData.
		for (int i = skillIds.size() - 1; i >= 0; i--)
		{
			result.addElement((SkillData) GuiUtil.loadItem(9, (String) skillIds.elementAt(i)));
		}
		return result;
	}

	public final void onPointerDragged(int x, int y)
	{
		// Dragging acts only when the bar reports pageCount above 0; the rows the bar moved are
		// added to the selection, which is then clamped to the list.
		if (scrollBar != null && scrollBar.pageCount > 0)
		{
			int rowsMoved = scrollBar.drag(x, y);
			scrollY = scrollBar.scrollOffset;
			selectedIndex += rowsMoved;
			if (selectedIndex < 0)
			{
				selectedIndex = 0;
				return;
			}
			if (selectedIndex > skills.size() - 1)
			{
				selectedIndex = skills.size() - 1;
			}
		}
	}

	public final void reset()
	{
		popupMenu = null;
		selectedSkill = null;
		skills = null;
		message = null;
		title = null;
		textFont = null;
	}
}
