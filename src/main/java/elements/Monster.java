/*
 * Map unit, loaded from a level stream, that wanders near its start, chases the hero while within
 * eight cells, or steps in a set direction. It paints itself with direction hints, a mission flag,
 * defeat bubbles and a hit effect. load sets position, kind, roaming range, collision bounds,
 * starting frames and six byte lists kept as decimal strings. steer and wander share timer, dx, dy
 * and direction. A direction is held until timer reaches 16, and a tile collision forces timer to
 * 16 so the next call picks again. Range is measured from prevX/prevY.
 */
package elements;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import tools.DrawUtil;
import tools.ImageDraw;
import ui.game.Animation;
import ui.game.GameScene;

public final class Monster extends AnimatedSprite {

 /**
  * Roaming limit in cells around prevX/prevY; 0 stops wander from choosing random directions.
  */
 public int                    range            = 0;

 /**
  * Like tags, names, codes, hints and paths, filled by load with one signed byte per element
  * written in decimal.
  */
 public String[]               labels            = null;

 public UnitStats              body          = null;

 public String[]               tags           = null;

 public String[]               names         = null;

 public String[]               codes     = null;

 public String[]               hints            = null;

 public String[]               paths       = null;

 /**
  * The last byte of the load record, in decimal.
  */
 public String                 code       = null;

 /**
  * 单位类别
  */
 public int                    kind                 = 0;

 /**
  * 刷新时钟
  */
 public int                    timer             = 0;

 public int                    speakerId               = 0;

 public int                    pendingSteps                 = 0;

 /**
  * 位移方向 X
  */
 public int                    dx                  = 0;

 /**
  * 位移方向 Y
  */
 public int                    dy                  = 0;

 /**
  * 朝向方向
  */
 public int                    direction      = 1;

 public boolean                idle               = false;

 /**
  * 英雄是否在追击范围内
  */
 public boolean                touched     = false;

 /**
  * Set with wasDown, wasLeft and wasRight when a steer move hits a tile, marking only the blocked
  * direction so the next steer call skips it.
  */
 public boolean                wasUp               = false;

 public boolean                wasDown             = false;

 public boolean                wasLeft             = false;

 public boolean                wasRight             = false;

 public boolean         pipeBlocked   = false;

 /**
  * 是否显示看到英雄的提示
  */
 public boolean                showHint           = false;

 /**
  * When true, paint overlays bubbles and advances defeatFrame; once defeatFrame reaches 4 the body
  * is no longer drawn.
  */
 public boolean                defeated           = false;

 public boolean                enabled        = true;

 public boolean                locked  = false;

 public boolean         triggered = false;

 /**
  * 是否是特殊怪物
  */
 public boolean                special              = false;

 /**
  * 是否显示任务标志
  */
 public boolean         hasMission              = false;

 /**
  * 浪花帧
  */
 public int                    defeatFrame       = 0;

 /**
  * 特效帧
  */
 public int                    effectFrame      = -1;

 public int                    effectIndex        = -1;

 public boolean                jumping            = false;

 public boolean                arrived            = false;

 public int                    animFrame          = 0;

 public boolean                stationary         = false;

 /**
  * Shared by every instance and used only to paint special units.
  */
 public static Animation renderer         = new Animation(
                                                                           "mofa");

 /**
  * Static images load once when the class initialises and are shared by every monster.
  */
 public static final Image bubbleImage           = DrawUtil.loadImage("/game/pao.png");

 public static final Image effectImage          = DrawUtil.loadImage("/game/texiao.png");

 public static final Image effect3Image         = DrawUtil.loadImage("/game/texiao3.png");

 public static final Image hintUpImage        = DrawUtil
                                                                           .loadImage("/game/boo_shang.png");

 public static final Image hintDownImage      = DrawUtil
                                                                           .loadImage("/game/boo_xia.png");

 public static final Image hintLeftImage      = DrawUtil
                                                                           .loadImage("/game/boo_zuo.png");

