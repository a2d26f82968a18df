/*
 * Checks the shipped data files and the mission rules that talks, chests and exits depend on,
 * running inside the game through GameRunner. One test loads the map and scene of each listed
 * stage and cross-checks their ids against the mission table and the dialog cache. The other tests
 * drive one shared new game and reach private members by reflection to start a talk, run dialog
 * commands or enter an exit. world() clears only the scene's dialog state; mission entries are not
 * reset, so changes one test makes stay visible to later ones.
 */
package elements;

import static control.GameHarness.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;

import control.GameConfig;
import control.GameRunner;
import control.Shown;
import dialog.DialogBox;
import ui.game.GameScene;
import ui.game.GameScreen;
import ui.game.MessagePanel;

/** The readers on the shipped files, and the mission rules the talk, chest and exit jobs rest on. */
@RunWith(GameRunner.class)
public class DataTest {

	/**
	 * The entrances and exits tables below have 30 rows indexed by stage number, so every stage
	 * here and every exit target must be below 30.
	 */
	private static final int[] STAGES = { 8, 2, 7, 10, 19, 26, 1 };

	/**
	 * Reads a field regardless of access; pass null as o for a static field.
	 */
	private static Object get(Class c, String name, Object o) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static GameScene world;

	/** A new game in the village, its entrance dialog paged through; no dialog or message open. */
	private static GameScene world() {
		// The new game is built once per run and reused, since newGame() starts from the logos and
		// only works once.
		if (world == null) {
			world = newGame().battleScreen;
			for (int i = 0; i < 10 && GameScene.state != 0; i++) {
				tap(-5);
			}
		}
		// Forces the scene back to free play with no dialog, even if the previous test left one
		// open.
		GameScene.state = 0;
		world.paused = false;
		world.dialog = null;
		return world;
	}

	private static ElementData mission(int key) {
		return (ElementData) GameScreen.mission.entries.get(Integer.toString(key));
	}

