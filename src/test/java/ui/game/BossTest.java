package ui.game;

import static control.GameHarness.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

import control.GameConfig;
import control.GameRunner;
import elements.ElementData;
import elements.GameState;
import elements.Monster;

/** Job 24 played from a new game: the field chest's gear and potions, then each boss beaten with bolts. */
@RunWith(GameRunner.class)
public class BossTest {

	/** Walks until the hero's column (left/right) or row (up/down) is `to`, or (to = -1) another stage plays. */
	private static void go(int key, int to) {
		// The starting stage is kept so the walk stops as soon as an exit loads another stage.
		int stage = GameConfig.stage;
		for (int i = 0; i < 300 && GameConfig.stage == stage && GameScene.state == 0 && cell(key) != to; i++) {
			if (i == 0 || GameScene.heroAction == 0) {
				press(key); // again after a monster's knock-back
			}
			frames(1);
		}
		release(key);
		for (int i = 0; i < 400 && GameScreen.state != 0; i++) {
			frames(1);
		}
		frames(1);
	}

	/** Steps into the boss's column, turns to it and fires, drinking a potion when HP or MP runs low. */
	private static void fight(Monster boss) {
		for (int i = 0; i < 2000 && GameScene.state == 0; i++) {
			// Key 3 drinks an MP potion and key 1 an HP potion. Both wait for the last potion's
			// glow to end.
			if (GameState.currentHealth < GameState.maxHealth / 2 || GameState.currentMana < 5) {
				CombatTest.waitGlow();
				tap(GameState.currentMana < 5 ? 51 : 49);
			}
			// dx is the boss's centre less the hero's x + 16. Within 16 px of it the hero fires,
			// and beyond that it steps toward the boss.
			int dx = boss.posX + boss.width / 2 - CombatTest.hx() - 16;
			// The hero faces up (-1) when the boss's centre is above hy() + 24, and down (-2)
			// otherwise.
			int face = boss.posY + boss.height / 2 < CombatTest.hy() + 24 ? -1 : -2;
			if (boss.jumping) {
				frames(1); // bolts pass under boss 201 in the air
			} else if (Math.abs(dx) > 16) {
				tap(dx > 0 ? -4 : -3);
			} else {
				press(face); // turns without a step
				release(face);
				tap(48);
			}
		}
	}

	@Test
	public void job24_theFieldChestsGearAndPotionsBeatEachBossInPlay() {
		newGame();
		PlayTest.talk(); // the entry dialog
		go(-1, -1);
		go(-1, 19);
		go(-4, -1);
		assertEquals(7, GameConfig.stage);
		go(-1, 6); // into the chest
		PlayTest.talk();
		// The field chest leaves 62 of item 71.
		assertEquals(62, PlayTest.count(71));
		tap(-6); // the equipment page: the second sword, the armour, the ring
		tap(-5);
		tap(-5);
		tap(-2);
		tap(-5);
		for (int i = 0; i < 2; i++) {
			tap(-2);
			tap(-5);
			tap(-5);
		}
		tap(-7);
		tap(-7);
		assertEquals(17, GameState.slots[0]); // 闪电剑
		assertEquals(25, GameState.slots[1]); // 奇迹庇佑
		assertEquals(29, GameState.slots[2]); // 烈焰戒指
		int[] stages = { 10, 19, 26 };
		int[][] route = { { -4, 5, -1 }, { -4, 11, -1 }, { -3, 9, -2 } }; // to the exit's column, then through it
		for (int b = 0; b < 3; b++) {
			go(route[b][0], route[b][1]);
			go(route[b][2], -1);
			assertEquals(stages[b], GameConfig.stage);
			// Each boss stage keeps its boss under the key "51".
			Monster boss = (Monster) scene().sceneData.npcs.get("51");
			int gold = GameState.gold;
			fight(boss);
			assertTrue(boss.body.health <= 0);
			assertTrue(PlayTest.talk().indexOf("的首领被打倒了！") >= 0);
			// Beating the boss sets its mission entry to version 5.
			assertEquals(5, ((ElementData) GameScreen.mission.entries.get(boss.code)).version);
			assertEquals(gold + 500, GameState.gold);
			frames(1);
			assertFalse(scene().sprites.contains(boss));
			// The hero returns to column 6 from whichever side, then goes down through the exit to
			// stage 7.
			go(cell(-3) < 6 ? -4 : -3, 6);
			go(-2, -1);
			assertEquals(7, GameConfig.stage);
		}
	}
}
