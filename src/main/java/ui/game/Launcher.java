/*
 * Hands startup to the MIDlet: show initialises the program before displaying its canvas, and
 * currentTime returns system milliseconds.
 */
package ui.game;

import control.GameMIDlet;

/**
 * 启动器：首次 startApp 时创建画布并显示
 */
public final class Launcher {

	private GameMIDlet midlet;

	public Launcher(GameMIDlet midlet, int x, int y) {
		this.midlet = midlet;
	}

	/** 初始化程序并显示游戏画布 */
	public void show() {
		midlet.initApp();
		midlet.showCanvas();
	}

	/** 当前时间（毫秒） */
	public static long currentTime() {
		return System.currentTimeMillis();
	}
}
