package control;

import static control.GameHarness.*;
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import elements.GameState;
import ui.game.GameScene;
import ui.game.GameScreen;

/** Start (sound on), new game, then pause and touch in the game: one game, in this order. */
@RunWith(GameRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

	/**
	 * Methods run in name order and share one game, so each one starts where the previous one left
	 * off.
	 */
	@Test
	public void job01_logosThenSoundQuestionThenTitleMenu() throws Exception {
		Vector logos = new Vector();
		// Distinct images are collected while the logo screen stays in state 0, for at most 70
		// frames.
		for (int i = 0; i < 70 && ((ui.logo.LogoScreen) screen()).state == 0; i++) {
			Shown s = Shown.frame();
			for (int j = 0; j < s.images.size(); j++) {
				if (!logos.contains(s.images.elementAt(j))) {
					logos.addElement(s.images.elementAt(j));
				}
			}
		}
		assertEquals(3, logos.size());
		assertEquals("是否开启声音\n是\n否\n", Shown.frame().text);
		tap(-5); // yes
		assertTrue(GameConfig.musicEnabled);
		framesUntil(ui.menu.MenuScreen.class);
		Shown s = Shown.frame();
		// The first image of the title frame is 240 px wide, the full screen width.
		assertEquals(240, ((Image) s.images.elementAt(0)).getWidth()); // the cover
		assertEquals(Player.STARTED, music());
	}

	@Test
	public void job02_newGameShowsIntroThenStage8WithStartingItems() throws Exception {
		tap(-5); // new game (the cursor starts on it)
		// The title music stops once a new game is chosen.
		assertTrue(music() != Player.STARTED);
		framesUntil(ui.game.CreditScreen.class);
		String intro = Shown.frame().text;
		for (int i = 0; i < 8; i++) {
			assertTrue(intro, intro.indexOf(tools.GameText.introStory[i]) >= 0);
		}
		framesUntil(GameScreen.class);
		for (int i = 0; i < 400 && GameScreen.state != 0; i++) {
			frames(1);
		}
		frames(2);
		assertEquals(8, GameConfig.stage);
		assertEquals(2, GameState.hpPotions); // HP potions
		assertEquals(2, GameState.mpPotions); // MP potions
		assertEquals(10, GameState.slots[0]); // the sword, equipped
		// Owned cards are {id, count} pairs.
		int[][] owned = { { 70, 2 }, { 71, 2 }, { 10, 1 } };
		for (int i = 0; i < 3; i++) {
			assertArrayEquals(owned[i], GameState.cards[i]);
		}
		assertEquals(Player.STARTED, music()); // the stage's music, sound being on
	}

	@Test
	public void job27_hiddenWindowPausesUntilAKey() throws Exception {
		for (int i = 0; i < 5 && GameScene.state != 0; i++) {
			tap(-5); // the entry dialog
		}
		// MicroEmulator's window restore: startApp sets the shown canvas again, its hide comes after its show
		MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).startApp();
		assertTrue(threadRuns()); // the pause text blinks
		assertTrue(music() != Player.STARTED);
		Shown s = new Shown();
		for (int i = 0; i < 2; i++) {
			// Each paint advances the frame count. Two paints cover both blink phases, so one of
			// them draws the text into the same Shown.
			GameCanvas.frameCount++; // the text blinks
			canvas.paint(s);
		}
		assertTrue(s.text.startsWith("按任意键继续"));
		// The first key after the pause only resumes, so the game state stays 0.
		canvas.keyPressed(-6); // would open the in-game menu
		assertEquals(Player.STARTED, music());
		assertEquals(0, GameScreen.state);
		s = new Shown();
		canvas.paint(s);
		// Nothing is drawn as text once the pause is over.
		assertEquals("", s.text);
		canvas.hideNotify(); // a hide with no show after it
		holdThread();
		canvas.keyPressed(-6);
		assertTrue(threadRuns()); // the key shows the game again
		holdThread();
		// This releases the -6 still held from the resume, before the tap that opens the menu.
		canvas.keyReleased(-6);
		tap(-6);
		assertEquals(2, GameScreen.state); // keys reach the game again
		tap(-7);
		assertEquals(0, GameScreen.state);
	}

	@Test
	public void job28_bottomCornersAreTheSoftKeysInGame() {
		// Taps outside the two bottom corners change nothing.
		canvas.pointerPressed(120, 310);
		canvas.pointerPressed(120, 160);
		assertEquals(0, GameScreen.state);
		canvas.pointerPressed(5, 315); // left soft: the menu
		frames(1);
		assertEquals(2, GameScreen.state);
		assertEquals(8, ui.game.MenuScreen.screenState);
		canvas.pointerPressed(235, 315); // right soft: closes it
		frames(1);
		assertEquals(0, GameScreen.state);
		// In play, the right corner opens the task log, with focus 15, and not the tab bar.
		canvas.pointerPressed(235, 315); // right soft: the task log
		frames(1);
		assertEquals(2, GameScreen.state);
		assertEquals(15, ui.game.MenuScreen.screenState);
	}
}
