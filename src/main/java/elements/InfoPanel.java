/*
 * Draws a framed minimap box near the top-left corner for stages 2, 3 and 23, with a blinking head
 * marker and one to three exit icons; their layout coordinates are scaled into a 96-pixel square.
 * Any other stage gets a centred hint text instead. configure must run first. It loads both
 * images, fixes the box at 10,10 with size 100, copies the stage's layout row into the coordinate
 * fields and sets visible. draw checks visible before calling drawFrame and then drawLabels. Both
 * configure and drawLabels read GameConfig.stage, so the stage must not change between them.
 */
package elements;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import control.GameConfig;
import tools.DrawUtil;
import tools.GameText;
import tools.ImageDraw;
import tools.Screen;
import ui.game.GameScreen;

public final class InfoPanel
{

 /**
  * 关联游戏对象
  */
 public GameScreen     screen            = null;

 /**
  * 面板显示标志
  */
 public boolean visible         = false;

 /**
  * Box size and top-left origin, all set by configure; drawFrame draws its borders 2 to 5 pixels
  * outside this area.
  */
 private int            height          = 0;

 private int            width           = 0;

 private int            originX      = 0;

 private int            originY      = 0;

 /**
  * Head marker position in layout units, passed to configure and scaled the same way as the exits.
  */
 private int            anchorX      = 0;

 private int            anchorY      = 0;

 /**
  * Denominators for scale: the layout's reference extent on each axis, so a coordinate equal to x0
  * lands at the far end of the 96-pixel span.
  */
 private int            x0          = 0;

 private int            y0          = 0;

 /**
  * Exit coordinates; x2/y2 are read only for stages 2 and 3, and x3/y3 only for stage 3.
  */
 private int            x1          = 0;

 private int            y1          = 0;

 private int            x2          = 0;

 private int            y2          = 0;

 private int            x3          = 0;

 private int            y3          = 0;

 private Image          headImage    = null;

 private Image          gateImage = null;

 /**
  * 小地图尺寸与出口位置参数：第0行为关卡2，第1行为关卡3，第2行为关卡23
  */
 private int[][]        layouts        = { { 19, 27, 18, 20, 10, 25 },
                                                                   { 49, 59, 0, 45, 25, 58, 10, 0 }, { 44, 44, 32, 42 } };

 public InfoPanel(GameScreen plugin)
 {
  this.screen = plugin;
 }

 /**
  * 面板绘制方法
  */
 public final void draw(Graphics g)
 {
  // configure is the only code here that sets visible.
  if ((this.visible))
  {
   // 绘制外框
   drawFrame(g);
   // 绘制小地图
   drawLabels(g);
  }
 }

 /**
  * 绘制外框边界
  */
 private void drawFrame(Graphics g)
 {
  // Four nested rectangles: a black outline 5 pixels out, a coloured one 3 pixels out, then a
  // black fill with a coloured edge 2 pixels out, which clears the area drawLabels paints into.
  g.setColor(0);
  g.drawRect(this.originX - 5, this.originY - 5, this.width + 10, this.height + 10);
  g.setColor(10322788);
  g.drawRect(this.originX - 3, this.originY - 3, this.width + 6, this.height + 6);
  g.setColor(0);
  g.fillRect(this.originX - 2, this.originY - 2, this.width + 4, this.height + 4);
  g.setColor(13808002);
  g.drawRect(this.originX - 2, this.originY - 2, this.width + 4, this.height + 4);
  // Drawn at screen width minus 48 and height minus 23, independent of the box position; it reads
  // screen, so draw must not run after release.
  ImageDraw.drawFrameAtPosition(g, this.screen.battleScreen.heroImage, 1, 2, 48, 23, Screen.screenWidth - 48,
    Screen.screenHeight - 23);
 }

