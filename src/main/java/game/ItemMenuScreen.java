/*
 * Shows one menu panel in one of three modes held in the mode field: 1 is the player's item list
 * with a scrolling selection and detail text, 2 is the current task's name and memo, and 3 is the
 * four worn equipment slots. paint calls the mode's draw method each frame, and the key and
 * pointer handlers move selectedIndex and listOffsetY in step with the ScrollBar. Confirming a row
 * opens a popup ItemList through onLeave, which reports back through onAction; handleCommand and
 * handleEquipCommand then change GameScreen.player's items and gear. Choosing to equip a slot in
 * mode 3 turns this same screen into a mode 1 list of one item type, marked by pendingIndex, and
 * goBack or a successful equip returns it to mode 3.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Serves as the ItemListener of every popup it opens, so popup choices come back to onAction; the
 * drawing, key and pointer paths share their state through the public fields below.
 */
public final class ItemMenuScreen extends Screen implements ItemListener {
   public String title;
   public int selectedIndex;
   public int footerY;
   public String message;
   public int mode;
   public String description;
   public String[] slotLabels;
   public int listTopY;
   public int listX;
   public ScrollBar scrollBar;
   public int newIndex;
   public int prevIndex;
   public boolean bindingMode;
   /**
    * Rows of the mode 1 list, each a MoveTarget holding an item and a count, in reverse order of
    * GameScreen.player.items, or of one item type only while pendingIndex is set.
    */
   public Vector entries = new Vector();
   public String skillId;
   public String itemName = "";
   public String itemCountText = "";
   /**
    * -1 while the list shows all items; otherwise the item type being picked for an equipment
    * slot, set in handleEquipCommand as slot row plus one, so the first slot row gives type 1.
    */
   public int pendingIndex = -1;
   public int totalPrice;
   public ItemList popupMenu;
   /**
    * True while the price and quantity popup is up; onLeave then builds that popup instead of the
    * action menu, and back returns from it to the action menu.
    */
   public boolean sellPending = false;
   public int quantity = 1;
   public int contentHeight;
   /**
    * Y where the wrapped detail text starts; it moves up 2 pixels per painted frame and resets to
    * UiLayout.buttonY when the selection changes or the text has scrolled past the top.
    */
   public int textScroll;
   public MessageDialog dialog;
   public int countX;
   public int visibleRows;
   public int rowHeight;
   public int listHeight;
   public ItemData selectedItem;
   public int itemCount;
   public Font textFont;
   public int lineHeight;
   public int rowWidth;
   /**
    * Y of row 0, so row i is drawn at listOffsetY + i * rowHeight; it sits one rowHeight above
    * listTop for each row scrolled out of view at the top.
    */
   public int listOffsetY;
   public int listTop;

   /**
    * reload reads GameScreen.player, so the player must exist before this screen is built.
    */
   public ItemMenuScreen(Screen parent, int mode) {
      new TaskData();
      String[] attrNames = new String[]{"攻击力+", "防御力+"};
      this.parent = parent;
      this.mode = mode;
      this.reload();
   }

   public final void reload() {
      this.entries = GuiUtil.reverseVector(GameScreen.player.items);
      this.listX = UiLayout.panelX + 20;
      this.listTop = UiLayout.panelY + 5 + UiLayout.lineHeight;
      this.listTopY = this.listTop;
      this.listOffsetY = this.listTop;
      this.textScroll = UiLayout.buttonY;
      // Mode-specific setup below sets visibleRows and the title, which paint needs for its row
      // sizes.
      this.setPosition(0, 1);
      switch(this.mode) {
      case 1:
         this.initBackpack();
         break;
      case 2:
         this.initTask();
         break;
      case 3:
         this.initEquipment();
      }

      // Computed after the mode-specific setup so it uses the contentHeight in place at that
      // point.
      this.footerY = UiLayout.panelY + this.contentHeight + 70;
   }

