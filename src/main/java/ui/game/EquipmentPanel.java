/*
 * Shows and edits the player's three equipment slots inside a menu screen: a stats header, the
 * three equipped items and, once a slot is opened, a scrolling ten-entry list of candidates with a
 * paged description. refresh loads images, derives text metrics and pixel layout for the current
 * screen size, then wraps a description, and it has to run before render. render draws the frame,
 * stats and cursor, then whichever view openList selects. Key releases move the cursor or confirm,
 * writing the chosen id into GameState.slots and recomputing combat stats, while update advances a
 * tick that both pages the description and gates repeated key input. Item ids in the slot arrays
 * use -1 for empty and sit 10 above their index into the shared weapon name and description
 * tables.
 */
package ui.game;

import elements.GameState;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * openList is 0 for the three-slot overview and 1 to 3 while the candidate list for slot 0, 1 or 2
 * is open, backed by GameState.slotsA, slotsB or slotsC. In a list, slotOffset is the cursor row
 * among the three visible rows (0 to 2) and scrollIndex is the first visible entry (0 to 7), so
 * their sum addresses entries 0 to 9 and moves in step with selectedIndex.
 */
public final class EquipmentPanel extends ui.Screen {
    /** 全局定时器，作为翻页与防抖的统一节拍。 **/
    public int tick = 0;
    /** 装备槽内部偏移量，与 scrollIndex 共同驱动滚动列表。 **/
    private int slotOffset = 0;
    /** 当前列表滚动起始索引。 **/
    private int scrollIndex = 0;
    /** 描述文字的总页数，由可见行数推导得出。 **/
    public int pageCount = 1;
    /** 当前描述所处的页索引，配合 tick 自动翻页。 **/
    public int pageIndex = 0;
    /** 所属的 GameScreen，用于读取 HUD 数字图像。 **/
    public GameScreen owner = null;
    /** 缓存的面板 UI 图像集合。 **/
    public Image[] images = null;
    /** 缓存装备描述排版后的行集合。 **/
    public Vector textLines = null;
    /** 当前选中装备的描述文本。 **/
    public String description = null;
    /** 装备列表的选中索引。 **/
    public int selectedIndex = 0;
    /** 主列表中三个装备槽的选中索引。 **/
    public int tabIndex = 0;
    /** 左侧信息列的起始 X 坐标。 **/
    private int leftX = 0;
    /** 第二列属性的 X 坐标。 **/
    private int midX = 0;
    /** 右列起始 X 坐标。 **/
    private int rightX = 0;
    /** 右侧背景条的 X 坐标。 **/
    private int barX = 0;
    /** 装备列表的 X 坐标。 **/
    private int colX = 0;
    /** 文本输出的起始 X 坐标。 **/
    private int textX = 0;
    /** 顶部属性区的起始 Y 坐标。 **/
    private int topY = 0;
    /** 中间分隔横条的 Y 坐标。 **/
    private int bandY = 0;
    /** 光标的基准 Y 坐标。 **/
    private int rowY = 0;
    /** 属性面板第二行的起始 Y 坐标。 **/
    private int secondRowY = 0;
    /** 属性面板第三行的起始 Y 坐标。 **/
    private int thirdRowY = 0;
    /** 装备列表的起始 Y 坐标。 **/
    private int listY = 0;
    /** 描述区域的 Y 坐标。 **/
    private int bottomY = 0;
    /** 描述区域可见的文本行数量。 **/
    private int visibleRows = 0;
    /** 描述文本可用宽度。 **/
    private int textWidth = 0;
    /** 描述区域的高度。 **/
    private int descAreaHeight = 0;
    /** 描述文本的垂直偏移量，用于居中绘制。 **/
    private int textOffsetY = 0;
    /** 当前子区域模式编号（0-3）。 **/
    private int openList = 0;

    public EquipmentPanel(control.GameCanvas canvas, GameScreen owner) {
        // Only the owning screen is kept; its hud images supply the digit glyphs used by
        // paintStats.
        this.owner = owner;
    }

