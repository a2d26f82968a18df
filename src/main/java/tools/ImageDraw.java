/*
 * Draws one frame of a sprite sheet laid out as a grid of equal cells. Each method clips to a
 * frame-sized window, draws the whole sheet offset so the chosen cell lands in that window, then
 * restores the full-screen clip from Screen. Frame indexes count columns and layer indexes count
 * rows, both from zero.
 */
package tools;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Helpers for drawing sprite frames (tile sheets). */
public final class ImageDraw {
	public static void drawFrameAtPosition( Graphics g, Image img, int curFrame, int curLayer, int frameWidth, int frameHeight, int x, int y ) {
	  g.setClip( x, y, frameWidth, frameHeight );
	  // Example: frameWidth 16, curFrame 2 and curLayer 1 draw the sheet at x-32, y-frameHeight,
	  // which exposes column 2 of row 1.
	  g.drawImage( img, x-curFrame*frameWidth, y-curLayer*frameHeight, Graphics.LEFT|Graphics.TOP );
	  g.setClip( 0, 0, Screen.screenWidth, Screen.screenHeight );
	}
	public static void drawFrameVertical( Graphics g, Image img, int curFrame, int frameWidth, int frameHeight, int x, int y ) {
	  g.setClip( x, y, frameWidth, frameHeight );
	  g.drawImage( img, x, y-curFrame*frameHeight, Graphics.LEFT|Graphics.TOP );
	  g.setClip( 0, 0, Screen.screenWidth, Screen.screenHeight );
	}
	public static void drawFrameHorizontal( Graphics g, Image img, int curFrame, int frameWidth, int frameHeight, int x, int y ) {
	  g.setClip( x, y, frameWidth, frameHeight );
	  g.drawImage( img, x-curFrame*frameWidth, y, Graphics.LEFT|Graphics.TOP );
	  g.setClip( 0, 0, Screen.screenWidth, Screen.screenHeight );
	}
	public static void drawFrameAtPositionAlt( Graphics g, Image img, int curFrame, int curLayer, int frameWidth, int frameHeight, int x, int y ) {
		  g.setClip( x, y, frameWidth, frameHeight );
		  g.drawImage( img, x-curFrame*frameWidth, y-curLayer*frameHeight, Graphics.LEFT|Graphics.TOP );
		  g.setClip( 0, 0, Screen.screenWidth, Screen.screenHeight );
	}
	public static void drawFrameCentered( Graphics g, Image img, int curFrame, int frameWidth, int frameHeight, int x, int y ) {
	  // Here x is the horizontal middle of the frame and y is its bottom edge.
	  g.setClip( x-( frameWidth>>1 ), y-frameHeight, frameWidth, frameHeight );
	  g.drawImage( img, x-(frameWidth>>1)-curFrame*frameWidth, y-frameHeight, Graphics.LEFT|Graphics.TOP );
	  g.setClip( 0, 0, Screen.screenWidth, Screen.screenHeight );
	}
}