   public final void paint(Graphics g) {
      // Font metrics need a Graphics, so row sizes are worked out on the first paint, and again
      // after reset clears textFont. With visibleRows 4 and a 16 pixel font, rowHeight is 24 and
      // listHeight is 4 * 24 + 2 = 98.
      if (this.textFont == null) {
         this.textFont = g.getFont();
         this.lineHeight = this.textFont.getHeight();
         this.rowHeight = this.lineHeight + 8;
         this.listHeight = this.rowHeight * this.visibleRows + 2;
         // Counts are drawn in a column whose left edge leaves room for the width of the count
         // header text before the panel's right margin.
         this.countX = UiLayout.panelX + UiLayout.panelWidth - 7 - 20 - this.textFont.stringWidth("数量");
      }

      this.itemCount = this.entries.size();
      // After a sale, use or equip the list can get shorter than selectedIndex; this clamps it to
      // the last row. For example with 6 items left and selectedIndex 6, it becomes 5, and since 6
      // rows overflow 4 visible ones, the rows and scrollbar move back by one row and the bar's
      // total height is updated.
      if (this.itemCount > 0 && (this.pendingIndex != -1 || this.mode == 1) && this.selectedIndex > this.itemCount - 1) {
         this.selectedIndex = this.itemCount - 1;
         if (this.itemCount <= this.visibleRows) {
            this.listOffsetY = this.listTopY;
         } else if (this.itemCount > this.visibleRows) {
            this.listOffsetY += this.rowHeight;
            this.scrollBar.scrollOffset += this.rowHeight;
            this.scrollBar.totalHeight = this.itemCount * this.rowHeight;
         }
      }

      g.setStrokeStyle(1);
      // Row width only depends on the panel, so it is set once.
      if (this.rowWidth == 0) {
         this.rowWidth = UiLayout.panelWidth - 7 - 40;
      }

      GuiUtil.drawRoundFrame(g, UiLayout.panelX, UiLayout.panelY, UiLayout.panelWidth, UiLayout.panelHeight, 16777215, 1);
      GuiUtil.drawTitleBar(g, UiLayout.panelY + 5, this.textFont.stringWidth(this.title) + 52, this.title);
      GuiUtil.drawIconPair(g, UiLayout.panelX + 7, UiLayout.panelY + UiLayout.panelHeight - 21 - 5, UiLayout.panelWidth - 14, this.posX, this.posY);
      switch(this.mode) {
      case 1:
         this.drawBackpack(g);
         break;
      case 2:
         this.drawDescription(g);
         break;
      case 3:
         this.drawEquipment(g);
      }

      // Drawn after the mode content so the message box sits on top of it.
      if (this.message != null) {
         GuiUtil.drawMessageBox(g, this.message);
      }

   }

   /**
    * Besides drawing the rows, the detail text, the hint line and the scrollbar, this sets
    * selectedItem from the highlighted row, which the key handlers, onLeave and the commands then
    * act on.
    */
   public final void drawBackpack(Graphics g) {
      // With no rows there is no selection, so onLeave and the quick sell key find selectedItem
      // null and do nothing.
      if (this.itemCount == 0) {
         this.selectedItem = null;
      }

      if (this.itemCount > 0) {
         ItemData item = ((MoveTarget)this.entries.elementAt(this.selectedIndex)).item;
         // Types up to 4 are gear with a quality and stats; other types are read as EquipItem.
         if (item.type <= 4) {
            this.selectedItem = (EquipBonus)item;
         } else if (item.type == 5) {
            this.selectedItem = (EquipItem)item;
         } else {
            this.selectedItem = (EquipItem)item;
         }
      }

      // Clipping to the list window hides rows shifted above listTop or below the last visible row
      // while scrolled.
      g.setClip(this.listX, this.listTop, UiLayout.panelWidth, this.listHeight);

      for(int i = 0; i < this.itemCount; ++i) {
         MoveTarget slot = (MoveTarget)this.entries.elementAt(i);
         ItemData item = slot.item;
         if (this.selectedIndex == i) {
            g.setColor(16241420);
            g.fillRoundRect(this.listX, this.listOffsetY + i * this.rowHeight, this.rowWidth, this.rowHeight, 8, 8);
            g.setColor(0);
         }

         if (item != null && item.type <= 4) {
            EquipBonus equipment = (EquipBonus)item;
            // Gear rows take their colour from the item's quality, as an index into
            // UiLayout.qualityColors.
            g.setColor(UiLayout.qualityColors[equipment.quality]);
         }

         if (item != null) {
            this.itemName = item.name;
            this.itemCountText = new StringBuffer().append(slot.count).append("").toString();
         }

         g.drawString(this.itemName, this.listX, this.listOffsetY + i * this.rowHeight + 4, Graphics.TOP | Graphics.LEFT);
         g.setColor(0);
         g.drawString(this.itemCountText, this.countX, this.listOffsetY + i * this.rowHeight + 4, Graphics.TOP | Graphics.LEFT);
      }

      // Separators are drawn at fixed offsets from listTop, one more than the visible rows, so
      // they stay put while the rows scroll under them.
      for(int i = 0; i < this.visibleRows + 1; ++i) {
         g.drawLine(this.listX, this.listTop + i * this.rowHeight, UiLayout.panelX + UiLayout.panelWidth - 7 - 20, this.listTop + i * this.rowHeight);
      }

      g.setClip(0, 0, UiLayout.screenWidth, UiLayout.screenHeight);
      if (this.selectedItem != null) {
         // Gear shows its stats text, other items their desc; the "ds:" prefix and closing '|'
         // match the framing of every other text passed to drawWrappedText here.
         StringBuffer buffer = new StringBuffer("ds:");
         if (this.selectedItem.type <= 4) {
            buffer.append(this.selectedItem.getStatsText());
         } else {
            buffer.append(this.selectedItem.desc);
         }
         buffer.append('|');
         int topY = this.listTop + this.listHeight;
         g.setClip(UiLayout.panelX, topY, UiLayout.panelWidth, UiLayout.panelHeight - topY - 11);
         // drawWrappedText returns the line count, and the text keeps moving up while textScroll
         // is above topY minus the text height. With topY 120, 3 lines and a 16 pixel font it
         // moves until textScroll reaches 72, then jumps back to buttonY and starts again.
         int lines = StringSplitter.drawWrappedText(g, buffer, this.listX, this.textScroll, UiLayout.textWidth);
         if (this.textScroll > topY - lines * this.lineHeight) {
            this.textScroll -= 2;
         } else {
            this.textScroll = UiLayout.buttonY;
         }

         // The full-screen clip is restored so later drawing is not cut to the detail area.
         g.setClip(0, 0, UiLayout.screenWidth, UiLayout.screenHeight);
      }

      String label = "1键快捷出售物品";
      g.setColor(15734294);
      g.drawString(label, UiLayout.screenWidth / 2 - this.textFont.stringWidth(label) / 2, UiLayout.panelY + UiLayout.panelHeight - this.lineHeight - 1, Graphics.TOP | Graphics.LEFT);
      g.setColor(0);
      // When the dialog opened after learning a skill reports open, this paint turns on
      // bindingMode and onLeave shows the bind key popup; clearing the dialog makes that happen
      // only once.
      if (this.dialog != null && this.dialog.open) {
         this.bindingMode = true;
         this.onLeave();
         this.dialog = null;
      }

      // Built lazily because its sizes need rowHeight, which exists only after the first paint;
      // reset clears it so it is rebuilt with the current entry count.
      if (this.scrollBar == null) {
         int barX = UiLayout.panelX + UiLayout.panelWidth - 7 - 16;
         this.scrollBar = new ScrollBar(barX, this.listTop, this.entries.size() * this.rowHeight, this.visibleRows * this.rowHeight, this.rowHeight, this.listTopY);
      }

      this.scrollBar.paint(g);
   }

