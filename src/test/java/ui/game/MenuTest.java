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
import elements.TaskLog;

/** The in-game menu (items, equipment, system) and the task log on stage 8; one game, in this order. */
@RunWith(GameRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	/**
	 * Every menu page shows this tab row first.
	 */
	private static final String TABS = "装备\n物品\n系统\n存档\n";
	private static GameScreen game;

	@Before
	public void inPlay() {
		// One game serves the whole class, and the tests share its state in name order.
		if (game == null) {
			game = newGame();
			for (int i = 0; i < 5 && GameScene.state != 0; i++) {
				tap(-5); // the entry dialog
			}
		}
		for (int i = 0; i < 3 && GameScreen.state != 0; i++) {
			tap(-7); // back from a failed test's page
		}
		assertEquals(0, GameScreen.state);
	}

	/** Walks into 米卡拉 (3,5) and pages through her dialog. */
	private static void talkToMikala() {
		walkTo(-1, 5);
		walkTo(-3, -9);
		for (int i = 0; i < 40 && GameScene.state != 0; i++) {
			tap(-5); // the "获得…" lines pass by themselves
		}
		for (int i = 0; i < 400 && game.hud.showMessage; i++) {
			frames(1); // the "new task" banner scrolls out
		}
	}

	@Test
	public void job18_itemsPageDescribesMovesUsesAPotionAndRefusesOthers() {
		GameState.currentHealth = 5; // hurt
		tap(-6);
		assertEquals(2, GameScreen.state);
		assertEquals(TABS + "侍从短剑\n未装备\n未装备\n", shown()); // tab row, on the equipment page
		tap(-4);
		tap(-5);
		assertEquals(1, MenuScreen.screenState);
		assertEquals(TABS + "生命药剂\n配方有所不同的生命回复药,恢复生命力。\n", shown());
		tap(-5);
		assertEquals(GameState.maxHealth, GameState.currentHealth);
		assertEquals(1, GameState.hpPotions);
		tap(-4);
		assertEquals(TABS + "魔法药剂\n配方有所不同的魔法回复药,恢复魔法。\n", shown());
		tap(-4);
		assertTrue(shown().startsWith(TABS + "侍从短剑\n攻击10"));
		tap(-5);
		assertTrue(shown().endsWith("该物品无法在此使用\n"));
		assertArrayEquals(new int[] { 10, 1 }, GameState.cards[2]);
		tap(-7);
		// screenState 8 is the tab row, and 0 is back in play.
		assertEquals(8, MenuScreen.screenState);
		tap(-7);
		assertEquals(0, GameScreen.state);
	}

	@Test
	public void job19_equipmentPageEquipsOwnedWeaponArmourAndRing() {
		GameState.addItem(11, 1); // bought: 刺剑, 锁环甲, 钉刺戒指
		GameState.addItem(19, 1);
		GameState.addItem(26, 1);
		int attack = GameState.damage;
		int defence = GameState.defense;
		tap(-6);
		tap(-5);
		assertEquals(0, MenuScreen.screenState);
		tap(-5); // the weapons owned
		// The two weapons owned are listed, then an empty row.
		assertTrue(shown().startsWith(TABS + "侍从短剑\n刺剑\n空\n"));
		tap(-2);
		tap(-2);
		tap(-7); // out of the list and in again: the cursor starts at the top
		tap(-5);
		tap(-2);
		tap(-5);
		assertEquals(11, GameState.slots[0]);
		// The second sword gives 10 more attack than the starting one.
		assertEquals(attack + 10, GameState.damage);
		tap(-2); // armour
		tap(-5);
		assertTrue(shown().startsWith(TABS + "锁环甲\n空\n空\n"));
		tap(-5);
		tap(-2); // ring
		tap(-5);
		tap(-5);
		// The armour adds 25 and the ring 3.
		assertEquals(defence + 25 + 3, GameState.defense);
		assertEquals(TABS + "刺剑\n锁环甲\n钉刺戒指\n", shown());
		tap(-7);
		assertEquals(8, MenuScreen.screenState);
		tap(-7);
		assertEquals(0, GameScreen.state);
	}

	@Test
	public void job20_systemPageSaysComingSoonAndGoesBack() {
		tap(-6);
		tap(-4);
		tap(-4);
		tap(-5);
		assertEquals(2, MenuScreen.screenState);
		assertEquals(TABS + "敬请期待\n", shown());
		tap(-7);
		assertEquals(8, MenuScreen.screenState);
		tap(-7);
		assertEquals(0, GameScreen.state);
	}

	@Test
	public void job22_taskLogListsEntriesDetailsAndTheDoneStamp() throws Exception {
		tap(-7);
		assertEquals(15, MenuScreen.screenState);
		// The log shows 4 entries per page out of 16, with unaccepted ones as ???.
		assertTrue(shown().endsWith("1\n???\n2\n???\n3\n???\n4\n???\n任务日志 0/16\n"));
		tap(-1); // wraps to the last entries
		assertTrue(shown().indexOf("13\n???\n14\n???\n15\n???\n16\n???\n") >= 0);
		tap(-2);
		tap(-5);
		assertTrue(shown().endsWith("尚未接受\n"));
		tap(-7);
		tap(-7);
		assertEquals(0, GameScreen.state);

		talkToMikala(); // accepts the meat quest: entry 7
		tap(-7);
		for (int i = 0; i < 6; i++) {
			tap(-2);
		}
		assertTrue(shown().endsWith("4\n???\n5\n???\n6\n???\n7\n收集兽肉\n任务日志 1/16\n"));
		tap(-5);
		// bannerImage is private, so the done stamp's image is read by reflection.
		java.lang.reflect.Field f = TaskLog.class.getDeclaredField("bannerImage");
		f.setAccessible(true);
		Shown s = Shown.frame();
		assertTrue(s.text.indexOf("收集兽肉\n米卡拉是个非常喜欢吃肉的人") >= 0);
		assertFalse(s.drew((javax.microedition.lcdui.Image) f.get(game.menuScreen.taskLog)));
		tap(-7);
		tap(-7);

		GameState.addItem(42, 1); // the meat a monster dropped
		talkToMikala(); // completes it
		tap(-7);
		tap(-5);
		s = Shown.frame();
		assertTrue(s.text.indexOf("收集兽肉\n") >= 0);
		assertTrue(s.drew((javax.microedition.lcdui.Image) f.get(game.menuScreen.taskLog))); // the done stamp
		tap(-7);
		tap(-7);
		assertEquals(0, GameScreen.state);
	}

	@Test
	public void rules_itemsPageUseRulesAndTheEleventhCell() {
		GameState.currentMana = 1;
		tap(-6);
		tap(-4);
		tap(-5);
		tap(-1); // wraps to the last row: an empty cell
		assertEquals(TABS, shown());
		tap(-5);
		assertEquals(TABS, shown()); // nothing to use, no message
		tap(-2); // wraps to the first row
		tap(-3); // wraps to the last column
		tap(-4);
		tap(-4); // the MP potion
		tap(-5);
		assertEquals(GameState.maxMana, GameState.currentMana);
		assertEquals(1, GameState.mpPotions);
		tap(-5);
		assertEquals(0, GameState.mpPotions);
		GameState.currentMana = 1;
		tap(-5); // none left
		assertEquals(1, GameState.currentMana);
		assertTrue(shown().endsWith("该物品无法在此使用\n"));
		tap(-7);
		tap(-7);

		// The bag is filled to 11 cells so that the items page's second row holds one used cell.
		for (int id = 12; GameState.slots[7] < 11; id++) {
			GameState.addItem(id, 1); // swords bought until the bag holds 11 items
		}
		int eleventh = GameState.cards[10][0];
		GameState.currentHealth = 5;
		tap(-6);
		tap(-4);
		tap(-5);
		tap(-2);
		for (int i = 0; i < 5; i++) {
			tap(-4); // row 2, column 6: the 12th cell, empty
		}
		assertEquals(TABS, shown());
		tap(-3); // the 11th cell
		assertTrue(shown().startsWith(TABS + GameScreen.table.getName(eleventh) + "\n"));
		tap(-5);
		assertTrue(shown().endsWith("该物品无法在此使用\n")); // a sword, not the HP potion of cell 1
		assertEquals(5, GameState.currentHealth);
		assertEquals(1, GameState.hpPotions);
	}
}
