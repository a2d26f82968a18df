/*
 * Runs an in-game shop screen. The player picks a buy or sell tab, moves a cursor over a grid six
 * cells wide, and confirms trades that change GameState gold and items. initialize loads the
 * sprite sheets, sizes the description text, computes layout coordinates for the screen size and
 * builds the first description. Key releases drive the screen: openTab and tabIndex pick the tab,
 * selCol and selRow pick a cell, and dialogState steps through confirm and result messages that
 * render draws last as an overlay. Each cursor move rebuilds the selected item's wrapped
 * description, and update cycles through its pages on a timer.
 */
package ui.game;

import control.GameCanvas;
import dialog.DialogBox;
import elements.GameState;
import tools.DrawUtil;
import tools.ImageDraw;
import tools.Screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopPanel extends ui.Screen {
	/**
	 * Horizontal layout values, set only by layoutPanels from the width thresholds 176, 208 and
	 * 240.
	 */
	private int shopPanelX, shopPanelWidth;
	private int shopContentX, shopContentWidth;
	private int goldIconX, inventoryHeaderX, footerEndX;

	/**
	 * Vertical layout values, set by layoutPanels from the height thresholds 208, 220 and 320.
	 * shopFooterY is the top of the item grid. shopFooterHeight is the y of the gold row.
	 * shopFooterTextY is the y of the strip above the description.
	 */
	private int shopPanelY, shopPanelHeight;
	private int shopContentY, shopContentHeight;
	private int shopHeaderHeight;
	private int shopFooterY, shopFooterHeight;
	private int shopFooterTextY;


	/**
	 * This counter serves two purposes: update uses it to time description page flips, and
	 * onKeyReleased ignores keys until it reaches 3, then resets it to 0.
	 */
	public int tickCount = 0;
	/**
	 * Grid bounds used for cursor wrapping. drawBackground sets them on each frame: 6x5 on
	 * 320-high screens, otherwise 6x4. Navigation therefore uses the values from the last frame
	 * drawn.
	 */
	int inventoryColumns = 0, inventoryRows = 0;

	/**
	 * inventoryPageCount is the number of description pages, from updatePageCount.
	 * inventoryPageNumber is the page currently shown, advanced by update.
	 */
	public int inventoryPageCount = 1, inventoryPageNumber = 0;
	public GameScreen owner = null;
	public Image[] images = null;
	public Vector lines = null;
	public String description = null;
	/**
	 * openTab 0 is the tab chooser, 1 the buy grid and 2 the sell grid. tabIndex is the
	 * highlighted tab in the chooser, 0 or 1.
	 */
	private int openTab = 0;
	public int tabIndex = 0;
	private int maxLines = 0;
	private int textWidth = 0;
	private int lineHeight = 0;
	private int textOffsetY = 0;
	/**
	 * Value 0 means no dialog, 1 asks to confirm a purchase and 4 asks to confirm a sale. Values
	 * 2, 3 and 5 to 8 are result messages that render shows over the panel.
	 */
	private int dialogState = 0;
	/**
	 * Cursor cell in the grid. Every lookup uses selCol + selRow * 6, so selCol 2, selRow 1
	 * selects entry 8.
	 */
	public int selCol = 0;
	public int selRow = 0;
	// Item ids offered in the shop grid, -1 marks an empty slot
	private int[] shopItems = {
			0x0A, 0x0B, 0x0C, -1, -1, -1, 0x13, 0x14, 0x15, -1, -1, -1, 0x1A, 0x1B, 0x1C,
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
		};

	/**
	 * The canvas argument is not stored. Only the owning GameScreen is kept, for its hud images
	 * and battle-screen dialog.
	 */
	public ShopPanel(final GameCanvas canvas,final GameScreen screen) {
		owner = screen;
	}

	/**
	 * resetText must run before refreshDescription, because updatePageCount divides by maxLines,
	 * which is 0 until resetText sets it.
	 */
	public final void initialize() {
		loadImages();
		resetText();
		layoutPanels();
		refreshDescription();
	}

	/**
	 * Each axis picks the first threshold the screen fits. For example, a 176-wide screen gets
	 * footerEndX = 176 - 0 - 28 - 5 = 143. A 208-high screen gets the grid top at 24, the gold row
	 * at 24 + 112 = 136 and the description strip at 154.
	 */
	private void layoutPanels() {
		if (tools.Screen.screenWidth <= 176) {
			shopPanelX = 0;
			shopPanelWidth = tools.Screen.screenWidth;
			shopContentX = 0;
			shopContentWidth = 176;
			inventoryHeaderX = 5;
			goldIconX = tools.Screen.centerX - 8;
			footerEndX = Screen.screenWidth - shopPanelX - 28 - 5;
		} else if (tools.Screen.screenWidth <= 208) {
			shopPanelX = 0;
			shopPanelWidth = tools.Screen.screenWidth;
			shopContentX = 16;
			shopContentWidth = 176;
			inventoryHeaderX = 21;
			goldIconX = tools.Screen.centerX - 8;
			footerEndX = Screen.screenWidth - shopPanelX - 28 - 20;
		} else if (tools.Screen.screenWidth <= 240) {
			shopPanelX = 0;
			shopPanelWidth = tools.Screen.screenWidth;
			shopContentX = 15;
			shopContentWidth = 210;
			inventoryHeaderX = 30;
			goldIconX = 112;
			footerEndX = Screen.screenWidth - shopPanelX - 28 - 20;
		}

		if (tools.Screen.screenHeight <= 208) {
			shopPanelY = 0;
			shopPanelHeight = tools.Screen.screenHeight;
			shopContentY = 20;
			shopContentHeight = 204;
			shopHeaderHeight = 0;
			shopFooterY = 24;
			shopFooterHeight = shopFooterY + 112;
			shopFooterTextY = shopFooterHeight + 18;
		} else if (tools.Screen.screenHeight <= 220) {
			shopPanelY = 0;
			shopPanelHeight = tools.Screen.screenHeight;
			shopContentY = 26;
			shopContentHeight = 188;
			shopHeaderHeight = 6;
			shopFooterY = 30;
			shopFooterHeight = shopFooterY + 112;
			shopFooterTextY = shopFooterHeight + 18;
		} else if (tools.Screen.screenHeight <= 320) {
			shopPanelY = 0;
			shopPanelHeight = tools.Screen.screenHeight;
			shopContentY = 35;
			shopContentHeight = 270;
			shopHeaderHeight = 15;
			shopFooterY = 50;
			shopFooterHeight = 200;
			shopFooterTextY = 218;
		}
	}

	/**
	 * Staged loading, one step per call, driven by the mode counter inherited from ui.Screen. Step
	 * 1 loads images, step 2 sizes text and step 3 builds the description. Steps 0 and 4 to 6 only
	 * advance. At 7 it returns true without advancing. Layout is not computed here.
	 */
	public final boolean load() {
		switch (mode) {
			case 1:
				loadImages();
				break;
			case 2:
				resetText();
				break;
			case 3:
				refreshDescription();
				break;
			case 7:
				return true;
		}
		mode++;
		return false;
	}

	/**
	 * After the first 5 ticks, every 20th tick shows the next description page and wraps to page 0
	 * after the last. For example, with 3 pages, ticks 20, 40 and 60 show pages 1, 2 and 0.
	 */
	public final void update() {
		if (tickCount > 5 && tickCount % 20 == 0) {
			inventoryPageNumber = ++inventoryPageNumber > inventoryPageCount - 1 ? 0 : inventoryPageNumber;
		}
		tickCount++;
		// Wraps the counter at 100000 so it never overflows.
		tickCount = tickCount > 100000 ? 0 : tickCount;
	}

	public final void render(final Graphics graphics) {
		// Background first, so the cursor, gold, icons and tabs draw on top of it.
		drawBackground(graphics);
		drawSelection(graphics);
		drawMoney(graphics);
		drawItems(graphics);
		drawTabs(graphics);

		if (openTab != 0) {
			drawDescription(graphics);
		}
		// Message labels are drawn last, so they cover the grid. In order, they say: buy?, not
		// enough gold, bought, sell?, not enough quantity, sold, no item, cannot be sold.
		switch (dialogState) {
			case 1:
				DrawUtil.drawLabel(graphics, "是否购买", tools.Screen.centerX, tools.Screen.centerY, 13874758, 16777134, 0, 16776960, 0, 0);
				return;
			case 2:
				DrawUtil.drawLabel(graphics, "金额不足", tools.Screen.centerX, tools.Screen.centerY, 13874758, 16777134, 0, 16776960, 0, 0);
				return;
			case 3:
				DrawUtil.drawLabel(graphics, "购买成功", tools.Screen.centerX, tools.Screen.centerY, 13874758, 16777134, 0, 16776960, 0, 0);
				return;
			case 4:
				DrawUtil.drawLabel(graphics, "是否出售", tools.Screen.centerX, tools.Screen.centerY, 13874758, 16777134, 0, 16776960, 0, 0);
				return;
			case 5:
				DrawUtil.drawLabel(graphics, "数量不足", tools.Screen.centerX, tools.Screen.centerY, 13874758, 16777134, 0, 16776960, 0, 0);
				return;
			case 6:
				DrawUtil.drawLabel(graphics, "出售成功", tools.Screen.centerX, tools.Screen.centerY, 13874758, 16777134, 0, 16776960, 0, 0);
				return;
			case 7:
				DrawUtil.drawLabel(graphics, "没有物品", tools.Screen.centerX, tools.Screen.centerY, 13874758, 16777134, 0, 16776960, 0, 0);
				return;
			case 8:
				DrawUtil.drawLabel(graphics, "不可出售", tools.Screen.centerX, tools.Screen.centerY, 13874758, 16777134, 0, 16776960, 0, 0);
				return;
			default:
				return;
		}
	}

	public final void onKeyPressed(final int n) {
	}

	public final void onPointerPressed(final int n, final int n2) {
	}

	/**
	 * All input arrives here on key release. Presses and pointer events are ignored.
	 */
	public final void onKeyReleased(final int n) {
		final int normalizeKeyCode = tools.KeyState.normalizeKeyCode(n);
		// Debounce: a key within 3 ticks of the previous handled key is dropped. Resetting
		// tickCount also restarts the page-flip timing in update.
		if (tickCount < 3) {
			return;
		}
		tickCount = 0;
		if (dialogState == 0) {
			switch (normalizeKeyCode) {
				case -1:
				case -3:
					handleNavigation(normalizeKeyCode);
					return;
				case -2:
				case -4:
					handleNavigation(normalizeKeyCode);
					return;
				case -7:
					// Key -7 backs out one level. From the chooser it closes the shop by finishing
					// the owner's battle-screen dialog and setting GameScreen.state to 0. From a
					// grid it returns to the chooser with the cursor and page reset.
					switch (openTab) {
						case 0:
							tickCount = 0;
							GameScreen.frameTick = 0;
							dialogState = 0;
							owner.battleScreen.dialog.done = true;
							DialogBox.drawn = true;
							owner.battleScreen.dialog.advance();
							GameScreen.state = 0;
							return;
						case 1:
						case 2:
							openTab = 0;
							selCol = 0;
							selRow = 0;
							inventoryPageNumber = 0;
							return;
						default:
							return;
					}
				case -6:
				case -5:
					handleSelect();
					return;
				default:
					return;
			}
		} else if (dialogState == 1) {
			if (normalizeKeyCode == -5 || normalizeKeyCode == -6) {
				if (GameState.gold < GameScreen.table.lookupPrice(shopItems[selCol + selRow * 6], 0)) {
					dialogState = 2;
					return;
				}
				GameState.addItem(shopItems[selCol + selRow * 6], 1);
				// Adds one of the item, then deducts the price. The -1 argument is the sign used
				// for spending here, against 1 when selling.
				GameState.adjustGold(GameScreen.table.lookupPrice(shopItems[selCol + selRow * 6], 0), -1);
				dialogState = 3;
				return;
			} else {
				if (normalizeKeyCode == -7) {
					dialogState = 0;
					return;
				}
				return;
			}
		} else if (dialogState == 4) {
			if (normalizeKeyCode == -5 || normalizeKeyCode == -6) {
				if (GameState.cards[selCol + selRow * 6][0] == -1) {
					dialogState = 7;
					return;
				}
				if (GameState.cards[selCol + selRow * 6][1] > 0) {
					GameState.adjustGold(GameScreen.table.lookupPrice(GameState.cards[selCol + selRow * 6][0], 1), 1);
					GameState.consumeItem(GameState.cards[selCol + selRow * 6][0], 1);
					dialogState = 6;
					GameState.updateCombatStats();
					return;
				}
				dialogState = 5;
				return;
			} else {
				if (normalizeKeyCode == -7) {
					dialogState = 0;
					return;
				}
				return;
			}
		} else if ((dialogState >= 2 && dialogState <= 3) || (dialogState >= 5 && dialogState <= 8)) {
			if (normalizeKeyCode == -7 || normalizeKeyCode == -5) {
				dialogState = 0;
			}
		}
	}

	/**
	 * In the chooser, tabIndex 0 opens the buy grid and 1 opens the sell grid. In a grid, an empty
	 * cell does nothing. Ids 40 to 69 show the cannot-sell message instead of the sale prompt.
	 */
	private final void handleSelect() {
		switch (openTab) {
			case 0:
				openTab = tabIndex + 1;
				refreshDescription();
				return;
			case 1:
				if (shopItems[selCol + selRow * 6] != -1) {
					dialogState = 1;
					return;
				}
				return;
			case 2:
				if (GameState.cards[selCol + selRow * 6][0] != -1) {
					if (GameState.cards[selCol + selRow * 6][0] >= 40 && GameState.cards[selCol + selRow * 6][0] <= 69) {
						dialogState = 8;
						return;
					}
					dialogState = 4;
					return;
				}
		}
	}
	
	/**
	 * The chooser has two tabs, so either direction pair toggles tabIndex between 0 and 1. In a
	 * grid, -3 and -4 move the column, -1 and -2 move the row, and each wraps at the bounds from
	 * the last frame. Any move returns to page 0 and rebuilds the description.
	 */
	private final void handleNavigation(final int direction) {
		switch (openTab) {
			case 0:
				if (direction == -3 || direction == -1) {
					tabIndex = ++tabIndex > 1 ? 0 : tabIndex;

				}
				if (direction == -4 || direction == -2) {
					tabIndex = --tabIndex < 0 ? 1 : tabIndex;
				}
				break;
			case 1:
				switch (direction) {
					case -3:
						selCol = --selCol < 0 ? inventoryColumns - 1 : selCol;
						break;
					case -1:
						selRow = --selRow < 0 ? inventoryRows - 1 : selRow;
						break;
					case -4:
						selCol = ++selCol > inventoryColumns - 1 ? 0 : selCol;
						break;
					case -2:
						selRow = ++selRow > inventoryRows - 1 ? 0 : selRow;
						break;
				}
				inventoryPageNumber = 0;
				refreshDescription();
				break;
			case 2: {
				switch (direction) {
					case -3:
						selCol = --selCol < 0 ? inventoryColumns - 1 : selCol;
						break;
					case -1:
						selRow = --selRow < 0 ? inventoryRows - 1 : selRow;
						break;
					case -4:
						selCol = ++selCol > inventoryColumns - 1 ? 0 : selCol;
						break;
					case -2:
						selRow = ++selRow > inventoryRows - 1 ? 0 : selRow;
						break;
				}
				inventoryPageNumber = 0;
				refreshDescription();
			}
		}
	}

	/**
	 * Draws frames from sprite sheets: images[0] for borders and tab strips, images[4] for tab
	 * labels, images[2] for grid cells and images[1] for the footer strip.
	 */
	private void drawBackground(final Graphics graphics) {
		graphics.setColor(3357504);
		graphics.fillRect(shopPanelX, shopPanelY, shopPanelWidth, shopPanelHeight);
		graphics.setColor(1645856);
		graphics.fillRect(shopContentX, shopContentY, shopContentWidth, shopContentHeight);

		// Covers 176 / 42 = 4 tab segments on narrow screens and 240 / 42 = 5 otherwise.
		int tabAreaWidth = tools.Screen.screenWidth<=208?176:240;
		for (int i = 0; i < tabAreaWidth / 42; ++i) {
			if (i < 2) {
				ImageDraw.drawFrameAtPosition(graphics, images[0], 0, 10, 42, 4, shopContentX + i * 42, shopHeaderHeight);
			}

			if (i == 0) {
				ImageDraw.drawFrameAtPosition(graphics, images[0], 14, 1, 4, 24, shopContentX + 42 * i, shopHeaderHeight);
			}else if (i <= 2) {
				ImageDraw.drawFrameAtPosition(graphics, images[0], 15, 1, 4, 24, shopContentX + 42 * i, shopHeaderHeight);
			}

			if (i != tabIndex) {
				ImageDraw.drawFrameAtPosition(graphics, images[0], 0, 8, 42, 4, shopContentX + i * 42, shopContentY);
			}
		}

		// Eleven 24-pixel side-border pieces starting 4 below shopContentY, plus five 42-pixel
		// bottom strips.
		for (int i = 0; i < 11; ++i) {
			ImageDraw.drawFrameAtPosition(graphics, images[0], 12, 1, 4, 24, shopContentX, shopContentY + 4 + 24 * i);
			ImageDraw.drawFrameAtPosition(graphics, images[0], 13, 1, 4, 24, shopPanelWidth - shopContentX - 4, shopContentY + 4 + 24 * i);

			if (i < 5) {
				ImageDraw.drawFrameAtPosition(graphics, images[0], 0, 9, 42, 4, shopContentX + i * 42, shopPanelHeight - shopHeaderHeight - 4);
			}
		}


		ImageDraw.drawFrameAtPosition(graphics, images[0], 0, 1, 8, 12, shopContentX, shopPanelHeight - shopHeaderHeight - 12);
		ImageDraw.drawFrameAtPosition(graphics, images[0], 2, 1, 8, 12, shopPanelWidth - shopContentX - 8, shopPanelHeight - shopHeaderHeight - 12);
		ImageDraw.drawFrameAtPosition(graphics, images[0], 2, 0, 8, 12, shopPanelWidth - shopContentX - 8, shopContentY);
		ImageDraw.drawFrameAtPosition(graphics, images[0], 1, 0, 8, 12, shopContentX, shopHeaderHeight);
		ImageDraw.drawFrameAtPosition(graphics, images[0], 3, 1, 16, 8, shopContentX + 46 - 9, shopHeaderHeight);
		ImageDraw.drawFrameAtPosition(graphics, images[0], 3, 0, 8, 12, shopContentX + 46 + 42 - 9, shopHeaderHeight);
		ImageDraw.drawFrameAtPosition(graphics, images[0], 0, 8, 42, 4, shopContentX + tabIndex * 42, shopHeaderHeight);

		if (tabIndex==0) {
			ImageDraw.drawFrameAtPosition(graphics, images[0], 12, 1, 4, 24, shopContentX + 42 * tabIndex, shopHeaderHeight);
        } else {
        	ImageDraw.drawFrameAtPosition(graphics, images[0], 13, 1, 4, 24, shopContentX + 42 * tabIndex, shopHeaderHeight);

        }

        ImageDraw.drawFrameAtPosition(graphics, images[0], 13, 1, 4, 24, shopContentX + 42 * (tabIndex + 1), shopHeaderHeight);
        ImageDraw.drawFrameAtPosition(graphics, images[0], 5, 0, 8, 12, shopContentX, shopHeaderHeight + 16);
        ImageDraw.drawFrameAtPosition(graphics, images[0], 2, 0, 16, 8, shopContentX + 46 - 9, shopHeaderHeight + 16);
        ImageDraw.drawFrameAtPosition(graphics, images[0], 2, 0, 16, 8, shopContentX + 46 + 42 - 9, shopHeaderHeight + 16);
        ImageDraw.drawFrameAtPosition(graphics, images[0], 0, 0, 8, 12, shopContentX + tabIndex * 42, shopHeaderHeight);
        ImageDraw.drawFrameAtPosition(graphics, images[0], 2, 0, 8, 12, shopContentX + 38 + tabIndex * 42, shopHeaderHeight);

        // The highlighted tab label uses frame row 0 and the other tab uses row 1.
        for (int i = 0; i < 2; ++i) {
        	if (i == tabIndex) {
        		ImageDraw.drawFrameAtPosition(graphics, images[4],  i+3, 0, 38, 16, shopContentX + 4 + 42 * i, shopHeaderHeight + 4);
        	}else {
        		ImageDraw.drawFrameAtPosition(graphics, images[4],  i+3, 1, 38, 16, shopContentX + 4 + 42 * i, shopHeaderHeight + 4);
        	}
        }
        // Cell pitch: 30 pixels on 320-high screens, otherwise 28. drawSelection, drawShopItems
        // and drawInventory recompute the same value.
        int n2;
        if (Screen.screenHeight == 320) {
        	n2 = 30;
        }else {
        	n2 = 28;
        }

        if (Screen.screenHeight == 320) {
            inventoryColumns = 6;
            inventoryRows = 5;
        }else {
        	inventoryColumns = 6;
        	inventoryRows = 4;
        }       

        for (int r = 0; r < inventoryColumns; ++r) {
        	for (int k = 0; k < inventoryRows; ++k) {
        		ImageDraw.drawFrameHorizontal(graphics, images[2], 0, 28, 28, inventoryHeaderX + n2 * r, shopFooterY + n2 * k);
            }
        }
        

        int n4;
        if (Screen.screenWidth == 240) {
        	n4 = 20;
        }else {
        	n4 = shopContentX + 5;
        }
        
        // Fills the footer strip between its caps. At width 176, n4 = 5 and (176 - 56 - 10) / 28 +
        // 1 = 4 pieces at x 32, 60, 88 and 116, with caps at 5 and footerEndX 143.
        for (int i = 0; i < (Screen.screenWidth - 56 - n4 * 2) / 28 + 1; ++i) {
        	ImageDraw.drawFrameHorizontal(graphics, images[1], 1, 28, 14, n4 + 27 + i * 28, shopFooterTextY);
        }
        ImageDraw.drawFrameHorizontal(graphics, images[1], 0, 28, 14, n4, shopFooterTextY);
        ImageDraw.drawFrameHorizontal(graphics, images[1], 2, 28, 14, footerEndX, shopFooterTextY);
	}

	private final void drawMoney(final Graphics graphics) {
		ImageDraw.drawFrameHorizontal(graphics, images[3], 0, 28, 28, goldIconX, shopFooterHeight);
		// Gold is drawn with the hud's digit images, 7x10 each, starting 18 pixels right of the
		// coin icon.
		DrawUtil.drawNumberTrimmed(graphics, owner.hud.images[5], 7, 10, goldIconX + 18, shopFooterHeight + 5, GameState.gold, 10000000);
	}

	/**
	 * Picks the two 48x23 corner labels at the bottom of the screen by tab. The buy and sell grids
	 * share the right label and differ in the left one.
	 */
	private final void drawTabs(final Graphics graphics) {
		switch (openTab) {
			case 1:
				ImageDraw.drawFrameAtPosition(graphics, images[6], 0, 4, 48, 23, 0, Screen.screenHeight - 23);
				ImageDraw.drawFrameAtPosition(graphics, images[6], 1, 2, 48, 23, Screen.screenWidth - 48, Screen.screenHeight - 23);
				return;
			case 2:
				ImageDraw.drawFrameAtPosition(graphics, images[6], 1, 4, 48, 23, 0, Screen.screenHeight - 23);
				ImageDraw.drawFrameAtPosition(graphics, images[6], 1, 2, 48, 23, Screen.screenWidth - 48, Screen.screenHeight - 23);
				return;
			case 0:
				ImageDraw.drawFrameAtPosition(graphics, images[6], 0, 1, 48, 23, 0, Screen.screenHeight - 23);
				ImageDraw.drawFrameAtPosition(graphics, images[6], 1, 1, 48, 23, Screen.screenWidth - 48, Screen.screenHeight - 23);
				return;
		}
	}

	/**
	 * The 26x26 cursor outline is drawn only inside a grid. Icons are inset by 2 at 24x24, so they
	 * sit inside it.
	 */
	private final void drawSelection(final Graphics graphics) {
		int n2;
		if (Screen.screenHeight == 320) {
			n2 = 30;
		} else {
			n2 = 28;
		}
		if (openTab != 0) {
			graphics.setColor(16776960);
			graphics.drawRect(inventoryHeaderX + selCol * n2, shopFooterY + selRow * n2, 26, 26);
		}
	}

	/**
	 * The chooser previews the highlighted tab's grid: the shop stock for tab 0, the player's
	 * items for tab 1.
	 */
	private final void drawItems(final Graphics graphics) {
		switch (openTab) {
			case 0:
				if (tabIndex == 0) {
					drawShopItems(graphics);
					break;
				}
				drawInventory(graphics);
				break;
			case 1:
				drawShopItems(graphics);
				break;
			case 2:
				drawInventory(graphics);
				return;
		}
	}

	/**
	 * Each id maps to an icon index that is split into 8 icons per sheet row. For example, index
	 * 19 is column 3, row 2. Slot i sits at column i % 6, row i / 6.
	 */
	private final void drawShopItems(final Graphics graphics) {
		int n2;
		if (Screen.screenHeight == 320) {
			n2 = 30;
		} else {
			n2 = 28;
		}
		for (int i = 0; i < shopItems.length; ++i) {
			int frame =GameState.mapIdToIndex(shopItems[i]);
			ImageDraw.drawFrameAtPosition(graphics, images[5], frame % 8, frame / 8, 24, 24, inventoryHeaderX + 2 + n2 * (i % 6), shopFooterY + 2 + n2 * (i / 6));
		}
	}

	/**
	 * Draws as many player items as GameState.slots[7] holds. Ids 42 to 45 always show their
	 * count, ids 70 and 71 show the HP and MP potion totals, and other items show a count only
	 * when above 1.
	 */
	private final void drawInventory(final Graphics graphics) {
		int n2;
		if (Screen.screenHeight == 320) {
			n2 = 30;
		} else {
			n2 = 28;
		}
		for (int i = 0; i < GameState.slots[7]; ++i) {
			int frame =GameState.mapIdToIndex(GameState.cards[i][0]);
            ImageDraw.drawFrameAtPosition(graphics, images[5], frame % 8, frame / 8, 24, 24, inventoryHeaderX + 2 + n2 * (i % 6), shopFooterY + 2 + n2 * (i / 6));
            if (GameState.cards[i][0] >= 42 && GameState.cards[i][0] <= 45) {
                DrawUtil.drawNumber(graphics, images[7], 7, 10, inventoryHeaderX + 22 + n2 * (i % 6), shopFooterY + 26 + n2 * (i / 6), GameState.cards[i][1]);
            } else if (GameState.cards[i][0] == 70) {
                DrawUtil.drawNumber(graphics, images[7], 7, 10, inventoryHeaderX + 22 + n2 * (i % 6), shopFooterY + 26 + n2 * (i / 6), GameState.hpPotions);
            } else if (GameState.cards[i][0] == 71) {
                DrawUtil.drawNumber(graphics, images[7], 7, 10, inventoryHeaderX + 22 + n2 * (i % 6), shopFooterY + 26 + n2 * (i / 6), GameState.mpPotions);
            } else if (GameState.cards[i][1] > 1) {
                DrawUtil.drawNumber(graphics, images[7], 7, 10, inventoryHeaderX + 22 + n2 * (i % 6), shopFooterY + 26 + n2 * (i / 6), GameState.cards[i][1]);

            }
		}
	}

	private final void drawDescription(final Graphics graphics) {
		if (openTab == 1) {
			if (shopItems[selCol + selRow * 6] == -1) {
				return;
			}
			graphics.setColor(7907273);
			int n4 = ((tools.Screen.screenHeight == 320) ? 255 : (shopFooterTextY + 24)) + textOffsetY;
			if (lines == null) {
				return;
			}
			graphics.setColor(7907273);
			graphics.setClip(25, n4, textWidth - 2, tools.DrawUtil.lineHeight * maxLines);
			for (int i = 0; i < lines.size(); ++i) {
				graphics.drawString((String) lines.elementAt(i), 25, n4 + i * tools.DrawUtil.lineHeight - inventoryPageNumber * tools.DrawUtil.lineHeight * maxLines, 20);
			}
		} else if (openTab == 2) {
			if (GameState.cards[selCol + selRow * 6][0] == -1) {
				return;
			}
			graphics.setColor(7907273);
			int n4 = ((tools.Screen.screenHeight == 320) ? 255 : (shopFooterTextY + 24)) + textOffsetY;
			if (lines == null) {
				return;
			}
			graphics.setColor(7907273);
			graphics.setClip(25, n4, textWidth - 2, tools.DrawUtil.lineHeight * maxLines);
			for (int i = 0; i < lines.size(); ++i) {
				graphics.drawString((String) lines.elementAt(i), 25, n4 + i * tools.DrawUtil.lineHeight - inventoryPageNumber * tools.DrawUtil.lineHeight * maxLines, 20);
			}
		} else {
			return;
		}
		// Restores the full-screen clip so later drawing is not cut to the text box. The early
		// returns leave before any clip is set.
		graphics.setClip(0, 0, tools.Screen.screenWidth, tools.Screen.screenHeight);
	}

	/**
	 * maxLines is 2 on 320-high screens and 1 otherwise. textOffsetY centres two font lines in
	 * lineHeight: the subtraction binds before the shift, so with a font line of 16, (40 - 32) >>
	 * 1 = 4.
	 */
	private final void resetText() {
		textWidth = tools.Screen.screenWidth - 48;
		if (tools.Screen.screenHeight == 320) {
			lineHeight = 40;
			maxLines = 2;
		} else {
			lineHeight = 20;
			maxLines = 1;
		}
		textOffsetY = lineHeight - tools.DrawUtil.lineHeight * 2 >> 1;
		inventoryPageCount = 1;
		inventoryPageNumber = 0;
		description = "";
	}

	/**
	 * Index positions are fixed and every draw method reads them by number, so the order here must
	 * match their use.
	 */
	private final void loadImages() {
		images = new Image[8];
		images[0] = DrawUtil.loadImage("/ui/box.png");
		images[1] = DrawUtil.loadImage("/ui/11.png");
		images[2] = DrawUtil.loadImage("/ui/smallbox.png");
		images[3] = DrawUtil.loadImage("/ui/money.png");
		images[4] = DrawUtil.loadImage("/ui/word.png");
		images[5] = DrawUtil.loadImage("/pro/weapon.png");
		images[6] = DrawUtil.loadImage("/ui/12.png");
		images[7] = DrawUtil.loadImage("/ui/4.png");
	}

	/**
	 * Builds name, price label, price and description for the selected cell. Buy prices use second
	 * argument 0 and sell prices use 1. The old text is dropped before collection so the new
	 * Vector can reuse the memory. The text wraps at textWidth - 8.
	 */
	private final void refreshDescription() {
		lines = null;
		description = null;
		System.gc();
		lines = new Vector();
		if (openTab == 1) {
			description = GameScreen.table.getName(shopItems[selCol + selRow * 6]) + "价格" + GameScreen.table.lookupPrice(shopItems[selCol + selRow * 6], 0) + GameScreen.table.getDescription(shopItems[selCol + selRow * 6]);
		} else if (openTab == 2) {
			description = GameScreen.table.getName(GameState.cards[selCol + selRow * 6][0]) + "价格" + GameScreen.table.lookupPrice(GameState.cards[selCol + selRow * 6][0], 1) + GameScreen.table.getDescription(GameState.cards[selCol + selRow * 6][0]);
		} else {
			description = "";
		}
		DrawUtil.wrapTextByWidth(lines, description, textWidth - 8, 0);
		updatePageCount();
	}

	/**
	 * Rounds lines up to whole pages: 4 lines with maxLines 2 give 2 pages, 5 give 3. An empty
	 * list counts as 1 page.
	 */
	private void updatePageCount() {
		if (lines.size() <= maxLines) {
			inventoryPageCount = 1;
			return;
		}
		if (lines.size() % maxLines == 0) {
			inventoryPageCount = lines.size() / maxLines;
			return;
		}
		inventoryPageCount = lines.size() / maxLines + 1;
	}

	/**
	 * Also drops owner, which drawMoney and the close key read, so the panel must not be drawn or
	 * given keys after this.
	 */
	public final void unload() {
		if (images != null) {
			for (int i = 0; i < images.length; ++i) {
				if (images[i] != null) {
					images[i] = null;
				}
			}
			images = null;
		}
		description = null;
		lines = null;
		owner = null;
		System.gc();
	}
}