   /**
    * Draws the four slot rows with the worn gear names and sets selectedItem to the gear in the
    * highlighted slot, which is null for an empty slot; handleEquipCommand and onLeave use that
    * null to pick their texts and options.
    */
   public final void drawEquipment(Graphics g) {
      // Every gear name is placed at the width of the first slot label past listX.
      int labelWidth = this.textFont.stringWidth(this.slotLabels[0]);

      int i;
      for(i = 0; i < this.visibleRows; ++i) {
         if (this.selectedIndex == i) {
            g.setColor(16241420);
            g.fillRoundRect(this.listX, this.listTop + i * this.rowHeight, this.rowWidth, this.rowHeight, 8, 8);
            g.setColor(0);
            if (i == 0) {
               this.selectedItem = GameScreen.player.headGear;
            } else if (i == 1) {
               this.selectedItem = GameScreen.player.bodyGear;
            } else if (i == 2) {
               this.selectedItem = GameScreen.player.weapon;
            } else if (i == 3) {
               this.selectedItem = GameScreen.player.footGear;
            }
         }

         g.drawString(this.slotLabels[i], this.listX, this.listTop + i * this.rowHeight + 4, Graphics.TOP | Graphics.LEFT);
      }

      EquipBonus headGear;
      if ((headGear = GameScreen.player.headGear) != null) {
         g.setColor(UiLayout.qualityColors[headGear.quality]);
         g.drawString(GameScreen.player.headGear.name, this.listX + labelWidth, this.listTop + 4, Graphics.TOP | Graphics.LEFT);
         g.setColor(0);
      }

      if (GameScreen.player.bodyGear != null) {
         g.setColor(UiLayout.qualityColors[GameScreen.player.bodyGear.quality]);
         g.drawString(GameScreen.player.bodyGear.name, this.listX + labelWidth, this.listTop + this.rowHeight + 4, Graphics.TOP | Graphics.LEFT);
         g.setColor(0);
      }

      if (GameScreen.player.weapon != null) {
         g.setColor(UiLayout.qualityColors[GameScreen.player.weapon.quality]);
         g.drawString(GameScreen.player.weapon.name, this.listX + labelWidth, this.listTop + 2 * this.rowHeight + 4, Graphics.TOP | Graphics.LEFT);
         g.setColor(0);
      }

      if (GameScreen.player.footGear != null) {
         g.setColor(UiLayout.qualityColors[GameScreen.player.footGear.quality]);
         g.drawString(GameScreen.player.footGear.name, this.listX + labelWidth, this.listTop + 3 * this.rowHeight + 4, Graphics.TOP | Graphics.LEFT);
         g.setColor(0);
      }

      for(i = 0; i < this.visibleRows + 1; ++i) {
         g.drawLine(this.listX, this.listTop + i * this.rowHeight, UiLayout.panelX + UiLayout.panelWidth - 7 - 20, this.listTop + i * this.rowHeight);
      }

      if (this.selectedItem != null) {
         StringBuffer buffer;
         (buffer = new StringBuffer("ds:")).append(this.selectedItem.getStatsText());
         buffer.append('|');
         int topY = this.listTop + this.listHeight;
         g.setClip(UiLayout.panelX, topY, UiLayout.panelWidth, UiLayout.panelHeight - topY - 11);
         int lines = StringSplitter.drawWrappedText(g, buffer, this.listX, this.textScroll, UiLayout.textWidth);
         if (this.textScroll > topY - lines * this.lineHeight) {
            this.textScroll -= 2;
         } else {
            this.textScroll = UiLayout.buttonY;
         }

         g.setClip(0, 0, UiLayout.screenWidth, UiLayout.screenHeight);
      }

   }