    /** 加载素材并重建布局。 **/
    public final void refresh() {
        // Order matters: initMetrics sets textWidth and visibleRows, which showDescription needs
        // for wrapping and page counting, and layoutPanels must have run before any render call
        // uses the coordinates.
        loadImages();
        initMetrics();
        layoutPanels();
        showDescription(selectedIndex);
    }

    public final boolean load() {
        // Reports false without doing any work; assets are loaded by refresh instead.
        return false;
    }

    /** 处理描述区域的自动翻页与节拍更新。 **/
    public final void update() {
        // The page turns once every 20 ticks after the first few and wraps past the last page;
        // with pageCount 3 the index goes 0, 1, 2, 0 at ticks 20, 40, 60, 80, and with pageCount 1
        // it stays 0.
        if (tick > 5 && tick % 20 == 0) {
            pageIndex = ++pageIndex > pageCount - 1 ? 0 : pageIndex;
        }
        // Keeps the counter bounded; a reset also restarts the 20-tick page rhythm.
        if (++tick > 100000) {
            tick = 0;
        }
    }

    private void layoutPanels() {
        // While GameConfig.busy is set, the previous coordinates are kept.
        if (control.GameConfig.busy) {
            return;
        }
        // Only widths 176, 208 and 240 have layouts; any other width leaves the X fields at their
        // previous values (0 on first use). For 176, rightX is 57 and barX is 176 - 5 - 28 = 143,
        // the left edge of the 28-pixel right cap.
        if (tools.Screen.screenWidth == 176) {
            leftX = 5;
            midX = tools.Screen.centerX;
            rightX = 5 + 38 + 14;
            barX = tools.Screen.screenWidth - 5 - 28;
            colX = 25;
            textX = 63;
        } else if (tools.Screen.screenWidth == 208) {
            leftX = 21;
            midX = tools.Screen.centerX;
            rightX = 21 + 38 + 14;
            barX = tools.Screen.screenWidth - 21 - 28;
            colX = 38;
            textX = 74;
        } else if (tools.Screen.screenWidth == 240) {
            leftX = 30;
            midX = tools.Screen.centerX;
            rightX = 30 + 38 + 14 + 10;
            barX = tools.Screen.screenWidth - 30 - 28 + 10;
            colX = 40;
            textX = 116;
        }

        // Heights up to 208 and exactly 220 share the same offsets from topY, while 320 uses
        // larger gaps and a fixed listY. For height 220 this gives bandY 92, rowY 109, listY 102
        // and bottomY 162. Other heights keep the previous Y values.
        if (tools.Screen.screenHeight <= 208) {
            topY = 24;
            bandY = topY + 62;
            rowY = bandY + 17;
            secondRowY = topY + 19;
            thirdRowY = topY + 38;
            listY = bandY + 10;
            bottomY = listY + 60;
        } else if (tools.Screen.screenHeight == 220) {
            topY = 30;
            bandY = topY + 62;
            rowY = bandY + 17;
            secondRowY = topY + 19;
            thirdRowY = topY + 38;
            listY = bandY + 10;
            bottomY = listY + 60;
        } else if (tools.Screen.screenHeight == 320) {
            topY = 50;
            bandY = topY + 72;
            rowY = bandY + 27;
            secondRowY = topY + 24;
            thirdRowY = topY + 48;
            listY = 144;
            bottomY = bandY + 24 + 90;
        }
    }

    public final void render(Graphics graphics) {
        // The frame is drawn first so the stats, cursor and list land on top of it.
        paintFrame(graphics);
        paintStats(graphics);
        paintCursor(graphics);
        paintMode(graphics);
    }

