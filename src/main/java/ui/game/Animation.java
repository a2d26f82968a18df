package ui.game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 帧动画：帧表 /script/<name>.bin 为 i16 帧宽, i16 帧高；
 * 动作 action 的各帧在图集第 action 行从左到右排列
 */
public final class Animation {
	private int frameWidth;
	private int frameHeight;

	public Animation(String name) {
		try {
			DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/script/" + name + ".bin"));
			frameWidth = dis.readShort();
			frameHeight = dis.readShort();
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 以 (x, y) 为底边中点绘制动作 action 的第 frame 帧 */
	public final void draw(Graphics g, int x, int y, int action, int frame, Image sheet) {
		int left = x - frameWidth / 2;
		int top = y - frameHeight;
		g.setClip(left, top, frameWidth, frameHeight);
		g.drawImage(sheet, left - frame * frameWidth, top - action * frameHeight, Graphics.LEFT | Graphics.TOP);
	}
}