   /**
    * Mode 2 only wraps the task text from just under the title bar; it has no list, scrolling or
    * popup.
    */
   public final void drawDescription(Graphics g) {
      StringBuffer buffer;
      (buffer = new StringBuffer("ds:")).append(this.description);
      buffer.append('|');
      g.setColor(0);
      StringSplitter.drawWrappedText(g, buffer, UiLayout.panelX + 14, UiLayout.panelY + 10 + UiLayout.lineHeight, UiLayout.textWidth);
      g.setColor(0, 0, 0);
   }

   /**
    * Action 99 runs confirm and still falls through to the mode's key handler, while action 98
    * runs goBack and stops. The old index is kept so any change of selection restarts the detail
    * text scroll.
    */
   public final void onKeyPressed(int keyCode, int gameAction) {
      this.prevIndex = this.selectedIndex;
      if (gameAction == 99) {
         this.confirm();
      } else if (gameAction == 98) {
         this.goBack();
         return;
      }

      switch(this.mode) {
      case 1:
         this.handleBackpackKey(keyCode, gameAction);
         break;
      case 3:
         this.handleEquipKey(keyCode, gameAction);
      }

      if (this.prevIndex != this.selectedIndex) {
         this.textScroll = UiLayout.buttonY;
      }

   }

   public final void handleBackpackKey(int keyCode, int gameAction) {
      switch(gameAction) {
      case Canvas.UP:
      case Canvas.LEFT:
         this.moveUp();
         break;
      case Canvas.RIGHT:
      case Canvas.DOWN:
         this.moveDown();
         break;
      case Canvas.FIRE:
         this.confirm();
      }

      // key '1': quick sell of the selected item
      if (keyCode == '1' && this.selectedItem != null) {
         // Building the action menu first gives onLeave a popup to inspect; with sellPending set
         // it replaces it with the price and quantity popup.
         this.sellPending = true;
         this.buildItemMenu();
         this.onLeave();
      }

   }

   /**
    * When the selected row is the top visible one, the list scrolls back one row before the index
    * moves so the new row stays in view. With rowHeight 24, listOffsetY = listTop - 48 and
    * selectedIndex 2, the row's y is listTop, so listOffsetY becomes listTop - 24 and
    * selectedIndex 1. The scrollbar moves back only while its currentPage is above 0.
    */
   public final void moveUp() {
      if (this.selectedIndex > 0) {
         if (this.listOffsetY + this.selectedIndex * this.rowHeight == this.listTop) {
            this.listOffsetY += this.rowHeight;
            if (this.scrollBar.currentPage > 0) {
               this.scrollBar.scrollOffset += this.scrollBar.pageSize;
               --this.scrollBar.currentPage;
            }
         }

         --this.selectedIndex;
      }

   }

   /**
    * The index moves first; if the new row starts right below the last visible row, the list
    * scrolls one row up. With visibleRows 4, rowHeight 24 and listOffsetY = listTop, moving from 3
    * to 4 gives y listTop + 96, so listOffsetY becomes listTop - 24. The scrollbar advances only
    * while currentPage is below pageCount.
    */
   public final void moveDown() {
      if (this.selectedIndex < this.itemCount - 1) {
         ++this.selectedIndex;
         if (this.selectedIndex > this.visibleRows - 1 && this.listOffsetY + this.selectedIndex * this.rowHeight == this.listTop + this.visibleRows * this.rowHeight) {
            this.listOffsetY -= this.rowHeight;
            if (this.scrollBar.currentPage < this.scrollBar.pageCount) {
               this.scrollBar.scrollOffset -= this.scrollBar.pageSize;
               ++this.scrollBar.currentPage;
            }
         }
      }

   }

   /**
    * Equipment selection stays within the four slot rows 0 to 3 and never scrolls.
    */
   public final void handleEquipKey(int keyCode, int gameAction) {
      switch(gameAction) {
      case Canvas.UP:
      case Canvas.LEFT:
         if (this.selectedIndex > 0) {
            --this.selectedIndex;
         }
         break;
      case Canvas.RIGHT:
      case Canvas.DOWN:
         if (this.selectedIndex < 3) {
            ++this.selectedIndex;
         }
         break;
      case Canvas.FIRE:
         this.confirm();
         break;
      }

   }

