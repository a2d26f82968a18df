/*
 * Shows the help text as pages. load wraps every help entry after the first into one list of lines
 * that fit the screen width, and sizes pages to the screen height. Each key release goes to the
 * next page, and on the last page it switches to screen 3. The first entry is drawn as a heading
 * on every page, and the prompt below blinks with the frame count.
 */
package ui.intro;

import control.GameCanvas;
import tools.DrawUtil;
import tools.GameText;
import tools.Screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends ui.Screen {
   public int frameCounter = 0;
   private Vector lines = null;
   private int rowsPerPage = 1;
   private int pageCount = 1;
   private int page = 0;

   public HelpScreen(GameCanvas manager) {
      this.manager = manager;
   }

   public final void render(Graphics g) {
      fillBackground(g, 0);
      g.setFont(DrawUtil.smallFont);
      g.setColor(16777215);
      g.drawString(GameText.helpPages[0], Screen.centerX, 20, Graphics.TOP | Graphics.HCENTER);
      DrawUtil.drawLines(g, lines, 10, 50, rowsPerPage, page, 0);

      // The prompt shows for 5 frames and hides for 5: frameCounter 0–4 draws it, 5–9 skips it,
      // and 10 starts over.
      if(this.frameCounter / 5 % 2 == 0) {
         g.setColor(16777215);
         g.drawString(page < pageCount - 1 ? "按任意键继续" : "按任意键返回", Screen.centerX, Screen.screenHeight - 25, Graphics.TOP | Graphics.HCENTER);
      }

      g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
   }

   public final void update() {
      ++this.frameCounter;
   }

   public final void onKeyReleased(int key) {
      // next page; after the last page back to the title menu
      if(page < pageCount - 1) {
         ++page;
      } else {
         this.manager.changeScreen(3);
      }

   }

   public final void onKeyPressed(int key) {
   }

   public final void onPointerPressed(int x, int y) {
      // bottom corners act as the left and right soft keys
      if(DrawUtil.inRect(x, y, 0, Screen.screenHeight - 25, 44, Screen.screenHeight)) {
         this.onKeyReleased(-6);
      } else if(DrawUtil.inRect(x, y, Screen.screenWidth - 44, Screen.screenHeight - 25, Screen.screenWidth, Screen.screenHeight)) {
         this.onKeyReleased(-7);
      }

   }

   private static void fillBackground(Graphics g, int color) {
      g.setColor(color);
      g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
   }

   public final void unload() {
      lines = null;
      System.gc();
   }

   public final boolean load() {
      lines = new Vector();
      for(int i = 1; i < GameText.helpPages.length; ++i) {
         DrawUtil.wrapTextByWidth(lines, GameText.helpPages[i], Screen.screenWidth - 20, 0);
      }

      // Rows leave 90 pixels for the heading and the prompt. A 320-high screen with 15-pixel lines
      // gives 15 rows, and 40 wrapped lines give ceilDiv(40, 15) = 3 pages. With no lines,
      // pageCount is 0, and the first key returns to the title.
      rowsPerPage = (Screen.screenHeight - 90) / DrawUtil.lineHeight;
      pageCount = DrawUtil.ceilDiv(lines.size(), rowsPerPage);
      page = 0;
      return true;
   }
}
