/*
 * Runs the in-game menu: four tabs whose pages are updated and drawn one at a time, plus a
 * task-log mode that takes over drawing and keys. Two values drive it. The static screenState
 * holds the key focus: 8 is the tab bar, 0–3 is inside a page. tabIndex picks the page that is
 * updated and drawn, so a page stays visible while focus is still on the tab bar. On the tab bar,
 * keys move tabIndex with wraparound, and confirm copies tabIndex into screenState. The save page
 * writes the game to the record store and keeps a per-slot summary that drawSlots shows.
 */
package ui.game;

import control.GameCanvas;
import control.GameConfig;
import control.rms.RecordManager;
import elements.ElementData;
import elements.GameState;
import elements.TaskLog;

import java.util.Calendar;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tools.DrawUtil;
import tools.GameText;
import tools.ImageDraw;
import tools.KeyState;
import tools.Screen;

/**
 * 游戏内菜单（GameScreen.state == 2）：装备、物品、系统、存档四个标签页，以及任务日志（mode 5）。
 */
public final class MenuScreen {
    /** 菜单焦点：8 标签栏，15 任务日志，0 装备页，1 物品页，2 系统页，3 存档页。 **/
    public static int screenState = 0;
    /** 0 标签页，5 任务日志。 **/
    public int mode = 0;
    public GameCanvas manager = null;
    public GameScreen game = null;
    public TaskLog taskLog = null;
    /**
     * The three page panels and the task log start null, and this class never assigns them
     * anything but null. update and render check them for null. onKeyReleased calls them directly,
     * so a page's panel must be set before focus enters that page.
     */
    public ItemPanel inventoryMenu = null;
    public EquipmentPanel equipmentMenu = null;
    public ComingSoonScreen systemMenu = null;
    /** 两个存档位的等级。 **/
    public int[] savedLevels = null;
    /** 两个存档位的生命值（与标题菜单读取的同一项）。 **/
    public int[] savedHealth = null;
    /** 两个存档位的存档时间：时、分、秒、年、月、日；-1 表示空位。 **/
    public int[][] savedTimes = null;
    /** 标签栏当前选中的标签。 **/
    public int tabIndex = 0;
    /** “存档成功”提示的剩余帧数。 **/
    private int savedTimer = 0;

    /**
     * Both slots start empty: every time entry is -1, and drawSlots reads -1 in the hour as "no
     * record". Levels and health stay 0 until a save or outside code fills them in.
     */
    public MenuScreen(GameCanvas canvas, GameScreen game) {
        this.manager = canvas;
        this.game = game;
        savedLevels = new int[]{0, 0};
        savedHealth = new int[]{0, 0};
        savedTimes = new int[][]{{-1, -1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1, -1}};
    }

    /** 菜单打开时回到第一个标签。 **/
    public final void refresh() {
        // Only the tab and the save notice reset here. mode and the static screenState keep
        // whatever value they held, so focus has to be set by whoever opens the menu.
        tabIndex = 0;
        savedTimer = 0;
    }

    /**
     * In task-log mode nothing ticks. Otherwise only the page chosen by tabIndex advances, since
     * the save page has no per-frame work. The save notice then counts down one step per frame.
     */
    public final void update() {
        if (mode == 5) {
            return;
        }
        switch (tabIndex) {
            case 0:
                if (equipmentMenu != null) {
                    equipmentMenu.update();
                }
                break;
            case 1:
                if (inventoryMenu != null) {
                    inventoryMenu.update();
                }
                break;
            case 2:
                if (systemMenu != null) {
                    systemMenu.update();
                }
                break;
        }
        if (savedTimer > 0) {
            --savedTimer;
        }
    }

    /**
     * Draws in layers: the background and tabs, then the selected page, then two 48x23 pieces of
     * HUD image 3. Those pieces sit at the bottom-left and bottom-right corners and are drawn
     * last, so a page never covers them.
     */
    public final void render(Graphics g) {
        if (mode == 5) {
            if (taskLog != null) {
                taskLog.draw(g);
            }
            return;
        }
        drawFrame(g);
        switch (tabIndex) {
            case 0:
                if (equipmentMenu != null) {
                    equipmentMenu.render(g);
                }
                break;
            case 1:
                if (inventoryMenu != null) {
                    inventoryMenu.render(g);
                }
                break;
            case 2:
                if (systemMenu != null) {
                    systemMenu.render(g);
                }
                break;
            case 3:
                drawSlots(g);
                break;
        }
        ImageDraw.drawFrameAtPosition(g, game.hud.images[3], 0, 1, 48, 23, 0, Screen.screenHeight - 23);
        ImageDraw.drawFrameAtPosition(g, game.hud.images[3], 1, 1, 48, 23, Screen.screenWidth - 48, Screen.screenHeight - 23);
    }