   /**
    * A tap first dismisses any message. Otherwise the two bottom corner buttons, each 43 by 21 and
    * active only when posX or posY is not -1, run onLeave and goBack, in swapped roles when
    * Settings.swapSoftKeys is set.
    */
   public final void onPointerReleased(int x, int y) {
      if (this.message != null) {
         this.message = null;
      } else {
         if (this.posX != -1 && GuiUtil.containsPoint(x, y, UiLayout.panelX + 7, UiLayout.panelY + UiLayout.panelHeight - 21 - 5, 43, 21)) {
            if (Settings.swapSoftKeys) {
               this.goBack();
            } else {
               this.onLeave();
            }

            return;
         }

         if (this.posY != -1 && GuiUtil.containsPoint(x, y, UiLayout.panelX + UiLayout.panelWidth - 43 - 7, UiLayout.panelY + UiLayout.panelHeight - 21 - 5, 43, 21)) {
            if (Settings.swapSoftKeys) {
               this.onLeave();
            } else {
               this.goBack();
            }

            return;
         }

         this.prevIndex = this.selectedIndex;
         if (this.mode == 1) {
            if (GuiUtil.containsPoint(x, y, this.listX, this.listTop, this.rowWidth, this.visibleRows * this.rowHeight)) {
               for(int i = 0; i < this.visibleRows; ++i) {
                  if (GuiUtil.containsPoint(x, y, this.listX, this.listTop + i * this.rowHeight, this.rowWidth, this.rowHeight)) {
                     // A tap on visible row i maps to list index i plus the rows scrolled off the
                     // top: with listOffsetY = listTop - 48 and rowHeight 24, tapping visible row
                     // 1 gives 48 / 24 + 1 = 3. Tapping the row that is already selected opens its
                     // popup, the touch form of confirm.
                     this.newIndex = Math.abs(this.listOffsetY - this.listTop) / this.rowHeight + i;
                     if (this.newIndex == this.selectedIndex) {
                        this.onLeave();
                     }

                     this.selectedIndex = this.newIndex;
                  }
               }

               // A tap on an empty row below the last item gives an index past the end, so it is
               // pulled back to the last row.
               if (this.selectedIndex > this.itemCount - 1) {
                  this.selectedIndex = this.itemCount - 1;
               }
            }

            int hit;
            // Hit results 1 and 2 run the same steps as moveUp and moveDown.
            if ((hit = this.scrollBar.hitTest(x, y)) == 1) {
               if (this.selectedIndex > 0) {
                  if (this.listOffsetY + this.selectedIndex * this.rowHeight == this.listTop) {
                     this.listOffsetY += this.rowHeight;
                     if (this.scrollBar.currentPage > 0) {
                        this.scrollBar.scrollOffset += this.scrollBar.pageSize;
                        --this.scrollBar.currentPage;
                     }
                  }

                  --this.selectedIndex;
               }
            } else if (hit == 2 && this.selectedIndex < this.itemCount - 1) {
               ++this.selectedIndex;
               if (this.selectedIndex > this.visibleRows - 1 && this.listOffsetY + this.selectedIndex * this.rowHeight == this.listTop + this.visibleRows * this.rowHeight) {
                  this.listOffsetY -= this.rowHeight;
                  if (this.scrollBar.currentPage < this.scrollBar.pageCount) {
                     this.scrollBar.scrollOffset -= this.scrollBar.pageSize;
                     ++this.scrollBar.currentPage;
                  }
               }
            }
         } else if (this.mode == 3 && GuiUtil.containsPoint(x, y, this.listX, this.listTop, this.rowWidth, this.visibleRows * this.rowHeight)) {
            for(int i = 0; i < this.visibleRows; ++i) {
               if (GuiUtil.containsPoint(x, y, this.listX, this.listTop + i * this.rowHeight, this.rowWidth, this.rowHeight)) {
                  this.newIndex = i;
                  if (this.newIndex == this.selectedIndex) {
                     this.onLeave();
                  }

                  this.selectedIndex = this.newIndex;
               }
            }
         }

         if (this.prevIndex != this.selectedIndex) {
            this.textScroll = UiLayout.buttonY;
         }

      }
   }

   /**
    * When the task memo equals the empty string, the title and description are replaced by fixed
    * texts.
    */
   public final void initTask() {
      this.title = GameScreen.instance.taskData.taskName;
      this.description = GameScreen.instance.taskData.taskMemo;
      if (this.description.equals("")) {
         this.title = "任务";
         this.description = "还没有接受任何任务!";
      }

   }

   public final void initBackpack() {
      this.visibleRows = 4;
      this.title = "背包";
      this.refreshItems();
   }

   public final void initEquipment() {
      this.visibleRows = 4;
      this.title = "装备";
      this.slotLabels = new String[]{"头部:", "身体:", "武器:", "足部:"};
   }

   /**
    * Runs after each inventory change: applyStats is called on the player, then entries are
    * rebuilt, all items or only the pendingIndex type while picking gear, and the scrollbar's
    * total height follows the new count so paging and dragging use it.
    */
   public final void refreshItems() {
      GameScreen.player.applyStats();
      this.entries = GuiUtil.reverseVector(GameScreen.player.items);
      if (this.pendingIndex != -1) {
         this.entries = GuiUtil.reverseVector(this.itemsOfType(this.pendingIndex));
      }

      this.itemCount = this.entries.size();
      if (this.scrollBar != null) {
         this.scrollBar.totalHeight = this.itemCount * this.rowHeight;
      }

   }

