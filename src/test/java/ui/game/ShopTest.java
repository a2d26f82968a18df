package ui.game;

import static control.GameHarness.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

import control.GameRunner;
import control.Shown;
import elements.GameState;

/** The shop, opened from the shopkeeper's dialog on stage 8; one game, in this order. */
@RunWith(GameRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {

	private static GameScreen game;

	@Before
	public void atTheShopkeeper() {
		// Static, so the game is started and walked to the shop only once, for the first test.
		if (game == null) {
			game = newGame();
			for (int i = 0; i < 5 && GameScene.state != 0; i++) {
				tap(-5); // the entry dialog
			}
			walkTo(-4, 11); // below the shopkeeper (12,5)
		}
		// Up to three right softs back out of a shop page a failed test left open.
		for (int i = 0; i < 3 && GameScreen.state != 0; i++) {
			key(-7); // out of a failed test's shop
		}
		for (int i = 0; i < 3 && GameScene.state != 0; i++) {
			tap(-5);
		}
		walkTo(-1, -9); // into him
		assertEquals("店主：欢迎光临，看看需要什么吧。\n店主\n", shown());
		key(-5);
		// Screen state 3 is the shop.
		assertEquals(3, GameScreen.state);
	}

	/** A key as a player presses it: the shop takes one key every third frame. */
	private static void key(int k) {
		tap(k);
		// The frame after the tap gives the shop the frame count it needs before the next key.
		frames(1);
	}

	private static int count(int id) {
		// Only the first slots[7] card rows hold items.
		for (int i = 0; i < GameState.slots[7]; i++) {
			if (GameState.cards[i][0] == id) {
				return GameState.cards[i][1];
			}
		}
		return 0;
	}

	/** Right soft on the tab row: back to the shopkeeper's goodbye, Fire ends it. */
	private static void leave() {
		key(-7);
		assertEquals(0, GameScreen.state);
		assertEquals("店主：欢迎再来！\n店主\n", shown());
		tap(-5);
		assertEquals(0, GameScene.state);
	}

	@Test
	public void job23_shopBuysWithGoldCheckedSellsAndReturnsToTheDialog() {
		key(-5); // the buy tab, on the first sword
		assertTrue(shown().startsWith("侍从短剑价格1000"));
		key(-5);
		assertTrue(shown().endsWith("是否购买\n"));
		key(-5);
		// A new game starts with 0 gold, so the 1000 sword is refused.
		assertTrue(shown().endsWith("金额不足\n"));
		assertEquals(1, count(10));
		key(-5);
		GameState.adjustGold(1000, 1); // the chest's gold
		key(-5);
		key(-5);
		assertTrue(shown().endsWith("购买成功\n"));
		assertEquals(0, GameState.gold);
		assertEquals(2, count(10));
		key(-5);
		key(-7); // back to the tabs
		key(-3); // the sell tab
		key(-5); // on the HP potion
		assertTrue(shown().startsWith("生命药剂价格500"));
		key(-5);
		assertTrue(shown().endsWith("是否出售\n"));
		key(-5);
		assertTrue(shown().endsWith("出售成功\n"));
		assertEquals(500, GameState.gold);
		assertEquals(1, GameState.hpPotions);
		key(-5);
		GameState.addItem(42, 1); // the meat a monster dropped
		for (int i = 0; i < 3; i++) {
			key(-4);
		}
		// The meat is priced 0 and cannot be sold.
		assertTrue(shown().startsWith("新鲜的兽肉价格0"));
		key(-5);
		assertTrue(shown().endsWith("不可出售\n"));
		assertEquals(1, count(42));
		assertEquals(500, GameState.gold);
		key(-5);
		key(-7);
		leave();
	}

	@Test
	public void rules_sellingEmptiesStacksUnequipsAndCapsGold() {
		int attack = GameState.damage;
		int items = GameState.slots[7];
		GameState.gold = 0;
		key(-3);
		key(-5); // sell tab, on the last HP potion
		key(-5);
		key(-5);
		assertEquals(0, GameState.hpPotions);
		key(-5);
		key(-5);
		key(-5); // no potion left in the cell
		assertTrue(shown().endsWith("数量不足\n"));
		assertEquals(500, GameState.gold);
		key(-5);
		key(-4);
		key(-4); // the equipped sword, two of them
		for (int i = 0; i < 2; i++) {
			key(-5);
			key(-5);
			key(-5);
		}
		// Two swords at 100 each on top of 500.
		assertEquals(700, GameState.gold);
		assertEquals(0, count(10));
		assertEquals(-1, GameState.slots[0]); // no longer equipped
		// The equipped sword gave 10 attack, which is lost when it is sold.
		assertEquals(attack - 10, GameState.damage);
		assertEquals(42, GameState.cards[2][0]); // the next item moved up
		assertEquals(items - 1, GameState.slots[7]);
		key(-3); // the MP potion
		GameState.gold = 9999500;
		key(-5);
		key(-5);
		// 9999500 plus the potion's price is more than 9999999, so gold stops at 9999999.
		assertEquals(9999999, GameState.gold);
		key(-5);
		for (int id = 12; GameState.slots[7] < 11; id++) {
			GameState.addItem(id, 1); // swords bought until the bag holds 11 items
		}
		key(-2);
		for (int i = 0; i < 4; i++) {
			key(-4); // the 12th cell, empty
		}
		// A cell past the last item shows nothing, and Fire on it does nothing.
		assertEquals("", shown());
		key(-5);
		assertEquals("", shown());
		key(-7);
		leave();
	}

	@Test
	public void rules_buyingANewItemTakesACellAndStacksStopAt99() {
		GameState.gold = 200000;
		int items = GameState.slots[7];
		key(-5);
		key(-4); // 刺剑, 14000
		key(-5);
		key(-5);
		assertEquals(200000 - 14000, GameState.gold);
		assertEquals(items + 1, GameState.slots[7]);
		assertEquals(11, GameState.cards[items][0]);
		GameState.addItem(11, 97);
		for (int i = 0; i < 2; i++) {
			key(-5);
			key(-5);
			key(-5);
		}
		// 1 bought plus 97 added makes 98. Of the two further buys, only one more fits under 99.
		assertEquals(99, count(11));
		key(-5);
		key(-7);
		leave();
	}
}
