/*
 * A floating damage number: each update lifts it 2 pixels and, on the tenth call, marks it
 * finished with type 4; drawEffects paints the value in yellow over a black copy offset one pixel
 * down and right.
 */
package ui.game;

import javax.microedition.lcdui.Graphics;

import elements.Node;
import tools.DrawUtil;

/**
 * 浮动伤害数字：在屏幕坐标 (posX, posY) 显示，逐帧上升，结束后 type = 4
 */
public final class Effect extends Node {
	/** 4 = 结束（由 GameScene 移出列表） */
	public int type = 0;
	public int posX;
	public int posY;
	public int value;
	private int frame = 0;

	public Effect(int x, int y, int value) {
		this.posX = x;
		this.posY = y;
		this.value = value;
	}

	public final void update() {
		posY -= 2;
		// Pre-increment makes the tenth call the last, so the text rises 20 pixels in all.
		if (++frame >= 10) {
			type = 4;
		}
	}

	public final void drawEffects(Graphics g) {
		String text = Integer.toString(value);
		g.setClip(0, 0, tools.Screen.screenWidth, tools.Screen.screenHeight);
		g.setFont(DrawUtil.smallFont);
		g.setColor(0);
		g.drawString(text, posX + 1, posY + 1, Graphics.HCENTER | Graphics.BOTTOM);
		g.setColor(16776960);
		g.drawString(text, posX, posY, Graphics.HCENTER | Graphics.BOTTOM);
	}
}