    /**
     * Input is handled on release; the press and pointer handlers are empty.
     */
    public final void onKeyReleased(int keyCode) {
        if (control.GameConfig.busy) {
            return;
        }
        int command = tools.KeyState.normalizeKeyCode(keyCode);
        // Debounce: at least two ticks must pass since the last accepted key. The reset below also
        // restarts description paging from tick 0, so the first automatic page turn comes 20 ticks
        // after a key.
        if (tick < 2) {
            return;
        }
        tick = 0;
        // Codes -1 and -3 step back, -2 and -4 step forward, and -5 and -6 confirm; every code,
        // including -7, then goes through handleCommand.
        switch (command) {
            case -1:
            case -2:
            case -3:
            case -4:
                moveSelection(command);
                break;
            case -5:
            case -6:
                confirmSelection();
                break;
        }
        handleCommand(command);
    }

    public final void onPointerPressed(int x, int y) {
    }

    public final void onKeyPressed(int keyCode) {
    }

    private void confirmSelection() {
        // Reset first so an opened list starts on entry 0 and its description refers to that
        // entry.
        selectedIndex = 0;
        switch (openList) {
            case 0:
                // Opening tab 0, 1 or 2 selects list 1, 2 or 3. A description is prepared only if
                // the first candidate is not empty; otherwise the old wrapped lines stay, but
                // paintDescription does not draw them.
                openList = tabIndex + 1;
                switch (openList) {
                    case 1:
                        if (GameState.slotsA[selectedIndex] != -1) {
                            showDescription(GameState.slotsA[selectedIndex] - 10);
                        }
                        break;
                    case 2:
                        if (GameState.slotsB[selectedIndex] != -1) {
                            showDescription(GameState.slotsB[selectedIndex] - 10);
                        }
                        break;
                    case 3:
                        if (GameState.slotsC[selectedIndex] != -1) {
                            showDescription(GameState.slotsC[selectedIndex] - 10);
                        }
                        break;
                }
                return;
            case 1:
                // The entry under the cursor is slotOffset + scrollIndex, and an empty candidate
                // (-1) unequips the slot. updateCombatStats runs after each change so that derived
                // stats follow the new equipment.
                if (GameState.slotsA[slotOffset + scrollIndex] != -1) {
                    GameState.slots[0] = GameState.slotsA[slotOffset + scrollIndex];
                } else {
                    GameState.slots[0] = -1;
                }
                GameState.updateCombatStats();
                openList = 0;
                slotOffset = 0;
                scrollIndex = 0;
                return;
            case 2:
                if (GameState.slotsB[slotOffset + scrollIndex] != -1) {
                    GameState.slots[1] = GameState.slotsB[slotOffset + scrollIndex];
                } else {
                    GameState.slots[1] = -1;
                }
                GameState.updateCombatStats();
                break;
            case 3:
                if (GameState.slotsC[slotOffset + scrollIndex] != -1) {
                    GameState.slots[2] = GameState.slotsC[slotOffset + scrollIndex];
                } else {
                    GameState.slots[2] = -1;
                }
                GameState.updateCombatStats();
                break;
            default:
                return;
        }
        // Shared exit for lists 2 and 3, matching the inline reset done for list 1: return to the
        // overview with the scroll window at the top.
        slotOffset = 0;
        scrollIndex = 0;
        openList = 0;
    }

    private void handleCommand(int command) {
        // Any key other than -5 rewinds the description to its first page.
        if (command != -5) {
            pageIndex = 0;
        }
        // -7 backs out one level. With a list open it returns to the overview; otherwise it first
        // sets menu state 8 with the first tab selected. From state 8 it resets GameScreen.state,
        // GameScreen.frameTick and MenuScreen.screenState to 0, along with this panel's selection,
        // scroll and tick.
        if (command == -7) {
            if (openList != 0) {
                openList = 0;
                slotOffset = 0;
                scrollIndex = 0;
                return;
            }
            if (MenuScreen.screenState != 8) {
                MenuScreen.screenState = 8;
                tabIndex = 0;
                return;
            }
            tick = 0;
            GameScreen.state = 0;
            selectedIndex = 0;
            slotOffset = 0;
            scrollIndex = 0;
            GameScreen.frameTick = 0;
            MenuScreen.screenState = 0;
        }
    }

