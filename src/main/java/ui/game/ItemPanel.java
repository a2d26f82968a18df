/*
 * Shows the inventory as a grid of item cells with the gold total, a text bar, and a wrapped
 * description of the selected cell that pages on its own; the player moves a cursor and can use
 * health or mana potions. Setup goes through initialize or the stepwise load: images first, then
 * text metrics and layout, then the description. Cells read GameState.cards at index column +
 * row*6, with names and descriptions from GameScreen.table. Key releases move the cursor or use an
 * item, then pass to handleSoftKey, which can return play to the battle by setting
 * GameScreen.state to 0.
 */
package ui.game;

import control.GameCanvas;
import elements.GameState;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tools.DrawUtil;
import tools.GameText;
import tools.ImageDraw;
import tools.KeyState;
import tools.Screen;

public final class ItemPanel extends ui.Screen {

    /**
     * Set when a use fails; update clears it after 20 frames.
     */
    private boolean hintVisible;

    private int iconX;
    private int buttonX;
    private int gridY;
    private int panelY;
    private int textY;

    /**
     * Paces the description paging and, since each accepted key resets it, also throttles key
     * input.
     */
    public int frameCount;
    public int pageCount;
    public int pageIndex;
    public GameScreen owner;
    public Image[] icons;
    public Vector lines;
    public String description;
    /**
     * Copied into GameState.slots[5] when a potion is used and reset to 0 on exit; cursor moves do
     * not change it.
     */
    public int selectedItem;
    public int selectedColumn;
    public int selectedRow;

    private int panelX;
    private int linesPerPage;
    private int textWidth;
    private int rowHeight;
    private int textOffset;

