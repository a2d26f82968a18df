/*
 * Shows eight lines of intro text in white on a black screen and, on the 76th update call, asks
 * the canvas to switch to screen 4. load finishes in a single call. Pointer taps in the bottom
 * corners are passed to the key handler.
 */
package ui.game;

import control.GameCanvas;
import tools.DrawUtil;
import tools.GameText;
import tools.Screen;

import javax.microedition.lcdui.Graphics;

public final class CreditScreen extends ui.Screen {
   public int frameCounter = 0;

   public CreditScreen(GameCanvas manager) {
      this.manager = manager;
   }

   public final void render(Graphics g) {
      fillBackground(g, 0);
      g.setColor(16777215);

      for(int line = 0; line < 8; ++line) {
         // Anchor 20 is TOP|LEFT, so each line starts 8 character widths left of center, from y
         // 115 downward, one line height apart.
         g.drawString(GameText.introStory[line], Screen.centerX - 8 * DrawUtil.charWidth, 115 + line * DrawUtil.lineHeight, 20);
      }

      g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
   }

   public final void update() {
      ++this.frameCounter;
      if(this.frameCounter > 75) {
         this.manager.changeScreen(4);
      }

   }

   public final void onKeyReleased(int key) {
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
      System.gc();
   }

   public final boolean load() {
      ++this.mode;
      return true;
   }
}