 /**
  * 按关卡绘制小地图中的人物与出口
  */
 private final void drawLabels(Graphics g)
 {
  // Local origin sits 2 pixels inside the box. Height gains 4 so that height - 8 below gives 96,
  // the same span as width - 4 when width is 100.
  int x0 = originX - 2;
  int y0 = originY - 2;
  int width = this.width;
  int height = this.height + 4;
  // The head shows on 7 of every 8 ticks and blinks off when frameTick is a multiple of 8.
  boolean isBleed = GameScreen.frameTick % 8 != 0;
  if (GameConfig.stage == 23)
  {
   if (isBleed)
   {
    // Head position is the anchor scaled into 96 pixels, shifted 10 left and 6 up. Example:
    // anchorX 19 in stage 2 (x0 19) scales to 96, so x = 8 - 10 + 96 = 94.
    ImageDraw.drawFrameVertical(g, this.headImage, 0, 20, 13, (x0 - 10)
      + scale(width - 4, this.anchorX, this.x0), (y0 - 6)
      + scale(height - 8, this.anchorY, this.y0));
   }
   x0 = (x0 + scale(width - 4, this.x1, this.x0)) + 2;
   y0 = (y0 + scale(width - 4, this.y1, this.y0)) + 2;
   g.setColor(0xffffff);
   g.setFont(DrawUtil.smallFont);
   ImageDraw.drawFrameHorizontal(g, this.gateImage, 0, 24, 13, x0, y0);
  }
  else if (GameConfig.stage == 2)
  {
   if (isBleed)
   {
    ImageDraw.drawFrameVertical(g, this.headImage, 0, 20, 13, (x0 - 10)
      + scale(width - 4, this.anchorX, this.x0), (y0 - 6)
      + scale(height - 8, this.anchorY, this.y0));
   }
   g.setColor(0xffffff);
   g.setFont(DrawUtil.smallFont);
   // Example for stage 2: scale(96, 18, 19) = 1728 / 19 = 90, so gateX = 8 + 90 + 2 = 100. gateY =
   // 8 + 1920 / 27 + 2 = 8 + 71 + 2 = 81.
   int gateX = (x0 + scale(width - 4, this.x1, this.x0)) + 2;
   int gateY = (y0 + scale(width - 4, this.y1, this.y0)) + 2;
   ImageDraw.drawFrameHorizontal(g, this.gateImage, 0, 24, 13, gateX, gateY);
   gateX = (x0 + scale(width - 4, this.x2, this.x0)) + 2;
   gateY = (y0 + scale(width - 4, this.y2, this.y0)) + 2;
   ImageDraw.drawFrameHorizontal(g, this.gateImage, 0, 24, 13, gateX, gateY);
  }
  else if (GameConfig.stage == 3)
  {
   if (isBleed)
   {
    ImageDraw.drawFrameVertical(g, this.headImage, 0, 20, 13, (x0 - 10)
      + scale(width - 4, this.anchorX, this.x0), (y0 - 6)
      + scale(height - 8, this.anchorY, this.y0));
   }
   g.setColor(0xffffff);
   g.setFont(DrawUtil.smallFont);
   int gateX = (x0 + scale(width - 4, this.x1, this.x0)) + 2;
   int gateY = (y0 + scale(width - 4, this.y1, this.y0)) + 2;
   ImageDraw.drawFrameHorizontal(g, this.gateImage, 0, 24, 13, gateX, gateY);
   gateX = (x0 + scale(width - 4, this.x2, this.x0)) + 2;
   gateY = (y0 + scale(width - 4, this.y2, this.y0)) + 2;
   ImageDraw.drawFrameHorizontal(g, this.gateImage, 0, 24, 13, gateX, gateY);
   gateX = (x0 + scale(width - 4, this.x3, this.x0)) + 2;
   gateY = (y0 + scale(width - 4, this.y3, this.y0)) + 2;
   ImageDraw.drawFrameHorizontal(g, this.gateImage, 0, 24, 13, gateX, gateY);
  }
  else
  {
   g.setColor(0xffffff);
   g.setFont(DrawUtil.smallFont);
   // 0x11 is Graphics.HCENTER | TOP, so the text is centred horizontally on the box's middle at
   // origin + 50.
   g.drawString(GameText.hintMessages[0], this.originX + 50, this.originY + 50, 0x11);
  }
 }

 /**
  * 按比例换算坐标：a * x / b
  */
 private static int scale(int x, int a, int b)
 {
  // a * x is multiplied as an int first, and the 1000000 factors cancel, so the result is a * x /
  // b truncated toward zero. b must be non-zero, which holds for the first two entries of every
  // layout row.
  return (int) (1000000L * (a * x) / (b * 1000000L));
 }

 /**
  * 资源释放
  */
 public final void release()
 {
  // configure reloads both images but does not restore screen.
  this.headImage = null;
  this.gateImage = null;
  this.screen = null;
  System.gc();
 }

 /**
  * 初始化面板参数及图片
  */
 public final void configure(int anchorX, int anchorY)
 {
  // Images are reloaded on every call, and the box geometry is fixed here rather than taken from
  // the screen size.
  this.anchorX = anchorX;
  this.anchorY = anchorY;
  this.headImage = DrawUtil.loadImage("/ui/head_2.png");
  this.gateImage = DrawUtil.loadImage("/ui/chukou.png");
  this.width = 100;
  this.height = 100;
  this.originX = 10;
  this.originY = 10;
  // Stage 2 takes layouts[0] with two exits, stage 3 takes layouts[1] with three, and stage 23
  // takes layouts[2] with one. Other stages keep the earlier coordinates, which drawLabels does
  // not read.
  if (GameConfig.stage == 2 || GameConfig.stage == 3
    || GameConfig.stage == 23)
  {
   if (GameConfig.stage == 23)
   {
    this.x0 = layouts[2][0];
    this.y0 = layouts[2][1];
    this.x1 = layouts[2][2];
    this.y1 = layouts[2][3];
   }
   else if (GameConfig.stage == 2)
   {
    this.x0 = layouts[0][0];
    this.y0 = layouts[0][1];
    this.x1 = layouts[0][2];
    this.y1 = layouts[0][3];
    this.x2 = layouts[0][4];
    this.y2 = layouts[0][5];
   }
   else if (GameConfig.stage == 3)
   {
    this.x0 = layouts[1][0];
    this.y0 = layouts[1][1];
    this.x1 = layouts[1][2];
    this.y1 = layouts[1][3];
    this.x2 = layouts[1][4];
    this.y2 = layouts[1][5];
    this.x3 = layouts[1][6];
    this.y3 = layouts[1][7];
   }
  }
  this.visible = true;
 }
}
