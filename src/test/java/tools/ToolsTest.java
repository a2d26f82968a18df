/*
 * Checks the tools helpers: key code normalization, the image loader, the screen size that
 * GameMIDlet loads, and text wrapping.
 */
package tools;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import control.GameRunner;

@RunWith(GameRunner.class)
public class ToolsTest {

	@Test
	public void normalizeKeyCodeMapsEveryKeyGroupAndUnknownToZero() {
		// The first entry of each row is the expected result and the rest are raw codes; the last
		// row holds codes that map to 0.
		int[][] groups = { { -7, -7, 35 }, { -6, -6, 42 }, { -5, -5, 53 }, { -4, -4, 54 }, { -3, -3, 52 },
				{ -2, -2, 56 }, { -1, -1, 50 }, { 48, 48 }, { 49, 49 }, { 51, 51 }, { 55, 55 }, { 57, 57 },
				{ 0, 0, -8, -10, 10, 47, 58, 100 } };
		for (int i = 0; i < groups.length; i++) {
			for (int j = 1; j < groups[i].length; j++) {
				assertEquals("key " + groups[i][j], groups[i][0], KeyState.normalizeKeyCode(groups[i][j]));
			}
		}
	}

	@Test
	public void loadImageReadsTheGameFormatOnly() {
		// 2 frames of 48 make 96 wide and 6 frames of 23 make 138 high.
		Image keys = DrawUtil.loadImage("/ui/12.png"); // soft-key labels: 2 x 6 frames of 48x23
		assertEquals(96, keys.getWidth());
		assertEquals(138, keys.getHeight());
		try {
			DrawUtil.loadImage("/scnb.png"); // not in the image format
			fail("loaded");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void loadScreenInfoReadsTheScreenSizeFromScnb() throws Exception {
		// Zeroing first proves that the call sets all four values.
		Screen.screenWidth = Screen.screenHeight = Screen.centerX = Screen.centerY = 0;
		java.lang.reflect.Method m = control.GameMIDlet.class.getDeclaredMethod("loadScreenInfo");
		m.setAccessible(true);
		// loadScreenInfo is private and static, so it is called by reflection with a null
		// receiver.
		m.invoke(null);
		assertArrayEquals(new int[] { 240, 320, 120, 160 },
				new int[] { Screen.screenWidth, Screen.screenHeight, Screen.centerX, Screen.centerY });
	}

	@Test
	public void wrapAtSpacesKeepsTheLastWord() {
		java.util.Vector lines = new java.util.Vector();
		// A width of 1000 keeps each text on one line, so each call adds exactly one entry.
		DrawUtil.wrapTextByWidth(lines, "one two three", 1000, 1);
		DrawUtil.wrapTextByWidth(lines, "word", 1000, 1);
		assertEquals(2, lines.size());
		assertEquals("one two three", ((String) lines.elementAt(0)).trim());
		assertEquals("word", ((String) lines.elementAt(1)).trim());
	}
}
