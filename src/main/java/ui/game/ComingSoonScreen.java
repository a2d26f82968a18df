/*
 * Shows a placeholder screen that draws one centered string, while still keeping a key-driven
 * phase, a selection and panel layout numbers. load is called repeatedly: it fetches images and
 * computes the layout on its way to reporting ready, and reset does both steps at once. The timer
 * that update advances both cycles pageIndex and debounces onKeyReleased. unload drops the images
 * and the game reference, so reset and load must run before it, because both read game.hud.
 */
package ui.game;

import control.GameCanvas;
import elements.GameState;
import tools.DrawUtil;
import tools.KeyState;
import tools.Screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ComingSoonScreen extends ui.Screen {
   public int timer = 0;
   public int pageCount = 1;
   public int pageIndex = 0;
   public GameScreen game = null;
   public Image[] images = null;
   public int selectedIndex = 0;
   private int phase = 0;
   private int bottomY = 0;
   private int startY = 0;
   private int boxLeft = 0;
   private int listTop = 0;
   private int buttonTop = 0;
   private int panelBottom = 0;
   private int rowCount = 5;
   private int scrollRange = 0;
   public final int[] keyMap = new int[]{34, 35, 36, 37, 38, 79, -1, -1, -1, -1, 83, 40, 41, 42, 43, -1, -1, -1, -1, -1};

   public ComingSoonScreen(GameCanvas canvas, GameScreen game) {
      this.game = game;
   }

   public final void reset() {
      this.loadImages();
      this.layoutPanel();
   }

   public final boolean load() {
      // Each call that finds mode other than 7 advances mode by one, so mode 1 loads images and
      // mode 2 lays out the panel. The first call that finds mode 7 reports loading done without
      // advancing further.
      switch(this.mode) {
      case 1:
         this.loadImages();
         break;
      case 2:
         this.layoutPanel();
         break;
      case 7:
         return true;
      }

      ++this.mode;
      return false;
   }

   public final void update() {
      if(this.timer > 5 && this.timer % 20 == 0) {
         ++this.pageIndex;
         this.pageIndex = this.pageIndex > this.pageCount - 1?0:this.pageIndex;
      }

      ++this.timer;
      if(this.timer > 100000) {
         this.timer = 0;
      }

   }

   public final void render(Graphics g) {
      g.setColor(16777215);
      g.drawString("敬请期待", Screen.centerX, Screen.centerY, 17);
   }

   public final void onKeyReleased(int keyCode) {
      keyCode = KeyState.normalizeKeyCode(keyCode);

      ComingSoonScreen target;
      int nextPhase;
      // Branches that change phase set target and nextPhase, then break out of this labeled block
      // to the assignment after it. Every other path returns inside the block and leaves phase
      // unchanged.
      applyPhase: {
         // A press is accepted only after at least two update ticks since the last accepted one,
         // because each accepted press zeroes the timer.
         if(this.timer >= 2) {
            this.timer = 0;
            if(this.phase == 0) {
               switch(keyCode) {
               case -7:
                  // A first -7 press only sets the menu state to 8. A second one, found with the
                  // state already 8, resets this screen's selection and phase and sets
                  // GameScreen.state to 0.
                  if(MenuScreen.screenState != 8) {
                     MenuScreen.screenState = 8;
                     return;
                  }

                  this.timer = 0;
                  GameScreen.frameTick = 0;
                  this.selectedIndex = 0;
                  this.phase = 0;
                  GameScreen.state = 0;
                  return;
               default:
                  // Any other key resets pageIndex only when the current selection maps to a
                  // key-map entry other than -1.
                  if(this.mapKey(this.selectedIndex) != -1 && keyCode != -5 && keyCode != -7) {
                     this.pageIndex = 0;
                     return;
                  }
               }
            } else if(this.phase == 1) {
               if(keyCode != -5 && keyCode != -6) {
                  if(keyCode == -7) {
                     target = this;
                     nextPhase = 0;
                     break applyPhase;
                  }

                  return;
               }

               // Only selections 11 to 14 can reach phase 5, and only when the matching upgrades
               // entry at selectedIndex minus 11 is at least 99; for example, selection 12 checks
               // upgrades[1].
               if(this.selectedIndex < 11 || this.selectedIndex > 14) {
                  return;
               }

               if(GameState.upgrades[this.selectedIndex - 11] < 99) {
                  return;
               }

               target = this;
               nextPhase = 5;
               break applyPhase;
            }

            if(this.phase == 2 || this.phase == 3 || this.phase == 4 || this.phase == 5) {
               if(keyCode == -7 || keyCode == -5) {
                  target = this;
                  nextPhase = 0;
                  break applyPhase;
               }

               return;
            }
         }

         return;
      }

      target.phase = nextPhase;
   }

   public final void onKeyPressed(int key) {
   }

   public final void onPointerPressed(int x, int y) {
   }

   private int mapKey(int slot) {
      return slot >= 0 && slot <= 5?this.keyMap[slot]:(slot >= 10 && slot <= 14?this.keyMap[slot]:-1);
   }

   private void layoutPanel() {
      // Shift binds looser than subtraction, so this evaluates to 48 >> 1, which is 24, whatever
      // the screen width.
      this.boxLeft = Screen.screenWidth - (Screen.screenWidth - 48) >> 1;
      this.rowCount = 2;
      this.bottomY = Screen.screenHeight - this.game.hud.images[0].getHeight() - 4;
      this.startY = 25;
      // With rowCount 2 this gives listTop 45, buttonTop 45 + 36 + 10 = 91, and panelBottom 99
      // plus the font height.
      this.listTop = this.startY + 20;
      this.buttonTop = this.listTop + this.rowCount * 18 + 10;
      this.panelBottom = this.buttonTop + 8 + DrawUtil.fontHeight;
      this.scrollRange = this.bottomY - this.panelBottom - 30;
      this.pageCount = 1;
      this.pageIndex = 0;
      this.selectedIndex = 0;
   }

   private void loadImages() {
      this.images = new Image[3];
      this.images[0] = DrawUtil.loadImage("/ui/box.png");
      this.images[1] = this.game.hud.images[9];
      this.images[2] = DrawUtil.loadImage("/ui/cha.png");
   }

   public final void unload() {
      if(this.images != null) {
         for(int i = 0; i < this.images.length; ++i) {
            if(this.images[i] != null) {
               this.images[i] = null;
            }
         }

         this.images = null;
      }

      this.game = null;
      System.gc();
   }
}
