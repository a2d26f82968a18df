/*
 * A single particle that either falls while swaying sideways (move) or rises until a height limit
 * (moveUp). Its frame value, from 1 to 5, picks the pixel pattern in drawArrow and the trail
 * length in drawTrail, and it also serves as a lifetime counter. Each move call may lower frame,
 * and alive drops to 0 when frame passes below 1 or the travel limit is reached. Callers are
 * expected to check alive after moving.
 */
package elements;

import javax.microedition.lcdui.Graphics;

public final class ArrowElement {
    public int x;
    public int y;
    public int originX;
    public int originY;
    public int direction;
    public int speed;
    /**
     * 1 while the particle is live, 0 once it has expired.
     */
    public int alive;
    public int frame;
    /**
     * Scratch value recomputed on each move and tested against period.
     */
    public int posY;
    public int maxY;
    public int range;
    /**
     * Used as a divisor in both move methods, so a zero value throws ArithmeticException on the
     * first call.
     */
    public int period;

    /**
     * Records the start as originX and originY, which both move methods measure from, and marks
     * the particle live.
     */
    public ArrowElement(int frame, int speed, int x, int y, int range, int maxY, int period, int direction) {
        this.x = 0;
        this.y = 0;
        this.originX = 0;
        this.originY = 0;
        this.direction = 0;
        this.speed = 0;
        this.alive = 0;
        this.frame = 0;
        this.posY = 0;
        this.maxY = 0;
        this.range = 0;
        this.period = 0;
        this.x = x;
        this.y = y;
        this.frame = frame;
        this.speed = speed;
        this.range = range;
        this.direction = direction;
        this.maxY = maxY;
        this.period = period;
        this.originX = x;
        this.originY = y;
        this.alive = 1;
    }

    /**
     * Parameters come in a different order than the other constructor: period comes before maxY,
     * and range comes last. direction stays 0, so move sways left first.
     */
    public ArrowElement(int frame, int speed, int x, int y, int period, int maxY, int range) {
        this.x = 0;
        this.y = 0;
        this.originX = 0;
        this.originY = 0;
        this.direction = 0;
        this.speed = 0;
        this.alive = 0;
        this.frame = 0;
        this.posY = 0;
        this.maxY = 0;
        this.range = 0;
        this.period = 0;
        this.x = x;
        this.y = y;
        this.frame = frame;
        this.speed = speed;
        this.period = period;
        this.range = range;
        this.maxY = maxY;
        this.originX = x;
        this.originY = y;
        this.alive = 1;
    }

    /**
     * Frames outside 1 to 5 draw nothing. setColor(-1) keeps only the low 24 bits, so those pixels
     * are white. Frame 4 is a plus shape with white side arms, and frame 5 is a 3x3 block with
     * alternating corners.
     */
    public final void drawArrow(Graphics g, int color) {
        g.setColor(color);
        switch(this.frame) {
            case 1:
                g.drawLine(this.x, this.y, this.x, this.y);
                break;
            case 2:
                g.drawLine(this.x, this.y, this.x, this.y);
                g.setColor(-1);
                g.drawLine(this.x, this.y, this.x, this.y + 1);
                g.setColor(color);
                g.drawLine(this.x + 1, this.y, this.x + 1, this.y + 1);
                break;
            case 3:
                g.drawLine(this.x, this.y, this.x, this.y);
                g.drawLine(this.x, this.y, this.x, this.y + 1);
                g.setColor(-1);
                g.drawLine(this.x + 1, this.y, this.x + 1, this.y);
                g.setColor(color);
                g.drawLine(this.x + 1, this.y + 1, this.x + 1, this.y + 1);
                break;
            case 4:
                g.drawLine(this.x, this.y, this.x, this.y);
                g.setColor(-1);
                g.drawLine(this.x + 1, this.y, this.x + 1, this.y);
                g.drawLine(this.x - 1, this.y, this.x - 1, this.y);
                g.setColor(color);
                g.drawLine(this.x, this.y + 1, this.x, this.y + 1);
                g.drawLine(this.x, this.y - 1, this.x, this.y - 1);
                break;
            case 5:
                g.drawLine(this.x, this.y, this.x, this.y);
                g.drawLine(this.x + 1, this.y, this.x + 1, this.y);
                g.drawLine(this.x - 1, this.y, this.x - 1, this.y);
                g.drawLine(this.x, this.y + 1, this.x, this.y + 1);
                g.drawLine(this.x, this.y - 1, this.x, this.y - 1);
                g.setColor(-1);
                g.drawLine(this.x + 1, this.y + 1, this.x + 1, this.y + 1);
                g.drawLine(this.x - 1, this.y - 1, this.x - 1, this.y - 1);
                g.setColor(color);
                g.drawLine(this.x - 1, this.y + 1, this.x - 1, this.y + 1);
                g.drawLine(this.x + 1, this.y - 1, this.x + 1, this.y - 1);
        }

    }

