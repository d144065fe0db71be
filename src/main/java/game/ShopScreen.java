/*
 * Shop screen with two tabs chosen by shopType. Tab 0 lists equipment and bonus rows loaded with a
 * takeWay filter of 2 and buys them with the player's gold. Tab 1 lists rows with filter 1 and
 * charges through GuiUtil.spendMoney before applying an effect picked by item id. The constructor
 * runs init to load the tab's list. paint draws the panel, the list, a scrolling description and
 * the gold line, and also acts on any dialog whose open flag is set. Key, pointer and drag input
 * keep selectedIndex, scrollY and the scroll bar's page fields in step, so a five-row window
 * follows the selection.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ShopScreen extends Screen implements ItemListener {
   /**
    * Index into currentList of the highlighted row. The input handlers move it one row at a time
    * and clamp it to the list.
    */
   public int selectedIndex;
   public String message;
   public ItemData selectedItem;
   /**
    * Taken from the reused menu's quantity in onLeave, or 1 when onLeave builds a fresh menu.
    */
   public int quantity;
   public ItemList menu;
   /**
    * Buy-tab list filled by loadBuyItems, with equipment rows first and bonus rows after them.
    */
   public Vector items = new Vector();
   public Vector sellItems = new Vector();
   public ScrollBar scrollBar;
   public int shopType;
   public String title;
   public String goldText;
   public MessageDialog dialog;
   public int touchedIndex;
   public int itemWidth;
   public int rowHeight;
   public int listX;
   public int listY;
   /**
    * Y of row 0. It equals listY at the top of the list and drops by rowHeight per row scrolled,
    * so row r is drawn at scrollY + r * rowHeight.
    */
   public int scrollY;
   public int listHeight;
   /**
    * Price shown in the buy menu and in the success message; set by onLeave.
    */
   public int totalPrice;
   /**
    * Set on every paint to items or sellItems, so it is null until the first paint. The scroll bar
    * and the pointer handlers size themselves from it.
    */
   public Vector currentList;
   public Font font;
   public int fontHeight;
   /**
    * Set after a gold top-up so that dismissing the message reopens the confirm menu.
    */
   private boolean reopenMenu;
   /**
    * Y of the description's first line. It is reset to UiLayout.buttonY whenever the selection
    * changes.
    */
   public int textScrollY;
   public int lastSelected;
   public int baseY;

   public final void init() {
      // With panelWidth 200, rows are 153 pixels wide and start 20 pixels in from panelX.
      this.itemWidth = UiLayout.panelWidth - 7 - 40;
      this.listX = UiLayout.panelX + 20;
      // The list starts one lineHeight plus 10 pixels below the panel top, under the title bar.
      this.listY = UiLayout.panelY + 10 + UiLayout.lineHeight;
      this.baseY = this.listY;
      this.scrollY = this.listY;
      this.textScrollY = UiLayout.buttonY;

      this.setPosition(0, 1);
      // Only types 0 and 1 load anything; any other value leaves both lists empty.
      switch(this.shopType) {
      case 0:
         this.showBuyTab();
         break;
      case 1:
         this.showSellTab();
      }

   }

   public final void showBuyTab() {
      this.title = "\u968f\u8eab\u5546\u5e97";
      this.loadBuyItems();
   }

   /**
    * Fills sellItems from the equipment table and then the bonus table, both filtered on takeWay
    * 1. Row 0 of each result is the header naming the attribute that each column sets. Entries are
    * appended, so a second call lists everything twice.
    */
   public final void showSellTab() {
      this.title = "\u9053\u5177\u5546\u5e97";
      String[][] filter = new String[][]{{"takeWay", "", "&", "1", "", ""}};
      Vector rows = GuiUtil.loadFilterData(Config.equipItemTable, filter, 1);
      String[] header = (String[])rows.elementAt(0);

      int row;
      for(row = 1; row < rows.size(); ++row) {
         String[] values = (String[])rows.elementAt(row);
         EquipItem equipItem = new EquipItem();

         for(int col = 0; col < values.length; ++col) {
            equipItem.setAttribute(header[col], values[col]);
         }

         this.sellItems.addElement(equipItem);
      }

      Vector bonuses = new Vector();
      String[][] bonusFilter = new String[][]{{"takeWay", "", "&", "1", "", ""}};
      rows = GuiUtil.loadFilterData(Config.equipBonusTable, bonusFilter, 1);
      header = (String[])rows.elementAt(0);

      for(row = 1; row < rows.size(); ++row) {
         String[] values = (String[])rows.elementAt(row);
         EquipBonus bonus = new EquipBonus();

         for(int col = 0; col < values.length; ++col) {
            bonus.setAttribute(header[col], values[col]);
         }

         // Bonuses that belong to a suit are passed to fillSuitItem before they are listed.
         if (bonus.suitId != 0) {
            GuiUtil.fillSuitItem(bonus);
         }

         bonuses.addElement(bonus);
      }

      if (bonuses.size() > 0) {
         for(row = 0; row < bonuses.size(); ++row) {
            this.sellItems.addElement((EquipBonus)bonuses.elementAt(row));
         }
      }

   }

   public final void paint(Graphics g) {
      // Font metrics need a Graphics, so they are read on the first paint only. A 12-pixel font
      // gives rowHeight 20 and listHeight 102, which is five rows plus 2 pixels.
      if (this.font == null) {
         this.font = g.getFont();
         this.fontHeight = this.font.getHeight();
         this.rowHeight = this.fontHeight + 8;
         this.listHeight = 2 + this.rowHeight * 5;
      }

      g.setStrokeStyle(1);
      GuiUtil.drawRoundFrame(g, UiLayout.panelX, UiLayout.panelY, UiLayout.panelWidth, UiLayout.panelHeight, 16777215, 1);
      GuiUtil.drawTitleBar(g, UiLayout.panelY + 5, this.font.stringWidth(this.title) + 52, this.title);
      GuiUtil.drawIconPair(g, UiLayout.panelX + 7, UiLayout.panelY + UiLayout.panelHeight - 21 - 5, UiLayout.panelWidth - 14, this.posX, this.posY);
      switch(this.shopType) {
      case 0:
         this.paintBuyList(g);
         break;
      case 1:
         this.paintSellList(g);
      }

      g.setClip(0, 0, UiLayout.screenWidth, UiLayout.screenHeight);
      if (this.selectedItem != null) {
         StringBuffer description = new StringBuffer("ds:");
         // Types up to 4 are cast to EquipBonus elsewhere and show their computed stats; other
         // types show desc.
         if (this.selectedItem.type <= 4) {
            description.append(this.selectedItem.getStatsText());
         } else {
            description.append(this.selectedItem.desc);
         }

         description.append('|');
         int top = this.listY + this.listHeight + 2;
         // The description area is clipped to the space between the list and the gold line.
         g.setClip(UiLayout.panelX, top, UiLayout.panelWidth, UiLayout.panelHeight - top - 11);
         int lines = StringSplitter.drawWrappedText(g, description, this.listX, this.textScrollY, UiLayout.textWidth);
         // scroll the description upwards, restarting once it has fully passed
         if (this.textScrollY > top - lines * this.fontHeight) {
            // For example, with top 150 and 3 lines of 12 pixels, the text rises 2 pixels per
            // paint until textScrollY reaches 114, then jumps back to buttonY.
            this.textScrollY -= 2;
         } else {
            this.textScrollY = UiLayout.buttonY;
         }

         g.setClip(0, 0, UiLayout.screenWidth, UiLayout.screenHeight);
      }

      // Built once, from the size of the list current at the first paint (set just above by the
      // tab's paint method). The bar shows five rows; later changes to the list size do not resize
      // it.
      if (this.scrollBar == null) {
         int barX = UiLayout.panelX + UiLayout.panelWidth - 7 - 16;
         this.scrollBar = new ScrollBar(barX, this.listY, this.currentList.size() * this.rowHeight, 5 * this.rowHeight, this.rowHeight, this.baseY);
      }

      this.scrollBar.paint(g);
      if (this.message != null) {
         GuiUtil.drawMessageBox(g, this.message);
      }

      g.setColor(0);
      // Reread from player.reserved on every paint, so gold changes show up at once.
      this.goldText = "\u91d1\u5e01:" + GameScreen.player.reserved;
      g.drawString(this.goldText, UiLayout.screenWidth / 2 - this.font.stringWidth(this.goldText) / 2, UiLayout.panelY + UiLayout.panelHeight - this.fontHeight - 1, Graphics.TOP | Graphics.LEFT);
   }

   public final void paintBuyList(Graphics g) {
      // Pointing currentList here makes the scroll bar and the pointer handlers work on the buy
      // list.
      this.currentList = this.items;
      // The guard covers an empty list; selectedItem then keeps its previous value, which is null
      // at first.
      if (this.selectedIndex < this.items.size()) {
         this.selectedItem = (ItemData)this.items.elementAt(this.selectedIndex);
      }

      // Rows outside the five-row window are clipped away, so only rows with scrollY + r *
      // rowHeight inside it appear.
      g.setClip(this.listX, this.listY, UiLayout.panelWidth, this.listHeight);

      int row;
      for(row = 0; row < this.items.size(); ++row) {
         ItemData item = (ItemData)this.items.elementAt(row);
         if (this.selectedIndex == row) {
            g.setColor(16241420);
            g.fillRoundRect(this.listX, this.scrollY + row * this.rowHeight, this.itemWidth, this.rowHeight, 8, 8);
            g.setColor(0);
         }

         if (item.type <= 4) {
            EquipBonus bonus = (EquipBonus)item;
            // quality indexes UiLayout.qualityColors, so it must lie within that array.
            g.setColor(UiLayout.qualityColors[bonus.quality]);
         }

         g.drawString(item.name, this.listX, this.scrollY + row * this.rowHeight + 4, Graphics.TOP | Graphics.LEFT);
         String priceText = new StringBuffer().append(item.buyPrice).append("\u91d1\u5e01").toString();
         g.setColor(0);
         g.drawString(priceText, this.listX + this.itemWidth - this.font.stringWidth(priceText), this.scrollY + row * this.rowHeight + 4, Graphics.TOP | Graphics.LEFT);
         g.setColor(0);
      }

      // Six fixed separators frame the five visible rows; they do not move with scrollY.
      for(row = 0; row < 6; ++row) {
         g.drawLine(this.listX, this.listY + row * this.rowHeight, UiLayout.panelX + UiLayout.panelWidth - 7 - 20, this.listY + row * this.rowHeight);
      }

      // Acts when the dialog's open flag is set. A type 3 dialog, which on this tab comes only
      // from buyItem's not-enough-gold notice, is replaced by a type 4 top-up dialog. Any other
      // open dialog calls spendMoney(2) and adds 20000 gold when that returns true. It then sets
      // the message and reopenMenu and clears the dialog.
      if (this.dialog != null && this.dialog.open) {
         if (this.dialog.type == 3) {
            this.dialog = new MessageDialog(this, 4, "\u5145\u503c\u91d1\u5e01", "ds:\u91d1\u94b1\u7acb\u5373\u589e\u52a020000\u91d1\u5e01,\u60a8\u5c06\u9009\u62e9\u4f7f\u7528\u6709\u793a\u4f8b\u670d\u52a1\u5546\u63d0\u4f9b\u7684\u5168\u80fd\u52a9\u7406\u4e1a\u52a1,\u4fe1\u606f\u8d392\u5143/\u6761,\u7ee7\u7eed\u70b9\u64ad\u5f00\u59cb\u4eab\u53d7\u670d\u52a1,\u8fd4\u56de\u5219\u4e0d\u6263\u8d39.|ds:br\u5ba2\u670d\u7535\u8bdd:|ds:br400-000-0000|");
            this.dialog.setPosition(0, 1);
            this.dialog.show();
         } else {
            if (GuiUtil.spendMoney(2)) {
               GameScreen.player.reserved += 20000;
            }

            this.message = "\u6210\u529f\u8d2d\u4e7020000\u91d1\u5e01,\u8bf7\u6ce8\u610f\u53ca\u65f6\u5b58\u76d8!";
            this.dialog = null;
            this.reopenMenu = true;
         }
      }

   }

   public final void paintSellList(Graphics g) {
      this.currentList = this.sellItems;
      // There is no bounds check here, so an empty sellItems or an out-of-range selectedIndex
      // throws.
      this.selectedItem = (ItemData)this.sellItems.elementAt(this.selectedIndex);
      g.setClip(this.listX, this.listY, UiLayout.panelWidth, this.listHeight);

      int row;
      for(row = 0; row < this.sellItems.size(); ++row) {
         ItemData item = (ItemData)this.sellItems.elementAt(row);
         if (this.selectedIndex == row) {
            g.setColor(16241420);
            g.fillRoundRect(this.listX, this.scrollY + row * this.rowHeight, this.itemWidth, this.rowHeight, 8, 8);
            g.setColor(0);
         }

         if (item.type <= 4) {
            EquipBonus bonus = (EquipBonus)item;
            g.setColor(UiLayout.qualityColors[bonus.quality]);
         }

         g.drawString(item.name, this.listX, this.scrollY + row * this.rowHeight + 4, Graphics.TOP | Graphics.LEFT);
         g.setColor(0);
         String priceText = new StringBuffer().append(item.buyPrice).append("\u5143").toString();
         g.drawString(priceText, this.listX + this.itemWidth - this.font.stringWidth(priceText), this.scrollY + row * this.rowHeight + 4, Graphics.TOP | Graphics.LEFT);
         g.setColor(0);
      }

      for(row = 0; row < 6; ++row) {
         g.drawLine(this.listX, this.listY + row * this.rowHeight, UiLayout.panelX + UiLayout.panelWidth - 7 - 20, this.listY + row * this.rowHeight);
      }

      // An open dialog here is the one confirmBuy created. The purchase is applied through
      // useItem, except that item "22" with flagJ already set closes this screen and opens a
      // TeleportScreen. Either way the dialog is cleared so it acts only once.
      if (this.dialog != null && this.dialog.open) {
         if ("22".equals(this.selectedItem.itemId) && GameScreen.player.flagJ) {
            GuiUtil.closeScreen(this);
            TeleportScreen teleportScreen;
            (teleportScreen = new TeleportScreen()).show();
            this.dialog = null;
         } else {
            this.useItem();
            this.dialog = null;
         }
      }

   }

   public final void onPointerReleased(int x, int y) {
      // A tap first dismisses a pending message, and reopens the menu after a top-up. The same tap
      // is then still handled below.
      if (this.message != null) {
         this.message = null;
         if (this.reopenMenu) {
            this.onLeave();
            this.reopenMenu = false;
         }
      }

      // The two soft-key areas are 43 by 21 pixels, 7 pixels in from the panel sides and 26 pixels
      // up from its bottom. A value of -1 in posX or posY disables the matching area. swapSoftKeys
      // swaps which area closes the screen and which opens the menu.
      if (this.posX != -1 && GuiUtil.containsPoint(x, y, UiLayout.panelX + 7, UiLayout.panelY + UiLayout.panelHeight - 21 - 5, 43, 21)) {
         if (Settings.swapSoftKeys) {
            GuiUtil.closeScreen(this);
         } else {
            this.onLeave();
         }
      } else if (this.posY != -1 && GuiUtil.containsPoint(x, y, UiLayout.panelX + UiLayout.panelWidth - 43 - 7, UiLayout.panelY + UiLayout.panelHeight - 21 - 5, 43, 21)) {
         if (Settings.swapSoftKeys) {
            this.onLeave();
         } else {
            GuiUtil.closeScreen(this);
         }
      } else {
         this.lastSelected = this.selectedIndex;
         if (GuiUtil.containsPoint(x, y, this.listX, this.listY, this.itemWidth, 5 * this.rowHeight)) {
            for(int row = 0; row < 5; ++row) {
               if (GuiUtil.containsPoint(x, y, this.listX, this.listY + row * this.rowHeight, this.itemWidth, this.rowHeight)) {
                  // Adds the rows scrolled off the top to the visible row. With scrollY 40 pixels
                  // above listY and rowHeight 20, tapping visible row 2 selects index 4.
                  this.touchedIndex = row + Math.abs(this.scrollY - this.listY) / this.rowHeight;
                  // tapping the already selected row opens the menu
                  if (this.touchedIndex == this.selectedIndex) {
                     this.onLeave();
                  }

                  this.selectedIndex = this.touchedIndex;
               }
            }

            // The clamp keeps taps on blank rows at the last item. On an empty list it leaves -1.
            if (this.shopType == 0) {
               if (this.selectedIndex > this.items.size() - 1) {
                  this.selectedIndex = this.items.size() - 1;
               }
            } else if (this.selectedIndex > this.sellItems.size() - 1) {
               this.selectedIndex = this.sellItems.size() - 1;
            }
         }

         int hit;
         // A hit result of 1 moves the selection up and 2 moves it down, with the same scrolling
         // rules as handleBuyKey.
         if ((hit = this.scrollBar.hitTest(x, y)) == 1) {
            if (this.selectedIndex > 0) {
               // This holds exactly when scrollY + selectedIndex * rowHeight == listY, that is,
               // when the selected row is the top visible row. Moving up then scrolls the window
               // back one row.
               if (this.scrollY + (this.selectedIndex + 1) * this.rowHeight == this.listY + this.rowHeight) {
                  this.scrollY += this.rowHeight;
                  if (this.scrollBar.currentPage > 0) {
                     this.scrollBar.scrollOffset += this.scrollBar.pageSize;
                     --this.scrollBar.currentPage;
                  }
               }

               --this.selectedIndex;
            }
         } else if (hit == 2 && this.selectedIndex < this.currentList.size() - 1) {
            ++this.selectedIndex;
            // The window scrolls when the new row's top lands on the window's bottom edge. For
            // example, with scrollY at listY and the selection moving to 5, rowTop is listY + 5 *
            // rowHeight, so everything shifts up one row.
            if (this.selectedIndex > 4) {
               int rowTop = this.scrollY + this.selectedIndex * this.rowHeight;
               int listBottom = this.listY + 5 * this.rowHeight;
               if (rowTop == listBottom) {
                  this.scrollY -= this.rowHeight;
                  // The scroll bar's offset moves by pageSize and its page count by one, bounded
                  // by pageCount, so the bar tracks scrollY.
                  if (this.scrollBar.currentPage < this.scrollBar.pageCount) {
                     this.scrollBar.scrollOffset -= this.scrollBar.pageSize;
                     ++this.scrollBar.currentPage;
                  }
               }
            }
         }

         if (this.lastSelected != this.selectedIndex) {
            // A new selection restarts the description from the bottom.
            this.textScrollY = UiLayout.buttonY;
         }

      }
   }

   /**
    * Callback from the confirm menu that reacts only to FIRE, key 5 or game action 99. The label
    * added third in onLeave's buy menu, which is the first label in the sell menu, runs buyItem on
    * tab 0 or confirmBuy on tab 1 and then closes the menu. The last label only closes it, and the
    * total and quantity labels do nothing.
    */
   public final void onAction(Label label, int keyCode, int gameAction) {
      if (label != null) {
         String text = label.text;
         if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 || gameAction == 99) {
            if (text.equals("\u786e\u5b9a")) {
               if (this.shopType == 0) {
                  this.buyItem();
               } else {
                  this.confirmBuy();
               }

               GuiUtil.closeScreen(this.menu);
            } else if (text.equals("\u8fd4\u56de")) {
               GuiUtil.closeScreen(this.menu);
            }

         }
      }
   }

   public final void onKeyPressed(int keyCode, int gameAction) {
      // Game actions 99 and 98 each dismiss a pending message first. Otherwise 99 opens the
      // confirm menu and then falls through to the tab handler, which ignores it, while 98 closes
      // the screen.
      if (gameAction == 99) {
         if (this.message != null) {
            this.message = null;
            return;
         }

         this.onLeave();
      } else if (gameAction == 98) {
         if (this.message != null) {
            this.message = null;
            return;
         }

         GuiUtil.closeScreen(this);
         return;
      }

      // Saved so that a change of selection can be detected after the tab handler runs.
      this.lastSelected = this.selectedIndex;
      switch(this.shopType) {
      case 0:
         this.handleBuyKey(keyCode, gameAction);
         break;
      case 1:
         this.handleSellKey(keyCode, gameAction);
      }

      if (this.lastSelected != this.selectedIndex) {
         this.textScrollY = UiLayout.buttonY;
      }

   }

   public final void onPointerDragged(int x, int y) {
      // Dragging works only once the bar exists and has pages. scrollY takes the bar's offset
      // directly, and the value drag returns shifts the selection, which is then clamped to the
      // list.
      if (this.scrollBar != null && this.scrollBar.pageCount > 0) {
         int rowsMoved = this.scrollBar.drag(x, y);
         this.scrollY = this.scrollBar.scrollOffset;
         this.selectedIndex += rowsMoved;
         if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
         } else if (this.selectedIndex > this.currentList.size() - 1) {
            this.selectedIndex = this.currentList.size() - 1;
         }
      }

   }

   public final void handleBuyKey(int keyCode, int gameAction) {
      switch(gameAction) {
      case Canvas.UP:
      case Canvas.LEFT:
         if (this.selectedIndex > 0) {
            // This is the same top-row test as in onPointerReleased: the window scrolls only when
            // the selection leaves the top visible row.
            if (this.scrollY + (this.selectedIndex + 1) * this.rowHeight == this.listY + this.rowHeight) {
               this.scrollY += this.rowHeight;
               if (this.scrollBar.currentPage > 0) {
                  this.scrollBar.scrollOffset += this.scrollBar.pageSize;
                  --this.scrollBar.currentPage;
               }
            }

            --this.selectedIndex;
         }
         break;
      case Canvas.RIGHT:
      case Canvas.DOWN:
         if (this.selectedIndex < this.items.size() - 1) {
            ++this.selectedIndex;
            if (this.selectedIndex > 4) {
               int rowTop = this.scrollY + this.selectedIndex * this.rowHeight;
               int listBottom = this.listY + 5 * this.rowHeight;
               if (rowTop == listBottom) {
                  this.scrollY -= this.rowHeight;
                  if (this.scrollBar.currentPage < this.scrollBar.pageCount) {
                     this.scrollBar.scrollOffset -= this.scrollBar.pageSize;
                     ++this.scrollBar.currentPage;
                  }
               }
            }
         }
         break;
      // FIRE dismisses a pending message (reopening the menu after a top-up) or otherwise opens
      // the confirm menu.
      case Canvas.FIRE:
         if (this.message != null) {
            this.message = null;
            if (this.reopenMenu) {
               this.onLeave();
               this.reopenMenu = false;
            }

            return;
         }

         this.onLeave();
      }

   }

   public final void handleSellKey(int keyCode, int gameAction) {
      switch(gameAction) {
      case Canvas.UP:
      case Canvas.LEFT:
         if (this.selectedIndex > 0) {
            // This is written directly as the top-row test and is equivalent to the buy tab's
            // form.
            if (this.scrollY + this.selectedIndex * this.rowHeight == this.listY) {
               this.scrollY += this.rowHeight;
               if (this.scrollBar.currentPage > 0) {
                  this.scrollBar.scrollOffset += this.scrollBar.pageSize;
                  --this.scrollBar.currentPage;
               }
            }

            --this.selectedIndex;
         }
         break;
      case Canvas.RIGHT:
      case Canvas.DOWN:
         if (this.selectedIndex < this.sellItems.size() - 1) {
            ++this.selectedIndex;
            if (this.selectedIndex > 4) {
               int rowTop = this.scrollY + this.selectedIndex * this.rowHeight;
               int listBottom = this.listY + 5 * this.rowHeight;
               if (rowTop == listBottom) {
                  this.scrollY -= this.rowHeight;
                  if (this.scrollBar.currentPage < this.scrollBar.pageCount) {
                     this.scrollBar.scrollOffset -= this.scrollBar.pageSize;
                     ++this.scrollBar.currentPage;
                  }
               }
            }
         }
         break;
      case Canvas.FIRE:
         // On the sell tab FIRE skips the menu and goes straight to confirmBuy.
         this.confirmBuy();
      }

   }

   public final void loadBuyItems() {
      String[][] filter = new String[][]{{"takeWay", "", "&", "2", "", ""}};
      Vector rows = GuiUtil.loadFilterData(Config.equipItemTable, filter, 1);
      String[] header = (String[])rows.elementAt(0);

      int row;
      for(row = 1; row < rows.size(); ++row) {
         String[] values = (String[])rows.elementAt(row);
         EquipItem equipItem = new EquipItem();

         for(int col = 0; col < values.length; ++col) {
            equipItem.setAttribute(header[col], values[col]);
         }

         this.items.addElement(equipItem);
      }

      Vector bonuses = new Vector();
      String[][] bonusFilter = new String[][]{{"takeWay", "", "&", "2", "", ""}};
      rows = GuiUtil.loadFilterData(Config.equipBonusTable, bonusFilter, 1);
      header = (String[])rows.elementAt(0);

      for(row = 1; row < rows.size(); ++row) {
         String[] values = (String[])rows.elementAt(row);
         EquipBonus bonus = new EquipBonus();

         for(int col = 0; col < values.length; ++col) {
            bonus.setAttribute(header[col], values[col]);
         }

         if (bonus.suitId != 0) {
            GuiUtil.fillSuitItem(bonus);
         }

         bonuses.addElement(bonus);
      }

      if (bonuses.size() > 0) {
         for(row = 0; row < bonuses.size(); ++row) {
            this.items.addElement((EquipBonus)bonuses.elementAt(row));
         }
      }

   }

   // Opens the confirm menu; on the buy tab it also shows total price and quantity
   public final void onLeave() {
      Vector entries = new Vector();
      // Needs a selected item; with nothing selected this throws.
      this.totalPrice = this.selectedItem.buyPrice;
      if (this.shopType == 0) {
         // A menu that still has a listener is reused. Its current quantity sets the total, so
         // price 150 and quantity 3 give 450, and only its entries are replaced. Otherwise a new
         // menu starts at quantity 1.
         if (this.menu != null && this.menu.listener != null) {
            this.quantity = this.menu.quantity;
            this.totalPrice = this.selectedItem.buyPrice * this.quantity;
         } else {
            this.quantity = 1;
         }

         String[] labels = new String[]{"\u603b\u4ef7:" + this.totalPrice, "\u6570\u91cf:" + this.quantity, "\u786e\u5b9a", "\u8fd4\u56de"};

         for(int i = 0; i < labels.length; ++i) {
            entries.addElement(new Label(labels[i]));
         }

         if (this.menu != null && this.menu.listener != null) {
            this.menu.items = entries;
         } else {
            this.menu = new ItemList(null, entries, 1);
            this.menu.listener = this;
         }
      } else {
         String[] labels = new String[]{"\u786e\u5b9a", "\u8fd4\u56de"};

         for(int i = 0; i < labels.length; ++i) {
            entries.addElement(new Label(labels[i]));
         }

         // The sell tab always builds a new two-entry menu.
         this.menu = new ItemList(null, entries, 1);
         this.menu.listener = this;
      }

      if (this.shopType == 0) {
         this.menu.overlay = this;
      }
      this.menu.show();
   }

   public final void confirmBuy() {
      // With a message pending, the first call only clears it.
      if (this.message != null) {
         this.message = null;
      } else if (this.selectedItem.itemId.equals("22") && GameScreen.player.flagJ || this.selectedItem.itemId.equals("23") && GameScreen.player.flagG) {
         this.message = "\u60a8\u5df2\u7ecf\u8d2d\u4e70\u8be5\u9053\u5177\u4e86,\u65e0\u9700\u518d\u8d2d\u4e70!";
      } else {
         EquipBonus bonus;
         if (this.selectedItem.type >= 1 && this.selectedItem.type <= 4 && (bonus = (EquipBonus)this.selectedItem).suitId != 0) {
            bonus.getStatsText();
         }

         // The charge itself happens later, in paintSellList, once this dialog's open flag is set.
         this.dialog = new MessageDialog(this, 3, "\u8d2d\u4e70\u9053\u5177", GuiUtil.buildPriceText(this.selectedItem.buyPrice));
         this.dialog.setPosition(0, 1);
         this.dialog.show();
      }
   }

   public final void buyItem() {
      int result;
      // purchase returns 0 when gold is short, giving the notice dialog that paintBuyList replaces
      // with the top-up dialog. It returns 1 on success and 2 when the inventory add fails.
      if ((result = this.purchase()) == 0) {
         this.dialog = new MessageDialog(this, 3, "\u63d0\u793a\u4fe1\u606f", "ds:\u5e10\u6237\u91d1\u5e01\u4f59\u989d\u4e0d\u8db3!|");
         this.dialog.setPosition(-1, 1);
         this.dialog.show();
      } else if (result == 1) {
         // The message uses totalPrice from onLeave, which matches the charge when the menu's
         // quantity has not changed since.
         this.message = new StringBuffer("\u6210\u529f\u8d2d\u4e70").append(this.menu.quantity).append("\u4e2a").append(this.selectedItem.name).append(",\u82b1\u8d39:").append(this.totalPrice).toString();
      } else {
         this.message = "\u8d2d\u4e70\u5931\u8d25!";
      }

   }

   private final int purchase() {
      int result = 0;
      // For example, price 150 and menu quantity 3 give a cost of 450. Gold exactly equal to the
      // cost is enough.
      int cost = this.selectedItem.buyPrice * this.menu.quantity;
      if (cost > GameScreen.player.reserved) {
         return 0;
      } else {
         // Gold is taken before the add and refunded if addItem returns false. With 500 gold, 50
         // remains on success and 500 is restored on failure.
         GameScreen.player.reserved -= cost;
         if (GameScreen.player.addItem(this.selectedItem, this.menu.quantity)) {
              result = 1;
         } else {
            GameScreen.player.reserved += cost;
            result = 2;
         }
         return result;
      }
   }

   // Charges the item's price, then applies the effect bound to its id
   private final boolean useItem() {
      String itemId = this.selectedItem.itemId;
      PetScreen player = GameScreen.player;
      // When spendMoney returns false, nothing changes and the method returns false.
      if (GuiUtil.spendMoney(this.selectedItem.buyPrice)) {
         // Ids 21 to 27 have fixed effects. Any other id is added to the inventory as one item,
         // and addItem's result is returned.
         if ("21".equals(itemId)) {
            player.gainLevels(3);
            this.message = "\u6210\u529f\u8fde\u5347\u4e09\u7ea7,\u8bf7\u6ce8\u610f\u53ca\u65f6\u5b58\u76d8!";
            return true;
         } else if ("22".equals(itemId)) {
            player.flagJ = true;
            this.message = "\u64cd\u4f5c\u6210\u529f,\u8bf7\u6ce8\u610f\u53ca\u65f6\u5b58\u76d8!";
            return true;
         } else if ("23".equals(itemId)) {
            player.flagG = true;
            this.message = "\u6210\u529f\u8d2d\u4e70\u9b54\u6cd5\u65e0\u9650,\u8bf7\u6ce8\u610f\u53ca\u65f6\u5b58\u76d8!";
            return true;
         } else if ("24".equals(itemId)) {
            player.reserved += 30000;
            this.message = "\u6210\u529f\u8d2d\u4e7030000\u91d1\u5e01,\u8bf7\u6ce8\u610f\u53ca\u65f6\u5b58\u76d8!";
            return true;
         } else if ("25".equals(itemId)) {
            player.reserved += 10000;
            this.message = "\u6210\u529f\u8d2d\u4e7010000\u91d1\u5e01,\u8bf7\u6ce8\u610f\u53ca\u65f6\u5b58\u76d8!";
            return true;
         } else if ("26".equals(itemId)) {
            // bonusRate is set to 50, not increased, so buying this item again does not stack.
            player.bonusRate = 50;
            this.message = "\u5077\u53d6\u7ecf\u9a8c\u63d0\u9ad850%,\u8bf7\u6ce8\u610f\u53ca\u65f6\u5b58\u76d8!";
            return true;
         } else if ("27".equals(itemId)) {
            GameScreen.player.reviveCount++;
            this.message = "\u6210\u529f\u8d2d\u4e70\u590d\u6d3b\u526f\u7b26\u4e00\u4e2a,\u8bf7\u6ce8\u610f\u53ca\u65f6\u5b58\u76d8!";
            return true;
         } else {
            this.message = "\u64cd\u4f5c\u6210\u529f,\u8bf7\u6ce8\u610f\u53ca\u65f6\u5b58\u76d8!";
            return GameScreen.player.addItem(this.selectedItem, 1);
         }
      } else {
         return false;
      }
   }

   /**
    * After this runs, items and sellItems are null, so loadBuyItems and showSellTab would fail on
    * this instance.
    */
   public final void reset() {
      this.selectedItem = null;
      this.menu = null;
      this.items = null;
      this.sellItems = null;
      this.title = null;
      this.font = null;
      this.dialog = null;
   }

   public ShopScreen(Screen parent, int shopType) {
      this.parent = parent;
      // shopType must be set before init, which uses it to pick the tab to load.
      this.shopType = shopType;
      this.init();
   }
}