	@Test
	public void readersGiveEveryShippedStageWhatPlayNeeds() throws Exception {
		MissionLoader missions = new MissionLoader();
		missions.loadEntries("/script/mission.bin");
		assertEquals(51, missions.entryCount);
		for (int k = 1; k <= 51; k++) { // contiguous: a save stores the versions by index
			assertNotNull(missions.entries.get(Integer.toString(k)));
		}
		ElementData quest = (ElementData) missions.entries.get("2"), gate = (ElementData) missions.entries.get("3"),
				chest = (ElementData) missions.entries.get("4");
		assertArrayEquals(new int[][] { { 42, 1 } }, quest.requirements);
		assertEquals(8, gate.version);
		assertEquals("道路被封锁了，先去帮米卡拉吧", gate.name);
		assertEquals(6, chest.version);
		assertArrayEquals(new int[][] { { 1, 1000 }, { 70, 1 } }, chest.rewards);

		Hashtable dialogs = (Hashtable) get(DialogBox.class, "cache", null);
		int[] entrances = new int[30];
		int[][][] exits = new int[30][][];
		for (int s = 0; s < STAGES.length; s++) {
			int stage = STAGES[s];
			ScrollMap map = new ScrollMap(12, 16);
			map.loadMap("/script/map" + stage + ".bin");
			SceneData scene = new SceneData();
			scene.load("/script/scene" + stage + ".bin");
			short[][] t = map.triggerLayer;
			assertEquals(map.mapRows, t.length);
			assertEquals(map.mapCols, t[0].length);
			for (int r = 0; r < t.length; r++) {
				for (int c = 0; c < t[0].length; c++) {
					int v = t[r][c];
					String at = "stage " + stage + " cell " + c + "," + r + " = " + v;
					// Trigger cell values: the border is -1, 11–50 index scene.triggers at v - 11
					// (value 12 is trigger 1), and 51 and up name an NPC id.
					if (r == 0 || c == 0 || r == t.length - 1 || c == t[0].length - 1) {
						assertEquals(at, -1, v); // the border the reader adds
					} else if (v >= 11 && v <= 50) {
						assertTrue(at, v - 11 < scene.triggers.length);
					} else if (v >= 51) {
						assertNotNull(at, scene.npcs.get(Integer.toString(v)));
					}
				}
			}
			for (int i = 0; i < scene.entrances.length; i++) { // entrances stand on free cells
				// Entrance positions leave out the added border, hence the +1 on column and row.
				// Both the cell and its right neighbour must be 0.
				int c = scene.entrances[i][0] + 1, r = scene.entrances[i][1] + 1;
				assertTrue("stage " + stage + " entrance " + i, t[r][c] == 0 && t[r][c + 1] == 0);
				for (int k = 0; k < scene.entranceMissions[i].length; k++) {
					assertNotNull(missions.entries.get(Integer.toString(scene.entranceMissions[i][k])));
					assertNotNull(dialogs.get(Integer.toString(scene.entranceDialogs[i][k])));
				}
			}
			entrances[stage] = scene.entrances.length;
			exits[stage] = scene.triggers;
			for (int i = 0; i < scene.npcs.size(); i++) { // GameScene walks the ids 51, 52, ... without gaps
				Monster m = (Monster) scene.npcs.get(Integer.toString(51 + i));
				assertNotNull("stage " + stage + " npc " + (51 + i), m);
				String[][] talks = { m.labels, m.tags, m.names, m.codes };
				for (int j = 0; j < talks.length; j++) {
					for (int k = 0; k < talks[j].length; k++) {
						assertNotNull("stage " + stage + " dialog " + talks[j][k], dialogs.get(talks[j][k]));
					}
				}
				String[][] keys = { m.hints, m.paths, { m.code } };
				for (int j = 0; j < keys.length; j++) {
					for (int k = 0; k < keys[j].length; k++) {
						assertTrue(keys[j][k].equals("0") || missions.entries.get(keys[j][k]) != null);
					}
				}
				// Any NPC of kind 200 or more needs dialog "1" to be loaded.
				if (m.kind >= 200) {
					assertNotNull("boss dialog on stage " + stage, dialogs.get("1"));
				}
			}
			if (stage == 8) { // the village as the world has it: reader offsets included
				assertArrayEquals(new int[][] { { 2, 0, 0 }, { 1, 0, 3 } }, scene.triggers);
				assertArrayEquals(new int[] { 7, 8, 1, 0, 0 }, scene.entrances[0]);
				assertArrayEquals(new int[] { 1 }, scene.entranceMissions[0]);
				assertArrayEquals(new int[] { 10 }, scene.entranceDialogs[0]);
				Monster giver = (Monster) scene.npcs.get("51");
				assertEquals(3 * 24, giver.posX);
				assertEquals(5 * 24, giver.posY);
				assertEquals(2, giver.speakerId);
				assertArrayEquals(new String[][] { { "20" }, { "22" }, { "21" }, { "23" }, { "2" }, { "2" } }, new String[][] {
						giver.labels, giver.tags, giver.names, giver.codes, giver.hints, giver.paths });
				assertEquals(1, ((Monster) scene.npcs.get("53")).kind);
				assertEquals("4", ((Monster) scene.npcs.get("53")).code);
				assertEquals(2, ((Monster) scene.npcs.get("54")).range);
			}
		}
		for (int s = 0; s < STAGES.length; s++) { // every exit leads to an entrance of a shipped stage
			for (int i = 0; i < exits[STAGES[s]].length; i++) {
				int[] e = exits[STAGES[s]][i];
				// e[0] is the target stage and e[1] an entrance index on it, counted by the first
				// loop; e[2] is 0 or a mission key.
				assertTrue("stage " + STAGES[s] + " exit " + i, e[1] >= 0 && e[1] < entrances[e[0]]);
				assertTrue(e[2] == 0 || missions.entries.get(Integer.toString(e[2])) != null);
			}
		}
	}

