/*
 * Runs the game's frame loop on its own thread and routes drawing, updating and input to whichever
 * Screen is current. Each frame, the current screen renders into an off-screen image. repaint and
 * serviceRepaints then copy that image to the display through paint, and only after that does the
 * screen update its state. Key and pointer events go to the same screen, and hideNotify pauses
 * everything until the next key or pointer press. changeScreen makes the shared loading screen
 * current and builds the requested screen into pendingScreen. currentScreen, pendingScreen,
 * previousScreen and frameCount are static, so other classes can see them.
 */
package control;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tools.DrawUtil;
import tools.KeyState;

import ui.LoadingScreen;
import ui.Screen;
import ui.game.CreditScreen;
import ui.game.GameScreen;
import ui.game.Launcher;
import ui.intro.HelpScreen;
import ui.logo.LogoScreen;
import ui.menu.MenuScreen;

public final class GameCanvas extends FullCanvas implements Runnable {

	/**
	 * GameCanvas构造器，初始化参数
	 */
	public GameCanvas(GameMIDlet midlet) {
		setFullScreenMode(true);
		this.midlet = midlet;
		loadingScreen = new LoadingScreen(this);
		currentScreen = new LogoScreen(this);
		currentScreen.load();
		// The back buffer is sized from tools.Screen, so the screen dimensions must be filled in
		// before this constructor runs.
		bufferGraphics = createBackBuffer();
		thread = new Thread(this);
		// The thread starts last, so the loop never sees a null screen or a null buffer.
		this.thread.start();
	}

	// 利用线程的方法来实现显示动画
	public void run() {
		long now, timeUsed;
		this.running = true;
		now = 0;
		while (running == true) {
			
			// Fixed-step pacing: with frameDelay at 80, a frame that takes 30 ms sleeps for 50 ms,
			// and one that takes 100 ms does not sleep at all, so slow frames are never made up.
			now = Launcher.currentTime(); // 获得当前时间
			if (visible) { // 可视状态
				drawScreen(); // 逻辑变化后画面显示
				flushBuffer(); // 后备缓冲的画面输出屏幕
				// The update comes after the flush, so the picture on screen shows the state from
				// before this frame's update.
				updateScreen();
				// frameCount drives the blinking prompt that paint draws while paused.
				frameCount++;
			}
			timeUsed = Launcher.currentTime() - now; // 获得时间差， 用于补偿时间
			
			if (timeUsed < frameDelay) {
				try {
					Thread.sleep(frameDelay - timeUsed); 
				} catch (Exception e) {
				}
			}
		}
		// Reached only after stop() clears running; the MIDlet is then told it has been destroyed.
		midlet.notifyDestroyed();
	}

	private void drawScreen() {
		if (!paused) {
			currentScreen.render(bufferGraphics);
		}
	}

	private final void updateScreen() {
		if (!paused) {
			currentScreen.update();
		}
	}

	/**
	 * While paused, a key press only resumes play and restarts the music if it is enabled; the key
	 * itself is not passed to the screen.
	 */
	protected final void keyPressed(int keyCode) {
		if (!paused) {
			currentScreen.onKeyReleased(keyCode);
			// The KeyState flag is set on press and cleared in keyReleased, so it stays set for as
			// long as the key is held.
			KeyState.setFlag(keyCode);
		} else {
			paused = false;
			visible = true;
			if (GameConfig.musicEnabled && (GameConfig.music != null)) {
				GameConfig.music.play();
			}
		}
	}

	public final void pointerPressed(int x, int y) {
		if (!paused) {
			currentScreen.onPointerPressed(x, y);
		} else {
			paused = false;
			visible = true;
			if (GameConfig.musicEnabled && (GameConfig.music != null)) {
				GameConfig.music.play();
			}
		}
	}

	protected final void keyReleased(int keyCode) {
		if (!paused) {
			currentScreen.onKeyPressed(keyCode);
			KeyState.clearFlag(keyCode);
		}
	}

	/**
	 * The new screen is only built here and left in pendingScreen; this class never makes it
	 * current itself, so the loading screen stays current until something else replaces it.
	 */
	public final void changeScreen(int newScreen) {
		previousScreen = currentScreen;
		currentScreen = loadingScreen;
		pendingScreen = createScreen(newScreen);
		loadingScreen.load();
	}

