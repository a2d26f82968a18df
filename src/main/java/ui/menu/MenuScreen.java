/*
 * Runs the main menu as a state machine on the screen field. render, update and onKeyReleased each
 * switch on it, and handleSelect, loadRecords, fillList and backToMenu move it between the item
 * list, options, text reader, about page, sound prompt and save-slot view. load must run first: it
 * loads menuImages, creates the HelpBanner the reader draws with, builds the menu music player and
 * lands on the main list. Shared settings in static control.GameConfig fields (busy, musicEnabled,
 * music, saveSlot, fromSave) gate input and decide what unload releases. Save data is read through
 * RecordManager when the slot view opens.
 */
package ui.menu;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import control.rms.RecordManager;
import elements.HelpBanner;
import elements.TileMap;
import tools.DrawUtil;
import tools.GameText;
import tools.ImageDraw;
import tools.KeyState;
import tools.MemoryManager;
import tools.Screen;
import tools.SoundPlayer;

/**
 * Main menu: cover with item list, options, sound prompt, text reader
 * (story/about) and save slot viewer.
 */
public final class MenuScreen extends ui.Screen {

    /**
     * State ids are only compared for equality against screen, so their numeric order carries no
     * meaning.
     */
    private static final int STATE_OPTIONS = 2;
    private static final int STATE_MAIN = 6;
    private static final int STATE_SOUND_SETTINGS = 8;
    private static final int STATE_ABOUT = 7;
    private static final int STATE_READER = 3;
    private static final int STATE_ARCHIVE = 5;
    private static final int STATE_CONTINUE_GAME = 9;
    private static final int STATE_QUIT = 4;

    /**
     * cursor wraps over 0..5, one value per menu row. handleSelect maps these to starting a
     * screen, the save slots, the reader, options, about and quitting.
     */
    private static final int CURSOR_MAX_INDEX = 5;
    /**
     * saveSlot wraps over 0..1, one value per record slot.
     */
    private static final int CONTINUE_CURSOR_MAX_INDEX = 1;

    /**
     * The menu strip's height is split into six equal rows; for a 120 px tall strip each row is 20
     * px.
     */
    private static final int MENU_ITEM_COUNT = 6;

    /** Incremented every update. */
    public int stateTime = 0;

    /**
     * Starts at 0, which matches no case, until load sets STATE_MAIN.
     */
    private int screen;
    private int cursor;

    /** Pending action flag: 0 = idle, 1 = pending. */
    private int actionFlag;

    /**
     * When non-null, it is handed to collectGarbage by releaseResource and then dropped.
     */
    private MemoryManager resource;
    private Image digitImage;
    private Image iconImage;
    /**
     * Index 0 is the cover, 1 the menu item strip and 2 the soft-key icon sheet used by every
     * footer; the reader also passes 0 and 1 to the board.
     */
    private Image[] menuImages;
    private Image[] auxImages;
    private Image[] archiveImages;

    private TileMap background;
    /**
     * update steps frameIndex through these eight entries in the main state, wrapping from 7 to 0.
     */
    private int[] frameSeq;
    private int frameIndex;

    /** Saved record values per slot. */
    private int[][] records;
    /** Player level per slot. */
    private int[] levels;
    /**
     * Filled per slot from row 0, column 3 of the loaded record data.
     */
    private int[] savedHealth;

    /* Rolling text viewer ------------------------------------------------ */
    private Vector lines;
    /**
     * scroll doubles as a gate in fillList: help text is only built while it is 0.
     */
    private int scroll;
    private int lineStep;
    private int lineHeight;
    private int textWidth;
    private int textHeight;
    /**
     * Lines shown per reader page; it is set by layoutLists and used for pageCount.
     */
    private int rowsPerPage;
    private int pageCount;
    private int pageIndex;

    /**
     * Created in load; render and update call it unguarded in the reader state.
     */
    private HelpBanner board;

