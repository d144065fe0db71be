/*
 * Draws a vertical scroll bar with an arrow square at each end and a proportional thumb between
 * them, and turns taps and drags on it into page numbers. The owner moves scrollOffset and reads
 * currentPage. update recomputes pageCount and currentPage from those fields before each paint and
 * drag, so outside changes are picked up on the next call. scrollOffset starts at baseY and falls
 * by pageSize for each page.
 */
package game;

import javax.microedition.lcdui.Graphics;

/**
 * 滚动条: 上下箭头, 滑块
 */
public final class ScrollBar {
   public int totalHeight;
   public int pageSize;
   public int scrollOffset;
   public int pageCount;
   public int currentPage;
   private int x;
   private int y;
   private int width = 16;
   private int height;
   private int baseY;

   /**
    * @param x           横坐标
    * @param y           竖坐标
    * @param totalHeight 内容总高度
    * @param viewHeight  可见高度(滚动条高度)
    * @param step        每次滚动的距离
    * @param baseY       内容起始竖坐标
    */
   public ScrollBar(int x, int y, int totalHeight, int viewHeight, int step, int baseY) {
      this.x = x;
      this.y = y;
      this.totalHeight = totalHeight;
      this.height = viewHeight;
      this.pageSize = step;
      this.baseY = baseY;
      this.scrollOffset = baseY;
      this.update();
   }

   /**
    * pageCount is the number of steps needed to reveal the hidden part, rounded up: totalHeight
    * 300, viewHeight 100 and step 40 give (200 + 39) / 40 = 5. currentPage is clamped to
    * 0..pageCount, and both stay 0 when the step is not positive or all content fits.
    */
   private final void update() {
      this.pageCount = 0;
      if (this.pageSize > 0 && this.totalHeight > this.height) {
         this.pageCount = (this.totalHeight - this.height + this.pageSize - 1) / this.pageSize;
      }

      this.currentPage = this.pageSize > 0 ? (this.baseY - this.scrollOffset) / this.pageSize : 0;
      if (this.currentPage < 0) {
         this.currentPage = 0;
      } else if (this.currentPage > this.pageCount) {
         this.currentPage = this.pageCount;
      }
   }

   public final void paint(Graphics g) {
      this.update();
      int trackY = this.y + this.width;
      int trackH = this.height - this.width * 2;
      g.setColor(0x81d1dc);
      g.fillRect(this.x, this.y, this.width, this.height);
      g.setColor(0x1895cf);
      g.fillTriangle(this.x + this.width / 2, this.y + 3, this.x + 3, this.y + this.width - 3, this.x + this.width - 3, this.y + this.width - 3);
      int bottom = this.y + this.height;
      g.fillTriangle(this.x + this.width / 2, bottom - 3, this.x + 3, bottom - this.width + 3, this.x + this.width - 3, bottom - this.width + 3);
      if (trackH > 0) {
         int thumbH = trackH;
         int thumbY = trackY;
         if (this.pageCount > 0) {
            // The thumb length follows the visible share, with a minimum of 8 pixels. With trackH
            // 68 and 100 of 300 visible it is 22, and page 5 of 5 puts its top 46 below trackY.
            thumbH = trackH * this.height / this.totalHeight;
            if (thumbH < 8) {
               thumbH = 8;
            }

            thumbY = trackY + (trackH - thumbH) * this.currentPage / this.pageCount;
         }

         g.setColor(0xf7d30c);
         g.fillRect(this.x + 2, thumbY, this.width - 4, thumbH);
      }

      g.setColor(0);
   }

   /**
    * @return 1 上箭头, 2 下箭头, 3 滚动条其他位置, 0 未点中
    */
   public final int hitTest(int x, int y) {
      if (!GuiUtil.containsPoint(x, y, this.x, this.y, this.width, this.height)) {
         return 0;
      } else if (y < this.y + this.width) {
         return 1;
      } else if (y >= this.y + this.height - this.width) {
         return 2;
      } else {
         return 3;
      }
   }

   /**
    * 拖动滑块
    * @return 页数的变化
    */
   public final int drag(int x, int y) {
      this.update();
      if (this.pageCount <= 0 || !GuiUtil.containsPoint(x, y, this.x, this.y, this.width, this.height)) {
         return 0;
      }

      int trackH = this.height - this.width * 2;
      int pos = y - (this.y + this.width);
      // Rounds the touch offset to the nearest page. Touches on the arrows fall outside the track
      // and are clamped. With trackH 68, 5 pages and pos 34 the result is (170 + 34) / 68 = 3.
      int page = trackH > 0 ? (pos * this.pageCount + trackH / 2) / trackH : 0;
      if (page < 0) {
         page = 0;
      } else if (page > this.pageCount) {
         page = this.pageCount;
      }

      int delta = page - this.currentPage;
      this.currentPage = page;
      // Moves the content to the new page and returns the page difference, so the caller can shift
      // by the same amount.
      this.scrollOffset = this.baseY - page * this.pageSize;
      return delta;
   }
}