    /**
     * The task log gets the raw key code. On the tab bar and the save page the normalized code is
     * compared, while page panels receive the raw keyCode, not the normalized one.
     */
    public final void onKeyReleased(int keyCode) {
        if (mode == 5) {
            if (taskLog != null) {
                taskLog.handleKey(keyCode);
            }
            return;
        }
        int key = KeyState.normalizeKeyCode(keyCode);
        switch (screenState) {
            case 8:
                switch (key) {
                    case -3:
                        // Both directions wrap around the four tabs. From tab 0, -3 decrements to
                        // -1, which is below 0, so it becomes 3. From tab 3, -4 increments to 4,
                        // which is above 3, so it becomes 0.
                        tabIndex = --tabIndex < 0 ? 3 : tabIndex;
                        break;
                    case -4:
                        tabIndex = ++tabIndex > 3 ? 0 : tabIndex;
                        break;
                    case -5:
                    case -6:
                        // Focus takes the tab's number, so tab 0–3 lands on the matching page case
                        // below; tab 3 is the save page handled here.
                        screenState = tabIndex;
                        break;
                    case -7:
                        // Leaving the menu sets GameScreen.state to 0 and restarts frameTick. It
                        // also sets screenState to 0, not to the tab-bar value 8.
                        GameScreen.frameTick = 0;
                        screenState = 0;
                        GameScreen.state = 0;
                        break;
                }
                break;
            case 0:
                equipmentMenu.onKeyReleased(keyCode);
                break;
            case 1:
                inventoryMenu.onKeyReleased(keyCode);
                break;
            case 2:
                systemMenu.onKeyReleased(keyCode);
                break;
            case 3:
                switch (key) {
                    case -1:
                    case -2:
                        // -1 and -2 both just flip between slot 0 and slot 1. Clearing savedTimer
                        // drops a notice that belonged to the slot just left.
                        GameConfig.saveSlot = GameConfig.saveSlot == 0 ? 1 : 0;
                        savedTimer = 0;
                        break;
                    case -5:
                    case -6:
                        // The notice lasts 15 frames, counted down by update and shown by
                        // drawSlots while it is above zero.
                        saveGame();
                        savedTimer = 15;
                        break;
                    case -7:
                        savedTimer = 0;
                        screenState = 8;
                        break;
                }
                break;
        }
    }