   /**
    * Builds and shows the popup that fits the current state: bind keys in bindingMode, price and
    * quantity while sellPending, the item action menu otherwise in mode 1, and slot options in
    * mode 3. Mode 2 has no popup, and mode 1 with no selected item returns early unless binding.
    */
   public final void onLeave() {
      if (this.mode == 2) {
         return;
      }

      if (this.mode == 1) {
         if ((this.selectedItem == null || this.itemCount == 0) && !this.bindingMode) {
            return;
         }

         if (this.bindingMode) {
            String[] keys = new String[]{"1键", "3键", "7键", "9键", "取消"};
            this.popupMenu = new ItemList(null, keys, 1);
         } else if (this.sellPending) {
            // On the first open the quantity is 1; once the sell popup exists (overlay set below),
            // its quantity is read back and capped at the stack count. The total is sellPrice
            // times quantity, for example 3 items at 15 each give 45.
            this.totalPrice = this.selectedItem.sellPrice;
            if (this.popupMenu.overlay == null) {
               this.quantity = 1;
            } else {
               this.quantity = this.popupMenu.quantity;
               MoveTarget slot = (MoveTarget)this.entries.elementAt(this.selectedIndex);
               if (this.quantity > slot.count) {
                  this.quantity = slot.count;
               }

               this.totalPrice = this.selectedItem.sellPrice * this.quantity;
            }

            String countText = (new StringBuffer()).append("数量:").append(this.quantity).toString();
            String[] labels = new String[]{(new StringBuffer()).append("总价:").append(this.totalPrice).toString(), countText, "确定", "返回"};
            Vector menuItems = new Vector();

            for(int i = 0; i < labels.length; ++i) {
               menuItems.addElement(new Label(labels[i]));
            }

            // Reusing the open popup and only swapping its items keeps its quantity while the
            // price and count labels refresh.
            if (this.popupMenu.overlay == null) {
               this.popupMenu = new ItemList(null, menuItems, 1);
               this.popupMenu.overlay = this;
            } else {
               this.popupMenu.items = menuItems;
            }
         } else {
            this.buildItemMenu();
         }
      } else if (this.mode == 3) {
         String[] options;
         if (this.selectedItem == null) {
            options = new String[]{"装备", "返回"};
         } else {
            options = new String[]{"更换", "卸载", "返回"};
         }

         // An empty slot only offers equip and back; a filled one also offers change and unequip.
         this.popupMenu = new ItemList(null, options, 1);
      }

      // The popup built above reports its choice to onAction through this listener.
      this.popupMenu.listener = this;
      this.popupMenu.show();
   }

   /**
    * Picks the action labels by item type: gear types 1 to 4 can be equipped or sold, type 5 can
    * be used when canUse is set, and type 6 can be learned unless SkillBindScreen reports it
    * learned. These label texts are the commands handleCommand compares against.
    */
   public final void buildItemMenu() {
      String[] options = null;
      if (this.selectedItem.type >= 1 && this.selectedItem.type <= 4) {
         options = new String[]{"装备", "出售", "返回"};
      } else if (this.selectedItem.type == 5) {
         EquipItem consumable;
         if ((consumable = (EquipItem)this.selectedItem).canUse) {
            options = new String[]{"使用", "出售", "返回"};
         } else {
            options = new String[]{"返回"};
         }
      } else if (this.selectedItem.type == 6) {
         if (SkillBindScreen.isSkillLearned(this.selectedItem.itemId)) {
            options = new String[]{"出售", "返回"};
         } else {
            options = new String[]{"学习", "出售", "返回"};
         }
      }

      this.popupMenu = new ItemList(null, options, 1);
   }

   /**
    * Puts the item back in the bag with addItem(item, 1) and clears the slot for its type; it
    * returns false only for null.
    */
   public final boolean removeFromSlot(ItemData item) {
      if (item == null) {
         return false;
      } else {
         GameScreen.player.addItem(item, 1);
         switch(item.type) {
         case 1:
            GameScreen.player.headGear = null;
            break;
         case 2:
            GameScreen.player.bodyGear = null;
            break;
         case 3:
            GameScreen.player.weapon = null;
            break;
         case 4:
            GameScreen.player.footGear = null;
         }

         return true;
      }
   }

   /**
    * Finds the gear now in the slot for the item's type; any such gear is first moved back to the
    * bag, then the new item is taken out with addItem(item, -1) and put in the slot only if that
    * removal succeeds.
    */
   public final boolean equipItem(ItemData item) {
      if (item == null) {
         return false;
      } else {
         boolean equipped = false;
         EquipBonus current = null;
         switch(item.type) {
         case 1:
            current = GameScreen.player.headGear;
            break;
         case 2:
            current = GameScreen.player.bodyGear;
            break;
         case 3:
            current = GameScreen.player.weapon;
            break;
         case 4:
            current = GameScreen.player.footGear;
         }

         if (current == null) {
            if (GameScreen.player.addItem(item, -1)) {
               switch(item.type) {
               case 1:
                  GameScreen.player.headGear = (EquipBonus)item;
                  break;
               case 2:
                  GameScreen.player.bodyGear = (EquipBonus)item;
                  break;
               case 3:
                  GameScreen.player.weapon = (EquipBonus)item;
                  break;
               case 4:
                  GameScreen.player.footGear = (EquipBonus)item;
               }

               equipped = true;
            }
         } else {
            this.removeFromSlot(current);
            if (GameScreen.player.addItem(item, -1)) {
               switch(item.type) {
               case 1:
                  GameScreen.player.headGear = (EquipBonus)item;
                  break;
               case 2:
                  GameScreen.player.bodyGear = (EquipBonus)item;
                  break;
               case 3:
                  GameScreen.player.weapon = (EquipBonus)item;
                  break;
               case 4:
                  GameScreen.player.footGear = (EquipBonus)item;
               }

               equipped = true;
            }
         }

         return equipped;
      }
   }

