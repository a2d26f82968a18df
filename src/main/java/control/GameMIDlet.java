/*
 * Entry point that shows a Launcher on the first start and the game canvas on later starts.
 * initApp first reads the screen size from a bundled resource into tools.Screen. It then builds
 * the GameCanvas, which sizes its back buffer from those values, and restart simply repeats that
 * setup.
 */
package control;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import tools.Screen;
import ui.game.Launcher;

public class GameMIDlet extends MIDlet{

	private GameCanvas canvas;

	private Display display;

	public static int startCount = 0;
	
	protected void startApp() {
		// startCount is static, so only the very first startApp shows the Launcher; later calls,
		// such as after a pause, bring back the canvas, which needs initApp to have run first.
		if(startCount==0){
			new Launcher(this, 0, 0).show();
			startCount++;
		}else{
			showCanvas();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean arg0) {
	}

	/** 从资源文件读取屏幕尺寸等信息 */
	private static void loadScreenInfo() {
		InputStream in = new Object().getClass().getResourceAsStream(
				"/scnb.png");

		DataInputStream dis = new DataInputStream(in);

		try {
			// After a fixed 20-byte header, the first UTF string holds the size: for "240x320" the
			// width is the first three characters (240), the height is everything from index 4
			// (320), and the centre becomes 120, 160.
			dis.skip(20L);
			String str = dis.readUTF();
			Screen.screenWidth = Integer.parseInt(str.substring(0, 3));
			Screen.screenHeight = Integer.parseInt(str.substring(4, str
					.length()));
			Screen.centerX = Screen.screenWidth >> 1;
			Screen.centerY = Screen.screenHeight >> 1;

			str = dis.readUTF();
			str = dis.readUTF();
			String version = str.substring(0, 1) + "." + str.substring(1, 2);
			boolean flag = str.substring(2, 3).equals("1");
			String suffix = str.substring(3, str.length());

			int time = dis.readInt();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void initApp() {
			canvas = null;
			display = null;
			// The screen size must be loaded before the canvas is created, because the canvas
			// reads it for its back buffer.
			loadScreenInfo();
			canvas = new GameCanvas(this);
			display = Display.getDisplay(this);
	}

	public void showCanvas() {
		display.setCurrent(canvas);
	}

	public void restart(){
		initApp();
	}
	
	public void resume(){
		showCanvas();
	}
}
