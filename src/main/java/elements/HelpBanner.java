package elements;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tools.DrawUtil;
import tools.Screen;

/**
 * Help panel: background box and text lines.
 */
public final class HelpBanner {
    private int offsetX = 0, offsetY = 0;

    public HelpBanner() {
        this.initHelp();
    }

    /**
     * Draws the background and, for mode 0, the text lines.
     */
    public final void drawEntries(Graphics graphics, int mode, Vector lines, int x, int y, int width, int maxWidth, int lineHeight, Image background, Image frame) {
        draw(graphics);
        if (lines != null) {
            // Only mode 0 draws text; other modes draw just the box.
            switch (mode) {
                case 0:
                    DrawUtil.drawLines(graphics, lines, x, y, maxWidth, lineHeight, 1);
            }
        }

    }

    /**
     * Steps both offsets, wrapping them back to zero past five.
     */
    public final void update() {
        // offsetX runs 0 to -5 and the step to -6 resets it to 0; offsetY runs 0 to 5 and resets
        // at 6, so both repeat every six calls.
        this.offsetX = --this.offsetX < -5 ? 0 : this.offsetX;
        this.offsetY = ++this.offsetY > 5 ? 0 : this.offsetY;
    }

    /**
     * Draws the background box for the current screen height.
     */
    private static void draw(Graphics graphics) {
        int x = 0;
        int y = 0;
        int width = 0;
        int height = 0;

        // Only heights 320, 220 and 208 or less set a box; any other height leaves all four values
        // at 0, so the fill covers nothing.
        if ( Screen.screenHeight == 320 ) {
            x = 20;
            y = 40;
            width = 200;
            height = 260;
        } else if ( Screen.screenHeight == 220 ) {
            x = 5;
            y = 31;
            width = 166;
            height = 180;
        } else if ( Screen.screenHeight <= 208 ) {
            x = 20;
            y = 24;
            width = 166;
            height = 180;
        }

        graphics.setColor(1645856);
        graphics.fillRect(x, y, width, height);
    }

    /**
     * Help-text initializer.
     */
    private void initHelp() {
        this.offsetX = this.offsetY = 0;
        DrawUtil.stringWidth("游戏帮助");
    }
}