    private final void moveSelection(int command) {
        // In the overview both key pairs move among the three tabs and wrap: going back from
        // tabIndex 0 gives 2, and going forward from 2 gives 0.
        if (openList == 0) {
            if (command == -1 || command == -3) {
                tabIndex = --tabIndex < 0 ? 2 : tabIndex;
                return;
            }
            if (command == -2 || command == -4) {
                tabIndex = ++tabIndex > 2 ? 0 : tabIndex;
                return;
            }
            return;
        }
        if (command == -1 || command == -3) {
            moveUp();
            return;
        }
        if (command == -2 || command == -4) {
            moveDown();
        }
    }

    private void paintFrame(Graphics graphics) {
        if (control.GameConfig.busy) {
            return;
        }
        // The 240-wide layout widens the frame by pulling its left edge 10 pixels left of leftX
        // (30 becomes 20).
        int startX = leftX > 29 ? leftX - 10 : leftX;
        // Fills between the caps with 28-pixel tiles (frame 1). At width 176, startX is 5, giving
        // (176 - 56 - 10) / 28 + 1 = 4 tiles starting at x = 32. The same row is drawn for the
        // middle band and the bottom band.
        for (int col = 0; col < (tools.Screen.screenWidth - 56 - startX * 2) / 28 + 1; col++) {
            tools.ImageDraw.drawFrameHorizontal(graphics, images[3], 1, 28, 14, startX + 27 + col * 28, bandY);
            tools.ImageDraw.drawFrameHorizontal(graphics, images[3], 1, 28, 14, startX + 27 + col * 28, bottomY);
        }
        // The caps are drawn after the fill, so frame 0 on the left and frame 2 at barX cover
        // where the tiles overlap them.
        tools.ImageDraw.drawFrameHorizontal(graphics, images[3], 0, 28, 14, startX, bandY);
        tools.ImageDraw.drawFrameHorizontal(graphics, images[3], 2, 28, 14, barX, bandY);
        tools.ImageDraw.drawFrameHorizontal(graphics, images[3], 0, 28, 14, startX, bottomY);
        tools.ImageDraw.drawFrameHorizontal(graphics, images[3], 2, 28, 14, barX, bottomY);
    }

    private void paintMode(Graphics graphics) {
        // Any openList outside 0 to 3 draws no list.
        switch (openList) {
            case 0: {
                paintEquipList(graphics);
                break;
            }
            case 1: {
                paintSlotListOne(graphics);
                break;
            }
            case 2: {
                paintSlotListTwo(graphics);
                break;
            }
            case 3: {
                paintSlotListThree(graphics);
                break;
            }
        }
    }

