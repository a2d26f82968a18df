/*
 * Shows a quest log of sixteen title and description pairs inside a framed panel, in a list mode
 * and a detail mode. Each entry's progress comes from the static `entryStates` array, which all
 * instances share. `layout` must run before drawing, because it sets row sizes, panel position,
 * wrap width and the stamp image. `handleKey` moves the selection and the visible window in the
 * list. In the list, confirm wraps the selected description into `lines`; in the detail view,
 * confirm pages through those lines. `countAccepted` recomputes the header count from
 * `entryStates`.
 */
package elements;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import control.GameConfig;
import tools.KeyState;
import tools.Screen;
import tools.DrawUtil;
import ui.game.MenuScreen;
import ui.game.GameScreen;

public final class TaskLog {
   /**
    * In list mode `selectedIndex` stays equal to `firstRow` + `cursorRow`, because `handleKey`
    * moves them together; it also picks the entry shown in detail mode.
    */
   public int selectedIndex = 0;
   private int panelHeight = 0;
   private int rowHeight = 0;
   private int listX = 17;
   private int listY = 0;
   private int marginX = 0;
   private int panelY = 0;
   private int entryTotal = 0;
   /**
    * Index of the entry in the top row of the visible window; with 16 entries and four rows it
    * ranges from 0 to 12.
    */
   private int firstRow = 0;
   private int visibleRows = 5;
   private int textWidth = 0;
   private int textOffsetY = 0;
   /**
    * Highlighted row within the window, from 0 to 3 once `layout` has set four visible rows.
    */
   private int cursorRow = 0;
   private Vector lines = null;
   /**
    * Reserves a number column as wide as two digits, enough for entry numbers up to 16.
    */
   private int numberWidth = DrawUtil.stringWidth("88");
   /**
    * True while the detail view is on screen; `drawHeader` and `drawDialog` branch on it.
    */
   public boolean active = false;
   /**
    * Lines of wrapped description per detail page, recomputed by `layout`.
    */
   private int lineRows = 2;
   public int pageCount = 1;
   private int pageIndex = 0;
   public final String[][] entries = new String[][]{
      {"寻找羽毛", "伏兰从天掉下来一直就没有醒来过，要想叫伏兰醒来，必须找到伏兰从天上掉下来时丢失的彩色羽毛，据说它现在藏在拉塞尔森林深处的怪物头目手里，打败怪物，夺回彩色羽毛！"},
      {"援救信", "从拉塞尔森林征战的士兵残留无几，队长已战死，只剩下这个受伤的士兵。只要把救援信送到巴鲁博手里就可以完成任务！"},
      {"帮助守卫 ", "巴鲁博得知守卫团已被打垮，准备叫已经长大的儿子赛迪去支援守卫团。去拉尼安村见见士兵询问一下现在的状况。"},
      {"介绍信", "前往森林的路被封锁了，想通过要得到村长的同意，先去找村长问下究竟。"},
      {"击杀BOSS", "村长得知赛迪就是勇士巴鲁博的儿子，就把详细的情况跟赛迪讲了一番，准备叫赛迪击杀怪物头目。并给予了他出村的通行证，事不宜迟，马上出发吧。"},
      {"收集鳞片", "拉尼安村的卡坤是个非常喜欢收藏鳞片的收藏家，鳞片不但美丽还可以制作一些漂亮的装饰物。只要杀死带有红色翅膀的蝙蝠怪就可获得鳞片，只要收集10个鳞片交给卡坤就可完成任务。可循环完成！"},
      {"收集兽肉", "米卡拉是个非常喜欢吃肉的人，只要几天不吃就是浑身不适。因为现在拉塞尔森林不断厮杀人类，所以米卡拉已经不能在己去打猎，已经好几天没有吃到新鲜的兽肉，只要杀死拉赛尔森林的大眼怪物就可以得到新鲜的兽肉，收集10个交给米卡即可完成任务，会获得丰富的奖励，可循环完成！"},
      {"收集胶水", "不知道为什么自从怪物攻击村子这段时间一直下雨，葛菲的房子已经漏雨，正在发愁，不知道该怎么办。杀死郊外森林的史莱姆就可获得胶水。收集10个后交给葛菲即可完成任务。可循环完成！"},
      {"收集皮毛", "费得最近一段时间感觉家里的地毯已经破烂不堪，总是能漏进泥土，所以现在正在收集一些光滑的皮毛，从新编制一个地毯。只要杀死小蓝龙就可以获得光滑皮毛，收集10个后交给费得即可完成任务。可循环完成！"},
      {"送羽毛", "打到了头目的到了彩色羽毛，把这个羽毛送回给伏兰吧。不知道会发生什么？"},
      {"找父亲", "得到消息父亲去了村长家，好像有什么急事，到村长家找到父亲看看能帮什么忙。"},
      {"回家看看", "在村长那听说有个美丽的女人也在找父亲，并去了他家，回家看看怎么回事。"},
      {"在找父亲", "美丽的女人说了一句奇怪的话，然后就走了，赶快在去村长家找父亲告诉他。"},
      {"请求援兵", "来到村长家，得到了惊人的消息，村子要被袭击了，赛迪被派去请求援兵，快前往波鲁佐依岩请求援兵，波鲁佐依岩就在赛迪家南边。"},
      {"逃走", "被莫名其妙的袭击了，又被莫名其妙的救了，真不知道这里面隐藏着什么，还是块逃走吧，把这一些告诉父亲。"},
      {"第二个羽毛", "无意中找到了第二个羽毛，把羽毛带回给伏兰吧，快些让她恢复过来。"}
   };
   public static int acceptedCount = 0;
   /**
    * One state per entry: 0 means not accepted, 1 accepted, and 2 drawn in a second color with the
    * stamp image; `drawRows` skips any other value.
    */
   public static int[] entryStates = new int[16];
   /**
    * 0 is the list, 1 the detail view of `selectedIndex`.
    */
   private int mode = 0;
   private Image bannerImage = null;

