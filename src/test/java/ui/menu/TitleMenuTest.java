/*
 * Drives the title menu of one running game through the test harness. A @Before step opens the
 * title only once, then presses the right soft key until the private screen field reads 6, the
 * main list. The tests read MenuScreen's private fields by reflection, press keys or tap the
 * screen, and then check the shown text, GameConfig and the music player. Tests run in name order,
 * so job7, whose exit stops the game loop, runs last.
 */
package ui.menu;

import static control.GameHarness.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

import control.GameCanvas;
import control.GameConfig;
import control.GameRunner;
import control.Shown;
import tools.GameText;

/** The title menu's entries, one game ("no" to sound); exit runs last. */
@RunWith(GameRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest {

	/**
	 * Shared by every test: the title is reached once, and each later test starts from where the
	 * previous one left the menu.
	 */
	private static MenuScreen menu;

	@Before
	public void atTitle() {
		if (menu == null) {
			menu = title();
		}
		// Bounded at three backs, so a page that will not close fails the assertion below instead
		// of looping forever.
		for (int i = 0; i < 3 && field("screen") != 6; i++) {
			tap(-7); // back from a failed test's page
		}
		assertEquals(6, field("screen")); // the main list
	}

	/**
	 * Wraps any reflection failure as a RuntimeException so callers need no throws clause.
	 */
	private static int field(String name) {
		try {
			java.lang.reflect.Field f = MenuScreen.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.getInt(menu);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Moves the cursor down to the entry (0 new game .. 5 exit) and presses Fire. */
	private static String choose(int entry) {
		while (field("cursor") != entry) {
			tap(-2);
		}
		tap(-5);
		return Shown.frame().text;
	}

	@Test
	public void job28_bottomCornersAreTheSoftKeys() {
		while (field("cursor") != 4) {
			tap(-2);
		}
		// A tap at the bottom middle hits neither corner, so the main list stays open.
		canvas.pointerPressed(120, 315);
		assertEquals(6, field("screen"));
		canvas.pointerPressed(5, 315); // left soft = select: about
		assertTrue(Shown.frame().text.startsWith("关于"));
		canvas.pointerPressed(235, 315); // right soft = back
		assertEquals(6, field("screen"));
	}

	@Test
	public void job3_continueWithoutSavesSaysSoAndStartsNothing() {
		assertEquals("无存档记录\n", choose(1));
		// With an empty record store, moving to the second slot and pressing Fire schedules no
		// screen and leaves this menu shown.
		tap(-2); // the second slot
		assertEquals(1, GameConfig.saveSlot);
		tap(-5);
		assertNull(GameCanvas.pendingScreen);
		assertSame(menu, screen());
		assertEquals(6, field("screen"));
		assertEquals("", Shown.frame().text);
	}

	@Test
	public void job4_helpPagesThroughTheStoryAndGoesBack() {
		String page = choose(2);
		int pages = field("pageCount");
		assertTrue("the shipped help text fits on one page", pages > 1);
		String all = "";
		for (int i = 0; i < pages; i++) {
			all += page;
			tap(-5); // next page
			page = Shown.frame().text;
		}
		// After paging pageCount times the help wraps to its first page, so the text matches the
		// start of what was collected.
		assertEquals(all.substring(0, page.length()), page); // back at the first page
		String story = "";
		// Starts at index 1: helpPages[0] is not part of the text this menu pages through.
		for (int i = 1; i < GameText.helpPages.length; i++) {
			story += GameText.helpPages[i];
		}
		assertEquals(story, all.replace("\n", ""));
		tap(-7);
		assertEquals(6, field("screen"));
	}

	@Test
	public void job5_settingsTurnTheMenuMusicOnAndOffAtOnce() throws Exception {
		assertEquals("设置\n声音\n\u3000\u3000关\n", choose(3));
		assertFalse(GameConfig.musicEnabled);
		assertTrue(music() != Player.STARTED);
		tap(-5);
		assertTrue(GameConfig.musicEnabled);
		assertEquals(Player.STARTED, music());
		assertEquals("设置\n声音\n\u3000\u3000开\n", Shown.frame().text);
		tap(-5);
		assertFalse(GameConfig.musicEnabled);
		assertTrue(music() != Player.STARTED);
		tap(-7);
		assertEquals(6, field("screen"));
	}

	@Test
	public void job6_aboutShowsTheAboutTextAndGoesBack() {
		String about = "";
		for (int i = 0; i < GameText.aboutInfo.length; i++) {
			about += GameText.aboutInfo[i];
		}
		assertEquals(about, choose(4).replace("\n", ""));
		tap(-7);
		assertEquals(6, field("screen"));
	}

	@Test
	public void job7_exitEndsTheMidlet() throws Exception {
		// Loaded through the runner's class loader so the bridge shares the game's static state.
		Class bridge = Class.forName("org.microemu.MIDletBridge", true, GameRunner.class.getClassLoader());
		java.lang.reflect.Method current = bridge.getMethod("getCurrentMIDlet");
		assertTrue(current.invoke(null) instanceof control.GameMIDlet);
		java.lang.reflect.Field f = GameCanvas.class.getDeclaredField("thread");
		f.setAccessible(true);
		Thread loop = (Thread) f.get(canvas);
		assertTrue(loop.isAlive());
		choose(5);
		// Waits up to two seconds for the game loop's thread to end after Exit.
		loop.join(2000);
		assertFalse(loop.isAlive());
		assertFalse(current.invoke(null) instanceof control.GameMIDlet);
	}
}
