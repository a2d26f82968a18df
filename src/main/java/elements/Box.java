/*
 * Holds an element's current, previous and starting positions, its size and a visibility flag, on
 * top of Node. setPosition moves all three positions at once, while translate shifts only the
 * current one.
 */
package elements;

public abstract class Box extends Node {
    public int posX, posY, prevX, prevY, startX, startY, width, height;
    boolean visible;

    Box(int width, int height) {
        posX = posY = prevX = prevY = startX = startY = 0;
        this.width = this.height = 0;
        visible = true;
        setWidth(width);
        setHeight(height);
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
        prevX = x;
        prevY = y;
        startX = x;
        startY = y;
    }

    public final void translate(int dx, int dy) {
        this.posX += dx;
        this.posY += dy;
    }

    /**
     * Negative sizes throw IllegalArgumentException, and zero is accepted.
     */
    final void setWidth(int width) {
        if (width < 0) {
            throw new IllegalArgumentException();
        }
        this.width = width;
    }

    final void setHeight(int height) {
        if (height < 0) {
            throw new IllegalArgumentException();
        }
        this.height = height;
    }
}