 public static final Image hintRightImage     = DrawUtil
                                                                           .loadImage("/game/boo_you.png");

 /**
  * 任务标志
  */
 public static final Image missionImage         = DrawUtil.loadImage("/game/mission.png");

 public Monster(Image img, int w, int h)
 {
  super(img, w, h);
  new Vector<>();
 }

 /**
  * 怪物跟随追击英雄
  */
 public final void steer(ScrollMap map, AnimatedSprite sprite)
 {
  // The hero's position, offset by the scroll offset and view origin, is compared with this
  // unit's. Chasing happens only while it lies strictly inside 8 cells on both axes, e.g. 128
  // pixels with 16-pixel cells.
  if ((sprite.posX + ScrollMap.offsetX + ScrollMap.viewCol * ScrollMap.cellSize < this.posX
        + ScrollMap.cellSize * 8)
        && (sprite.posX + ScrollMap.offsetX + ScrollMap.viewCol * ScrollMap.cellSize > this.posX
        - ScrollMap.cellSize * 8)
        && (sprite.posY + ScrollMap.offsetY + ScrollMap.viewRow * ScrollMap.cellSize < this.posY
        + ScrollMap.cellSize * 8)
        && (sprite.posY + ScrollMap.offsetY + ScrollMap.viewRow * ScrollMap.cellSize > this.posY
        - ScrollMap.cellSize * 8))
  {
   touched = true;
   // Priority is right, left, up, then down, each skipped if blocked last call. The thresholds
   // differ (beyond posX + 13 for right, below posX + 9 for left), leaving a band where no
   // sideways move is chosen.
   if ((!wasRight) && ((sprite.posX + ScrollMap.offsetX + ScrollMap.viewCol * ScrollMap.cellSize) > (this.posX + 13)))
   {
    if ((direction != 3) || (frameOrder.length == frameCount))
    {
     direction = 3;
     setFrameOrder(idleFrames[3]);
    }
    dx = 4;
    dy = 0;
   }
   else if ((!wasLeft)
         && ((sprite.posX + ScrollMap.offsetX + ScrollMap.viewCol * ScrollMap.cellSize) < (this.posX + 9)))
   {
    if ((direction != 2) || (frameOrder.length == frameCount))
    {
     direction = 2;
     setFrameOrder(idleFrames[2]);
    }
    dx = -4;
    dy = 0;
   }
   else if ((!wasUp)
         && ((sprite.posY + ScrollMap.offsetY + ScrollMap.viewRow * ScrollMap.cellSize) < (this.posY - 12)))
   {
    if ((direction != 0) || (frameOrder.length == frameCount))
    {
     direction = 0;
     setFrameOrder(idleFrames[0]);
    }
    dx = 0;
    dy = -4;
   }
   else if (!wasDown)
   {
    if ((direction != 1) || (frameOrder.length == frameCount))
    {
     direction = 1;
     setFrameOrder(idleFrames[1]);
    }
    dx = 0;
    dy = 4;
   }
   // Cleared before moving, so a block lasts one call unless the same move collides again.
   wasUp = false;
   wasDown = false;
   wasLeft = false;
   wasRight = false;
   translate(dx, dy);
   if (findCollidingTile
         (map.triggerLayer, ScrollMap.cellSize, ScrollMap.cellSize, 0, ScrollMap.cellSize, 0) != 0)
   {
    translate(-dx, -dy);
    switch (direction)
    {
    case 0:
     wasUp = true;
     wasDown = false;
     wasLeft = false;
     wasRight = false;
     break;

    case 1:
     wasUp = false;
     wasDown = true;
     wasLeft = false;
     wasRight = false;
     break;

    case 2:
     wasUp = false;
     wasDown = false;
     wasLeft = true;
     wasRight = false;
     break;

    case 3:
     wasUp = false;
     wasDown = false;
     wasLeft = false;
     wasRight = true;
     break;
    default:
     break;
    }
   }
   // Chasing animates on every second tick.
   if ((GameScene.tick % 2) == 0)
   {
    nextFrame();
   }
  }
  else
  {
   if (touched)
   {
    // Leaving chase range makes the current spot the new centre for the roaming range check.
    prevX = this.posX;
    prevY = this.posY;
    touched = false;
   }
   // timer is 0 right after a reset, so a new random direction comes every 16 calls, or sooner
   // after a collision.
   if (timer == 0)
   {
    direction = DrawUtil.randomInRange(0, 3);
    setFrameOrder(idleFrames[direction]);
    switch (direction)
    {
    case 0:
     dx = 0;
     dy = -4;
     break;

    case 1:
     dx = 0;
     dy = 4;
     break;

    case 2:
     dx = -4;
     dy = 0;
     break;

    case 3:
     dx = 4;
     dy = 0;
     break;
    }
   }
   translate(dx, dy);
   if (findCollidingTile
         (map.triggerLayer, ScrollMap.cellSize, ScrollMap.cellSize, 0, ScrollMap.cellSize, 0) != 0)
   {
    translate(-dx, -dy);
    // 16 plus the increment below gives 17, forcing a new direction on the next call.
    timer = 16;
   }
   if ((GameScene.tick % 2) == 0)
   {
    nextFrame();
   }
   timer = timer + 1;
   // && binds tighter than ||, so the reset happens on timer >= 16 or when outside range on both
   // axes at once; with range 3 and 16-pixel cells that means 48 pixels off both prevX and prevY.
   if ((timer >= 16)
         || ((posX >= (prevX + ScrollMap.cellSize * range)) || (posX <= (prevX - ScrollMap.cellSize * range)))
         && ((posY >= (prevY + ScrollMap.cellSize * range)) || (posY <= (prevY - ScrollMap.cellSize * range))))
   {
    timer = 0;
   }
  }
 }