    private void paintStats(Graphics graphics) {
        // Six 38x24 label frames from images[1] form the header: frames 4 and 5 on the top row, 0
        // and 1 on the second, and 2 and 3 on the third. Values follow each label 38 pixels to the
        // right.
        tools.ImageDraw.drawFrameHorizontal(graphics, images[1], 4, 38, 24, leftX, topY);
        tools.ImageDraw.drawFrameHorizontal(graphics, images[1], 5, 38, 24, rightX, topY);
        tools.ImageDraw.drawFrameHorizontal(graphics, images[1], 0, 38, 24, leftX, secondRowY);
        tools.ImageDraw.drawFrameHorizontal(graphics, images[1], 1, 38, 24, midX, secondRowY);
        tools.ImageDraw.drawFrameHorizontal(graphics, images[1], 2, 38, 24, leftX, thirdRowY);
        tools.ImageDraw.drawFrameHorizontal(graphics, images[1], 3, 38, 24, midX, thirdRowY);
        // Digits are 7x10 glyphs from the owner's hud strip; frame 10 of that strip is drawn
        // between a current value and its maximum.
        tools.DrawUtil.drawNumberTrimmed(graphics, owner.hud.images[5], 7, 10, leftX + 38, topY + 7, GameState.level, 10000);
        tools.DrawUtil.drawNumber(graphics, owner.hud.images[5], 7, 10, rightX + 38 + 28, topY + 17, GameState.experience);
        tools.ImageDraw.drawFrameHorizontal(graphics, owner.hud.images[5], 10, 7, 10, rightX + 38 + 31, topY + 7);
        // The table is indexed by level - 1, so GameState.level must be at least 1 and within
        // levelXpTable.
        tools.DrawUtil.drawNumberTrimmed(graphics, owner.hud.images[5], 7, 10, rightX + 38 + 31 + 7, topY + 7, GameState.levelXpTable[GameState.level - 1], 10000);
        tools.DrawUtil.drawNumber(graphics, owner.hud.images[5], 7, 10, leftX + 38 + 17, secondRowY + 17, GameState.currentHealth);
        tools.ImageDraw.drawFrameHorizontal(graphics, owner.hud.images[5], 10, 7, 10, leftX + 41 + 17, secondRowY + 7);
        tools.DrawUtil.drawNumberTrimmed(graphics, owner.hud.images[5], 7, 10, leftX + 41 + 17 + 7, secondRowY + 7, GameState.maxHealth, 1000);
        tools.DrawUtil.drawNumber(graphics, owner.hud.images[5], 7, 10, midX + 38 + 14, secondRowY + 17, GameState.currentMana);
        tools.ImageDraw.drawFrameHorizontal(graphics, owner.hud.images[5], 10, 7, 10, midX + 38 + 17, secondRowY + 7);
        tools.DrawUtil.drawNumberTrimmed(graphics, owner.hud.images[5], 7, 10, midX + 38 + 17 + 7, secondRowY + 7, GameState.maxMana, 1000);
        tools.DrawUtil.drawNumberTrimmed(graphics, owner.hud.images[5], 7, 10, leftX + 38, thirdRowY + 7, GameState.damage, 1000);
        tools.DrawUtil.drawNumberTrimmed(graphics, owner.hud.images[5], 7, 10, midX + 38, thirdRowY + 7, GameState.defense, 1000);
    }

    private void paintEquipList(Graphics graphics) {
        // Tall screens (300 pixels or more) space rows 30 apart and add boxes and item icons;
        // smaller screens use 20-pixel rows with text only.
        int rowStep = tools.Screen.screenHeight >= 300 ? 30 : 20;
        tools.ImageDraw.drawFrameHorizontal(graphics, images[1], 6, 38, 24, colX, listY + 0);
        tools.ImageDraw.drawFrameHorizontal(graphics, images[1], 7, 38, 24, colX, listY + rowStep * 1);
        tools.ImageDraw.drawFrameHorizontal(graphics, images[1], 8, 38, 24, colX, listY + rowStep * 2);
        if (tools.Screen.screenHeight >= 300) {
            tools.ImageDraw.drawFrameHorizontal(graphics, images[4], 0, 28, 28, colX + 38, listY - 3 + 0);
            tools.ImageDraw.drawFrameHorizontal(graphics, images[4], 0, 28, 28, colX + 38, listY - 3 + rowStep * 1);
            tools.ImageDraw.drawFrameHorizontal(graphics, images[4], 0, 28, 28, colX + 38, listY - 3 + rowStep * 2);
        }
        for (int i = 0; i < 3; i++) {
            String label;
            // An empty slot (-1) shows the fixed "未装备" label in its own color instead of a name.
            if (GameState.slots[i] == -1) {
                graphics.setColor(14856051);
                label = "未装备";
            } else {
                if (tools.Screen.screenHeight >= 300) {
                    // Icons sit in an 8-column sheet of 24x24 cells. For example, id 27 gives
                    // table index 17, which is column 17 % 8 = 1 and row 17 / 8 = 2.
                    tools.ImageDraw.drawFrameAtPosition(graphics, images[2], (GameState.slots[i] - 10) % 8, (GameState.slots[i] - 10) / 8, 24, 24, colX + 40, listY + 2 + i * rowStep);
                }
                label = GameScreen.table.weaponNames[GameState.slots[i] - 10];
            }
            tools.DrawUtil.drawColoredString(graphics, label, textX, listY + 5 + rowStep * i, 20);
        }
    }

