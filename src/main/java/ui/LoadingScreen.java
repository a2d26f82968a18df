/*
 * Switches from one screen to the next. load picks a random tip and resets progress. Each update
 * tick then advances progress, unloads GameCanvas.previousScreen at 7 and retries
 * pendingScreen.load until it returns true. At 10 it makes the pending screen current. render
 * draws either a progress bar with the tip or one centered message, as GameConfig.loadingStyle
 * selects.
 */
package ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import control.GameCanvas;
import control.GameConfig;
import tools.DrawUtil;
import tools.GameText;
import ui.game.GameScene;

public final class LoadingScreen extends Screen
{
  //是否已经卸载上一个界面
  private boolean previousUnloaded = false;

  //Tip
  private int tipIndex =0; 

  /**
   * The tip, wrapped to the screen width; render skips it while it is null, as it is after unload.
   */
  private Vector lines = null;

  private boolean ready = false;

  //当前进度
  private int progress  = 0;

  public LoadingScreen( GameCanvas manager )
  {
    this.manager = manager;
  }


  //卸载加载界面
  public final void unload()
  {
    lines = null;
  }

  /**
   * This clears previousUnloaded so the next pass unloads the old screen again, and it always
   * returns true.
   */
  public final boolean load()
  {
      progress  = 0;
      tipIndex =   DrawUtil.randomInRange(0, GameText.tipMessages.length - 1);
      lines = null;
      lines = new Vector();

      DrawUtil.wrapTextByWidth(lines,GameText.tipMessages[tipIndex], tools.Screen.screenWidth, 0);


      previousUnloaded = false;
    return true;
  }

  public final void onKeyReleased( int keyCode )
  {
  }

  /**
   * Each handled key, whether a digit or a negative code, only clears GameScene.moving; other keys
   * do nothing.
   */
  public final void onKeyPressed( int keyCode )
  {
    switch( keyCode )
    {
      case Canvas.KEY_NUM6:
      case -4:
        GameScene.moving = false; 
        break;

      case Canvas.KEY_NUM4:
      case -3:
        GameScene.moving = false; 
        break;

      case Canvas.KEY_NUM8:
      case -2:
        GameScene.moving = false; 
        break;

      case Canvas.KEY_NUM2:
      case -1:
        GameScene.moving = false; 
        break;
    }
  }

  public final void render( Graphics g )
  {
    g.setColor( 0 );
    g.fillRect( 0 , 0 , tools.Screen.screenWidth, tools.Screen.screenHeight);

    if(GameConfig.loadingStyle == 0)	 
    {
      g.drawImage(GameText.loadingWordImage, 2, tools.Screen.screenHeight - 107, Graphics.TOP | Graphics.LEFT);
      for( int i =0; i < 5; i++)
      {
        // The image is drawn 10 pixels above the clipped band, so the band shows its second strip
        // as the empty track; five copies 68 pixels apart span the width.
        g.setClip(0,tools.Screen.screenHeight-95,tools.Screen.screenWidth ,10);
        g.drawImage(GameText.loadingImage, 0 + i*68, tools.Screen.screenHeight-95 - 10, Graphics.TOP | Graphics.LEFT);
      }
      for( int i =0; i < 5; i++)
      {
        // The fill width is screenWidth/10 times progress, with the division done first: on a
        // 240-wide screen that is 24 per step, full at progress 10.
        g.setClip( 0,tools.Screen.screenHeight-95,tools.Screen.screenWidth/10*progress,10);
        g.drawImage(GameText.loadingImage, 0 + i*68, tools.Screen.screenHeight-95, Graphics.TOP | Graphics.LEFT);
      }
      g.setClip(0,0,240,320);

      if(lines!= null)
      {
        g.setColor(0xffffffff);
        g.setFont(DrawUtil.smallFont);
        for (int i = 0; i < lines.size(); i++)
          g.drawString((String) lines.elementAt(i), 5, tools.Screen.screenHeight - 83 + i * DrawUtil.lineHeight,Graphics.TOP | Graphics.LEFT);
      }
    }
    else {
      g.setColor(0xffffffff);
      g.setFont(DrawUtil.smallFont);
      g.drawString("哦，好像醒来了",tools.Screen.centerX,tools.Screen.centerY,Graphics.TOP | Graphics.HCENTER);
    }

  }
  /**
   * While pendingScreen.load fails or pendingScreen is null, progress is stepped back each tick so
   * it stays at 7; once the load succeeds, progress climbs again, and nothing switches before it
   * reaches 10.
   */
  public final void update()
  {
    progress++;
    if( progress == 7 && !previousUnloaded )
    {
      previousUnloaded = true;
         
      //如果还有上一个界面，卸载掉
      if(GameCanvas.previousScreen != null )
      {
        GameCanvas.previousScreen.unload();
        GameCanvas.previousScreen = null; 
      }
    }
    else if(previousUnloaded && !ready && GameCanvas.pendingScreen != null && GameCanvas.pendingScreen.load())
    {
      //准备进入的新界面加载完成
      ready = true;
    }		
    else if( previousUnloaded && !ready )
    {
      //回退进度，等待新界面加载完成
      progress--;
    }
    //准备进去新界面
    else if(previousUnloaded && ready && progress >= 10 )
    {
      //重置就绪标志
      ready = false;
      GameCanvas.currentScreen = GameCanvas.pendingScreen;
      GameCanvas.pendingScreen = null;
      //加载类型
      if(GameConfig.loadingStyle==1)
      {
        // Style 1 lasts for one loading pass only; later passes draw the bar.
        GameConfig.loadingStyle = 0;
      }
    }

  }

  public final void onPointerPressed( int x, int y )
  {
  }

}
