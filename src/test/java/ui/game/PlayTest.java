package ui.game;

import static control.GameHarness.*;
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

import control.GameCanvas;
import control.GameConfig;
import control.GameRunner;
import control.Shown;
import elements.ElementData;
import elements.GameState;
import elements.Monster;
import elements.SceneData;
import elements.TaskLog;
import tools.GameText;

/** One game with sound on, on the shipped world in this order: village, path, field, path, village, mountain top. */
@RunWith(GameRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

	/** The interior cell under the hero's feet (they cover it and the one to its right). */
	private static int col() {
		// Game pixels to cell, for example hero plus map at 189 to 212 gives (192 to 215) / 24 - 1
		// = 7, so a hero up to 3 pixels short of a cell already counts as on it.
		return (scene().hero.posX + scene().map.getPixelX() + 3) / 24 - 1;
	}

	private static int row() {
		// The same for rows, measured lower by 30 pixels. For example 186 gives 216 / 24 - 1 = 8.
		return (scene().hero.posY + scene().map.getPixelY() + 30) / 24 - 1;
	}

	private static boolean playing() {
		// Both states must be 0. The screen's state is nonzero while a stage loads, and the
		// scene's state is nonzero while a dialog or message is open.
		return screen() instanceof GameScreen && GameScreen.state == 0 && GameScene.state == 0;
	}

	/** Holds a direction for n cells (two frames a cell) or until a dialog, a message or another stage takes over. */
	private static void walk(int key, int cells) {
		int stage = GameConfig.stage;
		press(key);
		// A frame moves the hero 12 pixels (see t2), so a 24-pixel cell takes two frames. Stopping
		// when play stops lets a walk into an NPC, a chest or an exit end right there.
		for (int i = 0; i < 2 * cells && playing() && GameConfig.stage == stage; i++) {
			frames(1);
		}
		release(key);
		// One more frame, so the release is taken before the next walk or tap.
		frames(1);
	}

	/** Walks through an open exit: the loading frames, until the next stage plays. */
	private static void leave(int key) {
		// 12 cells is more than enough to reach an opening. The walk ends on its own when the
		// stage changes.
		walk(key, 12);
		// State 1 is the loading between stages.
		assertEquals(1, GameScreen.state);
		// Bounded, so a load that never ends fails the test instead of hanging it.
		for (int i = 0; i < 100 && GameScreen.state != 0; i++) {
			frames(1);
		}
	}

	/** Pages a dialog and its messages with Fire until play goes on; the text they showed. */
	static String talk() {
		String seen = "", last = "";
		// Bounded, and it also ends when the game screen goes away, as when the elder ends the
		// game in t6.
		for (int i = 0; i < 300 && screen() instanceof GameScreen && !playing(); i++) {
			boolean page = GameScene.state == 2 || GameScene.state == 1 && scene().dialog != null && scene().dialog.autoAdvance;
			String now = Shown.frame().text;
			// A page is added only when the text changes, so one page seen over several passes
			// counts once.
			seen += now.equals(last) ? "" : now;
			last = now;
			if (page) {
				tap(-5);
			}
		}
		// Newlines are dropped so that checks do not depend on where the text wraps.
		return seen.replace("\n", "");
	}

	private static int version(int mission) {
		// Mission entries are keyed by their number as a decimal string.
		return ((ElementData) GameScreen.mission.entries.get(Integer.toString(mission))).version;
	}

	static int count(int item) {
		for (int i = 0; i < GameState.cards.length; i++) {
			// Each card row is {item id, count}. An item that is not held counts 0.
			if (GameState.cards[i][0] == item) {
				return GameState.cards[i][1];
			}
		}
		return 0;
	}

	/** The villager's random walk has no bound (Monster.wander): it stands on its cell so that routes stay free. */
	private static void pinVillager() {
		Monster v = (Monster) scene().sceneData.npcs.get("54");
		// Zero range and steps keep it from wandering off the cell it is set on.
		v.range = v.dx = v.dy = 0;
		v.setPosition(11 * 24, 12 * 24);
	}

	private static void contains(String text, String part) {
		assertTrue(text, text.indexOf(part) >= 0);
	}

	/**
	 * The village's music object, kept so t4 can tell whether a stage change restarted the tune.
	 */
	private static Object village;

	@Test
	public void t1_job10_entranceDialogOpensOnNewGame() {
		framesUntil(ui.logo.LogoScreen.class);
		frames(62);
		tap(-5); // sound on
		framesUntil(ui.menu.MenuScreen.class);
		frames(2);
		tap(-5); // new game
		framesUntil(GameScreen.class);
		for (int i = 0; i < 400 && GameScreen.state != 0; i++) {
			frames(1);
		}
		village = GameConfig.music;
		assertEquals(1, GameScene.state); // slip 6: the entrance's dialog, not the exit table's mission keys
		contains(talk(), "赛迪：村里好像出了什么事，去找大家问问吧。");
		// Version 2 of mission 1 shows the entrance dialog has run. It is checked once that dialog
		// has been paged through.
		assertEquals(2, version(1));
		assertTrue(playing());
		assertEquals(7, col());
		assertEquals(8, row());
		// Pinned here because every later test walks past it.
		pinVillager();
	}

	@Test
	public void t2_job09_holdWalksAndScrollsWallsAndReleaseStopItATapIsOneStep() {
		int x = scene().hero.posX;
		int mapX = scene().map.getPixelX();
		press(-3);
		frames(1);
		// One frame held is one 12-pixel step, half a cell.
		assertEquals(x - 12, scene().hero.posX);
		for (int i = 0; i < 20; i++) { // 6 cells to the wall, then against it
			frames(1);
		}
		assertTrue(scene().map.getPixelX() < mapX); // the map scrolled on the way
		assertEquals(1, col()); // the wall at column 0 stopped it
		assertTrue(GameScene.moving);
		release(-3);
		frames(5);
		assertFalse(GameScene.moving);
		assertEquals(1, col());
		x = scene().hero.posX;
		tap(-4); // slip 1: one step, no endless walk
		frames(10);
		assertEquals(x + 12, scene().hero.posX);
		tap(-4);
		assertEquals(2, col());

		// HUD: HP bar on the left, MP bar on the right, EXP line in the middle; their fills follow the values
		Shown full = Shown.frame();
		GameState.currentHealth = GameState.maxHealth * 3 / 4;
		GameState.currentMana = GameState.maxMana * 3 / 4;
		GameState.addExperience(25); // half of level 1's 50
		Shown less = Shown.frame();
		// Changed points lie in the part of each bar that empties at 3/4. Unchanged points lie in
		// the part still filled.
		int[][] changed = { { 8, 284 }, { 231, 284 }, { 100, 312 } }, same = { { 8, 294 }, { 231, 294 }, { 140, 312 } };
		for (int i = 0; i < 3; i++) {
			assertTrue(full.pixel(changed[i][0], changed[i][1]) != less.pixel(changed[i][0], changed[i][1]));
			assertEquals(full.pixel(same[i][0], same[i][1]), less.pixel(same[i][0], same[i][1]));
		}
		assertEquals(full.pixel(8, 284), full.pixel(8, 294)); // full bars
		assertEquals(full.pixel(231, 284), full.pixel(231, 294));
	}

	@Test
	public void t3_job11_chestOpensOnceAndGivesGoldAndAPotion() {
		walk(-4, 2);
		walk(-2, 5);
		int gold = GameState.gold, potions = count(70);
		walk(-3, 3); // into the chest at (2,13)
		assertEquals(2, GameScene.state);
		String text = talk();
		assertEquals("获得金钱x1000获得" + GameScreen.table.getName(70), text);
		assertEquals(gold + 1000, GameState.gold);
		assertEquals(potions + 1, count(70));
		// Version 7 of mission 4 is the opened chest, so the second walk into it gives nothing.
		assertEquals(7, version(4));
		walk(-4, 1);
		walk(-3, 3);
		assertTrue(playing()); // nothing more
		assertEquals(gold + 1000, GameState.gold);
		assertEquals(potions + 1, count(70));
	}

	@Test
	public void t4_job12_lockedExitSaysWhyOpenExitsChangeStageMusicFollowsTheGroup() throws Exception {
		walk(-1, 5);
		walk(-4, 12); // into the right opening, locked by mission 3
		assertEquals(2, GameScene.state);
		assertEquals("道路被封锁了，先去帮米卡拉吧", talk());
		assertEquals(8, GameConfig.stage);
		walk(-3, 6);
		leave(-1); // the top opening
		assertEquals(2, GameConfig.stage);
		assertEquals(8, col());
		assertEquals(22, row());
		assertSame(village, GameConfig.music); // same group: the tune goes on
		assertEquals(Player.STARTED, music());

		// job 9: the stage name slides in from the right, stays, then leaves
		Vector xs = new Vector();
		for (int i = 0; i < 60; i++) {
			final Vector x = new Vector();
			Shown s = new Shown() {
				public void drawString(String t, int px, int py, int a) {
					if (t.equals(GameText.sceneNames[2]) && x.isEmpty()) {
						x.addElement(new Integer(px));
					}
					super.drawString(t, px, py, a);
				}
			};
			// Render, then update, by hand for each frame, so the name's x is caught on every
			// frame.
			GameCanvas.currentScreen.render(s);
			GameCanvas.currentScreen.update();
			xs.addElement(x.isEmpty() ? new Integer(-1) : x.elementAt(0));
		}
		// The name rests at x = 10. A larger x on the frame before shows it slid in from the
		// right.
		int in = xs.indexOf(new Integer(10)); // the name fully in
		assertTrue(xs.toString(), in > 0 && ((Integer) xs.elementAt(in - 1)).intValue() > 10);
		// -1 means the name was not drawn: by the 60th frame it has left.
		assertEquals(new Integer(-1), xs.lastElement());

		walk(-1, 3);
		leave(-4); // to the field, another group
		assertEquals(7, GameConfig.stage);
		assertEquals(2, col());
		assertEquals(8, row());
		Object field = GameConfig.music;
		assertNotSame(village, field);
		assertEquals(Player.STARTED, music());
		leave(-3);
		assertEquals(2, GameConfig.stage);
		assertEquals(13, col());
		assertEquals(19, row());
		assertNotSame(field, GameConfig.music);
		assertEquals(Player.STARTED, music());
		walk(-3, 5);
		leave(-2);
		assertEquals(8, GameConfig.stage);
		assertEquals(7, col());
		assertEquals(2, row());
		assertTrue(playing()); // no entrance dialog here
	}

	@Test
	public void t5_job10_questOfferNotYetCompletionAndChatter() {
		pinVillager();
		walk(-2, 3);
		walk(-3, 5); // into 米卡拉 at (3,5)
		assertEquals(1, GameScene.state);
		String page = Shown.frame().text.replace("\n", "");
		contains(page, "好几天没吃到肉了");
		assertTrue(page.indexOf("帮我带一") < 0);
		tap(-5); // Fire: the next page
		contains(Shown.frame().text.replace("\n", ""), "帮我带一");
		String text = talk();
		contains(text, "新任务，请按右软键查看任务"); // the task-log banner
		assertEquals(1, version(2));
		assertEquals(1, TaskLog.entryStates[6]);

		walk(-4, 1);
		walk(-3, 2); // without the meat
		contains(talk(), "新鲜的兽肉带来了吗？");
		assertEquals(1, version(2));

		GameState.addItem(42, 1); // the meat, as a kind-101 monster drops it
		int gold = GameState.gold, exp = GameState.experience;
		walk(-4, 1);
		walk(-3, 2);
		text = talk();
		contains(text, "是新鲜的兽肉！太谢谢你了！");
		contains(text, "失去新鲜的兽肉x1");
		contains(text, "获得金钱x500");
		contains(text, "获得经验x100");
		contains(text, "东边去山顶的路，我已经帮你打通了。");
		assertEquals(0, count(42));
		assertEquals(gold + 500, GameState.gold);
		assertEquals(exp + 100, GameState.experience);
		assertEquals(2, version(2));
		assertEquals(2, version(3));
		assertEquals(2, TaskLog.entryStates[6]);

		walk(-2, 7);
		walk(-4, 8); // into the villager at (11,12)
		assertEquals(1, GameScene.state);
		text = talk();
		// The villager says one of two lines at random, so either is accepted.
		assertTrue(text, text.indexOf("村民：最近荒野上怪物很多") >= 0 || text.indexOf("村民：村子西南角有个宝箱") >= 0);
	}

	@Test
	public void t6_job26_elderEndsTheQuestHelpScreenOnceThenTitle() throws Exception {
		// The villager may have pushed the hero off the grid. One tap puts him back on a whole
		// cell so the cell counts below hold.
		if ((scene().hero.posX + scene().map.getPixelX()) % 24 != 0) {
			tap(-3); // back on a whole cell after the villager's push
		}
		walk(-1, 4);
		leave(-4); // the right opening, open now
		assertEquals(1, GameConfig.stage);
		assertEquals(2, col());
		assertEquals(7, row());
		// slip 2 shows on a stage 1 with more than one NPC: a second elder, out of the way
		SceneData more = new SceneData();
		more.load("/script/scene1.bin");
		Monster second = (Monster) more.npcs.get("51");
		second.setPosition(24, 12 * 24);
		// Key 52, so that it sits next to the first elder's 51 without replacing it.
		scene().sceneData.npcs.put("52", second);
		walk(-1, 2);
		walk(-4, 6); // into the elder at (8,5)
		contains(talk(), "老人：年轻人，你终于来到山顶了。");
		assertEquals(2, version(51));
		frames(1);
		assertTrue(screen() instanceof ui.LoadingScreen);
		for (int i = 0; i < 100 && screen() instanceof ui.LoadingScreen; i++) {
			String tip = Shown.frame().text.replace("\n", "");
			// Every loading frame must show one whole tip from the tip list.
			assertTrue(tip, java.util.Arrays.asList(GameText.tipMessages).contains(tip));
		}
		assertTrue(screen() instanceof ui.intro.HelpScreen);
		assertNull(GameConfig.music); // the game was unloaded: its music stopped
		contains(Shown.frame().text, GameText.helpPages[0]);
		for (int i = 0; i < 10 && screen() instanceof ui.intro.HelpScreen; i++) {
			tap(-5);
		}
		framesUntil(ui.menu.MenuScreen.class);
	}
}