    /**
     * Only sets defaults. Images, board and music are created in load, so render must not run
     * before load.
     */
    public MenuScreen(control.GameCanvas manager) {
        int[] seqBase = { 0, 0, 1, 1, 2, 2, 1, 1 };
        this.screen = 0;
        this.cursor = 0;
        this.actionFlag = 0;
        this.resource = null;
        this.digitImage = null;
        this.iconImage = null;
        this.menuImages = null;
        this.auxImages = null;
        this.archiveImages = null;
        this.background = null;
        this.frameSeq = new int[] { 1, 1, 0, 0, 2, 2, 0, 0 };
        this.frameIndex = 0;
        int[] seqA = { 1, 1, 0, 0, 1, 1, 2, 2 };
        int[] seqB = { 1, 1, 2, 2, 1, 1, 0, 0 };
        // Every cell starts at -1. drawRecords and the slot-view keys treat records[n][0] == -1 as
        // an empty slot.
        this.records = new int[][] {
            { -1, -1, -1, -1, -1, -1 },
            { -1, -1, -1, -1, -1, -1 }
        };
        this.levels = new int[] { 0, 0 };
        this.savedHealth = new int[] { 0, 0 };
        this.lines = null;
        this.scroll = 0;
        this.lineStep = 0;
        this.lineHeight = 0;
        this.textWidth = 0;
        this.textHeight = 0;
        this.rowsPerPage = 0;
        // pageCount starts at 1, so the footer's page icon stays hidden until fillList finds more
        // than one page.
        this.pageCount = 1;
        this.pageIndex = 0;
        this.board = null;
        int[][] map = {
            {0,0,0,0,0,0,0,0,0,0,0},
            {0,0,0,0,0,0,0,0,0,0,0},
            {0,1,2,2,2,2,2,2,2,3,0},
            {0,4,5,5,5,5,5,5,5,6,0},
            {0,4,5,5,5,5,5,5,5,6,0},
            {0,4,5,5,5,5,5,5,5,6,0},
            {0,4,5,5,5,5,5,5,5,6,0},
            {0,4,5,5,5,5,5,5,5,6,0},
            {0,7,8,8,8,8,8,8,8,9,0},
            {0,0,0,0,0,0,0,0,0,0,0},
            {0,0,0,0,0,0,0,0,0,0,0},
            {0,0,0,0,0,0,0,0,0,0,0},
            {0,0,0,0,0,0,0,0,0,0,0}
        };
        this.manager = manager;
    }

    @Override
    public void render(Graphics g) {
        // The font is set each frame because the reader and about text are measured and drawn with
        // it.
        g.setFont(DrawUtil.smallFont);
        switch (screen) {
        case STATE_OPTIONS:
            drawSettings(g);
            break;
        case STATE_MAIN:
            drawMenu(g);
            break;
        case STATE_READER:
            g.setColor(0x191d20);
            g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
            // The reader draws only after fillList has built lines, showing the current pageIndex.
            if (lines != null) {
                board.drawEntries(g, scroll, lines, lineStep, lineHeight, textWidth, rowsPerPage, pageIndex, menuImages[0], menuImages[1]);
            }
            break;
        case STATE_SOUND_SETTINGS:
            drawSoundPrompt(g);
            break;
        case STATE_ABOUT:
            drawAbout(g);
            break;
        case STATE_ARCHIVE:
            g.setColor(0x191d20);
            g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
            if (background != null) {
                TileMap.drawBackground(g);
            }
            // The highlight bar is 45 px tall at centerY - 67 + slot*45; with centerY 104, slot 0
            // starts at y 37 and slot 1 at y 82. On 176 px wide screens it spans the full width;
            // otherwise it is inset 20 px on each side.
            g.setColor(0x1e4f17);
            if (Screen.screenWidth == 176) {
                g.fillRect(0, Screen.centerY - 67 + control.GameConfig.saveSlot * 45, Screen.screenWidth, 45);
            } else {
                g.fillRect(20, Screen.centerY - 67 + control.GameConfig.saveSlot * 45, Screen.screenWidth - 40, 45);
            }
            if (digitImage != null && iconImage != null) {
                drawRecords(g);
            }
            break;
        case STATE_QUIT:
            manager.stop();
            break;
        default:
            break;
        }
        // The footer is drawn last, over whatever the state painted.
        drawFooter(g);
    }