	/** Opens the dialog the game opens when the hero walks into the NPC; its id. */
	private static String opens(Monster npc) throws Exception {
		// Sets the NPC as the target and calls the private updateDialog(true), then looks for the
		// cache key whose value is the very lines object the dialog shows. Identity is compared,
		// not equality, so two dialogs with equal text stay distinct. Returns null when no key
		// matches.
		GameScene w = world();
		npc.stationary = false;
		w.target = npc;
		Method talk = GameScene.class.getDeclaredMethod("updateDialog", new Class[] { boolean.class });
		talk.setAccessible(true);
		try {
			java.lang.invoke.MethodHandles.lookup().unreflect(talk).invoke(w, true);
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
		assertEquals(1, GameScene.state);
		Object lines = get(DialogBox.class, "lines", w.dialog);
		Hashtable dialogs = (Hashtable) get(DialogBox.class, "cache", null);
		for (Enumeration e = dialogs.keys(); e.hasMoreElements();) {
			Object id = e.nextElement();
			if (dialogs.get(id) == lines) {
				return (String) id;
			}
		}
		return null;
	}

	@Test
	public void questRequirementsChooseTheDialog() throws Exception {
		Monster giver = (Monster) world().sceneData.npcs.get("51"); // not yet 22, done 23, chatter 20
		ElementData quest = mission(2);
		quest.version = 1;
		quest.requirements = new int[][] { { 1, 100 } }; // gold >= 100
		quest.labels[2] = new String[] { "1" }; // and mission 1 at version 2
		quest.labelValues[2] = new int[] { 2 };
		assertEquals(2, mission(1).version);
		// Trace: with gold at 99 the gold rule fails, giving "not yet" (22). At 100 both rules
		// hold, giving done (23). Putting mission 1 back to version 1 breaks the second rule,
		// giving 22 again.
		GameState.gold = 99;
		assertEquals("22", opens(giver));
		GameState.gold = 100;
		assertEquals("23", opens(giver));
		mission(1).version = 1;
		assertEquals("22", opens(giver));
		giver.tags = new String[0];
		for (int i = 0; i < 30; i++) { // slip 5: no "not yet" dialog -> the chatter, never past its end
			assertEquals("20", opens(giver));
		}
		quest.version = 2;
		assertEquals("20", opens(giver)); // done: chatter only
	}

	@Test
	public void dialogCommandsTakeOnlyWhatThereIsGiveAndSetVersions() throws Exception {
		GameScene w = world();
		// Builds dialog 99 in memory as an id byte, a text line, a command line and the DialogE
		// end marker. It is loaded into the same cache the game reads.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(99);
		out.writeUTF("6#店主：结账。");
		out.writeUTF("0#3(1,100)<>#3(1,100)<>#9(45,2)<>#2(5,5)");
		out.writeUTF("DialogE");
		DialogBox.loadDialogs(new DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())));
		// Trace: 150 gold, take 100, leaving 50. The second take of 100 fails and takes nothing.
		// Then item 45 x2 is given and mission 5 is set to version 5.
		GameState.gold = 150;
		w.dialog = new DialogBox(w, null, 2, 1, 10);
		w.dialog.open("99", 0, 0, 60, 28, 33);
		w.paused = true;
		GameScene.state = 1;
		frames(1);
		tap(-5); // past the text line
		String seen = "";
		for (int i = 0; i < 100 && GameScene.state != 0; i++) {
			String now = Shown.frame().text.replace("\n", "");
			// A frame whose text repeats the end of what was already seen adds nothing; an empty
			// frame is skipped too, since every string ends with "".
			seen += seen.endsWith(now) ? "" : now;
		}
		assertEquals(0, GameScene.state);
		assertEquals("失去金钱x100获得" + GameScreen.table.getName(45), seen);
		assertEquals(50, GameState.gold); // the second 100 was not there: nothing taken
		assertTrue(GameState.hasCardAtLeast(45, 2));
		assertEquals(5, mission(5).version);
	}

	@Test
	public void exitsOpenOnlyAtVersion2AndNameTheirLockOnlyAtVersion8() throws Exception {
		GameScene w = world();
		MessagePanel panel = (MessagePanel) get(GameScene.class, "dialogHelper", w);
		ElementData gate = mission(3); // exit 1 of the village (trigger 12) -> stage 1
		String name = gate.name;
		int[] versions = { 0, 1, 5, 8 };
		gate.name = "NULL";
		for (int i = 0; i < versions.length; i++) {
			gate.version = versions[i];
			panel.enterLocation(12);
			assertEquals(0, GameScene.state); // blocked, nothing said
			assertEquals(0, GameScreen.state);
		}
		// The loop left the version at 8, so putting the name back now shows it as the only
		// message. Version 2 then loads stage 1 at entrance 0.
		gate.name = name;
		panel.enterLocation(12);
		assertEquals(2, GameScene.state);
		assertArrayEquals(new String[] { name }, panel.messages);
		GameScene.state = 0;
		gate.version = 2;
		panel.enterLocation(12);
		assertEquals(1, GameScreen.state); // loading
		assertEquals(1, GameConfig.stage);
		assertEquals(0, GameConfig.entrance);
	}

	@Test
	public void effectListRemovedHeadAppendedAgainEndsTheList() {
		// Removing the head and appending it again must make b the head and a the tail with next
		// cleared, so the list ends at a.
		NodeList list = new NodeList();
		Node a = new Node(), b = new Node();
		list.append(a);
		list.append(b);
		list.remove(a);
		list.append(a);
		assertSame(b, list.head);
		assertSame(a, b.next);
		assertNull(a.next);
	}
}
