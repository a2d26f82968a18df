/*
 * Cuts a sprite sheet into equal frames, plays them in a frame order, paints the current frame and
 * tests hit boxes against tile layers and other sprites. setSheet fills per-frame source offsets
 * in row-major order, and frameOrder maps a sequence step to a frame; nextFrame and paint both go
 * through frameOrder[frameIndex]. Position and visibility come from the inherited Box fields, and
 * bounds holds a hit box as left, top, right and bottom relative to that position.
 */
package elements;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite extends Box {
	public Image sheet;
	public int frameCount = 0;
	protected int[] frameOffsetX;
	protected int[] frameOffsetY;
	protected int frameWidth;
	protected int frameHeight;
	protected int[] frameOrder;
	/**
	 * Position within frameOrder, not a frame number.
	 */
	public int frameIndex;
	/**
	 * True while a caller-supplied order is in use, so setSheet leaves frameOrder untouched.
	 */
	private boolean customOrder;
	public int[] bounds;
	public int defaultDelay;
	public static int[][] walkFrames;
	public static int[][] idleFrames;
	public static int[][] attackFrames;

	/**
	 * After this the sprite must not be painted or tested for collisions, since those calls
	 * dereference these arrays.
	 */
	public final void release() {
		sheet = null;
		frameOffsetX = null;
		frameOffsetY = null;
		frameOrder = null;
		bounds = null;
	}

	public AnimatedSprite(Image image, int width, int height) {
		super(width, height);
		bounds = null;
		defaultDelay = 12;
		if (image != null) {
			// The image must divide exactly into frames: a 72x48 sheet with 24x24 frames passes,
			// 70x48 throws. With a null image no frames are set up and frameCount stays 0.
			if (width < 1 || height < 1 || image.getWidth() % width != 0 || image.getHeight() % height != 0) {
				throw new IllegalArgumentException();
			}

			setSheet(image, width, height, false);
		}

		bounds = new int[]{0, 0, width, height};
	}

	public final void setFrame(int frame) {
		if (frame >= 0 && frame < frameCount) {
			frameIndex = frame == 0 ? 0 : frame % frameCount;
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	public final int getSequenceLength() {
		return frameOrder.length;
	}

	public final void nextFrame() {
		frameIndex = (frameIndex + 1) % frameOrder.length;
	}

	public final int getFrameRow() {
		// Offsets are pixel positions on the sheet, so with 24-pixel frames an offset of 48 gives
		// sheet row 2.
		return frameOffsetY[frameOrder[frameIndex]] / frameHeight;
	}

	public void paint(Graphics graphics) {
		if (graphics == null) {
			throw new NullPointerException();
		} else {
			if (visible) {
				// The clip keeps drawing to one frame-sized window, and the whole sheet is shifted
				// so the chosen frame lands at the position; anchor 20 is TOP|LEFT.
				graphics.setClip(posX, posY, frameWidth, frameHeight);
				graphics.drawImage(sheet, posX - frameOffsetX[frameOrder[frameIndex]], posY - frameOffsetY[frameOrder[frameIndex]], 20);
			}

		}
	}

	public final void setFrameOrder(int[] order) {
		int i = 0;
		if (order == null) {
			frameIndex = 0;
			customOrder = false;

			for(frameOrder = new int[frameCount]; i < frameCount; ++i) {
				frameOrder[i] = i;
			}

		} else if (order.length < 1) {
			throw new IllegalArgumentException();
		} else {
			// Every entry is checked before anything is changed, so a rejected order leaves the
			// previous one in place; the array is then copied.
			for(i = 0; i < order.length; ++i) {
				if (order[i] < 0 || order[i] >= frameCount) {
					throw new ArrayIndexOutOfBoundsException();
				}
			}

			customOrder = true;
			frameOrder = new int[order.length];
			System.arraycopy(order, 0, frameOrder, 0, order.length);
			frameIndex = 0;
		}
	}

	public final void setBounds(int x, int y, int width, int height) {
		bounds[0] = x;
		bounds[1] = y;
		// Stored as edges, not sizes: setBounds(2, 4, 20, 16) gives {2, 4, 22, 20}.
		bounds[2] = x + width;
		bounds[3] = y + height;
	}

	// Returns the first tile under the shifted bounds that differs from emptyValue, or 0.
	public final int findCollidingTile(short[][] layer, int tileWidth, int tileHeight, int emptyValue, int dx, int dy) {
		// Rows and columns are covered inclusively: posY 30, dy 0, box top 0 and bottom 24 with
		// 24-pixel tiles scans rows 1 and 2. Coordinates outside the layer throw an index
		// exception.
		int row = (posY + dy + bounds[1]) / tileHeight;
		int lastRow = (posY + dy + bounds[3]) / tileHeight;
		int lastCol = (posX + dx + bounds[2]) / tileWidth;

		for(; row <= lastRow; ++row) {
			for(int col = (posX + dx + bounds[0]) / tileWidth; col <= lastCol; ++col) {
				if (layer[row][col] != emptyValue) {
					return layer[row][col];
				}
			}
		}

		return 0;
	}

	public final boolean collidesWith(AnimatedSprite other) {
		if (!other.visible) {
			return false;
		} else if (!visible) {
			return false;
		} else {
			int left = posX + bounds[0];
			int top = posY + bounds[1];
			int right = posX + bounds[2];
			int bottom = posY + bounds[3];
			int otherLeft = other.posX + other.bounds[0];
			int otherRight = other.posX + other.bounds[2];
			// The other sprite's box is stretched 10 pixels up and down: a top of 100 and a bottom
			// of 124 become 90 and 134.
			int otherTop = other.posY + other.bounds[1] - 10;
			int otherBottom = other.posY + other.bounds[3] + 10;
			return rectsOverlap(left, top, right, bottom, otherLeft, otherTop, otherRight, otherBottom);
		}
	}

	public final boolean collidesWithOffset(AnimatedSprite other, int dx, int dy) {
		if (!other.visible) {
			return false;
		} else if (!visible) {
			return false;
		} else {
			// This box is shifted 24 pixels right while the other box is moved by dx and dy before
			// the overlap test.
			int left = posX + bounds[0] + 24;
			int top = posY + bounds[1];
			int right = posX + bounds[2] + 24;
			int bottom = posY + bounds[3];
			int otherLeft = other.posX + dx + other.bounds[0];
			int otherRight = other.posX + dx + other.bounds[2];
			int otherTop = other.posY + dy + other.bounds[1];
			int otherBottom = other.posY + dy + other.bounds[3];
			return rectsOverlap(left, top, right, bottom, otherLeft, otherTop, otherRight, otherBottom);
		}
	}

	/**
	 * Frames are numbered row-major, frame = row * cols + col: a 72x48 image with 24x24 frames
	 * gives 6 frames, with frame 4 at (24, 24). The image sides must be exact multiples of the
	 * frame size so that the loops fill exactly frameCount entries.
	 */
	public final void setSheet(Image image, int width, int height, boolean keepFrame) {
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		int cols = imageWidth / width;
		int rows = imageHeight / height;
		sheet = image;
		frameWidth = width;
		frameHeight = height;
		frameCount = cols * rows;
		frameOffsetX = new int[frameCount];
		frameOffsetY = new int[frameCount];
		if (!keepFrame) {
			frameIndex = 0;
		}

		if (!customOrder) {
			frameOrder = new int[frameCount];
		}

		int y = 0;

		for(int frame = 0; y < imageHeight; y += height) {
			for(int x = 0; x < imageWidth; x += width) {
				frameOffsetX[frame] = x;
				frameOffsetY[frame] = y;
				if (!customOrder) {
					frameOrder[frame] = frame;
				}

				++frame;
			}
		}

	}

	private static boolean rectsOverlap(int left, int top, int right, int bottom, int otherLeft, int otherTop, int otherRight, int otherBottom) {
		// Strict comparisons, so boxes that only touch along an edge do not overlap.
		return otherLeft < right && otherTop < bottom && otherRight > left && otherBottom > top;
	}

	static {
		// Each table holds four sequences; walkFrames repeats each frame twice, so each image
		// lasts two steps of nextFrame.
		walkFrames = new int[][]{{0, 0, 1, 1, 0, 0, 2, 2}, {3, 3, 4, 4, 3, 3, 5, 5}, {6, 6, 7, 7, 6, 6, 8, 8}, {9, 9, 10, 10, 9, 9, 11, 11}};
		idleFrames = new int[][]{{0, 1, 0, 2}, {4, 5, 4, 6}, {8, 9, 8, 10}, {12, 13, 12, 14}};
		attackFrames = new int[][]{{1, 2, 3, 2}, {6, 7, 8, 7}, {11, 12, 13, 12}, {16, 17, 18, 17}};
	}
}