   /**
    * Action 98 in mode 1 sends the back command; FIRE, key 5 or action 99 send the chosen label's
    * text as a command for the current mode.
    */
   public final void onAction(Label label, int keyCode, int gameAction) {
      String command = label.text;
      if (gameAction == 98 && this.mode == 1) {
         this.handleCommand("返回");
      }
      if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 || gameAction == 99) {
         if (this.mode == 1) {
            this.handleCommand(command);
            return;
         }

         if (this.mode == 3) {
            this.handleEquipCommand(command);
         }
      }
   }

   /**
    * Commands are matched by label text, so they must equal the strings built in buildItemMenu and
    * onLeave.
    */
   public final void handleCommand(String command) {
      // In bindingMode every label lands here: one of the four key labels binds the skill in
      // skillId to that number key and sets a success message, and any other label only leaves
      // bindingMode.
      if (this.bindingMode) {
         SkillData skill = (SkillData)GuiUtil.loadItem(9, this.skillId);
         boolean bound = false;
         if (command.equals("1键")) {
            bound = SkillBindScreen.bindSkill(1, skill);
         } else if (command.equals("3键")) {
            bound = SkillBindScreen.bindSkill(3, skill);
         } else if (command.equals("7键")) {
            bound = SkillBindScreen.bindSkill(7, skill);
         } else if (command.equals("9键")) {
            bound = SkillBindScreen.bindSkill(9, skill);
         }

         if (bound) {
            this.message = (new StringBuffer()).append("成功绑定技能:").append(skill.name).toString();
         }

         this.bindingMode = false;
         GuiUtil.closeScreen(this.popupMenu);
         return;
      }

      if (command.equals("装备")) {
         if (this.equipItem(this.selectedItem)) {
            this.refreshItems();
            // When equipping from a list opened from the equipment screen, pendingIndex minus one
            // is the slot row, so the screen returns to mode 3 with that slot selected instead of
            // showing a message.
            if (this.pendingIndex != -1) {
               this.selectedIndex = this.pendingIndex - 1;
               this.pendingIndex = -1;
               this.mode = 3;
               this.reload();
            } else {
               this.message = "装备成功";
            }
         }

         GuiUtil.closeScreen(this.popupMenu);
         return;
      }

      if (command.equals("使用")) {
         if (this.useItem()) {
            this.refreshItems();
            this.message = (new StringBuffer()).append("使用一个").append(this.selectedItem.name).toString();
         }

         GuiUtil.closeScreen(this.popupMenu);
         return;
      }

      if (command.equals("出售")) {
         // Sell closes the action menu and calls onLeave again with sellPending set, which shows
         // the price popup.
         this.sellPending = true;
         GuiUtil.closeScreen(this.popupMenu);
         this.onLeave();
         return;
      }

      // The confirm label only appears in the price popup.
      if (command.equals("确定")) {
         this.sellItem();
         return;
      }

      if (command.equals("学习")) {
         // Learning adds the skill id to learnedSkills, removes one of the item from the bag, and
         // asks in a dialog whether to bind it now; paint reacts once that dialog reports open.
         this.skillId = this.selectedItem.itemId;
         ItemData skill;
         if ((skill = (SkillData)GuiUtil.loadItem(9, this.skillId)) != null) {
            GuiUtil.closeScreen(this.popupMenu);
            GameScreen.player.learnedSkills.addElement(skill.itemId);
            GameScreen.player.addItem(this.selectedItem, -1);
            this.refreshItems();
            this.dialog = new MessageDialog(this, 3, "技能绑定", (new StringBuffer()).append("ds:成功学习技能:").append(skill.name).append("|ds:br是否立即绑定该技能?|").toString());
            this.dialog.setPosition(0, 1);
            this.dialog.show();
            return;
         }
      } else if (command.equals("返回")) {
         GuiUtil.closeScreen(this.popupMenu);
         if (this.sellPending) {
            this.sellPending = false;
            this.onLeave();
         }
      }
   }

   /**
    * Equip or change stores the slot as an item type (row plus one) in pendingIndex and, if the
    * bag holds items of that type, turns this screen into a filtered mode 1 list starting at row
    * 0. Otherwise it shows a message and restores the full list. Unequip moves the gear back to
    * the bag.
    */
   public final void handleEquipCommand(String command) {
      if (!command.equals("装备") && !command.equals("更换")) {
         if (command.equals("卸载")) {
            if (this.removeFromSlot(this.selectedItem)) {
               this.refreshItems();
               this.message = "卸载成功!";
            }

            this.selectedItem = null;
            GuiUtil.closeScreen(this.popupMenu);
            return;
         }

         GuiUtil.closeScreen(this.popupMenu);
      } else {
         this.pendingIndex = this.selectedIndex + 1;
         this.entries = GuiUtil.reverseVector(this.itemsOfType(this.pendingIndex));
         GuiUtil.closeScreen(this.popupMenu);
         if (this.entries.size() > 0) {
            this.mode = 1;
            this.reload();
            this.selectedIndex = 0;
         } else {
            // The message depends on whether the slot is empty: an empty slot has nothing of that
            // type to wear, a filled one has only the worn piece.
            if (this.selectedItem == null) {
               this.message = "该装备没有库存!";
            } else {
               this.message = "该装备您只有一件!";
            }

            this.entries = GuiUtil.reverseVector(GameScreen.player.items);
            this.pendingIndex = -1;
         }
      }
   }

   /**
    * Three item ids store the current time in PetScreen.buffStartTimes and raise a stat; any other
    * item adds its non-zero bonuses, with hp and sp capped at their totals, so hp 90 of 100 plus
    * 30 gives 100. Either way one item is removed, and the result of that removal is returned.
    */
   public final boolean useItem() {
      EquipItem item = (EquipItem)this.selectedItem;
      String itemId = item.itemId;
      MapObject actor = GameScreen.player;
      if (itemId.equals("18")) {
         PetScreen.buffStartTimes[0] = System.currentTimeMillis();
         actor.hit += 20;
      } else if (itemId.equals("19")) {
         PetScreen.buffStartTimes[1] = System.currentTimeMillis();
         actor.dp += 100;
      } else if (itemId.equals("20")) {
         PetScreen.buffStartTimes[2] = System.currentTimeMillis();
         actor.hpTotal += 500;
      } else {
         if (item.hpBonus != 0) {
            GameScreen.player.hp += item.hpBonus;
            if (GameScreen.player.hp > GameScreen.player.hpTotal) {
               GameScreen.player.hp = GameScreen.player.hpTotal;
            }
         }

         if (item.dpBonus != 0) {
            GameScreen.player.dp += item.dpBonus;
         }

         if (item.spBonus != 0) {
            GameScreen.player.sp += item.spBonus;
            if (GameScreen.player.sp > GameScreen.player.spTotal) {
               GameScreen.player.sp = GameScreen.player.spTotal;
            }
         }

         if (item.hitBonus != 0) {
            GameScreen.player.hit += item.hitBonus;
         }
      }

      return GameScreen.player.addItem(item, -1);
   }

   /**
    * Scans the bag in order and stops at the first slot whose item is null, so slots after it are
    * never included.
    */
   public final Vector itemsOfType(int type) {
      Vector result = new Vector();
      Vector items = GameScreen.player.items;

      for(int i = 0; i < items.size(); ++i) {
         MoveTarget slot;
         if ((slot = (MoveTarget)items.elementAt(i)).item == null) {
            return result;
         }

         if (slot.item.type == type) {
            result.addElement(slot);
         }
      }

      return result;
   }

   /**
    * A shown message is dismissed first, and only when that happens in bindingMode does the bind
    * popup open; with no message the popup for the selection opens.
    */
   public final void confirm() {
      if (this.message != null) {
         this.message = null;
         if (this.bindingMode) {
            this.onLeave();
         }

      } else {
         this.onLeave();
      }
   }

   /**
    * Back works in layers: dismiss the message, leave the price popup for the action menu, or
    * close the screen. Closing a filtered pick list, marked by pendingIndex, reopens the screen in
    * mode 3 instead.
    */
   public final void goBack() {
      if (this.message != null) {
         this.message = null;
      } else if (this.sellPending) {
         this.sellPending = false;
         this.onLeave();
      } else {
         GuiUtil.closeScreen(this);
         if (this.pendingIndex != -1) {
            this.mode = 3;
            this.reload();
            this.show();
            this.pendingIndex = -1;
         }

      }
   }

   /**
    * Drags go to the scrollbar only when it has pages; its scrollOffset becomes listOffsetY
    * directly, and the row count it returns moves the selection, kept within the list.
    */
   public final void onPointerDragged(int x, int y) {
      if (this.scrollBar != null && this.scrollBar.pageCount > 0) {
         int rowsMoved = this.scrollBar.drag(x, y);
         this.listOffsetY = this.scrollBar.scrollOffset;
         this.selectedIndex += rowsMoved;
         if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
         } else if (this.selectedIndex > this.entries.size() - 1) {
            this.selectedIndex = this.entries.size() - 1;
         }

      }
   }

   /**
    * Removes quantity items and only on success adds totalPrice to reserved, the amount the
    * message reports, then refreshes the list and resets the popup quantity to 1 for the next
    * sale. Selling 3 at 15 adds 45. The popup closes whether or not the removal worked.
    */
   public final void sellItem() {
      if (GameScreen.player.addItem(this.selectedItem, -this.quantity)) {
         GameScreen.player.reserved += this.totalPrice;
         this.message = (new StringBuffer()).append("获得:").append(this.totalPrice).append("金币").toString();
         this.refreshItems();
         this.popupMenu.quantity = 1;
         this.sellPending = false;
      }

      GuiUtil.closeScreen(this.popupMenu);
   }

   /**
    * Clears lazily built and text state, so the next paint reads the font again and rebuilds the
    * scrollbar.
    */
   public final void reset() {
      this.scrollBar = null;
      this.popupMenu = null;
      this.description = null;
      this.title = null;
      this.selectedItem = null;
      this.itemName = null;
      this.itemCountText = null;
      this.textFont = null;
   }
}
