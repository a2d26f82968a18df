package ui;

import static control.GameHarness.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

import control.GameConfig;
import control.GameRunner;
import control.Shown;
import tools.GameText;
import ui.game.GameScene;
import ui.game.GameScreen;

@RunWith(GameRunner.class)
public class LoadingScreenTest {

	/** Runs the loading frames now shown: each shows the bar and a tip, the bar fills, then `next` shows. */
	private static void loadsInto(Class next) {
		Shown first = Shown.frame();
		Shown last = first;
		// Frames are counted until the loading screen gives way and the next screen has left its
		// loading state 1, capped at 400.
		for (int i = 0; i < 400 && (screen() instanceof LoadingScreen || GameScreen.state == 1 && next.isInstance(screen())); i++) {
			assertTrue(last.drew(GameText.loadingImage) && last.drew(GameText.loadingWordImage));
			// The tip is drawn with line breaks, which are removed before matching it against
			// tipMessages.
			String tip = last.text.replace("\n", "");
			assertTrue(tip, java.util.Arrays.asList(GameText.tipMessages).contains(tip));
			last = Shown.frame();
		}
		assertTrue(first.pixel(100, 230) != last.pixel(100, 230)); // the bar has filled past x 100
		assertTrue(next.isInstance(screen()));
	}

	@Test
	public void job8_everyScreenChangeShowsTheLoadingBarAndATip() {
		// Waits up to 70 frames for the logo to leave state 0 before the key counts.
		for (int i = 0; i < 70 && ((ui.logo.LogoScreen) screen()).state == 0; i++) {
			frames(1);
		}
		tap(-7);
		assertTrue(screen() instanceof LoadingScreen);
		loadsInto(ui.menu.MenuScreen.class);
		tap(-5); // new game
		loadsInto(ui.game.CreditScreen.class);
		// The credits run by themselves until the next loading screen.
		framesUntil(LoadingScreen.class);
		loadsInto(GameScreen.class);
		for (int i = 0; i < 400 && GameScreen.state != 0; i++) {
			frames(1);
		}
		for (int i = 0; i < 5 && GameScene.state != 0; i++) {
			tap(-5); // the entry dialog
		}
		press(-1); // hold up: to the exit to stage 2
		for (int i = 0; i < 200 && GameScreen.state == 0; i++) {
			frames(1);
		}
		release(-1);
		loadsInto(GameScreen.class);
		assertEquals(2, GameConfig.stage);
		assertEquals(0, GameScreen.state);
	}
}