    private void paintSlotListOne(Graphics graphics) {
        if (control.GameConfig.busy) {
            return;
        }
        int rowStep = tools.Screen.screenHeight >= 300 ? 30 : 20;
        // Draws three consecutive entries starting at scrollIndex, so slotsA is read up to index 9
        // when scrollIndex is 7.
        for (int slot = scrollIndex; slot < scrollIndex + 3; slot++) {
            if (tools.Screen.screenHeight >= 300) {
                tools.ImageDraw.drawFrameHorizontal(graphics, images[4], 0, 28, 28, colX, listY + (slot - scrollIndex) * rowStep);
            }
            String label;
            if (GameState.slotsA[slot] == -1) {
                graphics.setColor(7907273);
                label = "空";
            } else {
                if (tools.Screen.screenHeight >= 300) {
                    tools.ImageDraw.drawFrameAtPosition(graphics, images[2], (GameState.slotsA[slot] - 10) % 8, (GameState.slotsA[slot] - 10) / 8, 24, 24, 42, listY + 2 + (slot - scrollIndex) * rowStep);
                }
                label = GameScreen.table.weaponNames[GameState.slotsA[slot] - 10];
            }
            tools.DrawUtil.drawColoredString(graphics, label, colX + 40, listY + 5 + rowStep * (slot - scrollIndex), 20);
        }
        // The description is drawn below the list, only for the entry at selectedIndex.
        paintDescription(graphics, GameState.slotsA);
    }

    private void paintSlotListTwo(Graphics graphics) {
        int rowStep = tools.Screen.screenHeight >= 300 ? 30 : 20;
        // Same drawing as paintSlotListOne, applied to slotsB; empty entries show "空".
        for (int slot = scrollIndex; slot < scrollIndex + 3; slot++) {
            if (tools.Screen.screenHeight >= 300) {
                tools.ImageDraw.drawFrameHorizontal(graphics, images[4], 0, 28, 28, colX, listY + (slot - scrollIndex) * rowStep);
            }
            String label;
            if (GameState.slotsB[slot] == -1) {
                graphics.setColor(7907273);
                label = "空";
            } else {
                if (tools.Screen.screenHeight >= 300) {
                    tools.ImageDraw.drawFrameAtPosition(graphics, images[2], (GameState.slotsB[slot] - 10) % 8, (GameState.slotsB[slot] - 10) / 8, 24, 24, 42, listY + 2 + (slot - scrollIndex) * rowStep);
                }
                label = GameScreen.table.weaponNames[GameState.slotsB[slot] - 10];
            }
            tools.DrawUtil.drawColoredString(graphics, label, colX + 40, listY + 5 + rowStep * (slot - scrollIndex), 20);
        }
        paintDescription(graphics, GameState.slotsB);
    }

    private void paintSlotListThree(Graphics graphics) {
        int rowStep = tools.Screen.screenHeight >= 300 ? 30 : 20;
        // Same drawing again for slotsC, the list opened from the third tab.
        for (int slot = scrollIndex; slot < scrollIndex + 3; slot++) {
            if (tools.Screen.screenHeight >= 300) {
                tools.ImageDraw.drawFrameHorizontal(graphics, images[4], 0, 28, 28, colX, listY + (slot - scrollIndex) * rowStep);
            }
            String label;
            if (GameState.slotsC[slot] == -1) {
                graphics.setColor(7907273);
                label = "空";
            } else {
                if (tools.Screen.screenHeight >= 300) {
                    tools.ImageDraw.drawFrameAtPosition(graphics, images[2], (GameState.slotsC[slot] - 10) % 8, (GameState.slotsC[slot] - 10) / 8, 24, 24, 42, listY + 2 + (slot - scrollIndex) * rowStep);
                }
                label = GameScreen.table.weaponNames[GameState.slotsC[slot] - 10];
            }
            tools.DrawUtil.drawColoredString(graphics, label, colX + 40, listY + 5 + rowStep * (slot - scrollIndex), 20);
        }
        paintDescription(graphics, GameState.slotsC);
    }

