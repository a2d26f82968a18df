/*
 * Loads a bordered tile map from a resource and draws it, either in full or by scrolling a
 * wrapping buffer one strip at a time. loadMap reads the size, tile sheet and layers, then builds
 * the tile source offsets that all the drawing methods use to cut tiles from the sheet. The view
 * position and sub-tile offset are static, so every instance shares them. scrollBy accumulates the
 * offset and, when it crosses a whole tile, moves the view and repaints the new strip at the
 * buffer's wrap origin.
 */
package elements;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tools.DrawUtil;
import control.GameConfig;

public final class ScrollMap {
	public Image tileSheet;
	private int layerCount;
	public short[][] triggerLayer;
	/**
	 * Up to three static layers in file order; index 0 is drawn last, so it lands on top.
	 */
	public short[][][] staticLayers;
	public short[][] passLayer;
	public int tileWidth;
	public int tileHeight;
	private int[] tileSourceX;
	private int[] tileSourceY;
	public int mapCols;
	public int mapRows;
	public static int viewCol;
	public static int viewRow;
	public int viewCols;
	public int viewRows;
	public static int offsetX;
	public static int offsetY;
	public static int cellSize;
	/**
	 * Buffer cell holding the view's leftmost column; with wrapRow it rotates as the view scrolls,
	 * so only one strip is repainted per tile crossed.
	 */
	public int wrapCol;
	public int wrapRow;

	public ScrollMap(int visibleCols, int visibleRows) {
		tileSheet = null;
		layerCount = 0;
		triggerLayer = null;
		staticLayers = null;
		passLayer = null;
		tileWidth = 0;
		tileHeight = 0;
		tileSourceX = null;
		tileSourceY = null;
		mapCols = 0;
		mapRows = 0;
		viewCols = 0;
		viewRows = 0;
		wrapCol = 0;
		wrapRow = 0;
		viewCols = visibleCols;
		viewRows = visibleRows;
		staticLayers = new short[3][][];
	}

	public final int getPixelX() {
		// Example: viewCol 3, tileWidth 24 and offsetX 5 give (3 + 1) * 24 + 5 = 101.
		return (viewCol + 1) * tileWidth + offsetX;
	}

	public final int getPixelY() {
		return (viewRow + 1) * tileHeight + offsetY;
	}

	public final void setViewCenter(int centerCol, int centerRow) {
		// The view is centred on the given cell and clamped to the map. With viewCols 10 and
		// mapCols 30, centre 3 gives viewCol 0, centre 12 gives 7 and centre 27 gives 20. If the
		// map is narrower than the view, viewCol keeps its old value; rows follow the same rule.
		if (GameConfig.busy) {
			return;
		} else {
			viewCol = centerCol < 0 + (viewCols >> 1) ? 0 : (centerCol + (0 + (viewCols >> 1)) < mapCols ? centerCol - (0 + (viewCols >> 1)) : (mapCols - viewCols >= 0 ? mapCols - viewCols : viewCol));
			viewRow = centerRow < 0 + (viewRows >> 1) ? 0 : (centerRow + (0 + (viewRows >> 1)) < mapRows ? centerRow - (0 + (viewRows >> 1)) : (mapRows - viewRows >= 0 ? mapRows - viewRows : viewRow));
		}
	}

