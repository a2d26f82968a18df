package control;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Takes the frame loop over from the canvas thread of the running game (see GameRunner), so that tests step frames
 * and send keys themselves.
 */
public final class GameHarness {

	public static GameCanvas canvas;
	public static Graphics g;

	static {
		// This runs once, when a test first touches the harness. The canvas thread is then held so
		// that only the test advances frames.
		canvas = GameCanvas.currentScreen.manager;
		holdThread();
		// The off-screen target is 240 x 320, the same size as Shown and the tap coordinates the
		// tests use.
		g = Image.createImage(240, 320).getGraphics();
	}

	/** Stops the canvas thread's drawing and updating, as for a hidden canvas (a key or a paint starts it again). */
	public static void holdThread() {
		try {
			java.lang.reflect.Field f = GameCanvas.class.getDeclaredField("visible");
			f.setAccessible(true);
			f.setBoolean(canvas, false);
			Thread.sleep(150); // the frame the thread is in ends
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Whether the canvas thread runs frames by itself within a second. */
	public static boolean threadRuns() throws InterruptedException {
		int n = GameCanvas.frameCount;
		// This polls up to 20 times at 50 ms, which is one second in all.
		for (int i = 0; i < 20 && GameCanvas.frameCount == n; i++) {
			Thread.sleep(50);
		}
		return GameCanvas.frameCount != n;
	}

	/** The screen the canvas shows now. */
	public static ui.Screen screen() {
		return GameCanvas.currentScreen;
	}

	/** Runs n frames as GameCanvas.run does. */
	public static void frames(int n) {
		for (int i = 0; i < n; i++) {
			// The order is render, then update, then the frame count, and Shown.frame keeps the
			// same order.
			GameCanvas.currentScreen.render(g);
			GameCanvas.currentScreen.update();
			GameCanvas.frameCount++;
		}
	}

	/** Runs frames until the current screen is of the given class (at most 400). */
	public static void framesUntil(Class screen) {
		// The 400-frame cap makes a stuck transition fail with an AssertionError instead of
		// hanging the test.
		for (int i = 0; i < 400 && !screen.isInstance(GameCanvas.currentScreen); i++) {
			frames(1);
		}
		if (!screen.isInstance(GameCanvas.currentScreen)) {
			throw new AssertionError("no " + screen.getName() + ", still " + GameCanvas.currentScreen);
		}
	}

	/** From the start: the logos, "no" to sound, the title menu. */
	public static ui.menu.MenuScreen title() {
		framesUntil(ui.logo.LogoScreen.class);
		frames(62);
		tap(-7);
		framesUntil(ui.menu.MenuScreen.class);
		frames(2);
		return (ui.menu.MenuScreen) screen();
	}

	/** From the start: title menu, new game, the intro, until stage 8 has loaded and plays. */
	public static ui.game.GameScreen newGame() {
		title();
		tap(-5);
		framesUntil(ui.game.GameScreen.class);
		// The intro and the loading end when GameScreen.state returns to 0, which is play.
		for (int i = 0; i < 400 && ui.game.GameScreen.state != 0; i++) {
			frames(1);
		}
		frames(2);
		return (ui.game.GameScreen) screen();
	}

	/** The state of the music player (Player.STARTED 400 while it plays). */
	public static int music() throws Exception {
		java.lang.reflect.Field f = tools.SoundPlayer.class.getDeclaredField("player");
		f.setAccessible(true);
		return ((javax.microedition.media.Player) f.get(GameConfig.music)).getState();
	}

	/** The play part of the game screen. */
	public static ui.game.GameScene scene() {
		return ((ui.game.GameScreen) screen()).battleScreen;
	}

	/** The text one frame shows. */
	public static String shown() {
		return Shown.frame().text;
	}

	/** The hero's feet cell: column for left/right keys, row for up/down. */
	public static int cell(int key) {
		ui.game.GameScene s = scene();
		// The ±2 key codes are up and down, and below -2 are left and right. For example, posX 69
		// at map offset 0 gives (69 + 3) / 24 - 1 = 2.
		return key < -2 ? (s.hero.posX + s.map.getPixelX() + 3) / 24 - 1 : (s.hero.posY + s.map.getPixelY() + 30) / 24 - 1;
	}

	/** Holds a direction until the hero reaches column/row `to` or walks into someone (to = -9: only that). */
	public static void walkTo(int key, int to) {
		press(key);
		// The loop also stops when GameScene.state leaves 0, as when walking into an NPC opens a
		// dialog, or after 300 frames.
		for (int i = 0; i < 300 && ui.game.GameScene.state == 0 && cell(key) != to; i++) {
			frames(1);
		}
		release(key);
		frames(2);
	}

	/** Holds a key down. */
	public static void press(int key) {
		canvas.keyPressed(key);
	}

	/** Lets a held key go. */
	public static void release(int key) {
		canvas.keyReleased(key);
	}

	/** A tap: press, one frame, release, one frame. */
	public static void tap(int key) {
		// A frame between press and release lets the game see the key held for at least one frame.
		canvas.keyPressed(key);
		frames(1);
		canvas.keyReleased(key);
		frames(1);
	}
}
