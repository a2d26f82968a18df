/*
 * Drives the static GameState rules directly, without playing: the bag's stacking and removal,
 * levels and experience, the gold bounds, attack and defence, and the mana a spell costs.
 * GameState is shared static state, so the per-test setup resets it before each test. Every test
 * therefore starts as a level 1 hero with an empty bag, outside power mode, on stage 8.
 */
package elements;

import static control.GameHarness.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import control.GameConfig;
import control.GameRunner;
import ui.game.GameScene;

/** The hero's rules in GameState: bag, potions, experience, gold, attack and defence, mana. */
@RunWith(GameRunner.class)
public class GameStateTest {

	@BeforeClass
	public static void game() {
		newGame(); // the item table the stats read
	}

	@Before
	public void emptyHandedLevel1() {
		GameState.reset();
		GameScene.fighting = false;
		// A stage above 6, where trySpendMana takes mana, as the last test shows.
		GameConfig.stage = 8;
		GameState.recalculateStats();
	}

	private static int[] ids() {
		// slots[7] counts the occupied bag cells, and the cells fill from index 0 with no gaps, so
		// the first slots[7] ids are the whole bag.
		int[] ids = new int[GameState.slots[7]];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = GameState.cards[i][0];
		}
		return ids;
	}

	@Test
	public void itemsStackTo99_newKindsTakeTheNextCell_gearIsListedByKind() {
		GameState.addItem(45, 1);
		// 1 + 150 would be 151, but a stack holds at most 99.
		GameState.addItem(45, 150);
		int[] gear = { 12, 26, 10, 19, 11, 70 };
		for (int i = 0; i < gear.length; i++) {
			GameState.addItem(gear[i], 1);
		}
		// 70 already has a cell from the loop, so these 2 join it: 1 + 2 = 3 in cell 6.
		GameState.addItem(70, 2);
		assertArrayEquals(new int[] { 45, 12, 26, 10, 19, 11, 70 }, ids());
		assertEquals(99, GameState.cards[0][1]);
		assertEquals(3, GameState.cards[6][1]);
		assertEquals(3, GameState.hpPotions); // the HP potions count kept beside the bag
		GameState.addItem(70, 150);
		assertEquals(99, GameState.hpPotions); // capped as its cell is
		assertEquals(99, GameState.cards[6][1]);
		// Each gear list keeps the order its kind was added: 12, 10, 11 for weapons, with -1 for
		// unused entries.
		assertArrayEquals(new int[] { 12, 10, 11, -1, -1, -1, -1, -1, -1, -1 }, GameState.slotsA); // weapons
		assertArrayEquals(new int[] { 19, -1, -1, -1, -1, -1, -1, -1, -1, -1 }, GameState.slotsB); // armour
		assertArrayEquals(new int[] { 26, -1, -1, -1, -1, -1, -1, -1, -1, -1 }, GameState.slotsC); // rings
		assertTrue(GameState.hasCardAtLeast(45, 99)); // quest requirements
		assertFalse(GameState.hasCardAtLeast(45, 100));
		assertFalse(GameState.hasCardAtLeast(42, 1));
		// Each pair is an item id and its expected icon index.
		int[][] icons = { { 10, 0 }, { 33, 23 }, { 40, 24 }, { 48, 32 }, { 70, 33 }, { 71, 34 } };
		for (int i = 0; i < icons.length; i++) {
			assertEquals(icons[i][1], GameState.mapIdToIndex(icons[i][0])); // cell in /pro/weapon.png
		}
		// An id already in the bag gets 0 so no count changes, while each new id takes the next
		// cell until slots[7] reaches cards.length.
		for (int id = 13; GameState.slots[7] < GameState.cards.length; id++) {
			GameState.addItem(id, GameState.hasCardAtLeast(id, 1) ? 0 : 1);
		}
		GameState.addItem(42, 1); // a full bag takes no new kind
		assertEquals(GameState.cards.length, GameState.slots[7]);
		assertFalse(GameState.hasCardAtLeast(42, 1));
	}

	@Test
	public void consumingTakesFromTheStack_anEmptiedCellClosesUpAndUnequips_potionsKeepTheirCell() {
		int[] start = { 70, 71, 10, 45, 42 };
		for (int i = 0; i < start.length; i++) {
			// Only id 45 (i == 3) gets a stack of 3; the others get 1.
			GameState.addItem(start[i], i == 3 ? 3 : 1);
		}
		// Equips sword 10 so that emptying its cell must also clear the weapon slot.
		GameState.slots[0] = 10;
		assertTrue(GameState.consumeItem(45, 1));
		assertEquals(2, GameState.cards[3][1]);
		assertFalse(GameState.consumeItem(45, 5)); // more than there is
		assertFalse(GameState.consumeItem(46, 1)); // none
		assertEquals(2, GameState.cards[3][1]);
		assertTrue(GameState.consumeItem(10, 1)); // the equipped sword, mid-bag
		assertArrayEquals(new int[] { 70, 71, 45, 42 }, ids());
		assertEquals(-1, GameState.slots[0]);
		assertEquals(-1, GameState.slotsA[0]);
		assertTrue(GameState.consumeItem(42, 1)); // the last cell
		assertArrayEquals(new int[] { 70, 71, 45 }, ids());
		assertTrue(GameState.consumeItem(71, 1));
		assertEquals(0, GameState.mpPotions);
		assertFalse(GameState.consumeItem(71, 1));
		assertArrayEquals(new int[] { 70, 71, 45 }, ids()); // an empty potion keeps its cell at 0
		assertEquals(0, GameState.cards[1][1]);
		for (int id = 12; GameState.slots[7] < GameState.cards.length; id++) {
			GameState.addItem(id, 1);
		}
		int last = GameState.cards[GameState.cards.length - 1][0];
		// 45 holds 2, so taking 2 empties its cell; the last id shifts up one and the final cell
		// is set to -1.
		assertTrue(GameState.consumeItem(45, 2)); // a full bag closes up too
		assertEquals(GameState.cards.length - 1, GameState.slots[7]);
		assertEquals(last, GameState.cards[GameState.cards.length - 2][0]);
		assertEquals(-1, GameState.cards[GameState.cards.length - 1][0]);
	}

	@Test
	public void experienceTableLevelsUpAtEachThreshold_upTo45_killsGiveLessToStrongerHeroes() {
		// The level 1 values, to measure the level-up bonus of 3 each.
		int damage = GameState.damage, defense = GameState.defense;
		// 49 is one short of the first threshold of 50.
		GameState.addExperience(49);
		assertEquals(1, GameState.level);
		GameState.addExperience(1);
		assertEquals(2, GameState.level);
		assertEquals(100, GameState.xpToNextLevel);
		assertTrue(GameState.levelUpPending);
		assertEquals(205, GameState.maxHealth);
		assertEquals(205, GameState.currentHealth);
		assertEquals(55, GameState.maxMana);
		assertEquals(55, GameState.currentMana);
		assertEquals(damage + 3, GameState.damage);
		assertEquals(defense + 3, GameState.defense);
		GameState.upgrades[2] = GameState.upgrades[3] = 1; // +10 HP and MP from a save
		GameState.recalculateStats();
		GameState.addExperience(100);
		assertEquals(3, GameState.level);
		int max = GameState.maxHealth, maxMana = GameState.maxMana;
		// The level 3 maxima reached by levelling up must match a fresh recalculation with the
		// same upgrades.
		GameState.recalculateStats(); // as a loaded save computes them
		assertEquals(max, GameState.maxHealth);
		assertEquals(maxMana, GameState.maxMana);
		GameState.level = 44;
		GameState.recalculateStats();
		// 45000 reaches level 45, the cap; the later 10000 is not added, so experience stays at
		// 45000.
		GameState.addExperience(45000);
		assertEquals(45, GameState.level);
		GameState.addExperience(10000);
		assertEquals(45, GameState.level);
		assertEquals(45000, GameState.experience);
		// Pairs of hero level and expected experience for 10 base experience from a power 2
		// monster: 10 at level 1, 5 at levels 2 to 4, 2 at levels 5 and 6, 1 at level 7.
		int[][] kills = { { 1, 10 }, { 2, 5 }, { 4, 5 }, { 5, 2 }, { 6, 2 }, { 7, 1 } }; // hero level, exp from power 2
		for (int i = 0; i < kills.length; i++) {
			assertEquals(kills[i][1], GameState.scaleExperience(10, kills[i][0], 2));
		}
	}

	@Test
	public void goldStaysWithin0And9999999() {
		GameState.adjustGold(100, 1);
		// 100 - 500 would be negative, so gold stops at 0.
		GameState.adjustGold(500, -1);
		assertEquals(0, GameState.gold);
		// Item id 1 adds gold: 9999990 + 100 stops at 9999999.
		GameState.addItem(1, 9999990); // a reward
		GameState.adjustGold(100, 1);
		assertEquals(9999999, GameState.gold);
	}

	@Test
	public void gearAndLevelSetAttackAndDefence_powerModeDoublesAttackAndAddsHalfDefence() {
		assertEquals(20, GameState.damage);
		assertEquals(20, GameState.defense);
		GameState.slots[0] = 12; // sword +30
		GameState.slots[1] = 19; // armour +25
		GameState.slots[2] = 26; // ring +3
		GameState.level = 3;
		GameState.updateCombatStats();
		// 20 base + 30 sword + 3 per level above 1 (6) = 56; defence is 20 + 25 + 3 + 6 = 54.
		assertEquals(56, GameState.damage);
		assertEquals(54, GameState.defense);
		GameScene.fighting = true;
		GameState.updateCombatStats();
		// In power mode attack is 56 × 2 + 20 = 132 and defence is 54 + 54 / 2 + 5 = 86.
		assertEquals(132, GameState.damage);
		assertEquals(86, GameState.defense);
	}

	@Test
	public void spellsCost5Mp_notOnStagesUpTo6_notWithoutTheMp() {
		GameConfig.stage = 6;
		// On stage 6 the result is 1 and the 50 MP are kept.
		assertEquals(1, GameState.trySpendMana());
		assertEquals(50, GameState.currentMana);
		GameConfig.stage = 7;
		GameState.currentMana = 5;
		// Exactly 5 MP is enough: result 0, MP drops to 0 and lastCost records 5.
		assertEquals(0, GameState.trySpendMana());
		assertEquals(0, GameState.currentMana);
		assertEquals(5, GameState.lastCost);
		// With no MP the result is 2 and nothing is taken.
		assertEquals(2, GameState.trySpendMana());
		assertEquals(0, GameState.currentMana);
	}
}