    private final void moveUp() {
        if (control.GameConfig.busy) {
            return;
        }
        // selectedIndex wraps over ten entries, so 0 goes back to 9. The window fields follow: the
        // cursor row moves up first, then the window scrolls, and from the very top both jump to
        // row 2 of window 7, which is entry 9.
        selectedIndex = --selectedIndex < 0 ? 9 : selectedIndex;
        // Example: slotOffset 0 with scrollIndex 3 becomes scrollIndex 2, keeping the cursor on
        // the top row while the window moves up one entry.
        if (slotOffset == 0 && scrollIndex == 0) {
            slotOffset = 2;
            scrollIndex = 7;
        } else if (slotOffset > 0) {
            --slotOffset;
        } else if (slotOffset == 0 && scrollIndex > 0) {
            --scrollIndex;
        }
        // The description is rebuilt only when the new entry is occupied. On an empty one the
        // stale lines remain in textLines but are not drawn.
        switch (openList) {
            case 1:
                if (GameState.slotsA[selectedIndex] != -1) {
                    showDescription(GameState.slotsA[selectedIndex] - 10);
                }
                return;
            case 2:
                if (GameState.slotsB[selectedIndex] != -1) {
                    showDescription(GameState.slotsB[selectedIndex] - 10);
                }
                return;
            case 3:
                if (GameState.slotsC[selectedIndex] != -1) {
                    showDescription(GameState.slotsC[selectedIndex] - 10);
                }
                return;
        }
    }

    private final void moveDown() {
        // Mirror of moveUp: 9 wraps to 0, and the cursor row moves down until row 2. After that
        // the window scrolls until it starts at 7, and from entry 9 both return to 0.
        selectedIndex = ++selectedIndex > 9 ? 0 : selectedIndex;
        if (slotOffset == 2 && scrollIndex == 7) {
            slotOffset = 0;
            scrollIndex = 0;
        } else if (slotOffset == 2 && scrollIndex < 7) {
            ++scrollIndex;
        } else if (slotOffset < 2) {
            ++slotOffset;
        }
        // Same occupied-only description update as in moveUp.
        switch (openList) {
            case 1:
                if (GameState.slotsA[selectedIndex] != -1) {
                    showDescription(GameState.slotsA[selectedIndex] - 10);
                }
                return;
            case 2:
                if (GameState.slotsB[selectedIndex] != -1) {
                    showDescription(GameState.slotsB[selectedIndex] - 10);
                }
                return;
            case 3:
                if (GameState.slotsC[selectedIndex] != -1) {
                    showDescription(GameState.slotsC[selectedIndex] - 10);
                }
                return;
        }
    }

    private void paintDescription(Graphics graphics, int[] slotArray) {
        if (control.GameConfig.busy) {
            return;
        }
        // Nothing is drawn for an empty entry.
        if (slotArray[selectedIndex] != -1) {
            graphics.setColor(7907273);
            graphics.setFont(tools.DrawUtil.smallFont);
            // 320-tall screens use a fixed y of 255, and other screens start 24 pixels below the
            // bottom band; both are shifted by textOffsetY.
            int startY = (tools.Screen.screenHeight == 320 ? 255 : bottomY + 24) + textOffsetY;
            if (textLines != null) {
                graphics.setColor(7907273);
                // The clip is exactly visibleRows lines tall, so only the current page shows.
                graphics.setClip(25, startY, textWidth - 2, tools.DrawUtil.lineHeight * visibleRows);
                for (int i = 0; i < textLines.size(); ++i) {
                    graphics.drawString((String) textLines.elementAt(i), 25, startY + i * tools.DrawUtil.lineHeight - pageIndex * tools.DrawUtil.lineHeight * visibleRows, 20);
                }
                // Restores the full-screen clip so later drawing is not cut to the text box.
                graphics.setClip(0, 0, tools.Screen.screenWidth, tools.Screen.screenHeight);
            }
        }
    }