 /**
  * 怪物路径随机遍历
  */
 public final void wander(ScrollMap map)
 {
  // Only units with a range pick random directions, at 2 pixels per step; with range 0, dx and dy
  // keep their values, initially 0.
  if (range > 0)
  {
   if (timer == 0)
   {
    direction = DrawUtil.randomInRange(0, 3);
    setFrameOrder(walkFrames[direction]);
    switch (direction)
    {
    case 0:
     dx = 0;
     dy = -2;
     break;

    case 1:
     dx = 0;
     dy = 2;
     break;

    case 2:
     dx = -2;
     dy = 0;
     break;

    case 3:
     dx = 2;
     dy = 0;
    }
   }
  }
  translate(dx, dy);
  if (this.findCollidingTile(map.triggerLayer, ScrollMap.cellSize, ScrollMap.cellSize, 0,
        ScrollMap.cellSize, 0) != 0)
  {
   translate(-dx, -dy);
   timer = 16;
  }
  // kind 1 never animates; a unit with range 0 animates every third tick if it has a sheet, and a
  // roaming one animates every call.
  if ((kind != 1))
  {
   if ((range == 0) && ((GameScene.tick % 3) == 0))
   {
    if (sheet != null)
    {
     nextFrame();
    }
   }
   else if (range > 0)
   {
    nextFrame();
   }
  }
  timer = timer + 1;
  // With range 0 both range tests always hold, so timer returns to 0 on every call.
  if ((timer >= 16)
    || ((posX >= (prevX + ScrollMap.cellSize * range)) || (posX <= (prevX - ScrollMap.cellSize * range)))
    && ((posY >= (prevY + ScrollMap.cellSize * range)) || (posY <= (prevY - ScrollMap.cellSize * range))))
  {
   timer = 0;
  }
 }

