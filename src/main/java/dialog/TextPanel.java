/*
 * Wraps a string into lines and shows them two at a time at a fixed position. setText clears the
 * old layout through reset, wraps the text with DrawUtil.wrapTextByCharCount and records position
 * and font metrics. draw hands off to drawLines while state is 0, 1 or 2, and advance moves the
 * two-line window on. drawLines returns true once the last lines are on screen.
 */
package dialog;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import tools.DrawUtil;

public final class TextPanel {
    private String text;
    private int charWidth;
    private int lineHeight;
    private Vector lines;
    private Font font;
    private int x;
    private int y;
    private int charsPerLine;
    private int lineIndex;
    private int state;
    private int textLength;
    private int colonIndex;

    public TextPanel(Font font) {
        this.font = null;
        this.text = "";
        this.lineHeight = 0;
        this.charWidth = 0;
        this.textLength = 0;
        this.x = 0;
        this.y = 0;
        this.charsPerLine = 0;
        this.lineIndex = 0;
        this.state = 0;
        this.lines = null;
        this.colonIndex = 0;
        this.font = font;
    }

    /**
     * Call this before draw or advance: it sets state 2, which advance needs, and replaces the
     * line list. charsPerLine is the width over one full-width glyph, e.g. 176 / 16 = 11.
     */
    public final synchronized void setText(String text, int x, int y, int width, int height, int flags) {
        this.reset();
        this.state = 2;
        this.text = text;
        this.lines = null;
        this.lines = new Vector();
        DrawUtil.wrapTextByCharCount(this.lines, this.text, width);
        this.x = x;
        this.y = y;
        this.charWidth = this.font.charWidth('好');
        this.charsPerLine = width / this.charWidth;
        // Adds two pixels of spacing between rows.
        this.lineHeight = this.font.getHeight() + 2;
        this.textLength = text.length();
    }

    public final boolean draw(Graphics g, int color) {
        switch(this.state) {
            case 0:
            case 1:
            case 2:
                return this.drawLines(g, color);
            default:
                return false;
        }
    }

    /**
     * Moves the window by two lines only while lineIndex is still inside the list. The case falls
     * through to default, so the result is false in every state.
     */
    public final synchronized boolean advance() {
        switch(this.state) {
            case 2:
                if (this.lines != null && this.lineIndex < this.lines.size()) {
                    this.lineIndex += 2;
                }
            default:
                return false;
        }
    }

    /**
     * Draws rows lineIndex and lineIndex + 1, each lineHeight lower. Returns true when at most two
     * lines remain, e.g. with 5 lines, lineIndex 4 leaves 1 (true) and lineIndex 2 leaves 3
     * (false).
     */
    private final synchronized boolean drawLines(Graphics g, int color) {
        g.setFont(this.font);
        g.setColor(color);
        if (this.lines != null) {
            for(int row = 0; row < 2 && this.lineIndex + row < this.lines.size(); ++row) {
                DrawUtil.drawColoredText(g, (String)this.lines.elementAt(this.lineIndex + row), this.x, this.y + row * this.lineHeight);
                // Row 0 at lineIndex 0 is the start of text, so the colon index found in that line
                // is also valid for the full text passed to drawSubstring.
                if (row + this.lineIndex == 0) {
                    // the speaker's name before the colon is drawn again in a different style
                    this.colonIndex = ((String)this.lines.elementAt(this.lineIndex + row)).indexOf("：");
                    if (this.colonIndex != -1 && this.text != null) {
                        DrawUtil.drawSubstring(g, this.text, -1, DrawUtil.smallFont, 0, this.colonIndex, this.x, this.y + row * this.lineHeight);
                    }
                }
            }

            if (this.lineIndex >= this.lines.size() || this.lines.size() - this.lineIndex <= 2) {
                return true;
            }
        }

        return false;
    }

    /**
     * Leaves state, lines and colonIndex untouched; setText overwrites state and lines right after
     * calling this.
     */
    private void reset() {
        this.text = "";
        this.lineHeight = 0;
        this.charWidth = 0;
        this.textLength = 0;
        this.x = 0;
        this.y = 0;
        this.charsPerLine = 0;
        this.lineIndex = 0;
        System.gc();
    }
}