    /** 写入 GameConfig.saveSlot 号存档位（记录 1+5s..4+5s，与 GameScreen.load 读取的格式相同），并更新存档摘要。 **/
    private void saveGame() {
        // Writes four records, and any reader must take them back in this exact order. First an
        // 8-int array: the stage, then heroStats[0..6]. Then the card pairs. Then a 5x6 grid of
        // scalar state whose row 2 is the save time. Last, the mission versions paired with
        // TaskLog.entryStates.
        int slot = GameConfig.saveSlot;
        RecordManager rms = new RecordManager();
        rms.open(slot);
        int[] place = new int[8];
        place[0] = GameConfig.stage;
        for (int i = 0; i < 7; i++) {
            place[i + 1] = game.battleScreen.heroStats[i];
        }
        rms.saveIntArray(place);
        rms.saveIntPairs(GameState.cards);
        // Calendar months count from zero, so +1 stores 1–12; a save in March stores 3 as the
        // month.
        Calendar now = Calendar.getInstance();
        int[] time = {now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND),
                now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)};
        // A cell's row and column form the save format, so moving any value changes what a loader
        // reads. The trailing 0 only fills the sixth column.
        int[][] rects = {
            {GameState.gold, GameState.experience, GameState.hpPotions, GameState.currentHealth, GameState.ticks, GameState.baseDefense},
            {GameState.level, GameState.baseDamage, GameState.slots[0], GameState.slots[1], GameState.slots[2], GameState.slots[3]},
            time,
            {GameState.upgrades[0], GameState.upgrades[1], GameState.upgrades[2], GameState.slots[4], GameState.slots[5], GameState.slots[6]},
            {GameState.mpPotions, GameState.currentMana, GameState.upgrades[3], GameState.slots[7], GameScene.energy, 0}
        };
        rms.saveRects(rects);
        // Versions are stored by position: index i holds mission key i+1. The keys must therefore
        // run from 1 to entryCount without a gap, or get returns null here.
        int[] versions = new int[GameScreen.mission.entryCount];
        for (int i = 0; i < versions.length; i++) {
            versions[i] = ((ElementData) GameScreen.mission.entries.get(Integer.toString(i + 1))).version;
        }
        rms.saveTwoArrays(versions, TaskLog.entryStates);
        rms.close();
        // The summary changes only after the record store closes, and the save page shows the new
        // values on its next draw. savedTimes[slot] takes the same time array that was written.
        savedLevels[slot] = GameState.level;
        savedHealth[slot] = GameState.currentHealth;
        savedTimes[slot] = time;
    }

    /** 背景、内容框与四个标签。 **/
    private void drawFrame(Graphics g) {
        // The clip is reset to the full screen first, because earlier drawing may have left a
        // narrower one, and the fills below would otherwise be cut.
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        g.setColor(3357504);
        g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
        g.setColor(1645856);
        g.fillRect(15, 35, Screen.screenWidth - 30, Screen.screenHeight - 50);
        // Each tab is a quarter of the content width. On a 240-wide screen, (240 - 30) / 4 = 52,
        // so the tabs start at x 15, 67, 119 and 171.
        int tabWidth = (Screen.screenWidth - 30) / 4;
        g.setFont(DrawUtil.smallFont);
        for (int i = 0; i < 4; i++) {
            if (i == tabIndex) {
                g.setColor(1645856);
                g.fillRect(15 + i * tabWidth, 11, tabWidth - 2, 24);
                // The selected tab's label takes one color while focus is on the tab bar and
                // another once a page holds focus.
                g.setColor(screenState == 8 ? 16776960 : 14739738);
            } else {
                g.setColor(7907273);
                g.drawRect(15 + i * tabWidth, 11, tabWidth - 3, 23);
            }
            // Anchor 17 is HCENTER | TOP. The x is the tab's middle, and y = 23 - fontHeight/2
            // centers the text on row 23, the middle of the tab box (11 to 35).
            g.drawString(GameText.menuItems[i], 15 + i * tabWidth + (tabWidth >> 1), 23 - (DrawUtil.fontHeight >> 1), 17);
        }
    }

    /** 存档页：两个存档位的等级与存档时间，与标题菜单的读档列表相同。 **/
    private void drawSlots(Graphics g) {
        // Each slot is a 45-pixel band, the first starting 67 above centerY. The highlight shows
        // only while focus is on the save page. The time runs left from centerX - 70: hour, minute
        // and second are each 2 digits in 7-by-10 cells. The date starts at centerX with a 4-digit
        // year, then month and day. Separators are drawn between the fields.
        Image digit = game.hud.images[5];
        g.setFont(DrawUtil.smallFont);
        for (int s = 0; s < 2; s++) {
            int top = Screen.centerY - 67 + s * 45;
            if (screenState == 3 && GameConfig.saveSlot == s) {
                g.setColor(0x1e4f17);
                g.fillRect(20, top, Screen.screenWidth - 40, 45);
            }
            g.setColor(0x78a7c9);
            // Only the hour is checked; since the constructor and saveGame fill all six entries
            // together, a -1 hour means the slot was never written.
            if (savedTimes[s][0] == -1) {
                g.drawString("无存档记录", Screen.centerX, top + 15, Graphics.HCENTER | Graphics.TOP);
                continue;
            }
            g.drawString("等级 " + savedLevels[s], Screen.centerX, top + 4, Graphics.HCENTER | Graphics.TOP);
            DrawUtil.drawDigitsFixed(g, digit, Screen.centerX - 70, top + 30, 7, 10, 2, savedTimes[s][0], 1);
            ImageDraw.drawFrameHorizontal(g, digit, 11, 7, 10, Screen.centerX - 70 + 14, top + 30);
            DrawUtil.drawDigitsFixed(g, digit, Screen.centerX - 70 + 21, top + 30, 7, 10, 2, savedTimes[s][1], 1);
            ImageDraw.drawFrameHorizontal(g, digit, 11, 7, 10, Screen.centerX - 70 + 35, top + 30);
            DrawUtil.drawDigitsFixed(g, digit, Screen.centerX - 70 + 42, top + 30, 7, 10, 2, savedTimes[s][2], 1);
            DrawUtil.drawDigitsFixed(g, digit, Screen.centerX, top + 30, 7, 10, 4, savedTimes[s][3], 1);
            ImageDraw.drawFrameHorizontal(g, digit, 10, 7, 10, Screen.centerX + 26 + 7, top + 30);
            DrawUtil.drawDigitsFixed(g, digit, Screen.centerX + 33 + 7, top + 30, 7, 10, 2, savedTimes[s][4], 1);
            ImageDraw.drawFrameHorizontal(g, digit, 10, 7, 10, Screen.centerX + 45 + 10, top + 30);
            DrawUtil.drawDigitsFixed(g, digit, Screen.centerX + 52 + 10, top + 30, 7, 10, 2, savedTimes[s][5], 1);
        }
        if (savedTimer > 0) {
            DrawUtil.drawLabel(g, "存档成功", Screen.centerX, Screen.centerY + 60, 13874758, 16777134, 0, 16776960, 0, 0);
        }
    }

    /**
     * Each panel and the task log is released before its reference is dropped. After unload, game
     * and the summary arrays are null, so the menu must not be rendered or saved again.
     */
    public final void unload() {
        if (equipmentMenu != null) {
            equipmentMenu.unload();
            equipmentMenu = null;
        }
        if (inventoryMenu != null) {
            inventoryMenu.unload();
            inventoryMenu = null;
        }
        if (systemMenu != null) {
            systemMenu.unload();
            systemMenu = null;
        }
        if (taskLog != null) {
            taskLog.release();
            taskLog = null;
        }
        savedLevels = null;
        savedHealth = null;
        savedTimes = null;
        game = null;
        manager = null;
        System.gc();
    }
}