	public final boolean scrollBy(int dx, int dy, int force, Graphics graphics) {
		// Unless force is non-zero, a step past a map edge the view already touches is refused
		// while either offset is zero.
		if (force == 0 && (offsetX == 0 || offsetY == 0) && (dx < 0 && viewCol == 0 || dx > 0 && viewCol + viewCols >= mapCols || dy < 0 && viewRow == 0 || dy > 0 && viewRow + viewRows >= mapRows)) {
			return false;
		} else {
			offsetX += dx;
			offsetY += dy;

			int layer;
			// Crossing a tile moves the view by one and sets the offset to 0, dropping any excess:
			// tileWidth 24, offsetX 20 and dx 6 give 26, so viewCol rises by one and 2 pixels are
			// lost.
			if (Math.abs(offsetX) >= tileWidth) {
				viewCol += offsetX > 0 ? 1 : -1;
				if (offsetX > 0) {
					// Moving right, the cell at wrapCol held the column that just left the view,
					// so the new right column is painted there before wrapCol advances.
					for(layer = layerCount - 1; layer >= 0; --layer) {
						drawRightColumn(graphics, staticLayers[layer], layer);
					}

					++wrapCol;
					if (wrapCol > viewCols - 1) {
						wrapCol = 0;
					}
				} else {
					// Moving left, wrapCol steps back first, so the new left column replaces the
					// old right column.
					--wrapCol;
					if (wrapCol < 0) {
						wrapCol = viewCols - 1;
					}

					for(layer = layerCount - 1; layer >= 0; --layer) {
						drawLeftColumn(graphics, staticLayers[layer], layer);
					}
				}

				offsetX = 0;
			}

			// Rows mirror columns: the bottom strip is painted before wrapRow advances, and the
			// top strip after wrapRow steps back.
			if (Math.abs(offsetY) >= tileHeight) {
				viewRow += (offsetY > 0 ? 1 : -1);
				if (offsetY > 0) {
					for(layer = layerCount - 1; layer >= 0; --layer) {
						drawBottomRow(graphics, staticLayers[layer], layer);
					}

					++wrapRow;
					if (wrapRow > viewRows - 1) {
						wrapRow = 0;
					}
				} else {
					--wrapRow;
					if (wrapRow < 0) {
						wrapRow = viewRows - 1;
					}

					for(layer = layerCount - 1; layer >= 0; --layer) {
						drawTopRow(graphics, staticLayers[layer], layer);
					}
				}

				offsetY = 0;
			}

			return true;
		}
	}

	/**
	 * Redraws the whole view from pixel (0, 0) with no scroll offset, taking layers from the
	 * highest index down and skipping tile id 0.
	 */
	public final void renderLayers(Graphics graphics) {
		int row = 0;
		int y = 0;
		int col = 0;
		int x = 0;
		int tile = 0;

		for(int layer = layerCount - 1; layer >= 0; --layer) {
			row = 0;

			for(y = 0; row < viewRows && row < mapRows; ++row) {
				col = 0;

				for(x = 0; col < viewCols && col < mapCols; ++col) {
					tile = staticLayers[layer][row + viewRow][col + viewCol];
					if (tile != 0) {
						graphics.setClip(x, y, tileWidth, tileHeight);
						graphics.drawImage(tileSheet, x - tileSourceX[tile], y - tileSourceY[tile], 20);
					}

					x += tileWidth;
				}

				y += tileHeight;
			}
		}

	}

	public final void renderPassLayer(Graphics graphics) {
		if (passLayer == null) {
			return;
		} else {
			// The translation applies the pending sub-tile offset and is undone at the end,
			// leaving the caller's origin unchanged.
			graphics.translate(-offsetX, -offsetY);
			int row = 0;
			int y = 0;
			int col = 0;
			int x = 0;
			int tile = 0;

			// drawn one tile up and left of the view origin
			for(row = 0; row < viewRows && row < mapRows; ++row) {
				col = 0;

				for(x = 0; col < viewCols && col < mapCols; ++col) {
					tile = passLayer[row + viewRow][col + viewCol];
					if (tile != 0) {
						graphics.setClip(x - tileWidth, y - tileHeight, tileWidth, tileHeight);
						graphics.drawImage(tileSheet, x - tileWidth - tileSourceX[tile], y - tileHeight - tileSourceY[tile], 20);
					}

					x += tileWidth;
				}

				y += tileHeight;
			}

			graphics.translate(offsetX, offsetY);
		}
	}

	// The draw*Row/Column helpers paint the newly exposed strip into the wrapping buffer cells.
	private void drawBottomRow(Graphics graphics, short[][] layer, int layerIndex) {
		int cellCol = wrapCol;
		int cellRow = wrapRow;
		int tile = 0;

		for(int col = 0; col < viewCols && col < mapCols; ++col) {
			// viewRow has already been updated, so this is the last visible map row; cells start
			// at the wrap origin and wrap modulo viewCols.
			tile = layer[viewRow + viewRows - 1][col + viewCol];
			// Only the first layer painted, the highest index, clears the cell to black, so that
			// later layers draw over it instead of being wiped.
			if (layerIndex == layerCount - 1) {
				graphics.setColor(0);
				graphics.setClip(cellCol * cellSize, cellRow * cellSize, tileWidth, tileHeight);
				graphics.fillRect(cellCol * cellSize, cellRow * cellSize, tileWidth, tileHeight);
			}

			if (tile != 0) {
				graphics.setClip(cellCol * cellSize, cellRow * cellSize, tileWidth, tileHeight);
				graphics.drawImage(tileSheet, cellCol * cellSize - tileSourceX[tile], cellRow * cellSize - tileSourceY[tile], 20);
			}

			cellCol = (cellCol + 1) % viewCols;
		}

	}