    /**
     * Set on each drawGrid call; moveCursor wraps against the values from the last draw.
     */
    int columns;
    int rows;
    private int hintTimer;

public ItemPanel(GameCanvas gcmanager, GameScreen gamescreen) {
	super();
    frameCount = 0;
    pageCount = 1;
    pageIndex = 0;
    owner = null;
    icons = null;
    lines = null;
    description = null;
    selectedItem = 0;
    hintVisible = false;
    hintTimer = 0;

    panelX = 0;
    iconX = 0;
    buttonX = 0;
    gridY = 0;
    panelY = 0;
    textY = 0;
    linesPerPage = 0;
    textWidth = 0;
    rowHeight = 0;
    textOffset = 0;

    selectedColumn = 0;
    selectedRow = 0;

    columns = 0;
    rows = 0;
    owner = gamescreen;
}
public final void unload() {
	if (icons != null) {
		int i = 0;
		
		for (i = 0; i < icons.length; ++i) {
			if (icons[i] != null) {
				icons[i] = null;
			} 
		} 
		
		icons = null;
	} 
	
	description = null;
	lines = null;
	owner = null;
	
	System.gc();
}
/**
 * updateDescription must run last, because it needs textWidth and linesPerPage from
 * initTextMetrics.
 */
public final void initialize() {
	loadImages();
	initTextMetrics();
	initLayout();
	updateDescription();
}
/**
 * Nothing advances while GameConfig.busy is set.
 */
public final void update() {
	if (control.GameConfig.busy) {
		return;
	} 
	
	if (frameCount > 5 && frameCount % 20 == 0) {
		// Turns the page every 20 frames once frameCount passes 5, wrapping to 0: with 3 pages the
		// order is 0, 1, 2, 0.
		pageIndex = ++pageIndex > pageCount - 1 ? 0 : pageIndex;
	}  
	
	++frameCount;
	
	if (frameCount > 100000) {
		frameCount = 0;
	} 
	
	if (hintVisible) {
		++hintTimer;
	} 
	
	if (hintTimer >= 20) {
		hintVisible = false;
		hintTimer = 0;
	} 
	
}
/**
 * On a 240-wide screen buttonX is 240-30-28+10 = 192. Heights other than up to 208, 220 or 320
 * return before textY is set, so it keeps its previous value.
 */
private void initLayout() {
	// panel positions for the supported screen sizes
	if (Screen.screenWidth == 176) {
		panelX = 5;
		iconX = Screen.centerX - 8;
		buttonX = Screen.screenWidth - panelX - 28;
	} else if (Screen.screenWidth == 208) {
		panelX = 21;
		iconX = Screen.centerX - 8;
		buttonX = Screen.screenWidth - panelX - 28;
	} else if (Screen.screenWidth == 240) {
		panelX = 30;
		iconX = 112;
		buttonX = Screen.screenWidth - panelX - 28 + 10;
	} 
	
	if (Screen.screenHeight <= 208) {
		gridY = 24;
		panelY = gridY + 112;
	} else if (Screen.screenHeight == 220) {
		gridY = 30;
		panelY = gridY + 112;
	} else if (Screen.screenHeight == 320) {
		gridY = 50;
		panelY = 200;
	} else {
		return;
	} 
	
	textY = panelY + 18;
}
/**
 * Steps: mode 1 loads images, mode 2 sets metrics and layout, mode 3 builds the description, and
 * mode 7 returns true without advancing.
 */
public final boolean load() {
	
	switch (mode) {
	
		case 3 :
			if (GameState.getGridValue(selectedItem, 10) != -1) {
				updateDescription();
			} 
			
			break;
		case 7 :
			return true;
		case 2 :
			initTextMetrics();
			initLayout();

			break;
		case 1 :
			loadImages();

			break;

		case 4 :
		case 5 :
		case 6 :

		default :
			break;
	
	
	}
	
	
	++mode;
	
	return false;
}
public final void render(Graphics g) {
	
	if (control.GameConfig.busy) {
		return;
	} 
	
	drawTextBar(g);
	
	drawGrid(g);
	
	drawCursor(g);
	
	if (MenuScreen.screenState == 1) {
		drawDescription(g);
	} 
	
	if (hintVisible) {
		DrawUtil.drawLabel(g, GameText.hintMessages[6], Screen.centerX, Screen.centerY, 10322788, 13808002, 0, 16776960, 4, 0);
	} 
	
}
/**
 * Cell pitch is 30 on 320-high screens and 28 otherwise. Icons come from an 8-wide sheet, so index
 * 19 is frame column 3, row 2. Card 7 sits in grid column 1, row 1.
 */
private final void drawGrid(Graphics g) {
	int dy;
	int sx;
	int sy;
	dy = Screen.screenHeight == 320 ? 30 : 28;
	
	if (Screen.screenHeight == 320) {
		columns = 6;
		rows = 5;
	} else {
		columns = 6;
		rows = 4;
	} 
	
	for (sx = 0; sx < columns; ++sx) {
		
		for (sy = 0; sy < rows; ++sy) {
			ImageDraw.drawFrameHorizontal(g, icons[0], 0, 28, 28, panelX + sx * dy, gridY + sy * dy);
		}
		
	}
	
	
	ImageDraw.drawFrameHorizontal(g, icons[1], 0, 28, 28, iconX, panelY);
	
	DrawUtil.drawNumberTrimmed(g, owner.hud.images[5], 7, 10, iconX + 18, panelY + 5, GameState.gold, 10000000);
	
	
	for (sy = 0; sy < GameState.slots[7]; ++sy) {
		int iconIndex = GameState.mapIdToIndex(GameState.cards[sy][0]);
		
		ImageDraw.drawFrameAtPosition(g, icons[2], iconIndex % 8, iconIndex / 8, 24, 24, panelX + 2 + sy % 6 * dy, gridY + 2 + sy / 6 * dy);
		
		// Counts are always shown for ids 42 to 45. Items 70 and 71 show the potion totals from
		// GameState instead of the card count. Other items show a count only above 1.
		if (GameState.cards[sy][0] >= 42 && GameState.cards[sy][0] <= 45) {
			DrawUtil.drawNumber(g, icons[4], 7, 10, panelX + 22 + sy % 6 * dy, gridY + 26 + sy / 6 * dy, GameState.cards[sy][1]);
		} else if (GameState.cards[sy][0] == 70) {
			DrawUtil.drawNumber(g, icons[4], 7, 10, panelX + 22 + sy % 6 * dy, gridY + 26 + sy / 6 * dy, GameState.hpPotions);
		} else if (GameState.cards[sy][0] == 71) {
			DrawUtil.drawNumber(g, icons[4], 7, 10, panelX + 22 + sy % 6 * dy, gridY + 26 + sy / 6 * dy, GameState.mpPotions);
		} else if (GameState.cards[sy][1] > 1) {
			DrawUtil.drawNumber(g, icons[4], 7, 10, panelX + 22 + sy % 6 * dy, gridY + 26 + sy / 6 * dy, GameState.cards[sy][1]);
		} 
	}
	
}
/**
 * Draws a 26 by 26 box inside the cursor cell, and only in menu state 1.
 */
private final void drawCursor(Graphics g) {
	int selectSize = Screen.screenHeight == 320 ? 30 : 28;
	
	if (MenuScreen.screenState == 1) {
		g.setColor(16776960);
		g.drawRect(panelX + selectedColumn * selectSize, gridY + selectedRow * selectSize, 26, 26);
	} 
	
}
private final void drawDescription(Graphics g) {
	
	if (control.GameConfig.busy) {
		return;
	} 
	
	// Empty cells (id -1) draw no description.
	if (GameState.cards[selectedColumn + selectedRow * 6][0] == -1) {
		return;
	} 
	
	g.setColor(7907273);
	
	int textStartY = Screen.screenHeight == 320 ? 255 : textY + 24;
	
	textStartY += textOffset;
	
	if (lines == null) {
		return;
	} 
	
	g.setColor(7907273);
	
	if (Screen.screenHeight == 320) {
		g.drawString(GameScreen.table.getName(GameState.cards[selectedColumn + selectedRow * 6][0]), 25, 235, 20);
	} 
	
	g.setClip(25, textStartY, textWidth - 2, DrawUtil.lineHeight * linesPerPage);
	
	
	for (int i = 0; i < lines.size(); ++i) {
		g.drawString((String)lines.elementAt(i), 25, textStartY + i * DrawUtil.lineHeight - pageIndex * DrawUtil.lineHeight * linesPerPage, 20);
	}
	
	
	g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
}
/**
 * A left cap, repeated middle tiles and a right cap at buttonX. At 240 wide localPanelX is 20 and
 * repeat is (240-56-40)/28+1 = 6.
 */
private final void drawTextBar(Graphics g) {
	int localPanelX = panelX > 29 ? panelX - 10 : panelX;
	
	int repeat = (Screen.screenWidth - 56 - localPanelX * 2) / 28 + 1;
	
	
	for (int i = 0; i < repeat; ++i) {
		ImageDraw.drawFrameHorizontal(g, icons[3], 1, 28, 14, localPanelX + 27 + i * 28, textY);
	}
	
	
	ImageDraw.drawFrameHorizontal(g, icons[3], 0, 28, 14, localPanelX, textY);
	
	ImageDraw.drawFrameHorizontal(g, icons[3], 2, 28, 14, buttonX, textY);
}
/**
 * The shift binds after the subtraction, so with a lineHeight of 12 and rowHeight 40 the offset is
 * (40-24)>>1 = 8. Paging and the description are reset here.
 */
private void initTextMetrics() {
	textWidth = Screen.screenWidth - 48;
	
	if (Screen.screenHeight == 320) {
		rowHeight = 40;
		linesPerPage = 2;
	} else {
		rowHeight = 20;
		linesPerPage = 1;
	} 
	
	textOffset = rowHeight - DrawUtil.lineHeight * 2 >> 1;
	pageIndex = 0;
	pageCount = 1;
	description = "";
}
/**
 * The grid uses index 4 as the number image and index 2 as the item icon sheet.
 */
private void loadImages() {
	icons = new Image[5];
	
	icons[0] = DrawUtil.loadImage("/ui/smallbox.png");
	icons[1] = DrawUtil.loadImage("/ui/money.png");
	icons[3] = DrawUtil.loadImage("/ui/11.png");
	icons[2] = DrawUtil.loadImage("/pro/weapon.png");
	icons[4] = DrawUtil.loadImage("/ui/4.png");
}
/**
 * Rewraps the description of the card under the cursor to textWidth minus 8, then recounts pages.
 */
private void updateDescription() {
	lines = null;
	description = null;
	
	System.gc();
	
	lines = new Vector();
	description = GameScreen.table.getDescription(GameState.cards[selectedColumn + selectedRow * 6][0]);
	
	DrawUtil.wrapTextByWidth(lines, description, textWidth - 8, 0);
	
	updatePageCount();
}
/**
 * Ceiling division with at least one page: 5 lines at 2 per page give 3 pages, 4 lines give 2, and
 * 0 lines give 1.
 */
private void updatePageCount() {
	pageCount = lines.size() <= linesPerPage ? 1 : (lines.size() % linesPerPage == 0 ? lines.size() / linesPerPage : lines.size() / linesPerPage + 1);
}
public final void onKeyPressed(int key) {}
public final void onKeyReleased(int key) {
	int roll = KeyState.normalizeKeyCode(key);
	
	// Keys are ignored until two updates have passed since the last accepted key.
	if (frameCount < 2) {
		return;
	} 
	
	frameCount = 0;
	
	switch (roll) {
	
		case -1 :
		case -2 :
		case -3 :
		case -4 :
			moveCursor(roll);
			
			break;

		case -5 :
		case -6 :
			useSelectedItem();

			break;

		default :
			break;
	
	
	}
	
	
	// Runs after every accepted key, including moves and item use.
	handleSoftKey(roll);
}
/**
 * -1 and -2 move the row up and down, -3 and -4 move the column, each wrapping at the edges; row 0
 * going up becomes rows-1.
 */
private final void moveCursor(int roll) {
	switch (roll) {
	
		case -1 :
			selectedRow = --selectedRow < 0 ? rows - 1 : selectedRow;

			break;

		case -2 :
			selectedRow = ++selectedRow > rows - 1 ? 0 : selectedRow;

			break;

		case -3 :
			selectedColumn = --selectedColumn < 0 ? columns - 1 : selectedColumn;

			break;

		case -4 :
			selectedColumn = ++selectedColumn > columns - 1 ? 0 : selectedColumn;

			break;

		default :
			break;
	
	
	}
	
	
	updateDescription();
}
public final void onPointerPressed(int x, int y) {}
private void useSelectedItem() {
	int id;
	
	if ((id = GameState.cards[selectedColumn + selectedRow * 6][0]) == -1) {
		return;
	} 
	
	// only items 70 and 71 can be used here; anything else shows the hint
	if (id == 70) {
		// A potion fills health or mana to its maximum only when consumeItem succeeds; a failed
		// use falls through to show the hint.
		if (GameState.consumeItem(70, 1)) {
			GameState.currentHealth = GameState.maxHealth;
			GameState.slots[5] = selectedItem;
				
			return;
		} 
	} else if (id == 71) {
		if (GameState.consumeItem(71, 1)) {
			GameState.currentMana = GameState.maxMana;
			GameState.slots[5] = selectedItem;
				
			return;
		} 
	} 
	
	hintVisible = true;
}
/**
 * Any key except -5 returns the description to page 0. A first -7 switches the menu to state 8; a
 * -7 while already in state 8 resets this panel and sets GameScreen.state to 0.
 */
private void handleSoftKey(int roll) {
	if (roll != -5) {
		pageIndex = 0;
	} 
	
	if (roll == -7) {
		if (MenuScreen.screenState != 8) {
			MenuScreen.screenState = 8;
		} else {
			frameCount = 0;
			GameScreen.frameTick = 0;
			selectedItem = 0;
			hintVisible = false;
			
			hintTimer = 0;
			GameScreen.state = 0;
		} 
	} 
	
}
}