   public TaskLog(GameScreen screen) {
   }

   /**
    * Order matters: the frame paints over the whole area first, then the header or list, then the
    * detail text on top.
    */
   public final void draw(Graphics g) {
      this.drawFrame(g);
      this.drawHeader(g);
      if (this.mode == 1) {
         this.drawDialog(g);
      }
   }

   public final void handleKey(int keyCode) {
      switch(KeyState.normalizeKeyCode(keyCode)) {
      // In list mode this closes the log and resets `GameScreen.state` and
      // `MenuScreen.screenState`; in detail mode it breaks to the reset at the end.
      case -7:
         if (this.mode == 0) {
            this.active = false;
            this.lines = null;
            GameScreen.state = 0;
            MenuScreen.screenState = 0;
            return;
         }

         if (this.mode == 1) {
            break;
         }

         return;
      case -6:
      case -5:
         if (this.mode == 0) {
            this.loadLines();
            this.active = true;
            this.mode = 1;
            return;
         } else if (this.mode == 1) {
            // An unaccepted entry has no pages, so confirm returns to the list; otherwise it
            // advances one page, wrapping from `pageCount` - 1 back to 0.
            if (entryStates[this.selectedIndex] == 0) {
               break;
            }

            ++this.pageIndex;
            if (this.pageIndex > this.pageCount - 1) {
               this.pageIndex = 0;
            }

            return;
         } else {
            return;
         }
      case -4:
      case -2:
         if (this.mode == 0) {
            ++this.selectedIndex;
            if (this.selectedIndex > this.entryTotal - 1) {
               this.selectedIndex = 0;
            }

            // With 16 entries, `cursorRow` climbs from 0 to 3, then `firstRow` climbs to 12 so
            // `selectedIndex` reaches 15; one more press wraps both to 0 and `selectedIndex` to 0.
            if (this.cursorRow == 3 && this.firstRow == this.entryTotal - 1 - 3) {
               this.cursorRow = 0;
               this.firstRow = 0;
               return;
            } else if (this.cursorRow == 3 && this.firstRow < this.entryTotal - 1 - 3) {
               ++this.firstRow;
               return;
            } else if (this.cursorRow < 4) {
               ++this.cursorRow;
               return;
            } else {
               return;
            }
         } else {
            return;
         }
      case -3:
      case -1:
         if (this.mode == 0) {
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
               this.selectedIndex = this.entryTotal - 1;
            }

            // Up from the very top jumps to the last window, with `firstRow` 12 and `cursorRow` 3,
            // matching `selectedIndex` 15.
            if (this.cursorRow == 0 && this.firstRow == 0) {
               this.cursorRow = 3;
               this.firstRow = this.entryTotal - 1 - 3;
               return;
            } else if (this.cursorRow > 0) {
               --this.cursorRow;
               return;
            } else if (this.cursorRow == 0 && this.firstRow > 0) {
               --this.firstRow;
               return;
            } else {
               return;
            }
         } else {
            return;
         }
      default:
         return;
      }

