/*
 * Runs the in-game part of the program as a state machine kept in the static state field: 0 plays
 * the battle scene, 1 shows a loading screen while a scene is built over several frames, 2 draws
 * the menu over the battle, and 3 shows the shop with the status overlay. update, render and the
 * input handlers all branch on that same field. load is stepwise: each call that does not finish
 * advances the inherited mode counter, and a new game is seeded or a save slot restored before the
 * scene is loaded. A linked list of Spark effects is also spawned, advanced and pruned here for
 * the scene.
 */
package ui.game;

import control.GameCanvas;
import control.GameConfig;
import control.rms.RecordManager;
import elements.ArrowElement;
import elements.ElementData;
import elements.GameState;
import elements.ItemData;
import elements.MissionLoader;
import elements.NodeList;
import elements.Spark;
import elements.StatusOverlay;
import elements.TaskLog;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import tools.DrawUtil;
import tools.GameText;
import tools.Screen;
import tools.SoundPlayer;

public final class GameScreen extends ui.Screen {

    /**
     * Index of the randomly chosen loading tip and its wrapped lines; both are set in startMode
     * and drawn under the progress bar in state 1.
     */
    private int tipIndex;
    private Vector tipLines;
    /**
     * When set, the loading sequence in update calls loadMusic once the new scene has finished
     * loading.
     */
    public boolean newMusic = false;

    /**
     * Stage numbers grouped by shared track. Group i covers the same stages that loadMusic sends
     * to /sound/(i+1).mid, so a stage moved in one place must be moved in the other.
     */
    private int[][] musicGroups;
    /**
     * Set by startMode; lastTime is set by onKeyPressed while the hero action is 0.
     */
    public long manaTimerStart;
    public long lastTime;


    public long timerNow;
    public long timerElapsed;


    public NodeList effects;

    /**
     * Cursor shared by paintParticles and updateParticles, so neither may be called from inside
     * the other's loop.
     */
    public Spark currentEffect;
    public ArrowElement[] slots;

    /**
     * Chooses what state 1 loads: 0 throws away and rebuilds the GameScene, 1 reloads the map of
     * the existing scene.
     */
    public static int loadType;

    public static int state;
    public static MissionLoader mission;

    /**
     * Item names and descriptions that ItemPanel reads; created in initScreens.
     */
    public static ItemData table;
    public GameScene battleScreen;
    public MenuScreen menuScreen;
    public ShopPanel shopScreen;
    public StatusOverlay hud;

