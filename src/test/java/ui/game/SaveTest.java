package ui.game;

import static control.GameHarness.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

import control.GameConfig;
import control.GameRunner;
import control.Shown;
import elements.ElementData;
import elements.GameState;
import elements.ScrollMap;
import elements.TaskLog;

/**
 * Saving from the in-game menu and Continue from the title menu. The record store lives as long as the JVM, so the
 * "restart" is the game's own way back to the title menu (GameCanvas.changeScreen(3), as after game over); one game,
 * in this order.
 */
@RunWith(GameRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {

	private static String slot0;
	/**
	 * Slot 0's save time, checked against the title's records after each later save.
	 */
	private static int[] time0;

	/** Holds a direction through an exit until the next stage plays. */
	private static void walkToStage(int key, int stage) {
		press(key);
		for (int i = 0; i < 300 && GameConfig.stage != stage; i++) {
			frames(1);
		}
		release(key);
		playing();
	}

	/** Runs frames until the game plays, no more (monsters would move). */
	private static void playing() {
		// Stops at the first playing frame. Any more would let monsters move and change the state
		// being compared.
		for (int i = 0; i < 400 && !(screen() instanceof GameScreen && GameScreen.state == 0); i++) {
			frames(1);
		}
		assertEquals(0, GameScreen.state);
	}

	/** Left soft, left to the 存档 tab, Fire: the save page. */
	private static String savePage() {
		tap(-6);
		tap(-3);
		tap(-5);
		// Screen state 3 is the save page.
		assertEquals(3, MenuScreen.screenState);
		return shown();
	}

	/** Everything a save holds, as the game shows it now. */
	private static String state() {
		GameScene s = scene();
		// Every field a save holds, so two equal strings mean a complete restore.
		String t = "stage " + GameConfig.stage + " hero " + s.hero.posX + "," + s.hero.posY + " frame " + s.hero.frameIndex
				+ " facing " + GameScene.heroFacing + " view " + ScrollMap.viewCol + "," + ScrollMap.viewRow + ","
				+ ScrollMap.offsetX + "," + ScrollMap.offsetY + " level " + GameState.level + " exp " + GameState.experience
				+ " gold " + GameState.gold + " hp " + GameState.currentHealth + "/" + GameState.maxHealth + " mp "
				+ GameState.currentMana + "/" + GameState.maxMana + " potions " + GameState.hpPotions + "," + GameState.mpPotions
				+ " atk " + GameState.damage + " def " + GameState.defense + " ticks " + GameState.ticks + " energy "
				+ GameScene.energy + " slots " + join(GameState.slots) + " upgrades " + join(GameState.upgrades) + " tasks "
				+ join(TaskLog.entryStates) + " items";
		for (int i = 0; i < GameState.cards.length; i++) {
			t += " " + join(GameState.cards[i]);
		}
		return t + " missions " + join(versions());
	}

	private static int[] versions() {
		// Missions are numbered 1 to entryCount, as strings.
		int[] v = new int[GameScreen.mission.entryCount];
		for (int i = 0; i < v.length; i++) {
			v[i] = ((ElementData) GameScreen.mission.entries.get(Integer.toString(i + 1))).version;
		}
		return v;
	}

	private static String join(int[] a) {
		String t = "";
		for (int i = 0; i < a.length; i++) {
			t += a[i] + ",";
		}
		return t;
	}

	/** Back to the title menu as the game does, then Continue: the slot list. */
	private static ui.menu.MenuScreen titleContinue() {
		canvas.changeScreen(3);
		framesUntil(ui.menu.MenuScreen.class);
		frames(2);
		// One step down from New game to Continue.
		tap(-2);
		tap(-5);
		return (ui.menu.MenuScreen) screen();
	}

	private static int[][] records(ui.menu.MenuScreen title) throws Exception {
		// The records field is private, so it is read by reflection.
		java.lang.reflect.Field f = ui.menu.MenuScreen.class.getDeclaredField("records");
		f.setAccessible(true);
		return (int[][]) f.get(title);
	}

	/** Chooses the slot in the title's list and continues from it. */
	private static void continueFrom(int slot) {
		while (GameConfig.saveSlot != slot) {
			tap(-2);
		}
		tap(-5);
		playing();
	}

	private static int[] ints(byte[] record) throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
		// Big-endian ints, 4 bytes each. A record of 12 bytes gives 3 ints.
		int[] a = new int[record.length / 4];
		for (int i = 0; i < a.length; i++) {
			a[i] = in.readInt();
		}
		return a;
	}

	@Test
	public void job03_continueRestoresStagePlaceStatsItemsQuestsAndTaskLog() throws Exception {
		newGame();
		for (int i = 0; i < 5 && GameScene.state != 0; i++) {
			tap(-5); // the entry dialog
		}
		walkTo(-1, 5);
		walkTo(-3, -9); // into 米卡拉: the meat quest
		for (int i = 0; i < 10 && GameScene.state != 0; i++) {
			tap(-5);
		}
		walkTo(-4, 7);
		walkToStage(-1, 2); // the path
		walkTo(-1, 19);
		walkToStage(-4, 7); // the field
		assertTrue(savePage().endsWith("无存档记录\n无存档记录\n")); // an empty record store
		tap(-5);
		slot0 = state();
		time0 = ((GameScreen) screen()).menuScreen.savedTimes[0];
		// Task 6 in state 1: the meat quest has been taken.
		assertTrue(slot0.indexOf("tasks 0,0,0,0,0,0,1,") > 0);
		tap(-7);
		tap(-7);
		// Moving on to another stage, so Continue has something to undo.
		walkToStage(-3, 2); // play on: another stage

		ui.menu.MenuScreen title = titleContinue();
		assertEquals("等级 1\n", shown()); // slot 1 shows nothing
		assertArrayEquals(time0, records(title)[0]);
		// -1 in the first field marks an empty slot.
		assertEquals(-1, records(title)[1][0]);
		tap(-2); // slot 1
		tap(-5);
		assertSame(title, screen()); // an empty slot does not start
		continueFrom(0);
		assertEquals(slot0, state());
	}

	@Test
	public void job21_saveIntoTheSecondSlotShowsItsLevelAndTime() {
		// 50 experience is what level 1 needs, so this reaches level 2.
		GameState.addExperience(50); // level 2
		String page = savePage();
		assertTrue(page.endsWith("等级 1\n无存档记录\n"));
		tap(-2);
		assertEquals(1, GameConfig.saveSlot);
		tap(-5);
		assertTrue(shown().endsWith("等级 1\n等级 2\n存档成功\n"));
		Calendar now = Calendar.getInstance();
		int[] t = ((GameScreen) screen()).menuScreen.savedTimes[1];
		// Times are {hour, minute, second, year, month, day}. Calendar months start at 0, hence
		// the + 1.
		assertEquals(now.get(Calendar.YEAR), t[3]);
		assertEquals(now.get(Calendar.MONTH) + 1, t[4]);
		assertEquals(now.get(Calendar.DAY_OF_MONTH), t[5]);
		int secs = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
		// Up to 5 seconds may pass between the save and this check.
		assertTrue(Math.abs(secs - (t[0] * 3600 + t[1] * 60 + t[2])) < 5);
		tap(-7);
		assertEquals(8, MenuScreen.screenState);
		tap(-7);
		assertEquals(0, GameScreen.state);
	}

	@Test
	public void rules_recordsAreDataMdSection5AndBothSlotsRoundTrip() throws Exception {
		GameState.level = 5; // a save unlike slot 0's in every field
		GameState.upgrades = new int[] { 1, 2, 3, 4 };
		GameState.recalculateStats();
		GameState.experience = 333;
		GameState.gold = 1234567;
		GameState.currentHealth = 77;
		GameState.currentMana = 11;
		GameState.addItem(70, 5);
		GameState.addItem(21, 1);
		GameState.slots[1] = 21;
		GameState.slots[4] = 26;
		GameState.slots[5] = 4;
		GameState.slots[6] = 6;
		GameState.ticks = 99;
		GameState.baseDamage = 3;
		GameState.baseDefense = 4;
		GameScene.energy = 33;
		GameState.slots[8] = 33;
		GameState.updateCombatStats();
		savePage();
		assertEquals(1, GameConfig.saveSlot);
		tap(-5); // overwrites slot 1
		GameScene s = scene();
		int[] t = ((GameScreen) screen()).menuScreen.savedTimes[1];
		int[] v = versions();
		String slot1 = state();
		int[][] c = GameState.cards;
		int[] g = GameState.slots;
		int[] u = GameState.upgrades;

		RecordStore rs = RecordStore.openRecordStore("000", false);
		// Slot 1 uses records 6 to 9. Record 5 is left empty.
		assertEquals(10, rs.getNumRecords());
		// Record 6: stage, view cell, view offset, hero position and frame.
		assertArrayEquals(new int[] { 7, ScrollMap.viewCol, ScrollMap.viewRow, ScrollMap.offsetX, ScrollMap.offsetY,
				s.hero.posX, s.hero.posY, s.hero.frameIndex }, ints(rs.getRecord(6)));
		int[] items = ints(rs.getRecord(7));
		// A count, then {id, count} pairs. For example 3 items give 1 + 6 = 7 ints.
		assertEquals(1 + 2 * c.length, items.length);
		assertEquals(c.length, items[0]);
		for (int i = 0; i < c.length; i++) {
			assertEquals(c[i][0], items[1 + 2 * i]);
			assertEquals(c[i][1], items[2 + 2 * i]);
		}
		// Record 8 holds level, gold, experience, potions, health, ticks, upgrades, slots and time
		// in this interleaved order.
		assertArrayEquals(new int[] { 5,
				1234567, 333, GameState.hpPotions, 77, 99, 4,
				5, 3, g[0], g[1], g[2], g[3],
				t[0], t[1], t[2], t[3], t[4], t[5],
				u[0], u[1], u[2], g[4], g[5], g[6],
				GameState.mpPotions, 11, u[3], g[7], 33, 0 }, ints(rs.getRecord(8)));
		int[] quests = ints(rs.getRecord(9));
		// A count, 51 mission versions, a count, 16 task states: 69 ints.
		assertEquals(1 + 51 + 1 + 16, quests.length);
		assertEquals(51, quests[0]);
		for (int i = 0; i < 51; i++) {
			assertEquals(v[i], quests[1 + i]);
		}
		assertEquals(16, quests[52]);
		for (int i = 0; i < 16; i++) {
			assertEquals(TaskLog.entryStates[i], quests[53 + i]);
		}
		assertNull(rs.getRecord(5)); // between the slots: unused
		rs.closeRecordStore();

		ui.menu.MenuScreen title = titleContinue();
		assertEquals("等级 1\n等级 5\n", shown()); // slot 1 overwritten (it was level 2)
		assertArrayEquals(time0, records(title)[0]);
		assertArrayEquals(t, records(title)[1]);
		continueFrom(1);
		assertEquals(slot1, state());
		titleContinue();
		continueFrom(0);
		assertEquals(slot0, state());
	}
}