 /**
  * 怪物绘制
  */
 public final void paint(Graphics g)
 {
  if ((g == null))
  {
   throw new NullPointerException();
  }
  if ((visible && ((sheet != null))))
  {
   if ((special))
   {
    // Special units draw only through the shared renderer and only while slot 3 holds 18; body,
    // hints, flag and bubbles are skipped.
    if ((GameState.slots[3]) == 18)
    {
     renderer.draw(g, posX,
       (posY + ScrollMap.cellSize - height),
       effectIndex, GameScene.tick % 8, effectImage);
    }
   }
   else
   {
    if (defeatFrame < 4)
    {
     // The top edge is posY + cellSize - height, so the sprite's bottom sits on its cell's bottom.
     // The clip exposes one frame, and the sheet is shifted by that frame's offset.
     g.setClip(posX, posY + ScrollMap.cellSize - height,
       frameWidth, frameHeight);
     g.drawImage(this.sheet, posX - frameOffsetX[frameOrder[frameIndex]],
       (posY + ScrollMap.cellSize - height)
         - frameOffsetY[frameOrder[frameIndex]],
       Graphics.LEFT | Graphics.TOP);
     if ((showHint))
     {
      // heroAction -1 to -4 pick the up, down, left or right hint, drawn above, below, left or
      // right of the body.
      switch (GameScene.heroAction)
      {
      case -4:
       ImageDraw.drawFrameHorizontal(g, hintRightImage, GameScene.tick % 4, 16, 23,
         posX + width, posY + ScrollMap.cellSize
           - height + (height / 2) - 22 / 2);
       break;
      case -3:
       ImageDraw.drawFrameHorizontal(g, hintLeftImage, GameScene.tick % 4, 16, 23, posX - 16,
         posY + ScrollMap.cellSize
           - height + (height / 2) - 22 / 2);
       break;
      case -1:
       ImageDraw.drawFrameHorizontal(g, hintUpImage, GameScene.tick % 4, 23, 16,
         posX + (width / 2) - 23 / 2, posY
           + ScrollMap.cellSize - height - 16 + 8);
       break;
      case -2:
       ImageDraw.drawFrameHorizontal(g, hintDownImage, GameScene.tick % 4, 23, 16,
         posX + (width / 2) - 23 / 2, posY
           + ScrollMap.cellSize - 8);
       break;
      default:
       break;
      }
     }
    }
    // The flag is hidden while GameScene.state is 1 and bobs down by up to 3 pixels with the tick.
    if (GameScene.state != 1) {
     if (hasMission)
     {
      ImageDraw.drawFrameHorizontal(g, missionImage, 0, 6, 22,
        posX + width / 2 - 3, posY
          + ScrollMap.cellSize - height
          - 20 + GameScene.tick % 4);
     }
    }
    if (defeated)
    {
     if (bubbleImage != null)
     {
      ImageDraw.drawFrameHorizontal(g, bubbleImage, defeatFrame % 4,
        22, 22, posX, posY
          + ScrollMap.cellSize - height
          + height / 2 - 22 / 2);
      // kind 200 gets six more bubbles spread over three rows 50 pixels apart.
      if ((kind == 200))
      {
       ImageDraw.drawFrameHorizontal(g, bubbleImage, defeatFrame % 4, 22,
         22, posX + 24, posY + 52 / 2
           - height);
       ImageDraw.drawFrameHorizontal(g, bubbleImage, defeatFrame % 4, 22,
         22, posX + 78, posY + 52 / 2
           - height);
       ImageDraw.drawFrameHorizontal(g, bubbleImage, defeatFrame % 4, 22,
         22, posX + 24, posY + 52 / 2
           - height + 50);
       ImageDraw.drawFrameHorizontal(g, bubbleImage, defeatFrame % 4, 22,
         22, posX + 78, posY + 52 / 2
           - height + 50);
       ImageDraw.drawFrameHorizontal(g, bubbleImage, defeatFrame % 4, 22,
         22, posX + 24, posY + 52 / 2
           - height + 100);
       ImageDraw.drawFrameHorizontal(g, bubbleImage, defeatFrame % 4, 22,
         22, posX + 48, posY + 52 / 2
           - height + 100);
      }
      // defeatFrame advances only on ticks divisible by 3, so the body vanishes after four such
      // ticks.
      if ((GameScene.tick % 3) == 0)
      {
       defeatFrame = defeatFrame + 1;
      }
     }
    }
    // Setting effectFrame to 0 plays frames 0 to 6, one per paint, then it returns to -1.
    if ((effectFrame >= 0))
    {
     ImageDraw.drawFrameHorizontal(g, effect3Image, effectFrame % 7, 41, 50,
       posX + width / 2 - 40 / 2, posY
         + ScrollMap.cellSize - height
         + height / 2 - 50 / 2);
     effectFrame = effectFrame + 1;
     if ((effectFrame > 6))
     {
      effectFrame = -1;
     }
    }
   }
  }
 }

