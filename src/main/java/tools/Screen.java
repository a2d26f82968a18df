package tools;

/**
 * centerX and centerY are computed once, so they do not follow later changes to the size fields.
 */
public final class Screen {
	/** Current display width (px). */
	public static int screenWidth = 240;
	/** Current display height (px). */
	public static int screenHeight = 320;
	/** Cached center X (px). */
	public static int centerX = screenWidth >> 1;

	/** Cached center Y (px). */
	public static int centerY = screenHeight >> 1;
}
