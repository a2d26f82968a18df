/*
 * Holds a tile sheet and precomputes, for each 16-pixel screen cell, where to draw the whole sheet
 * so the chosen tile lands on that cell; it also fills a dark backdrop sized by screen height.
 */
package elements;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import tools.Screen;

public final class TileMap {

 public Image            image            = null;

 public int              tileWidth        = 0;

 public int              tileHeight       = 0;

 private int[]           tileXs            = null;

 private int[]           tileYs            = null;

 private int[][]         relX = new int[13][11];

 private int[][]         relY = new int[13][11];

 public TileMap(Image img, int w, int h,
                                  Image image2) {
  image = img;
  tileWidth = w;
  tileHeight = h;
 }

 public static void drawBackground(Graphics g) {
  int alpha_x = 0;
  int alpha_y = 0;
  int alpha_w = 0;
  int alpha_h = 0;
  // Only heights 320, 220 and 208 or below set a size; any other height leaves all four at 0, so
  // nothing is filled.
  if (Screen.screenHeight == 320) {
   alpha_x = 20;
   alpha_y = 40;
   alpha_w = 200;
   alpha_h = 260;
  }
  else if (Screen.screenHeight == 220) {
   alpha_x = 5;
   alpha_y = 31;
   alpha_w = 166;
   alpha_h = 180;
  }
  else if (Screen.screenHeight <= 208){
    alpha_x = 20;
    alpha_y = 24;
    alpha_w = 166;
    alpha_h = 180;
  }

  g.setColor(0x191D20);
  g.fillRect(alpha_x, alpha_y, alpha_w, alpha_h);
 }

 public final void release() {
  tileWidth = 0;
  tileHeight = 0;
  image = null;
  tileXs = null;
  tileYs = null;
  System.gc();
 }
 public final void layout(int[][] tiles, int sw) {

  // Widths 176 and 240 get 13x11 and 20x15 grids; other widths keep the current arrays, and tiles
  // must fit whichever is in place.
  if (sw == 176) {
   relX = new int[13][11];
   relY = new int[13][11];

  } else if (sw == 240) {
   relX = new int[20][15];
   relY = new int[20][15];
  }
  // One slot per sheet tile plus slot 0, since tile numbers start at 1; a 64x32 sheet of 16x16
  // tiles gives 4 * 2 + 1 = 9 slots, with tile 5 at (0, 16).
  int num = image.getWidth() / tileWidth;
  num = (image.getHeight() / tileHeight) * num + 1;
  tileXs = new int[num];
  tileYs = new int[num];
  // 图块编号从 1 开始
  int stx = 1;
  for (int y = 0; y < image.getHeight(); y += tileHeight) {
   for (int x = 0; x < image.getWidth(); x += tileWidth) {
    tileXs[stx] = x;
    tileYs[stx] = y;
    stx++;
   }
  }

  int y1 = 0;
  for (int y = 0; y < tiles.length; y++) {
   int x1 = 0;
   for (int x = 0; x < tiles[0].length; x++) {
    int tile = tiles[y][x];
    // Cells step 16 pixels regardless of tileWidth; cell (2, 1) holding tile 5 gets relX 32 - 0 =
    // 32 and relY 16 - 16 = 0.
    relX[y][x] = x1 - tileXs[tile];
    relY[y][x] = y1 - tileYs[tile];
    x1 += 16;
   }
   y1 += 16;
  }
 }
}