    /**
     * Frame counter advanced by every update and wrapped past 100000; startMode and loadMission
     * reset it so that the load steps keyed on its value start again.
     */
    public static int frameTick;

public GameScreen(GameCanvas gcmanager) {
	super();
    tipIndex = 0;
    tipLines = null;

    musicGroups = new int[][] {
		{ 1, 2, 3, 4, 5, 6, 8, 11, 12, 23, 24, 25}, { 7, 9, 13, 14, 21, 22}, { 10, 19, 26}, { 27, 28}, { 15, 16, 17, 18, 20}
	};

    manaTimerStart = 0L;
    lastTime = 0L;

    timerNow = 0L;
    timerElapsed = 0L;

    effects = new NodeList();

    currentEffect = null;

    slots = new ArrowElement[30];

    battleScreen = null;
    menuScreen = null;
    shopScreen = null;
    hud = null;
    manager = gcmanager;
}
/**
 * effects is nulled here, so no particle method may run on this instance after unload.
 */
public final void unload() {
	if (battleScreen != null) {
		battleScreen.unload();
		battleScreen = null;
	} 
	
	if (menuScreen != null) {
		menuScreen.unload();
		
		menuScreen = null;
	} 
	
	
	if (GameConfig.music != null) {
		GameConfig.music.stop();
		GameConfig.music.close();
		GameConfig.music = null;
	} 
	
	if (slots != null) {
		slots = null;
	} 
	
	effects.clear();
	
	effects = null;
	
	System.gc();

	if (hud != null) {
		hud.release();
		hud = null;
	} 
	
}
/**
 * Adds five sparks at (x+2, y), styled by GameScene.heroAction. Actions -1 to -4 each roll one
 * style for all five sparks and give them last arguments 5, 4, 3, 2, 1. Under -1 a roll of 3
 * becomes 8, so its styles are 1, 2 or 8. Action 0 rolls a style per spark and alternates 1 and 2.
 * Any other action adds nothing.
 */
public final void spawnParticles(int x, int y) {
	int i = 0;
	int s = 0;
	
	switch (GameScene.heroAction) {
	
		case -1 :
			s = DrawUtil.randomInRange(1, 3);
				
			s = s == 3 ? 8 : s;

			for (i = 0; i < 5; ++i) {
				effects.append(new Spark(x + 2, y, s, 5 - i));
			}
			
			break;

		case -2 :
			s = DrawUtil.randomInRange(4, 6);
				
			for (i = 0; i < 5; ++i) {
				effects.append(new Spark(x + 2, y, s, 5 - i));
			}
			
			break;

		case -3 :
			s = DrawUtil.randomInRange(6, 8);
				
			for (i = 0; i < 5; ++i) {
				effects.append(new Spark(x + 2, y, s, 5 - i));
			}
			
			break;

		case -4 :
			s = DrawUtil.randomInRange(2, 4);
				
			for (i = 0; i < 5; ++i) {
				effects.append(new Spark(x + 2, y, s, 5 - i));
			}
			
			break;

		case 0 :
			for (i = 0; i < 5; ++i) {
				s = DrawUtil.randomInRange(1, 8);
					
				effects.append(new Spark(x + 2, y, s, 1 + i % 2));
			}
			
			break;

		default :
			break;
	
	
	}
	
}
/**
 * Draws only sparks with a non-zero phase; finished ones stay invisible until updateParticles
 * unlinks them.
 */
public final void paintParticles(Graphics g) {
	for (currentEffect = (Spark)effects.head; currentEffect != null; currentEffect = (Spark)currentEffect.next) {
		if (currentEffect.phase != 0) {
			currentEffect.draw(g);
		} 
	}
	
}
/**
 * Advances each live spark by frameTick and removes any spark whose phase is 0, including one that
 * reaches 0 during this same pass.
 */
public final void updateParticles() {
	currentEffect = (Spark)effects.head;
	
	Spark temp = null;
	
	while (currentEffect != null) {
		temp = currentEffect;
		
		if (currentEffect.phase != 0) {
			currentEffect.update(frameTick);
		} 
		
		// The next pointer is read before temp is removed, so the walk goes on past the unlinked
		// node.
		currentEffect = (Spark)currentEffect.next;
		
		if (temp.phase == 0) {
			effects.remove(temp);
		} 
	}
	
}
public final void clearParticles() {
	effects.clear();
	
	System.gc();
}
/**
 * In state 0 the HUD game timer only advances while the hero action is 0.
 */
public final void update() {
	if (state == 0) {
		battleScreen.update();
		if (GameScene.heroAction == 0) hud.updateGameTimer();
	} else if (state == 3) {
		if (shopScreen != null) {
			shopScreen.update();
		} 
	} else if (state == 2) {
		if (menuScreen != null) {
			menuScreen.update();
		} 
	} else if (state == 1) {
		// The rebuild is spread over frames. At tick 2 the old scene is unloaded, at tick 3 a new
		// one is built, and from tick 16 on its load() is polled once per frame until it returns
		// true, when the state goes back to 0.
		if (loadType == 0) {
			if (frameTick == 2) {
				if (battleScreen != null) {
					battleScreen.unload();
				} 
			} else if (frameTick == 3) {
				battleScreen = null;
				battleScreen = new GameScene(this, manager);
			} else if (frameTick > 15 && battleScreen.load()) {
				if (newMusic) {
					loadMusic();
				} 
				state = 0;
			} 
		} else if (loadType == 1) {
			if (frameTick > 15) {
				if (battleScreen.reloadMap()) {
					state = 0;
				} 
			} 
		} 
	} 
	
	
	// Wraps the counter: 100000 becomes 100001 here, which is over the limit and resets it to 0.
	if (++frameTick > 100000) {
		frameTick = 0;
	} 
	
}
/**
 * Returns true only at mode 15 or 16, and those modes do not advance mode. Mode 5 creates mission
 * and battleScreen, which mode 10 then fills from the save, so that order is required.
 */
public final boolean load() {
	
	switch (mode) {
	
		case 0 :
			GameState.reset();
			
			initScreens();
			for (int i = 0; i < TaskLog.entryStates.length; i++) 
				TaskLog.entryStates[i] = 0;
			
			// A new game starts at stage 8, or at stage 11 when vibrateOn is set; in that case the
			// flag is then cleared.
			if (!GameConfig.fromSave) {
				GameState.levelUpPending = false;
				
				if (!GameConfig.vibrateOn) {
					GameConfig.stage = 8;
					GameConfig.entrance = 0;
					GameConfig.lastStage = 1;
				} else {
					GameConfig.stage = 11;
					GameConfig.entrance = 0;
					GameConfig.lastStage = 1;
					GameConfig.vibrateOn = false;
				} 
				
				// Both save slots are read only to fill the menu's per-slot summaries: level from
				// row 1, health from row 0 index 3, and times from row 2.
				int[][] prop = null;
				RecordManager rms;
				(rms = new RecordManager()).open(0);
				
				if ((prop = rms.loadRects()) != null) {
					menuScreen.savedLevels[0] = prop[1][0];
					menuScreen.savedHealth[0] = prop[0][3];
					menuScreen.savedTimes[0] = prop[2];
				} 
				
				rms.slot = 1;
					
				if ((prop = rms.loadRects()) != null) {
					menuScreen.savedLevels[1] = prop[1][0];
					menuScreen.savedHealth[1] = prop[0][3];
					menuScreen.savedTimes[1] = prop[2];
				} 
				
				rms.close();
					
				prop = null;
					
				// Starting inventory: two each of items 70 and 71 (the potions ItemPanel can use)
				// and item 10 placed in slot 0 before stats are recalculated.
				GameState.addItem(70, 2);
				GameState.addItem(71, 2);
				GameState.addItem(10, 1);
				GameState.slots[0] = 10;
				
				GameState.recalculateStats();
				GameState.slots[3] = 18;
			} 
			
			break;
		// Save layout: an int array holding the stage and then seven hero stats, card pairs, a
		// matrix of player values, then mission entry versions and task states.
		case 10 :
			if (GameConfig.fromSave) {
				RecordManager rms;
				(rms = new RecordManager()).open(GameConfig.saveSlot);
				
				int[] prop = null;
				GameConfig.stage = (prop = rms.loadIntArray())[0];
				
				GameConfig.lastStage = GameConfig.stage;
				
				battleScreen.heroStats[0] = prop[1];
				battleScreen.heroStats[1] = prop[2];
				battleScreen.heroStats[2] = prop[3];
				battleScreen.heroStats[3] = prop[4];
				battleScreen.heroStats[4] = prop[5];
				battleScreen.heroStats[5] = prop[6];
				battleScreen.heroStats[6] = prop[7];
				prop = null;
				
				GameState.cards = rms.loadIntPairs();
				int[][] prop2 = rms.loadRects();
				GameState.ticks = prop2[0][4];
				GameState.baseDefense = prop2[0][5];
				GameState.level = prop2[1][0];
				GameState.baseDamage = prop2[1][1];
				GameState.slots[0] = prop2[1][2];
				GameState.slots[1] = prop2[1][3];
				GameState.slots[2] = prop2[1][4];
				GameState.slots[3] = prop2[1][5];
				GameState.slots[4] = prop2[3][3];
				GameState.slots[5] = prop2[3][4];
				GameState.slots[6] = prop2[3][5];
				GameState.slots[7] = prop2[4][3];

				GameState.slots[8] = prop2[4][4];
				// The scene's energy is taken from the restored slot 8.
				GameScene.energy = GameState.slots[8];
				GameState.upgrades[0] = prop2[3][0];
				GameState.upgrades[1] = prop2[3][1];
				GameState.upgrades[2] = prop2[3][2];
				GameState.upgrades[3] = prop2[4][2];
				
				GameState.recalculateStats();
				GameState.levelUpPending = false;
				
				GameState.gold = prop2[0][0];
				GameState.experience = prop2[0][1];
				GameState.hpPotions = prop2[0][2];
				GameState.currentHealth = prop2[0][3];
				GameState.currentMana = prop2[4][1];
				GameState.mpPotions = prop2[4][0];
				prop2 = null;
				int[][] prop3 = rms.loadTwoArrays();
				// Mission entries are keyed by one-based strings, so prop3[0][0] sets the version
				// of entry "1".
				for (int i = 0; i < prop3[0].length; i++ ) {
					((ElementData)mission.entries.get(Integer.toString(i + 1))).version = prop3[0][i];
				}
				TaskLog.entryStates = prop3[1];
				prop3 = null;
				// The same RecordManager is pointed at slots 0 and then 1 to refresh the menu
				// summaries after the chosen slot is read.
				rms.slot = 0;
				
				int[][] slotData;
					
				if ((slotData = rms.loadRects()) != null) {
					menuScreen.savedLevels[0] = slotData[1][0];
					menuScreen.savedHealth[0] = slotData[0][3];
					menuScreen.savedTimes[0] = slotData[2];
				} 
				
				rms.slot = 1;
					
				if ((slotData = rms.loadRects()) != null) {
					menuScreen.savedLevels[1] = slotData[1][0];
					menuScreen.savedHealth[1] = slotData[0][3];
					menuScreen.savedTimes[1] = slotData[2];
				} 
				
				rms.close();
					
				prop = null;
				GameState.slots[3] = 18;
				
				GameState.refreshSlots();
			} 
			
			break;
		case 15 :
			battleScreen.load();

			return true;
		// loadMission also resets frameTick and sets state to 0.
		case 5 :
			loadMission();
				
			if (battleScreen != null) {
				battleScreen.unload();
			} 
			
			battleScreen = null;
			battleScreen = new GameScene(this, manager);
				
			break;
		case 3 :
			break;

		case 13 :
			if (GameConfig.musicEnabled) {
				loadMusic();
			} 
			
			break;
		case 16 :
			return true;

		case 1 :
		case 2 :
		case 4 :
		case 6 :
		case 7 :
		case 8 :
		case 9 :
		case 11 :
		case 12 :
		case 14 :

		default :
			break;
	
	
	}
	
	
	++mode;
	
	return false;
}
/**
 * Enters the loading state with the given loadType and a fresh tip wrapped to the screen width
 * minus 10. hud must already exist (see initScreens), because it is reset here.
 */
public final void startMode(int type) {
	frameTick = 0;
	tipIndex = DrawUtil.randomInRange(0, GameText.tipMessages.length - 1);
	tipLines = null;
	tipLines = new Vector();
	DrawUtil.wrapTextByWidth(tipLines, GameText.tipMessages[tipIndex], Screen.screenWidth - 10, 0);
	state = 1;
	
	loadType = type;
	hud.reset();
	GameCanvas.frameCount = 0;
	manaTimerStart = Launcher.currentTime();
	
}
/**
 * An exception from loading is printed and not rethrown; frameTick and state are reset either way.
 */
private static void loadMission() {
	try {
		mission = new MissionLoader();
		mission.loadEntries("/script/mission.bin");
	} catch (Exception e) {
		e.printStackTrace();
	} 
	
	frameTick = 0;
	state = 0;
}
/**
 * The attacking flag is cleared before each key reaches the scene.
 */
public final void onKeyPressed(int key) {
	if (state == 0) {
		GameScene.attacking = false;
		battleScreen.onKeyPressed(key);
		if (GameScene.heroAction == 0) {
			lastTime = Launcher.currentTime();
		}
	} 
}
public final void onKeyReleased(int key) {
	if (state == 0) {
		battleScreen.onKeyReleased(key);
	} else if (state == 2) {
		menuScreen.onKeyReleased(key);
	} else if (state == 3) {
		shopScreen.onKeyReleased(key);
	} 
	
}
/**
 * In states 0, 2 and 3 a tap in the bottom-left 44 by 25 corner is forwarded as a key release of
 * -6, and one in the bottom-right corner as -7; other taps and states are ignored.
 */
public final void onPointerPressed(int x, int y) {
	if (state == 0) {
		if (DrawUtil.inRect(x, y, 0, Screen.screenHeight - 25, 44, Screen.screenHeight)) {
			onKeyReleased(-6);
		} else if (DrawUtil.inRect(x, y, Screen.screenWidth - 44, Screen.screenHeight - 25, Screen.screenWidth, Screen.screenHeight)) {
			onKeyReleased(-7);
		} else {
			return;
		} 
		
		} else if (state == 2) {
			if (DrawUtil.inRect(x, y, 0, Screen.screenHeight - 25, 44, Screen.screenHeight)) {
				onKeyReleased(-6);
			} else if (DrawUtil.inRect(x, y, Screen.screenWidth - 44, Screen.screenHeight - 25, Screen.screenWidth, Screen.screenHeight)) {
				onKeyReleased(-7);
			} else {
				return;
			} 
			
			} else if (state == 3) {
				if (DrawUtil.inRect(x, y, 0, Screen.screenHeight - 25, 44, Screen.screenHeight)) {
					onKeyReleased(-6);
				} else if (DrawUtil.inRect(x, y, Screen.screenWidth - 44, Screen.screenHeight - 25, Screen.screenWidth, Screen.screenHeight)) {
					onKeyReleased(-7);
				} else {
					return;
				}  
			} else {
				return;
			} 
	
	
}
public final void render(Graphics g) {
	if (state == 0) {
		battleScreen.render(g);
	} else if (state == 2) {
		// The menu is drawn over the battle scene rather than replacing it.
		battleScreen.render(g);
		menuScreen.render(g);
	} else if (state == 3) {
		if (shopScreen != null) {
			shopScreen.render(g);
		} 
		
		hud.render(g);
	} else if (state == 1) {
		g.setColor(0);
		
		g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
		
		g.drawImage(GameText.loadingWordImage, 2, Screen.screenHeight - 107, 20);
	
		
		// The strip image is drawn 10 pixels higher behind a 10-pixel clip, so the first pass
		// shows the image's second band as the empty track and the second pass shows its first
		// band as the fill.
		for (int i = 0; i < 5; ++i) {
			g.setClip(0, Screen.screenHeight - 95, Screen.screenWidth, 10);
			
			g.drawImage(GameText.loadingImage, i * 68, Screen.screenHeight - 95 - 10, 20);
		}
		
		
	
		
		for (int i = 0; i < 5; ++i) {
			// The fill width is screenWidth/10*frameTick in integer steps: at 240 wide it grows 24
			// pixels per tick and is full at tick 10; at 176 wide the step is 17, so tick 10 gives
			// only 170 pixels.
			g.setClip(0, Screen.screenHeight - 95, Screen.screenWidth / 10 * frameTick, 10);
				
			g.drawImage(GameText.loadingImage, i * 68, Screen.screenHeight - 95, 20);
		}
		
		
	
		
		g.setClip(0, 0, 240, 320);
		
		if (tipLines != null) {
			g.setColor(16777215);
				
			g.setFont(DrawUtil.smallFont);
				
			for (int i = 0; i < tipLines.size(); ++i) {
				// Tip lines start 83 pixels above the bottom, one lineHeight apart.
				g.drawString((String)tipLines.elementAt(i), 5, Screen.screenHeight - 83 + i * DrawUtil.lineHeight, 20);
			}
			
		}
	
	} 
}
/**
 * Finds the first group containing stage and returns false when fromStage is in that same group.
 * For example, stage 9 from stage 7 gives false, because both are in group 1; from stage 8, which
 * is in group 0, it gives true.
 */
public final boolean changesMusic(int stage, int fromStage) {
	int group = -1;
	
	for (int i = 0; i < musicGroups.length; ++i) {
		for (int j = 0; j < musicGroups[i].length; ++j) {
			if (stage == musicGroups[i][j]) {
				group = i;
			} 
		}
		
		if (group == i) {
			break;
		} 
	}
	
	for (int i = 0; i < musicGroups[group].length; ++i) {
		if (fromStage == musicGroups[group][i]) return false;
	}
	
	return true;
}
/**
 * Stops and closes any current track before choosing a new one from the stage ranges; the track
 * only starts playing when music is enabled.
 */
private static void loadMusic() {
	if (GameConfig.music != null) {
		GameConfig.music.stop();
		GameConfig.music.close();
		GameConfig.music = null;
	} 
	
	if (GameConfig.stage >= 1 && GameConfig.stage <= 6 || GameConfig.stage == 8 || GameConfig.stage >= 11 && GameConfig.stage <= 12 || GameConfig.stage >= 23 && GameConfig.stage <= 25) {
	
	
		GameConfig.music = new SoundPlayer("/sound/1.mid", 0, -1);
	
	
	} else if (GameConfig.stage >= 7 && GameConfig.stage <= 9 && GameConfig.stage != 8 || GameConfig.stage >= 13 && GameConfig.stage <= 14 || GameConfig.stage >= 21 && GameConfig.stage <= 22) {
	
	
		// Stage 8 is excluded from the 7 to 9 range because it uses the first track.
		GameConfig.music = new SoundPlayer("/sound/2.mid", 0, -1);
	
	} else if (GameConfig.stage == 10 || GameConfig.stage == 19 || GameConfig.stage == 26) {
	
	
		GameConfig.music = new SoundPlayer("/sound/3.mid", 0, -1);
	} else if (GameConfig.stage >= 27 && GameConfig.stage <= 28) {
	
	
		GameConfig.music = new SoundPlayer("/sound/4.mid", 0, -1);
	} else if (GameConfig.stage >= 15 && GameConfig.stage <= 18 || GameConfig.stage == 20) {
	
	
		GameConfig.music = new SoundPlayer("/sound/5.mid", 0, -1);
	} 
	
	if (GameConfig.musicEnabled) {
		GameConfig.music.play();
	} 
	
}
/**
 * Runs at load mode 0, before the menu summaries are written into menuScreen and before startMode
 * resets hud. The view height is the screen height minus the height of the HUD's first image, plus
 * 16.
 */
private void initScreens() {
	table = new ItemData();
	
	menuScreen = new MenuScreen(manager, this);
	
	hud = new StatusOverlay(manager, this);
	
	GameConfig.viewHeight = Screen.screenHeight - hud.images[0].getHeight() + 16;
}
}