      // leave the detail view and return to the list
      this.active = false;
      this.mode = 0;
      this.pageIndex = 0;
      this.pageCount = 1;
   }

   private void drawFrame(Graphics g) {
      g.setColor(0);
      // Clears a fixed 240 by 320 area, then draws nested rectangles inset by 2 and 5 pixels, an
      // outline, and a bar under the title line.
      g.fillRect(0, 0, 240, 320);
      g.setColor(-1);
      g.fillRect(this.marginX, this.panelY, Screen.screenWidth - this.marginX * 2, this.panelHeight + 10);
      g.setColor(7907273);
      g.fillRect(this.marginX + 2, this.panelY + 2, Screen.screenWidth - (this.marginX + 2) * 2, this.panelHeight + 6);
      g.setColor(0);
      g.fillRect(this.marginX + 5, this.panelY + 5, Screen.screenWidth - (this.marginX + 5) * 2, this.panelHeight);
      g.setColor(13229806);
      g.drawRect(this.marginX + 6, this.panelY + 6, Screen.screenWidth - (this.marginX + 5) * 2 - 3, this.panelHeight - 3);
      g.setColor(13229806);
      g.fillRect(this.marginX + 8, this.panelY + 10 + DrawUtil.lineHeight, Screen.screenWidth - (this.marginX + 5) * 2 - 6, 2);
   }

   private void drawRows(Graphics g) {
      g.setColor(1986327);
      // The highlight bar sits behind the cursor row; rows are `rowHeight` apart, starting at
      // `listY`.
      g.fillRect(this.listX, this.listY - 3 + this.cursorRow * this.rowHeight, Screen.screenWidth - (this.marginX + 5) * 2 - 8, this.rowHeight);

      for(int row = this.firstRow; row < this.visibleRows + this.firstRow; ++row) {
         g.setColor(13229806);
         // Numbers are 1-based; anchor 20 is TOP|LEFT.
         g.drawString(row + 1 + "", this.listX + 2, this.listY + this.textOffsetY + (row - this.firstRow) * this.rowHeight, 20);
         String label;
         // Unaccepted entries show a placeholder instead of their title; state 2 draws the title
         // in a different color.
         switch(entryStates[row]) {
         case 0:
            g.setColor(13229806);
            label = "???";
            break;
         case 1:
            g.setColor(13229806);
            label = this.entries[row][0];
            break;
         case 2:
            g.setColor(7566195);
            label = this.entries[row][0];
            break;
         default:
            continue;
         }

         g.drawString(label, this.listX + this.numberWidth + 4, this.listY + this.textOffsetY + (row - this.firstRow) * this.rowHeight, 20);
      }

   }

   private void drawHeader(Graphics g) {
      if (this.active) {
         g.setColor(-1);
         g.setFont(DrawUtil.smallFont);
         // For an unaccepted entry the detail view keeps the list and count header, and
         // `drawDialog` adds a label over them.
         if (entryStates[this.selectedIndex] == 0) {
            this.drawRows(g);
            g.setColor(14739738);
            if (acceptedCount < 10) {
               // The header shows the accepted count over the total number of entries, centered
               // with anchor 17, TOP|HCENTER.
               g.drawString("任务日志 " + acceptedCount + "/" + entryStates.length, Screen.centerX, this.panelY + 10, 17);
            } else {
               g.drawString("任务日志 " + acceptedCount + "/" + entryStates.length, Screen.centerX, this.panelY + 10, 17);
            }

         } else {
            g.setColor(14739738);
            g.drawString(this.entries[this.selectedIndex][0], Screen.centerX, this.panelY + 10, 17);
            if (entryStates[this.selectedIndex] == 2 && this.bannerImage != null) {
               // Anchor 40 is BOTTOM|RIGHT, which pins the stamp to the lower right corner of the
               // inner outline.
               g.drawImage(this.bannerImage, this.marginX + 6 + Screen.screenWidth - (this.marginX + 5) * 2 - 3, this.panelY + 6 + this.panelHeight - 3, 40);
            }

         }
      } else {
         this.drawRows(g);
         g.setColor(14739738);
         g.setFont(DrawUtil.smallFont);
         if (acceptedCount < 10) {
            g.drawString("任务日志 " + acceptedCount + "/" + entryStates.length, Screen.centerX, this.panelY + 10, 17);
         } else {
            g.drawString("任务日志 " + acceptedCount + "/" + entryStates.length, Screen.centerX, this.panelY + 10, 17);
         }
      }
   }

   private void drawDialog(Graphics g) {
      // Nothing is drawn while `GameConfig.busy` is set.
      if (!GameConfig.busy) {
         if (this.active) {
            switch(entryStates[this.selectedIndex]) {
            case 0:
               DrawUtil.drawLabel(g, "尚未接受", Screen.centerX, this.listY + this.textOffsetY + this.rowHeight, 7907273, 13229806, 0, -1, 0, 0);
               return;
            case 1:
            case 2:
               // If `lines` was never loaded, control falls through and nothing is drawn.
               if (this.lines != null) {
                  // Shows page `pageIndex`, `lineRows` lines at a time.
                  DrawUtil.drawLines(g, this.lines, this.listX + 5, this.listY, this.lineRows, this.pageIndex, 0);
                  return;
               }
            default:
            }
         }
      }
   }

   private void loadLines() {
      // Drops the old wrap before building the next one, so only one description's lines are held.
      this.lines = null;
      System.gc();
      this.lines = new Vector();
      // Wraps to `textWidth` less 4 pixels; `pageCount` then sets how far `handleKey` pages before
      // wrapping back to 0.
      DrawUtil.wrapTextByWidth(this.lines, this.entries[this.selectedIndex][1], this.textWidth - 4, 0);
      this.pageCount = DrawUtil.ceilDiv(this.lines.size(), this.lineRows);
   }

   public final void release() {
      this.lines = null;
      this.bannerImage = null;
      System.gc();
   }

   public static final void countAccepted() {
      acceptedCount = 0;

      // Counts entries with a nonzero state, so states 1 and 2 both count; the result lies between
      // 0 and 16.
      for(int index = 0; index < entryStates.length; ++index) {
         if (entryStates[index] != 0) {
            ++acceptedCount;
            if (acceptedCount > entryStates.length) {
               acceptedCount = entryStates.length;
            }
         }
      }

   }

   public final void layout() {
      if (!GameConfig.busy) {
         this.visibleRows = 4;
         // Only heights of at least 300, or from 204 to 240, set `rowHeight` and `panelHeight`;
         // other heights keep the previous values, which are 0 before the first layout.
         if (Screen.screenHeight >= 300) {
            this.rowHeight = 40;
            this.panelHeight = this.rowHeight * this.visibleRows + DrawUtil.lineHeight + 25;
         } else if (Screen.screenHeight >= 204 && Screen.screenHeight <= 240) {
            this.rowHeight = 25;
            this.panelHeight = this.rowHeight * this.visibleRows + DrawUtil.lineHeight + 20;
         }

         this.marginX = 10;
         // Centers the panel with 26 extra pixels below it. For example, on a screen 320 high with
         // `lineHeight` 16, `panelHeight` is 40*4+16+25 = 201 and `panelY` = (320-201-26)>>1 = 46.
         this.panelY = Screen.screenHeight - this.panelHeight - 26 >> 1;
         this.listX = this.marginX + 9;
         this.listY = this.panelY + 22 + DrawUtil.lineHeight;
         this.entryTotal = this.entries.length;
         // Centers text vertically in a row; the clamp makes a line taller than the row start at
         // the row top.
         this.textOffsetY = this.rowHeight - DrawUtil.lineHeight >> 1;
         if (this.textOffsetY < 0) {
            this.textOffsetY = 0;
         }

         // For example, `rowHeight` 40 and `lineHeight` 16 give 160/16 = 10 lines per detail page.
         this.lineRows = this.rowHeight * this.visibleRows / DrawUtil.lineHeight;
         this.textWidth = Screen.screenWidth - (this.marginX + 5) * 2 - 5 - this.numberWidth;
         this.bannerImage = DrawUtil.loadImage("/ui/chuo.png");
         DrawUtil.loadImage("/ui/box.png");
         DrawUtil.loadImage("/ui/11.png");
         // Refreshes `acceptedCount` so the header is current when the log opens.
         countAccepted();
      }
   }
}