    private void paintCursor(Graphics graphics) {
        int rowStep = tools.Screen.screenHeight >= 300 ? 30 : 20;
        // Narrower screens inset the cursor by 5 pixels.
        int x = tools.Screen.screenWidth >= 240 ? leftX : leftX + 5;
        // The cursor appears only when MenuScreen.screenState is 0. Its row is tabIndex in the
        // overview and slotOffset in an open list, spaced like the list rows.
        if (MenuScreen.screenState == 0) {
            if (openList == 0) {
                tools.ImageDraw.drawFrameHorizontal(graphics, images[5], 0, 9, 14, x, rowY + rowStep * tabIndex);
            } else {
                tools.ImageDraw.drawFrameHorizontal(graphics, images[5], 0, 9, 14, x, rowY + rowStep * slotOffset);
            }
        }
    }

    private void showDescription(int index) {
        // Drops the old lines and text before collecting, so the previous wrap can be reclaimed
        // before the new one is built.
        textLines = null;
        description = null;
        System.gc();
        textLines = new Vector();
        // index is a table index (slot id minus 10). Lines are wrapped to 8 pixels less than
        // textWidth, and the page count is then recomputed from the new line count.
        description = GameScreen.table.weaponDescriptions[index];
        tools.DrawUtil.wrapTextByWidth(textLines, description, textWidth - 8, 0);
        updatePageCount();
    }

    private void initMetrics() {
        // Text width leaves 48 pixels of margin: 128 at width 176, 192 at 240.
        textWidth = tools.Screen.screenWidth - 48;
        if (tools.Screen.screenHeight == 320) {
            descAreaHeight = 40;
            visibleRows = 2;
        } else {
            descAreaHeight = 20;
            visibleRows = 1;
        }
        // Subtraction binds tighter than >>, so this is (descAreaHeight - 2 * lineHeight) halved
        // and rounded down. With a 12-pixel line height and an area of 20 it is -2, which moves
        // the text up.
        textOffsetY = descAreaHeight - tools.DrawUtil.lineHeight * 2 >> 1;
        // Resets paging so a fresh description starts on its first page.
        pageCount = 1;
        pageIndex = 0;
        description = "";
    }

    private void loadImages() {
        // The slot order is fixed: 1 holds labels, 2 item icons, 3 frame tiles, 4 small boxes and
        // 5 the cursor.
        images = new Image[6];
        images[0] = tools.DrawUtil.loadImage("/ui/box.png");
        images[1] = tools.DrawUtil.loadImage("/ui/word1.png");
        images[2] = tools.DrawUtil.loadImage("/pro/weapon.png");
        images[3] = tools.DrawUtil.loadImage("/ui/11.png");
        images[4] = tools.DrawUtil.loadImage("/ui/smallbox.png");
        images[5] = tools.DrawUtil.loadImage("/ui/5.png");
    }

    private void updatePageCount() {
        // Ceiling division of lines by visibleRows, with a minimum of 1: 5 lines at 2 rows give 3
        // pages, 4 lines give 2, and no lines give 1.
        if (textLines.size() <= visibleRows) {
            pageCount = 1;
        } else if (textLines.size() % visibleRows == 0) {
            pageCount = textLines.size() / visibleRows;
        } else {
            pageCount = textLines.size() / visibleRows + 1;
        }
    }

    public final void unload() {
        // Releases every reference held for drawing, including owner, which only the constructor
        // sets; System.gc then asks the VM to reclaim them.
        if (images != null) {
            for (int i = 0; i < images.length; ++i) {
                if (images[i] != null) {
                    images[i] = null;
                }
            }
            images = null;
        }
        description = null;
        textLines = null;
        owner = null;
        System.gc();
    }
}
