/*
 * Holds game-wide settings as static fields that other classes read and write directly, including
 * the current stage, the save slot, the sound and vibration switches and the shared music player.
 */
package control;

import tools.SoundPlayer;

public final class GameConfig {
	public static int stage = 1;
	public static int entrance = 0;

	public static int lastStage = 1;

	/**
	 * GameCanvas stops this player in hideNotify and plays it again on resume, but only when
	 * musicEnabled is set and the player is not null.
	 */
	public static SoundPlayer music = null;

	public static boolean musicEnabled = false;
	public static boolean fromSave = false;
	public static boolean vibrateOn = false;

	public static int saveSlot = 0;

	public static int loadingStyle = 0;

	public static boolean busy = false;

	public static int viewHeight = 158;

	static {
		byte[] hintStringTable = { 0, 0, 0, 0, 0, 0, 0};
		int[] paletteTable = { 12686955, 5723992, 2368570, 9496212, 
				7843324, 16417673, 3417119, 9462620, 2497048, 920843, 10535643, 
				3974143, 1458586, 2780568, 5066628, 4413540, 536831, 4176895, 
				10066329, 16777215, 51};
	}
}