 /**
  * 怪物移动
  */
 public final void place()
 {
  // Moves with no tile check, unlike steer and wander.
  translate(dx, dy);
  nextFrame();
 }

 /**
  * 怪物数据加载
  */
 public final void load(DataInputStream dis) throws Exception
 {
  // Record: cell x, cell y, kind, range, speakerId, six length-prefixed byte lists, then one code
  // byte. Cell coordinates are signed bytes scaled by cellSize.
  this.setPosition(dis.readByte() * ScrollMap.cellSize, dis.readByte()
    * ScrollMap.cellSize);
  this.kind = dis.readByte();
  // kind is read unsigned, so a byte read as -56 is stored as 200.
  if ((this.kind < 0))
  {
   this.kind += 256;
  }
  this.range = dis.readByte();
  this.speakerId = dis.readByte();
  // kind 5 keeps its default bounds; kinds 100 and above also get UnitStats.
  if ((this.kind != 5))
  {
   if ((this.kind >= 100))
   {
    this.body = new UnitStats(this.kind);
    if ((this.kind == 200))
    {
     this.setBounds(50, 0, 46, 50);
    }
    else if ((this.kind == 201))
    {
     this.setBounds(10, 7, 57, 60);
    }
    else this.setBounds(12, 24, 24, 24);

   }
   else this.setBounds(3, 26, 22, 18);
  }
  // Kinds 200 and up with no range get no frame order, and other kinds 100 and up face down (index
  // 1) idle. Other roaming units walk down, and the rest keep the default.
  if (range <= 0 && this.kind >= 200) {
   this.setFrameOrder(null);
  } else if (this.kind >= 100) {
   this.setFrameOrder(idleFrames[1]);
  }
  else if ((this.range > 0))
  {
   this.setFrameOrder(walkFrames[1]);
  }
  // Each list starts with a signed length byte, so a negative length throws
  // NegativeArraySizeException.
  int infoNums = dis.readByte();
  this.labels = new String[infoNums];
  for (int i = 0; i < infoNums; i++) {
   labels[i] = Integer.toString(dis.readByte());
  }
  infoNums = dis.readByte();
  this.tags = new String[infoNums];
  for (int i = 0; i < infoNums; i++) {
   tags[i] = Integer.toString(dis.readByte());
  }
  infoNums = dis.readByte();
  this.names = new String[infoNums];
  for (int i = 0; i < infoNums; i++) {
   names[i] = Integer.toString(dis.readByte());
  }
  infoNums = dis.readByte();
  this.codes = new String[infoNums];
  for (int i = 0; i < infoNums; i++) {
   codes[i] = Integer.toString(dis.readByte());
  }
  infoNums = dis.readByte();
  this.hints = new String[infoNums];
  for (int i = 0; i < infoNums; i++) {
   hints[i] = Integer.toString(dis.readByte());
  }
  infoNums = dis.readByte();
  this.paths = new String[infoNums];
  for (int i = 0; i < infoNums; i++) {
   paths[i] = Integer.toString(dis.readByte());
  }
  this.code = Integer.toString(dis.readByte());
 }
}
