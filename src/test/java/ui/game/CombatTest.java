package ui.game;

import static control.GameHarness.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

import control.GameConfig;
import control.GameRunner;
import control.Shown;
import elements.GameState;
import elements.Monster;
import elements.ScrollMap;
import tools.DrawUtil;
import tools.GameText;

/** Combat, magic, potions, power mode, mini-map, bosses and game over, played on the shipped stages 2, 7, 10, 19, 26. */
@RunWith(GameRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest {

	static Monster npc(int id) {
		return (Monster) scene().sceneData.npcs.get(Integer.toString(id));
	}

	/** The hero's place in map pixels, as GameScene compares it with the monsters'. */
	static int hx() {
		// posX is on screen. Adding the scroll offset and the view's first column in pixels gives
		// a map x.
		return scene().hero.posX + ScrollMap.offsetX + ScrollMap.viewCol * ScrollMap.cellSize;
	}

	static int hy() {
		return scene().hero.posY + ScrollMap.offsetY + ScrollMap.viewRow * ScrollMap.cellSize;
	}

	/** Goes to a stage's entrance 0 as an exit does (MessagePanel.enterLocation), with full HP and MP. */
	static void play(int stage) {
		if (!(screen() instanceof GameScreen)) {
			newGame();
			for (int i = 0; i < 5 && GameScene.state != 0; i++) {
				tap(-5); // the entry dialog
			}
		}
		// The random source is seeded per stage so monster rolls repeat from run to run.
		DrawUtil.random.setSeed(stage);
		GameScreen game = (GameScreen) screen();
		scene().frameCount = 0;
		GameConfig.lastStage = GameConfig.stage;
		GameConfig.stage = stage;
		GameConfig.entrance = 0;
		// These are the same fields an exit sets, followed by the same mode change.
		game.newMusic = game.changesMusic(stage, GameConfig.lastStage);
		game.startMode(0);
		for (int i = 0; i < 400 && GameScreen.state != 0; i++) {
			frames(1);
		}
		frames(3);
		GameState.currentHealth = GameState.maxHealth;
		GameState.currentMana = GameState.maxMana;
	}

	static boolean shows(String text) {
		return Shown.frame().text.indexOf(text) >= 0;
	}

	@Test
	public void job13_monstersChaseAndHit_blowsShowNumbersAndHpBar_killGivesExpGoldDropLevel_monstersRespawn() {
		play(7);
		int x = hx(), y = hy(), hp = GameState.maxHealth;
		for (int i = 0; i < 60 && GameState.currentHealth == hp; i++) {
			frames(1); // the monsters come (from 3 cells away)
		}
		assertTrue(GameState.currentHealth < hp);
		int dx = hx() - x, dy = hy() - y;
		// Two moves of 12 px total: the step and the knock-back combined.
		assertEquals(12, Math.abs(dx) + Math.abs(dy)); // knocked back
		Monster m = null;
		for (int id = 51; id <= 54; id++) {
			// The last damaged one of 51 to 54 is kept.
			m = npc(id).body.health < npc(id).body.maxHealth ? npc(id) : m; // the one that hit lost a point
		}
		// body.range is taken off the hero's attack as the monster's armour. body.radius is its
		// experience and body.cooldown its gold.
		int health = m.body.health, gold = GameState.gold, blow = GameState.damage - m.body.range;
		// The hero is left exactly one kill short of level 2.
		GameState.experience = GameState.xpToNextLevel - m.body.radius;
		int key = dy < 0 ? -2 : dy > 0 ? -1 : dx < 0 ? -4 : -3; // walk into it
		press(key);
		frames(1);
		Shown s = Shown.frame();
		// One frame after walking in, the monster has taken two blows.
		assertEquals(health - 2 * blow, m.body.health);
		assertTrue(s.text.startsWith(blow + "\n")); // the damage number
		assertTrue(s.drew(((GameScreen) screen()).hud.images[8])); // the enemy HP bar
		assertEquals(m.body.health, GameState.targetHealth);
		for (int i = 0; i < 10 && !m.defeated; i++) {
			if (m.body.health <= blow) {
				DrawUtil.random.setSeed(13165); // its first 10 draws all roll a drop (4 in 11 do)
			}
			frames(1);
		}
		release(key);
		assertTrue(m.defeated);
		assertEquals(2, GameState.level);
		assertEquals(205, GameState.maxHealth);
		// 20 base + 10 for the starting sword + 3 for level 2 = 33.
		assertEquals(33, GameState.damage);
		assertEquals(gold + m.body.cooldown, GameState.gold);
		// A kind-100 monster drops item 45, and the others drop 42.
		int drop = m.kind == 100 ? 45 : 42;
		assertTrue(GameState.hasCardAtLeast(drop, 1));
		assertTrue(shows("获得") && shows(GameScreen.table.getName(drop)));
		for (int i = 0; i < 505 && m.defeated; i++) {
			// The hero is kept at full HP so the other monsters cannot end the game during the
			// wait.
			GameState.currentHealth = GameState.maxHealth;
			frames(1);
		}
		assertFalse(m.defeated); // back after 500 frames, whole, where it started
		assertEquals(m.body.maxHealth, m.body.health);
		assertTrue(Math.abs(m.posX - m.startX) + Math.abs(m.posY - m.startY) <= 4); // and on its way again
	}

	/** A blow takes attack - armour, at least 1, both ways; a head-on blow throws the hero 24 px back. */
	@Test
	public void job13_rules_blowsTakeAttackMinusArmourAtLeast1_headOnBlowKnocksTheHeroBack() {
		play(7);
		press(-4);
		frames(3);
		release(-4);
		frames(1);
		Monster m = npc(52);
		// The hero's own stats come first, then 10 and 5, which are low enough to reach the
		// minimum of 1.
		int[][] stats = { { GameState.damage, GameState.defense }, { 10, 5 } };
		for (int k = 0; k < 2; k++) {
			GameState.damage = stats[k][0];
			GameState.defense = stats[k][1];
			int x = hx(), hp = GameState.currentHealth, health = m.body.health;
			// This puts the monster 18 px right and 24 px down from hx(), hy(), in the hero's
			// path.
			m.translate(x + 18 - m.posX, hy() + 24 - m.posY); // in line, a step to the right
			press(-4);
			frames(1);
			release(-4);
			assertEquals(health - Math.max(1, stats[k][0] - m.body.range), m.body.health);
			assertEquals(hp - Math.max(1, m.body.cost - stats[k][1]), GameState.currentHealth);
			// The hero's 12 px step is undone by a 24 px throw back.
			assertEquals(x + 12 - 24, hx());
			// Frame 19 is the hurt frame shown after the blow.
			assertEquals(19, scene().hero.frameIndex);
			frames(1);
		}
	}

	@Test
	public void job14_key0FiresABoltThatCostsMpAndHurts_elseNotEnoughMpOrNotHere() {
		// Stage 2 allows no bolt. Hint 4 shows and no MP is taken.
		play(2);
		tap(48);
		assertTrue(shows(GameText.hintMessages[4]));
		assertEquals(GameState.maxMana, GameState.currentMana);
		play(7);
		Monster m = npc(52);
		m.translate(hx() + 60 - m.posX, hy() + 30 - m.posY); // to the hero's right, before the rock
		tap(48);
		assertEquals(GameState.maxMana - 5, GameState.currentMana);
		assertTrue(((Monster) scene().effectList.head).special); // the bolt
		for (int i = 0; i < 10 && m.body.health == m.body.maxHealth; i++) {
			frames(1);
		}
		// A bolt deals twice the attack less the monster's armour.
		int blow = GameState.damage * 2 - m.body.range;
		assertEquals(m.body.maxHealth - blow, m.body.health);
		assertTrue(Shown.frame().text.startsWith(blow + "\n"));
		frames(3);
		GameState.slots[4] = 25; // a saved charm doubles a bolt; one under the armour still takes 1
		GameState.damage = 0;
		int health = m.body.health;
		m.translate(hx() + 60 - m.posX, hy() + 30 - m.posY);
		tap(48);
		for (int i = 0; i < 10 && m.body.health == health; i++) {
			frames(1);
		}
		assertEquals(health - 1, m.body.health);
		GameState.slots[4] = -1;
		GameState.updateCombatStats();
		frames(3);
		// 4 MP is less than the bolt's cost of 5.
		GameState.currentMana = 4;
		tap(48);
		assertTrue(shows(GameText.hintMessages[3]));
		assertEquals(4, GameState.currentMana);
	}

	@Test
	public void job15_keys1And3DrinkPotions_elseNoPotionsLeft() {
		play(2);
		GameState.currentHealth = 50;
		tap(49);
		assertEquals(GameState.maxHealth, GameState.currentHealth);
		assertEquals(1, GameState.hpPotions);
		// Cell 0 holds the HP potions, and its count drops with hpPotions.
		assertEquals(1, GameState.cards[0][1]);
		waitGlow();
		GameState.currentMana = 10;
		tap(51);
		assertEquals(GameState.maxMana, GameState.currentMana);
		assertEquals(1, GameState.mpPotions);
		assertEquals(1, GameState.cards[1][1]);
		waitGlow();
		tap(49);
		waitGlow();
		tap(51);
		waitGlow();
		assertEquals(0, GameState.hpPotions);
		assertEquals(0, GameState.mpPotions);
		GameState.currentHealth = 50;
		tap(49);
		assertTrue(shows(GameText.hintMessages[2]));
		assertEquals(50, GameState.currentHealth);
		frames(20);
		GameState.currentMana = 10;
		tap(51);
		assertTrue(shows(GameText.hintMessages[2]));
		assertEquals(10, GameState.currentMana);
	}

	/** Waits until a potion's glow has gone (keys 1 and 3 wait for it). */
	static void waitGlow() {
		for (int i = 0; i < 100 && (((GameScreen) screen()).hud.healthPulse || ((GameScreen) screen()).hud.manaPulse); i++) {
			frames(1);
		}
	}

	@Test
	public void job16_key7TransformsOnACombatStage_strongerUntilTheEnergyIsGone() {
		play(2);
		tap(55);
		assertTrue(shows(GameText.hintMessages[4]));
		assertFalse(GameScene.fighting);
		press(-1); // up 3 rows, then right: the exit to the field
		frames(6);
		release(-1);
		press(-4);
		for (int i = 0; i < 40 && GameScreen.state == 0; i++) {
			frames(1);
		}
		release(-4);
		for (int i = 0; i < 400 && GameScreen.state != 0; i++) {
			frames(1);
		}
		frames(3);
		assertEquals(7, GameConfig.stage);
		int damage = GameState.damage, defense = GameState.defense;
		tap(-4); // a step: the release at the exit came while the stage loaded, so the hero still counts as walking
		damage = GameState.damage;
		GameScene.energy = 100; // a full bar
		tap(55);
		assertTrue(GameScene.fighting);
		// In power mode, attack is doubled plus 20 and defence grows by half plus 5.
		assertEquals(damage * 2 + 20, GameState.damage);
		assertEquals(defense + defense / 2 + 5, GameState.defense);
		int i = 0;
		// Each Shown.frame() call runs one frame, which lets the transformation end.
		for (; GameScene.transition; i++) {
			assertEquals(100, GameScene.energy); // kept while transforming
			Shown s = Shown.frame();
			assertTrue(s.drew(scene().skillSprite) && !s.drew(scene().hero.sheet));
		}
		assertTrue(i > 20);
		int energy = GameScene.energy;
		frames(10);
		// The bar drains one point per frame after the transformation.
		assertEquals(energy - 10, GameScene.energy);
		// The hero is kept at full HP while the rest of the bar drains. Power mode then ends and
		// the stats return.
		for (i = 0; i < 95; i++) {
			GameState.currentHealth = GameState.maxHealth;
			frames(1);
		}
		assertFalse(GameScene.fighting);
		assertEquals(damage, GameState.damage);
		assertEquals(defense, GameState.defense);
	}

	@Test
	public void job17_key9ShowsTheMapWithExitsOnStage2_aHintElsewhere_keysCloseIt() {
		play(2);
		int[] close = { 57, -6, -7, -5 };
		for (int k = 0; k < close.length; k++) {
			tap(57);
			assertEquals(6, GameScene.state);
			Shown s = Shown.frame();
			int exits = 0;
			for (int i = 0; i < s.images.size(); i++) {
				Image image = (Image) s.images.elementAt(i);
				exits += image.getWidth() == 24 && image.getHeight() == 13 ? 1 : 0; // /ui/chukou.png
			}
			// Stage 2's map shows two exits.
			assertEquals(2, exits);
			tap(close[k]);
			assertEquals(0, GameScene.state);
			assertEquals(0, GameScreen.state); // no menu, no task log
		}
		play(7);
		tap(57);
		assertTrue(shows(GameText.hintMessages[0]));
		tap(57);
	}

	/** Each boss hurts the hero its own way (BossTest beats them in play). */
	@Test
	public void job24c_eachBossAttacksItsOwnWay() {
		int[] stages = { 10, 19, 26 };
		for (int b = 0; b < 3; b++) {
			play(stages[b]);
			Monster boss = npc(51);
			int x = boss.posX, y = boss.posY;
			boolean jumped = false;
			for (int i = 0; i < 300 && GameState.currentHealth == GameState.maxHealth; i++) {
				frames(1);
				jumped |= boss.jumping;
			}
			assertTrue(GameState.currentHealth < GameState.maxHealth);
			// doorSprites[0] holds the boss's current volley of shots.
			int shots = scene().doorSprites[0].length;
			if (b == 0) { // stands and throws 11 knives and a blade
				assertTrue(boss.posX == x && boss.posY == y && shots == 12);
			} else if (b == 1) { // jumps at the hero, then throws 8 rocks around
				assertTrue(jumped && boss.posY > y && shots == 8);
			} else { // walks about and shoots a fan of 8, 9 or 16
				assertTrue(boss.posX != 200 || boss.posY != 200);
				assertTrue(shots == 8 || shots == 9 || shots == 16);
			}
		}
	}

	/** Boss 200's blade flies to where the hero stood and bursts there, whatever the distance. */
	@Test
	public void job24d_boss200sBladeLandsWhereverTheHeroStands() {
		play(10);
		Monster boss = npc(51);
		// This waits for the point in the 20-frame cycle after which the blade is thrown.
		for (int i = 0; i < 40 && scene().flashCounter % 20 != 10; i++) {
			frames(1);
		}
		if ((hx() - boss.posX - 48) % 6 == 0) {
			scene().hero.translate(1, 0); // not a whole number of its 6 steps away
		}
		frames(1);
		Monster blade = scene().doorSprites[0][11];
		assertTrue(blade.enabled);
		for (int i = 0; i < 8 && !blade.arrived; i++) {
			frames(1);
		}
		assertTrue(blade.arrived);
	}

	/** Slip 3: a hit by boss 200's knives while the hero faces right (frames 15-19) shows the right-facing hurt frame. */
	@Test
	public void job24a_slip3_bossHitOnTheHeroFacingRightDoesNotThrow() {
		play(10);
		// Clearing the frame order keeps the frame set here from being replaced.
		scene().hero.setFrameOrder(null);
		scene().hero.setFrame(17); // facing right; in play 16-18 can be there when a key (0: frame 16) lands mid-update
		for (int i = 0; i < 100 && GameState.currentHealth == GameState.maxHealth; i++) {
			frames(1);
		}
		assertTrue(GameState.currentHealth < GameState.maxHealth);
		assertEquals(19, scene().hero.frameIndex);
	}

	/** Slip 4: boss 201 beaten while in the air, its rock slots still empty: the defeat dialog opens. */
	@Test
	public void job24b_slip4_boss201KilledBeforeItLandsDoesNotThrow() {
		play(19);
		Monster boss = npc(51);
		// This waits until the boss is airborne and its shot array exists.
		for (int i = 0; i < 40 && !(boss.jumping && scene().doorSprites != null); i++) {
			frames(1);
		}
		assertNull(scene().doorSprites[0][0]);
		boss.body.health = 0;
		press(-1); // into it
		for (int i = 0; i < 30 && GameScene.state == 0; i++) {
			frames(1);
		}
		release(-1);
		assertTrue(boss.jumping);
		assertEquals(1, GameScene.state);
		assertTrue(shows("的首领被打倒了！"));
	}

	@Test
	public void job25_hpZeroEndsTheGame_anyKeyReturnsToTheTitleMenu() {
		play(7);
		GameState.currentHealth = 1;
		// With 1 HP left, the next monster hit ends the game.
		for (int i = 0; i < 60 && GameScene.state != 5; i++) {
			frames(1);
		}
		assertEquals(5, GameScene.state);
		boolean over = false;
		// Each shows() call runs a frame, so this also waits for the text.
		for (int i = 0; i < 40 && !over; i++) {
			over = shows("游 戏 结 束");
		}
		assertTrue(over);
		tap(50);
		framesUntil(ui.menu.MenuScreen.class);
	}
}