    @Override
    public void update() {
        switch (screen) {
        case STATE_MAIN:
            // The flag is cleared on the first main-state update that sees it. clearArchive runs
            // only if stateTime is exactly 2 at that moment.
            if (actionFlag == 1) {
                if (stateTime == 2) {
                    clearArchive();
                }
                actionFlag = 0;
            }
            frameIndex++;
            frameIndex = (frameIndex > frameSeq.length - 1) ? 0 : frameIndex;
            break;
        case STATE_READER:
            board.update();
            break;
        case STATE_SOUND_SETTINGS:
            // After a choice sets actionFlag, the next update returns to the main list. The flag
            // stays 1, so the main case then clears it.
            if (actionFlag == 1) {
                screen = STATE_MAIN;
            }
            break;
        default:
            break;
        }
        // stateTime wraps past 1000000 so it cannot overflow.
        stateTime++;
        if (stateTime > 1000000) {
            stateTime = 0;
        }
    }

    @Override
    public void onKeyPressed(int keyCode) {
    }

    @Override
    public void onKeyReleased(int keyCode) {
        // While busy, every key is dropped before normalisation.
        if (control.GameConfig.busy) {
            return;
        }
        keyCode = KeyState.normalizeKeyCode(keyCode);
        switch (screen) {
        case STATE_OPTIONS:
            handleSetting(keyCode);
            break;
        case STATE_MAIN:
            switch (keyCode) {
            // -3 or -1 moves up and -4 or -2 moves down, wrapping 0 to 5 and 5 to 0.
            case -3:
            case -1:
                cursor--;
                cursor = (cursor < 0) ? CURSOR_MAX_INDEX : cursor;
                break;
            case -4:
            case -2:
                cursor++;
                cursor = (cursor > CURSOR_MAX_INDEX) ? 0 : cursor;
                break;
            case -6:
            case -5:
                handleSelect();
                break;
            default:
                break;
            }
            break;
        case STATE_READER:
            handleReaderKey(keyCode);
            break;
        case STATE_SOUND_SETTINGS:
            if (actionFlag == 0) {
                switch (keyCode) {
                // Only one choice is accepted. Once actionFlag is 1, further keys are ignored
                // until update leaves this state. Unlisted keys return before stateTime or the
                // flag change.
                case -7:
                    control.GameConfig.musicEnabled = false;
                    break;
                case -6:
                    control.GameConfig.musicEnabled = true;
                    if (control.GameConfig.music != null) {
                        control.GameConfig.music.play();
                    }
                    break;
                default:
                    return;
                }
                stateTime = 0;
                actionFlag = 1;
            }
            break;
        case STATE_ABOUT:
            handleAbout(keyCode);
            break;
        case STATE_ARCHIVE:
            switch (keyCode) {
            case -6:
            case -5:
                // Slot 0 checks records[0] and any other slot checks records[1]. fromSave is set
                // before changeScreen(4) so unload stops and closes the music. If both slots are
                // empty the list returns; if only the other slot has data nothing happens.
                if ((control.GameConfig.saveSlot == 0 && records[0][0] != -1) || (control.GameConfig.saveSlot != 0 && records[1][0] != -1)) {
                    control.GameConfig.fromSave = true;
                    manager.changeScreen(4);
                } else if (records[0][0] == -1 && records[1][0] == -1) {
                    screen = STATE_MAIN;
                }
                break;
            case -7:
                backToMenu();
                break;
            case -3:
            case -1:
                // Moving the slot resets stateTime.
                control.GameConfig.saveSlot--;
                control.GameConfig.saveSlot = (control.GameConfig.saveSlot < 0) ? CONTINUE_CURSOR_MAX_INDEX : control.GameConfig.saveSlot;
                stateTime = 0;
                break;
            case -4:
            case -2:
                control.GameConfig.saveSlot++;
                control.GameConfig.saveSlot = (control.GameConfig.saveSlot > CONTINUE_CURSOR_MAX_INDEX) ? 0 : control.GameConfig.saveSlot;
                stateTime = 0;
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // Bottom-left area acts as the left soft key, bottom-right as the right one
        if (DrawUtil.inRect(x, y, 0, Screen.screenHeight - 25, 44, Screen.screenHeight)) {
            onKeyReleased(-6);
        } else if (DrawUtil.inRect(x, y, Screen.screenWidth - 44, Screen.screenHeight - 25, Screen.screenWidth, Screen.screenHeight)) {
            onKeyReleased(-7);
        }
    }

    /* ======================================================================
     * Screen drawing
     * ====================================================================== */

    private final void drawMenu(Graphics g) {
        // The strip width is halved with >>1 and its height divided by six. For a 120 px strip,
        // cursor 3 is drawn at y = centerY + 3*120/6 = centerY + 60.
        fillScreen(g, 0);
        g.drawImage(menuImages[0], 0, 0, 0);
        ImageDraw.drawFrameAtPositionAlt(g, menuImages[1], 1, 0,
                menuImages[1].getWidth() >> 1, menuImages[1].getHeight(), 10, Screen.centerY);
        ImageDraw.drawFrameAtPosition(g, menuImages[1], 0, cursor,
                menuImages[1].getWidth() >> 1, menuImages[1].getHeight() / MENU_ITEM_COUNT,
                10, Screen.centerY + cursor * menuImages[1].getHeight() / MENU_ITEM_COUNT);
    }

    private final void drawSoundPrompt(Graphics g) {
        // Nothing is drawn while busy or once a choice has set actionFlag.
        if (control.GameConfig.busy) {
            return;
        }
        switch (actionFlag) {
        case 0:
            g.setColor(0x000000);
            g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
            g.setColor(0xffffff);
            g.drawString("是否开启声音", Screen.centerX, Screen.centerY, Graphics.HCENTER | Graphics.TOP);
            g.drawString("是", 0, Screen.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("否", Screen.screenWidth, Screen.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            break;
        default:
            break;
        }
    }

    private final void drawFooter(Graphics g) {
        // The main list and sound prompt get no footer. The slot view adds a left icon, and the
        // reader adds its page icon only when pageCount > 1. STATE_CONTINUE_GAME returns before
        // the right icon; every other state gets a 48x23 right icon in the bottom-right corner.
        if (screen != STATE_MAIN && screen != STATE_SOUND_SETTINGS) {
            if (screen == STATE_ARCHIVE) {
                ImageDraw.drawFrameAtPosition(g, menuImages[2], 0, 2, 48, 23, 0, Screen.screenHeight - 23);
            } else if (screen == STATE_READER) {
                if (pageCount > 1) {
                    ImageDraw.drawFrameAtPosition(g, menuImages[2], 0, 5, 48, 23, 0, Screen.screenHeight - 23);
                }
            } else if (screen == STATE_CONTINUE_GAME) {
                return;
            }
            ImageDraw.drawFrameAtPosition(g, menuImages[2], 1, 2, 48, 23, Screen.screenWidth - 48, Screen.screenHeight - 23);
        }
    }

    private final void drawSettings(Graphics g) {
        drawTitle(g);
        g.drawString(GameText.menuItems[4], Screen.centerX, Screen.centerY,
                Graphics.TOP | Graphics.RIGHT);
        // Index 0 of soundOptions is shown when music is on, index 1 when it is off.
        if (control.GameConfig.musicEnabled) {
            g.drawString(GameText.soundOptions[0], Screen.centerX, Screen.centerY,
                    Graphics.HCENTER | Graphics.TOP);
        } else {
            g.drawString(GameText.soundOptions[1], Screen.centerX, Screen.centerY,
                    Graphics.HCENTER | Graphics.TOP);
        }
        ImageDraw.drawFrameAtPosition(g, menuImages[2], 0, 2, 48, 23, 0, Screen.screenHeight - 23);
    }

    private final void drawAbout(Graphics g) {
        if (control.GameConfig.busy) {
            return;
        }
        drawTitle(g);
        if (lines != null) {
            // Drawing starts at element 1, so element 0 is not shown. The y is 50 + i*lineHeight;
            // with 12 px lines, i = 1 lands at 62.
            for (int i = 1; i < lines.size(); i++) {
                g.drawString((String) lines.elementAt(i), Screen.centerX,
                        20 + i * DrawUtil.lineHeight + 30,
                        Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    private final void drawTitle(Graphics g) {
        g.setColor(0x191d20);
        g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
        if (screen == STATE_OPTIONS) {
            g.setColor(0x78a7c9);
            g.drawString("设置", Screen.centerX, 40,
                    Graphics.HCENTER | Graphics.BOTTOM);
        } else if (screen == STATE_ABOUT) {
            g.setColor(0x78a7c9);
            g.drawString("关于", Screen.centerX, 40,
                    Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    private final void drawRecords(Graphics g) {
        g.setFont(DrawUtil.smallFont);
        // Slot 0's row sits at centerY - 37 and slot 1's at centerY + 10, with six 7x10 digit
        // fields. Frame 11 separates the first three values and frame 10 the last three; field
        // widths come from countDigits of 22 and 4444.
        if (records[0][0] != -1) {
            DrawUtil.drawDigitsFixed(g, digitImage, Screen.centerX - 70, Screen.centerY - 37,
                    7, 10, DrawUtil.countDigits(22), records[0][0], 1);
            ImageDraw.drawFrameHorizontal(g, digitImage, 11, 7, 10,
                    Screen.centerX - 70 + 14, Screen.centerY - 37);
            DrawUtil.drawDigitsFixed(g, digitImage, Screen.centerX - 70 + 21, Screen.centerY - 37,
                    7, 10, DrawUtil.countDigits(22), records[0][1], 1);
            ImageDraw.drawFrameHorizontal(g, digitImage, 11, 7, 10,
                    Screen.centerX - 70 + 35, Screen.centerY - 37);
            DrawUtil.drawDigitsFixed(g, digitImage, Screen.centerX - 70 + 42, Screen.centerY - 37,
                    7, 10, DrawUtil.countDigits(22), records[0][2], 1);
            DrawUtil.drawDigitsFixed(g, digitImage, Screen.centerX, Screen.centerY - 37,
                    7, 10, DrawUtil.countDigits(4444), records[0][3], 1);
            ImageDraw.drawFrameHorizontal(g, digitImage, 10, 7, 10,
                    Screen.centerX + 26 + 7, Screen.centerY - 37);
            DrawUtil.drawDigitsFixed(g, digitImage, Screen.centerX + 33 + 7, Screen.centerY - 37,
                    7, 10, DrawUtil.countDigits(22), records[0][4], 1);
            ImageDraw.drawFrameHorizontal(g, digitImage, 10, 7, 10,
                    Screen.centerX + 45 + 10, Screen.centerY - 37);
            DrawUtil.drawDigitsFixed(g, digitImage, Screen.centerX + 52 + 10, Screen.centerY - 37,
                    7, 10, DrawUtil.countDigits(22), records[0][5], 1);
            g.setColor(0x78a7c9);
            g.drawString("等级 " + levels[0], Screen.centerX, Screen.centerY - 67,
                    Graphics.HCENTER | Graphics.TOP);
        }
        if (records[1][0] != -1) {
            DrawUtil.drawDigitsFixed(g, digitImage, Screen.centerX - 70, Screen.centerY + 10,
                    7, 10, DrawUtil.countDigits(22), records[1][0], 1);
            ImageDraw.drawFrameHorizontal(g, digitImage, 11, 7, 10,
                    Screen.centerX - 70 + 14, Screen.centerY + 10);
            DrawUtil.drawDigitsFixed(g, digitImage, Screen.centerX - 70 + 21, Screen.centerY + 10,
                    7, 10, DrawUtil.countDigits(22), records[1][1], 1);
            ImageDraw.drawFrameHorizontal(g, digitImage, 11, 7, 10,
                    Screen.centerX - 70 + 35, Screen.centerY + 10);
            DrawUtil.drawDigitsFixed(g, digitImage, Screen.centerX - 70 + 42, Screen.centerY + 10,
                    7, 10, DrawUtil.countDigits(22), records[1][2], 1);
            DrawUtil.drawDigitsFixed(g, digitImage, Screen.centerX, Screen.centerY + 10,
                    7, 10, DrawUtil.countDigits(4444), records[1][3], 1);
            ImageDraw.drawFrameHorizontal(g, digitImage, 10, 7, 10,
                    Screen.centerX + 26 + 7, Screen.centerY + 10);
            DrawUtil.drawDigitsFixed(g, digitImage, Screen.centerX + 33 + 7, Screen.centerY + 10,
                    7, 10, DrawUtil.countDigits(22), records[1][4], 1);
            ImageDraw.drawFrameHorizontal(g, digitImage, 10, 7, 10,
                    Screen.centerX + 45 + 10, Screen.centerY + 10);
            DrawUtil.drawDigitsFixed(g, digitImage, Screen.centerX + 52 + 10, Screen.centerY + 10,
                    7, 10, DrawUtil.countDigits(22), records[1][5], 1);
            g.setColor(0x78a7c9);
            // The offset works out to centerY - 19, above slot 1's digits.
            g.drawString("等级 " + levels[1], Screen.centerX, Screen.centerY - 67 + 38 + 10,
                    Graphics.HCENTER | Graphics.TOP);
        }
        g.setColor(0x78a7c9);
        // The empty message appears only when both slots are empty.
        if (records[0][0] == -1 && records[1][0] == -1) {
            g.drawString("无存档记录", Screen.centerX, Screen.centerY + 75,
                    Graphics.HCENTER | Graphics.TOP);
        }
    }

    /** Fills the whole screen with a solid color. */
    private static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
    }

    /* ======================================================================
     * Actions
     * ====================================================================== */

    private final void handleSelect() {
        switch (cursor) {
        case 5:
            manager.stop();
            break;
        case 4:
            fillList();
            screen = STATE_ABOUT;
            break;
        case 0:
            // Starting a screen from row 0 stops the menu music when it is enabled and a player
            // exists.
            manager.changeScreen(7);
            if (control.GameConfig.musicEnabled && control.GameConfig.music != null) {
                control.GameConfig.music.stop();
            }
            break;
        case 3:
            screen = STATE_OPTIONS;
            break;
        case 1:
            loadRecords();
            break;
        case 2:
            fillList();
            screen = STATE_READER;
            break;
        default:
            break;
        }
    }

    private final void loadRecords() {
        // Slot 0 is read, then rs.slot is switched to 1 on the same open store. A null read leaves
        // that slot's -1 defaults, so it shows as empty.
        RecordManager rs = new RecordManager();
        rs.open(0);
        int[][] data = rs.loadRects();
        if (data != null) {
            // From each loaded read, the level comes from data[1][0], the health value from
            // data[0][3] and the six displayed values from row 2.
            levels[0] = data[1][0];
            savedHealth[0] = data[0][3];
            records[0] = data[2];
        }
        rs.slot = 1;
        data = rs.loadRects();
        if (data != null) {
            levels[1] = data[1][0];
            savedHealth[1] = data[0][3];
            records[1] = data[2];
        }
        rs.close();
        // The digit images are loaded only when the slot view opens, after the store is closed.
        digitImage = DrawUtil.loadImage("/ui/4.png");
        iconImage = DrawUtil.loadImage("/ui/6.png");
        screen = STATE_ARCHIVE;
    }

    private final void handleSetting(int keyCode) {
        switch (KeyState.normalizeKeyCode(keyCode)) {
        case -6:
        case -5:
            control.GameConfig.musicEnabled = !control.GameConfig.musicEnabled;
            if (control.GameConfig.musicEnabled) {
                control.GameConfig.music.play();
            } else {
                control.GameConfig.music.stop();
            }
            break;
        case -7:
            backToMenu();
            break;
        default:
            break;
        }
    }

    private final void handleReaderKey(int keyCode) {
        switch (KeyState.normalizeKeyCode(keyCode)) {
        case -6:
        case -5:
            // The page advances and wraps to 0 after the last one; with pageCount 3, page 2 goes
            // back to 0.
            pageIndex++;
            pageIndex = (pageIndex > pageCount - 1) ? 0 : pageIndex;
            break;
        case -7:
            // Leaving resets paging so the next fillList starts with help text enabled and the
            // page icon hidden.
            scroll = 0;
            pageIndex = 0;
            pageCount = 1;
            backToMenu();
            lines = null;
            System.gc();
            break;
        case -4:
            break;
        case -3:
            break;
        default:
            break;
        }
    }

    private final void handleAbout(int keyCode) {
        switch (KeyState.normalizeKeyCode(keyCode)) {
        case -7:
            backToMenu();
            break;
        case -5:
            break;
        default:
            break;
        }
    }

    private final void backToMenu() {
        // Ignored while busy. Resetting stateTime keeps the main state's stateTime == 2 check
        // relative to returning.
        if (control.GameConfig.busy) {
            return;
        }
        stateTime = 0;
        screen = STATE_MAIN;
    }

    /* ======================================================================
     * Rolling text
     * ====================================================================== */

    private static int divide(int a, int b) {
        // Integer division truncates, and a zero divisor throws ArithmeticException.
        return a / b;
    }

    private final void layoutLists(int listMode) {
        lineStep = 10;
        // A reader entry is two text lines plus 7 px. The text area leaves 110 px of the screen
        // height for other content.
        lineHeight = DrawUtil.lineHeight * 2 + 7;
        textWidth = Screen.screenWidth - 20;
        textHeight = Screen.screenHeight - 110;
        if (listMode == 0 || listMode == 1) {
            // Only modes 0 and 1 set rowsPerPage. A 208 px screen with 14 px lines gives 98/14 = 7
            // rows.
            rowsPerPage = divide(textHeight, DrawUtil.lineHeight);
        }
    }

    private final void fillList() {
        lines = null;
        System.gc();
        lines = new Vector();
        layoutLists(0);
        // Cursor 2 wraps the help pages from index 1, and only while scroll is 0. Cursor 4 wraps
        // every about entry.
        if (cursor == 2) {
            if (scroll == 0) {
                for (int i = 1; i < GameText.helpPages.length; i++) {
                    DrawUtil.wrapTextByWidth(lines, GameText.helpPages[i], textWidth, 0);
                }
            }
        } else if (cursor == 4) {
            for (int i = 0; i < GameText.aboutInfo.length; i++) {
                DrawUtil.wrapTextByWidth(lines, GameText.aboutInfo[i], textWidth, 0);
            }
        }
        // Rounds up, so 15 lines at 7 rows per page gives 3 pages.
        pageCount = DrawUtil.ceilDiv(lines.size(), rowsPerPage);
    }

    /* ======================================================================
     * Lifecycle
     * ====================================================================== */

    private final void clearArchive() {
        if (archiveImages != null) {
            for (int i = 0; i < archiveImages.length; i++) {
                if (archiveImages[i] != null) {
                    archiveImages[i] = null;
                }
            }
            archiveImages = null;
        }
        System.gc();
    }

    private void clearAux() {
        if (auxImages != null) {
            for (int i = 0; i < auxImages.length; i++) {
                auxImages[i] = null;
            }
            auxImages = null;
        }
        System.gc();
    }

    private void releaseResource() {
        // Skipped entirely while busy, leaving resource as it is.
        if (control.GameConfig.busy) {
            return;
        }
        if (resource != null) {
            resource.collectGarbage();
            resource = null;
        }
    }

    @Override
    public boolean load() {
        // State is reset and a new menu music player replaces any previous one; it plays only if
        // music is enabled.
        loadImages();
        stateTime = 0;
        cursor = 0;
        scroll = 0;
        board = new HelpBanner();
        control.GameConfig.music = null;
        control.GameConfig.music = new SoundPlayer("/sound/menu.mid", 0, -1);
        if (control.GameConfig.musicEnabled) {
            control.GameConfig.music.play();
        }
        // If busy was set it is cleared; otherwise actionFlag is raised for the main state's first
        // update to handle.
        if (control.GameConfig.busy) {
            control.GameConfig.busy = false;
        } else {
            actionFlag = 1;
        }
        screen = STATE_MAIN;
        return true;
    }

    private final void loadImages() {
        menuImages = new Image[3];
        menuImages[0] = DrawUtil.loadImage("/menu/cover.png");
        menuImages[2] = DrawUtil.loadImage("/ui/12.png");
        menuImages[1] = DrawUtil.loadImage("/menu/menu.png");
    }

    @Override
    public void unload() {
        lines = null;
        if (background != null) {
            background.release();
            background = null;
        }
        System.gc();
        // The music is stopped and closed only when leaving to continue a save; otherwise the
        // player is left as it is when the menu unloads.
        if (control.GameConfig.fromSave && control.GameConfig.music != null) {
            control.GameConfig.music.stop();
            control.GameConfig.music.close();
            control.GameConfig.music = null;
        }
        clearAux();
        clearArchive();
        // Slots are nulled before the array, then releaseResource and a final collection request
        // run.
        if (menuImages != null) {
            for (int i = 0; i < menuImages.length; i++) {
                menuImages[i] = null;
            }
            menuImages = null;
        }
        releaseResource();
        System.gc();
    }
}