	private void drawTopRow(Graphics graphics, short[][] layer, int layerIndex) {
		int cellCol = wrapCol;
		int cellRow = wrapRow;
		int tile = 0;

		for(int col = 0; col < viewCols && col < mapCols; ++col) {
			tile = layer[viewRow][col + viewCol];
			if (layerIndex == layerCount - 1) {
				graphics.setColor(0);
				graphics.setClip(cellCol * cellSize, cellRow * cellSize, tileWidth, tileHeight);
				graphics.fillRect(cellCol * cellSize, cellRow * cellSize, tileWidth, tileHeight);
			}

			if (tile != 0) {
				graphics.setClip(cellCol * cellSize, cellRow * cellSize, tileWidth, tileHeight);
				graphics.drawImage(tileSheet, cellCol * cellSize - tileSourceX[tile], cellRow * cellSize - tileSourceY[tile], 20);
			}

			cellCol = (cellCol + 1) % viewCols;
		}

	}

	private void drawRightColumn(Graphics graphics, short[][] layer, int layerIndex) {
		int cellCol = wrapCol;
		int cellRow = wrapRow;
		int tile = 0;

		for(int row = 0; row < viewRows && row < mapRows; ++row) {
			tile = layer[viewRow + row][viewCol + viewCols - 1];
			if (layerIndex == layerCount - 1) {
				graphics.setColor(0);
				graphics.setClip(cellCol * cellSize, cellRow * cellSize, tileWidth, tileHeight);
				graphics.fillRect(cellCol * cellSize, cellRow * cellSize, tileWidth, tileHeight);
			}

			if (tile != 0) {
				graphics.setClip(cellCol * cellSize, cellRow * cellSize, tileWidth, tileHeight);
				graphics.drawImage(tileSheet, cellCol * cellSize - tileSourceX[tile], cellRow * cellSize - tileSourceY[tile], 20);
			}

			cellRow = (cellRow + 1) % viewRows;
		}

	}

	private void drawLeftColumn(Graphics graphics, short[][] layer, int layerIndex) {
		int cellCol = wrapCol;
		int cellRow = wrapRow;
		int tile = 0;

		for(int row = 0; row < viewRows && row < mapRows; ++row) {
			tile = layer[row + viewRow][viewCol];
			if (layerIndex == layerCount - 1) {
				graphics.setColor(0);
				graphics.setClip(cellCol * cellSize, cellRow * cellSize, tileWidth, tileHeight);
				graphics.fillRect(cellCol * cellSize, cellRow * cellSize, tileWidth, tileHeight);
			}

			if (tile != 0) {
				graphics.setClip(cellCol * cellSize, cellRow * cellSize, tileWidth, tileHeight);
				graphics.drawImage(tileSheet, cellCol * cellSize - tileSourceX[tile], cellRow * cellSize - tileSourceY[tile], 20);
			}

			cellRow = (cellRow + 1) % viewRows;
		}

	}

	/**
	 * This also clears the shared static view state for every instance; the staticLayers array is
	 * kept, with its slots emptied.
	 */
	public final void reset() {
		wrapCol = 0;
		wrapRow = 0;
		tileWidth = 0;
		tileHeight = 0;
		mapCols = 0;
		mapRows = 0;
		tileSheet = null;
		viewCol = 0;
		viewRow = 0;
		offsetX = 0;
		offsetY = 0;
		layerCount = 0;
		triggerLayer = null;
		passLayer = null;
		staticLayers[0] = null;
		staticLayers[1] = null;
		staticLayers[2] = null;
		tileSourceX = null;
		tileSourceY = null;
	}

