/*
 * Runs the startup sequence. Each update advances a frame counter, and render picks one of three
 * logo images according to which 20-frame window the counter is in. Once the counter passes 60,
 * the state switches to a sound prompt drawn as white text on black. A key release in that prompt
 * sets GameConfig.musicEnabled and asks the manager to change screen; taps on the bottom corners
 * are turned into the same key codes. load (mode 0) must run before the logo state renders,
 * because render indexes logoImages.
 */
package ui.logo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import control.GameConfig;
import tools.DrawUtil;
import tools.KeyState;
import tools.Screen;

/**
 * Logo screen. Shows a three-frame logo animation followed by the
 * "enable sound?" confirmation. In the menu state it forwards updates
 * and keys to the main menu.
 */
public final class LogoScreen extends ui.Screen {

    /** Animation timeline (frames). */
    private static final int FRAME_LOGO0 = 0;
    /**
     * Each logo holds for 20 ticks: frames 0–19 show image 0, 20–39 image 1 and 40–59 image 2.
     * Each HOLD bound is exclusive and equals the next start.
     */
    private static final int FRAME_LOGO0_HOLD = 20;
    private static final int FRAME_LOGO1 = 20;
    private static final int FRAME_LOGO1_HOLD = 40;
    private static final int FRAME_LOGO2 = 40;
    private static final int FRAME_LOGO2_HOLD = 60;
    /**
     * update tests frame > 60, so frames 60 and 61 still render in the logo state. No range
     * matches them, so only the white fill shows.
     */
    private static final int FRAME_ASK_SOUND = 60;

    private static final int STATE_LOGO = 0;
    /**
     * State values are only compared for equality, so the -100 only has to differ from the other
     * two.
     */
    private static final int STATE_ASK_SOUND = -100;
    private static final int STATE_MENU = 1;

    /**
     * Counts update calls; it is reset to 0 after the sound choice and wraps past 100000.
     */
    private int frame = 0;
    private Image[] logoImages = null;

    /** Main menu, driven by this screen in the menu state. */
    public ui.menu.MenuScreen menu = null;

    /** Current state (LOGO, ASK_SOUND or MENU). */
    public int state = STATE_LOGO;

    /**
     * Keeps the manager that onKeyReleased uses to switch screens; images are loaded later in
     * load.
     */
    public LogoScreen(control.GameCanvas manager) {
        this.manager = manager;
        this.state = STATE_LOGO;
    }

    @Override
    public boolean load() {
        // mode comes from ui.Screen. Only mode 0 loads the three images and reports success; any
        // other mode returns false.
        switch (mode) {
        case 0:
            logoImages = new Image[3];
            logoImages[0] = DrawUtil.loadImage("/logo/logo0.png");
            logoImages[1] = DrawUtil.loadImage("/logo/logo1.png");
            logoImages[2] = DrawUtil.loadImage("/logo/logo2.png");
            return true;
        default:
            return false;
        }
    }

    @Override
    public void render(Graphics g) {
        switch (state) {
        case STATE_LOGO:
            // The white fill runs every logo frame, so the previous image is cleared before the
            // next one is centred.
            g.setColor(0xffffff);
            g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
            g.setColor(0);
            if (frame >= FRAME_LOGO0 && frame < FRAME_LOGO0_HOLD) {
                g.drawImage(logoImages[0], Screen.centerX, Screen.centerY, Graphics.HCENTER | Graphics.VCENTER);
            } else if (frame >= FRAME_LOGO1 && frame < FRAME_LOGO1_HOLD) {
                g.drawImage(logoImages[1], Screen.centerX, Screen.centerY, Graphics.HCENTER | Graphics.VCENTER);
            } else if (frame >= FRAME_LOGO2 && frame < FRAME_LOGO2_HOLD) {
                g.drawImage(logoImages[2], Screen.centerX, Screen.centerY, Graphics.HCENTER | Graphics.VCENTER);
            }
            break;

        case STATE_ASK_SOUND:
            g.setColor(0x000000);
            g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
            g.setColor(0xffffff);
            g.drawString("是否开启声音", Screen.centerX, Screen.centerY, Graphics.HCENTER | Graphics.TOP);
            g.drawString("是", 0, Screen.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("否", Screen.screenWidth, Screen.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            break;

        default:
            break;
        }
    }

    @Override
    public void update() {
        switch (state) {
        case STATE_LOGO:
            if (frame > FRAME_ASK_SOUND) {
                state = STATE_ASK_SOUND;
            }
            break;
        case STATE_MENU:
            // Frame is reset to 0 after the sound choice, so in the menu state the logo images are
            // dropped on the second update after that reset.
            if (frame == 2) {
                releaseImages();
            }
            if (menu != null) {
                menu.update();
            }
            break;
        default:
            break;
        }
        frame++;
        if (frame > 100000) {
            frame = 0;
        }
    }

    @Override
    public void onKeyPressed(int keyCode) {
    }

    @Override
    public void onKeyReleased(int keyCode) {
        // Normalising first lets real key releases and the codes synthesised by onPointerPressed
        // share one mapping.
        keyCode = KeyState.normalizeKeyCode(keyCode);
        if (state == STATE_ASK_SOUND) {
            switch (keyCode) {
            // -7 turns music off and -6 or -5 turns it on. Any other key returns early, so neither
            // the screen change nor the frame reset happens.
            case -7:
                GameConfig.musicEnabled = false;
                break;
            case -6:
            case -5:
                GameConfig.musicEnabled = true;
                break;
            default:
                return;
            }
            manager.changeScreen(3);
            frame = 0;
        } else if (state == STATE_MENU && menu != null) {
            menu.onKeyReleased(keyCode);
        }
    }

    /**
     * A second call finds logoImages null and only requests collection again.
     */
    private void releaseImages() {
        if (logoImages != null) {
            for (int i = 0; i < logoImages.length; i++) {
                if (logoImages[i] != null) {
                    logoImages[i] = null;
                }
            }
            logoImages = null;
        }
        System.gc();
    }

    @Override
    public void unload() {
        releaseImages();
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // Bottom-left area acts as the left soft key, bottom-right as the right one
        if (DrawUtil.inRect(x, y, 0, Screen.screenHeight - 25, 44, Screen.screenHeight)) {
            // The tap is handled as if the key behind that corner were released, so the prompt and
            // menu logic is written once for both inputs.
            onKeyReleased(-6);
        } else if (DrawUtil.inRect(x, y, Screen.screenWidth - 44, Screen.screenHeight - 25, Screen.screenWidth, Screen.screenHeight)) {
            onKeyReleased(-7);
        }
    }
}
