/*
 * Abstract base for screens. load reports with its boolean whether the screen is ready, and
 * LoadingScreen retries it until true; unload releases the screen. The other methods take drawing,
 * ticks, key and pointer input.
 */
package ui;

import javax.microedition.lcdui.Graphics;

import control.GameCanvas;

/**
 * 界面基类
 */
public abstract class Screen
{
  /** 游戏类型框架指针 */
  public GameCanvas manager = null;

  protected int mode = 0;
  /**
   * 绘制
   */
  public abstract void render( Graphics g );
  
  /**
   * 游戏更新
   */
  public abstract void update();
  
  
  /**
   * 按键释放事件
   */
	public abstract void onKeyReleased( int keyCode );
	
	/**
	 * 按键按下事件
	 */
	public abstract void onKeyPressed( int keyCode );
	
	
	/**
	 * 卸载该界面
	 */
	public abstract void unload();
	
	/**
	 * 加载该界面
	 */
	public abstract boolean load();
	
	/**
	 * 处理手指点击屏幕
	 */
	public abstract void onPointerPressed( int x, int y );
}