	public final void loadMap(String path) throws Exception {
		InputStream resource = this.getClass().getResourceAsStream(path);
		DataInputStream in;
		// Tagged UTF sections follow until one starting "MapE"; a tag that matches no section
		// reads nothing further.
		if (!(in = new DataInputStream(resource)).readUTF().startsWith("MapB")) {
			throw new IllegalStateException("Map file error");
		} else {
			String section = null;

			while(!(section = in.readUTF()).startsWith("MapE")) {
				if (section.startsWith("ElementB")) {
					// ElementB must precede every layer section, because readLayer sizes its
					// arrays from mapRows and mapCols, and without it tileSheet stays null.
					tileWidth = in.readByte();
					tileHeight = in.readByte();
					// the stored tile size is overridden by a fixed size
					tileWidth = 24;
					tileHeight = 24;
					mapCols = in.readByte();
					mapRows = in.readByte();
					// one border cell on every side
					mapCols = mapCols + 2;
					mapRows = mapRows + 2;
					String imageName = in.readUTF();
					tileSheet = DrawUtil.loadImage("/game/" + imageName);
				} else if (section.startsWith("PassMapB")) {
					readLayer(in, 1);
				} else {
					if (section.startsWith("StaticMapB")) {
						readLayer(in, 0);
						continue;
					}

					if (section.startsWith("TriggerMapB")) {
						readLayer(in, 2);
					}
				}
			}

			in.close();
			// Ids run row-major across the sheet: a 96x48 sheet of 24-pixel tiles holds 8 tiles,
			// and id 6 sits at (24, 24).
			int tileCount = tileSheet.getWidth() / tileWidth * (tileSheet.getHeight() / tileHeight);
			tileSourceX = new int[tileCount + 1];
			tileSourceY = new int[tileCount + 1];
			// tile ids start at 1; 0 means empty
			int tileId = 1;

			for(int sourceY = 0; sourceY < tileSheet.getHeight(); sourceY += tileHeight) {
				for(int sourceX = 0; sourceX < tileSheet.getWidth(); sourceX += tileWidth) {
					tileSourceX[tileId] = sourceX;
					tileSourceY[tileId] = sourceY;
					++tileId;
				}
			}
		}
	}

	// layerType: 0 = static, 1 = pass, 2 = trigger; border cells are not stored in the file
	private final void readLayer(DataInputStream in, int layerType) throws Exception {
		// Each layer holds (mapRows - 2) * (mapCols - 2) shorts, row-major: a 10x8 map padded to
		// 12x10 reads 80 values.
		if (layerType == 1) {
			passLayer = new short[mapRows][mapCols];

			for(int row = 0; row < mapRows; ++row) {
				for(int col = 0; col < mapCols; ++col) {
					if (row != 0 && col != 0 && row != mapRows - 1 && col != mapCols - 1) {
						passLayer[row][col] = in.readShort();
					} else {
						passLayer[row][col] = 0;
					}
				}
			}
		} else if (layerType == 0) {
			short[][] layer = new short[mapRows][mapCols];

			for(int row = 0; row < mapRows; ++row) {
				for(int col = 0; col < mapCols; ++col) {
					if (row != 0 && col != 0 && row != mapRows - 1 && col != mapCols - 1) {
						layer[row][col] = in.readShort();
					} else {
						layer[row][col] = 0;
					}
				}
			}

			// Layers are appended at layerCount, so a fourth static layer without a reset would
			// index past the three slots.
			staticLayers[layerCount] = layer;
			++layerCount;
		} else {
			if (layerType != 2) {
				return;
			}

			triggerLayer = new short[mapRows][mapCols];

			for(int row = 0; row < mapRows; ++row) {
				for(int col = 0; col < mapCols; ++col) {
					if (row == 0 || col == 0 || row == mapRows - 1 || col == mapCols - 1) {
						// Trigger border cells get -1, unlike the 0 used by the other layers.
						triggerLayer[row][col] = -1;
					} else {
						triggerLayer[row][col] = in.readShort();
					}
				}
			}
		}

	}

	static {
		viewCol = 0;
		viewRow = 0;
		offsetX = 0;
		offsetY = 0;
		cellSize = 24;
	}
}