    /**
     * Draws a vertical streak above the particle in RGB 0xFFEE00 and 0xFFAA00. Its length depends
     * on frame: 2, 4, 16, 12 and 15 pixels for frames 1 to 5.
     */
    public final void drawTrail(Graphics g) {
        switch(this.frame) {
            case 1:
                g.setColor(16772608);
                g.drawLine(this.x, this.y, this.x, this.y - 2);
                break;
            case 2:
                g.setColor(16755200);
                g.drawLine(this.x, this.y, this.x, this.y - 2);
                g.setColor(16772608);
                g.drawLine(this.x, this.y - 2, this.x, this.y - 4);
                break;
            case 3:
                g.setColor(16772608);
                g.drawLine(this.x, this.y, this.x, this.y - 4);
                g.setColor(16755200);
                g.drawLine(this.x, this.y - 4, this.x, this.y - 8);
                g.setColor(16772608);
                g.drawLine(this.x, this.y - 8, this.x, this.y - 16);
                break;
            case 4:
                g.setColor(16755200);
                g.drawLine(this.x, this.y, this.x, this.y - 12);
                break;
            case 5:
                g.setColor(16772608);
                g.drawLine(this.x, this.y, this.x, this.y - 15);
        }

    }

    /**
     * Each call lowers frame only when posY lands exactly on a multiple of period. For example,
     * with originY 10, y 10, speed 2 and period 8, the third call gives posY 26 and no change, and
     * the fourth gives 28, also no change. Steps that jump past multiples skip the decrement.
     */
    public final void move() {
        this.y += this.speed;
        this.posY = this.originY + this.y;
        if (this.posY % this.period == 0) {
            --this.frame;
            if (this.frame < 1) {
                this.alive = 0;
            }
        }

        // Expires once the particle has fallen more than maxY below its start.
        if (this.y > this.originY + this.maxY) {
            this.alive = 0;
        }

        // sway sideways between originX - range and originX + range
        if (this.direction == 0) {
            // x moves one pixel per call whatever the speed, and the direction flips only after
            // passing the bound. So with originX 50 and range 3, x reaches 46 before turning back.
            --this.x;
            if (this.x < this.originX - this.range) {
                this.direction = 1;
            }
        } else {
            ++this.x;
            if (this.x > this.originX + this.range) {
                this.direction = 0;
            }
        }

    }

    public final void moveUp() {
        this.y -= this.speed;
        // If y starts at originY, this is the distance risen so far.
        this.posY = this.originY - this.y;
        if (this.posY % this.period == 0) {
            --this.frame;
            if (this.frame < 1) {
                this.alive = 0;
            }
        }

        // In this method range is a category code, not a sway width. Codes 1, 2 and 3 end the rise
        // at maxY - 20, maxY - 10 and maxY, and any other value never ends by height. For example,
        // maxY 60 and range 2 expire once y is more than 50 above the start. On expiry y is put
        // back to originY.
        switch(this.range) {
            case 1:
                if (this.y < this.originY - (this.maxY - 20)) {
                    this.alive = 0;
                    this.y = this.originY;
                }
                break;
            case 2:
                if (this.y < this.originY - (this.maxY - 10)) {
                    this.alive = 0;
                    this.y = this.originY;
                }
                break;
            case 3:
                if (this.y < this.originY - this.maxY) {
                    this.alive = 0;
                    this.y = this.originY;
                }
        }

    }
}
