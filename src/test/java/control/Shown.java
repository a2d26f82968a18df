/*
 * Captures what a frame shows by standing in as the Graphics a screen renders into. Every call is
 * forwarded to the Graphics of a 240x320 off-screen image. Along the way, strings whose line box
 * overlaps the clip are appended to text, and every image drawn is added to images. frame() runs
 * one frame the same way the harness does, so tests can check visible text, the images used or
 * single pixels.
 */
package control;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** What one frame shows a player: the text drawn inside the clip, the images drawn, the pixels. */
public class Shown extends Graphics {
	public final Image image = Image.createImage(240, 320);
	private final Graphics d = image.getGraphics();
	public String text = "";
	public final Vector images = new Vector();

	/** One frame as GameHarness.frames(1) runs it, drawn into a new Shown. */
	public static Shown frame() {
		Shown s = new Shown();
		GameCanvas.currentScreen.render(s);
		GameCanvas.currentScreen.update();
		GameCanvas.frameCount++;
		return s;
	}

	public int pixel(int x, int y) {
		int[] p = new int[1];
		image.getRGB(p, 0, 1, x, y, 1, 1);
		// Alpha is masked off, so results compare directly with 0xRRGGBB colors.
		return p[0] & 0xffffff;
	}

	public boolean drew(Image i) {
		return images.contains(i);
	}

	public void drawString(String s, int x, int y, int a) {
		int h = d.getFont().getHeight();
		// The string's top edge comes from its anchor. BOTTOM subtracts the font height, BASELINE
		// subtracts the baseline position, and otherwise y is already the top; a 16-high font at y
		// 100 with BOTTOM spans 84 to 100. Only vertical overlap with the clip is tested, so lines
		// scrolled out of a clipped box are not counted.
		int top = (a & BOTTOM) != 0 ? y - h : (a & BASELINE) != 0 ? y - d.getFont().getBaselinePosition() : y;
		if (top + h > d.getClipY() && top < d.getClipY() + d.getClipHeight()) {
			text += s + "\n";
		}
		d.drawString(s, x, y, a);
	}

	public void drawImage(Image i, int x, int y, int a) {
		// Every drawImage and drawRegion call is recorded, including repeats, so one image can
		// appear several times in the list.
		images.addElement(i);
		d.drawImage(i, x, y, a);
	}

	public void drawRegion(Image i, int sx, int sy, int w, int h, int t, int x, int y, int a) {
		images.addElement(i);
		d.drawRegion(i, sx, sy, w, h, t, x, y, a);
	}

	public void setColor(int c) { d.setColor(c); }
	public void setColor(int r, int g, int b) { d.setColor(r, g, b); }
	public int getColor() { return d.getColor(); }
	public void setFont(Font f) { d.setFont(f); }
	public Font getFont() { return d.getFont(); }
	public void setClip(int x, int y, int w, int h) { d.setClip(x, y, w, h); }
	public void clipRect(int x, int y, int w, int h) { d.clipRect(x, y, w, h); }
	public int getClipX() { return d.getClipX(); }
	public int getClipY() { return d.getClipY(); }
	public int getClipWidth() { return d.getClipWidth(); }
	public int getClipHeight() { return d.getClipHeight(); }
	public void translate(int x, int y) { d.translate(x, y); }
	public int getTranslateX() { return d.getTranslateX(); }
	public int getTranslateY() { return d.getTranslateY(); }
	public void drawLine(int a, int b, int c, int e) { d.drawLine(a, b, c, e); }
	public void drawRect(int x, int y, int w, int h) { d.drawRect(x, y, w, h); }
	public void fillRect(int x, int y, int w, int h) { d.fillRect(x, y, w, h); }
	public void fillArc(int x, int y, int w, int h, int s, int e) { d.fillArc(x, y, w, h, s, e); }
}