	/**
	 * Ids 2 and 7 both give a CreditScreen, and 3 and 9 both give a MenuScreen; any other id
	 * returns the shared loading screen itself.
	 */
	private Screen createScreen(int scrId) {
		switch (scrId) {
		case 1:
			return new LogoScreen(this);
		case 7:
			return new CreditScreen(this);
		case 4:
			return new GameScreen(this);
		case 2:
			return new CreditScreen(this);
		case 8:
			return new HelpScreen(this);
		case 3:
		case 9:
			return new MenuScreen(this);
		}
		return loadingScreen;
	}

	/** 当游戏适配器可见时提供提示;可见性的改变可以由 Display. */
	protected final void showNotify() {
		visible = true;
	}

	/** 当游戏适配器不可见时提供提示;可见性的改变可以由 Display. */
	protected final void hideNotify() {
		visible = false;
		// Losing visibility always pauses the game; only a later key or pointer press resumes it.
		paused = true;
		if (GameConfig.musicEnabled && (GameConfig.music != null)) {
			GameConfig.music.stop();
		}
	}

	/** 停止线程 */
	public final void stop() {
		this.running = false;
	}

	/** 建立双缓冲，提供缓冲Graphics */
	private Graphics createBackBuffer() {
		this.backImage = Image.createImage(tools.Screen.screenWidth,
				tools.Screen.screenHeight);
		return this.backImage.getGraphics();
	}

	/** 刷新后缓存画面 */
	private void flushBuffer() {
		this.repaint(0, 0, tools.Screen.screenWidth, tools.Screen.screenHeight);
		this.serviceRepaints();
		// Resetting the clip after each flush stops a clip set during one screen's render from
		// cutting off the next frame.
		this.bufferGraphics.setClip(0, 0, tools.Screen.screenWidth,
				tools.Screen.screenHeight);
	}

	/** 画图的方法用的后缓冲器deviceGraphics */
	public final void paint(Graphics deviceGraphics) {
		// The device area is cleared to black at a fixed 240x320 before drawing; anchor 20 is
		// Graphics.TOP | Graphics.LEFT, which puts the buffer's corner at the origin.
		deviceGraphics.setClip(0, 0, 240, 320);
		deviceGraphics.setColor(0);
		deviceGraphics.fillRect(0, 0, 240, 320);
		if (!paused) {
			deviceGraphics.drawImage(this.backImage, 0, 0, 20);
		} else {
			visible = true; // 宿主只画显示中的画布（MicroEmulator 还原窗口时先 show 后 hide）
			deviceGraphics.setClip(0, 0, 240, 320);
			deviceGraphics.setColor(0);
			deviceGraphics.fillRect(0, 0, tools.Screen.screenWidth,
					tools.Screen.screenHeight);
			deviceGraphics.setColor(0xffffff);
			deviceGraphics.setFont(DrawUtil.smallFont);
			// frameCount rises by one per 80 ms frame, so the prompt is hidden on one frame in
			// ten, which makes a short blink about every 800 ms.
			if (frameCount % 10 != 0) {
				deviceGraphics.drawString("按任意键继续", tools.Screen.centerX,
						tools.Screen.centerY, Graphics.HCENTER | Graphics.TOP);
			}
		}
	}

	/** 当前指向的类型的对象场景 */
	public static Screen currentScreen = null;

	public static Screen pendingScreen = null;

	public static Screen previousScreen = null;

	/** 默认的类型指向的对象场景 */
	public Screen loadingScreen = null;

	private GameMIDlet midlet = null;

	private Thread thread = null;

	private Image backImage = null;

	/** 后缓冲图形图像 */
	private Graphics bufferGraphics = null;

	/** 是否显示在屏幕上游戏适配器 */
	
	private boolean visible = false;

	/**
	 * Set only by hideNotify and cleared only by the next key or pointer press; while it is set,
	 * the screen is neither rendered nor updated.
	 */
	private boolean paused = false;


	/** 帧延迟（毫秒） */
	private int frameDelay = 80;

	/**
	 * Cleared by stop(), which ends the loop after the current frame.
	 */
	private boolean running = false;


	public static int frameCount = 0;
}
