/*
 * Draws and animates the in-game HUD on top of the game screen: a scrolling hint banner, a centred
 * status popup that hides itself after a few frames, health and mana bars cut out of a heart strip
 * image by clipping, an experience bar, an enemy health bar, and two pools of ArrowElement
 * particles (float effects for health or mana pulses, sparks for level-up). The update methods
 * advance timers, regenerate health and mana, and move particles. The render and draw methods read
 * the state those updates leave behind. Most values come from static GameState fields and the hero
 * in game.battleScreen.
 */
package elements;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import control.GameConfig;
import control.GameCanvas;
import tools.DrawUtil;
import tools.ImageDraw;
import tools.GameText;
import tools.Screen;
import ui.game.Launcher;
import ui.game.GameScene;
import ui.game.GameScreen;

public final class StatusOverlay {
    public GameScreen game = null;
    public Image[] images = null;
    /**
     * initLayout sets these from the screen width. rightMargin is subtracted from Screen.centerX
     * to place the enemy health bar.
     */
    private int rightMargin = 0, panelHeight = 0;
    /**
     * The full enemy bar is unitSize * 4 pixels wide (see scale), so a 240-wide screen gets 80
     * pixels.
     */
    public int unitSize = 20;
    /**
     * Any of healthPulse, manaPulse or pulseActive makes update spawn and move float effects. The
     * first two also choose the colour and icon in drawHeart. spawnPending lets spawnEffect keep
     * filling slots until the last one is taken.
     */
    public boolean healthPulse = false, manaPulse = false, spawnPending = false, pulseActive = false;
    /**
     * Counted only on every third frame in drawHeart; the pulse icon is drawn only while this is 3
     * or less.
     */
    public int pulseFrames = 0;
    /**
     * Counts updateSparks calls; on the 31st call the sparks are cleared and the level-up display
     * ends.
     */
    public int clearTimer = 0;
    public ArrowElement[] floatEffects = null;
    public ArrowElement[] sparkEffects = null;
    // Scrolling hint message
    public boolean showMessage = false;
    /**
     * hintWidth below is measured once from this initial text, so the scroll-off distance stays
     * tied to it even if hintText is reassigned.
     */
    public String hintText = "<新任务>，请按<右软键>查看<任务>";
    /**
     * Starts at the right screen edge; update moves it left by 3 pixels per frame.
     */
    public int hintX = Screen.screenWidth;
    private int hintWidth = DrawUtil.stringWidth(hintText);
    // Status popups
    public boolean showStatus = false;
    /**
     * Index into GameText.hintMessages, or a code for a name-table message; setStatus picks it.
     */
    private int statusType = 0;
    /**
     * The popup hides when this passes 15, so it stays up for 15 updates after showStatus is set.
     */
    private int statusTimer = 0;

    /**
     * initLayout runs first: it sets the sizes and calls resetState, which allocates the 30 spark
     * slots. loadImages then fills the image array that every draw method indexes.
     */
    public StatusOverlay(GameCanvas controller, GameScreen game) {
        this.game = game;
        this.initLayout();
        this.loadImages();
    }

    /**
     * Draws the hint message, the status popup and the status bars.
     */
    public final void render(Graphics graphics) {
        // In GameScreen states 2 and 3 nothing is drawn, the status bars included.
        if (GameScreen.state != 2 && GameScreen.state != 3) {
            // Draw hint message
            if (this.showMessage) {
                // A black strip one text line high sits behind the scrolling hint, so it stays
                // readable over the scene.
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, Screen.screenWidth, DrawUtil.lineHeight);
                DrawUtil.drawColoredText(graphics, this.hintText, this.hintX, 2);
            }
            // Draw status popup text
            if (this.showStatus && GameScene.state == 0) {
                graphics.setFont(DrawUtil.smallFont);
                String statusText = null;
                // Types 1 and 5 read hintMessages directly. Types 7 to 10 build a message around
                // an entry of GameScreen.table. Both pass 1 as the last drawLabel argument.
                if (this.statusType != 1 && this.statusType != 5) {
                    if (this.statusType == 7) {
                        statusText = "获得<" + GameScreen.table.getName(43) + ">";
                        DrawUtil.drawLabel(graphics, statusText, Screen.centerX, Screen.centerY, 10322788, 13808002, 0, 16776960, 4, 1);
                    } else if (this.statusType == 8) {
                        statusText = "获得<" + GameScreen.table.getName(42) + ">";
                        DrawUtil.drawLabel(graphics, statusText, Screen.centerX, Screen.centerY, 10322788, 13808002, 0, 16776960, 4, 1);
                    } else if (this.statusType == 9) {
                        statusText = "获得<" + GameScreen.table.getName(45) + ">";
                        DrawUtil.drawLabel(graphics, statusText, Screen.centerX, Screen.centerY, 10322788, 13808002, 0, 16776960, 4, 1);
                    } else if (this.statusType == 10) {
                        statusText = "获得<" + GameScreen.table.getName(44) + ">";
                        DrawUtil.drawLabel(graphics, statusText, Screen.centerX, Screen.centerY, 10322788, 13808002, 0, 16776960, 4, 1);
                    } else {
                        // The remaining types (0, 2, 3, 4, 6) also index hintMessages directly,
                        // but pass 0 as the last drawLabel argument.
                        statusText = this.statusType == 6 ? GameText.hintMessages[6] : GameText.hintMessages[this.statusType];
                        DrawUtil.drawLabel(graphics, statusText, Screen.centerX, Screen.centerY, 10322788, 13808002, 0, 16776960, 4, 0);
                    }
                } else {
                    statusText = GameText.hintMessages[this.statusType];
                    DrawUtil.drawLabel(graphics, statusText, Screen.centerX, Screen.centerY, 10322788, 13808002, 0, 16776960, 4, 1);
                }
            }
            this.drawStatusBars(graphics);
        }
    }

    /**
     * Experience bar; level 1 uses a fixed span of 50.
     */
    private void drawProgressBar(Graphics graphics) {
        this.images[6].getWidth();
        // The bar starts 44 pixels left of centre and can be up to 96 pixels long.
        int barX = Screen.centerX - 48;
        barX += 4;
        // Level 1 measures raw experience against 50. For example, 25 experience gives ratio(96,
        // 25, 50) = 48 pixels.
        if (GameState.level == 1) {
            int barWidth;
            if ((barWidth = ratio(96, GameState.experience, 50)) > 96) {
                barWidth = 96;
            }
            // The bar is two one-pixel rows of different colours, 8 and 7 pixels above the bottom
            // edge.
            graphics.setColor(0xFFCC00);
            graphics.fillRect(barX, Screen.screenHeight - 8, barWidth, 1);
            graphics.setColor(0x999900);
            graphics.fillRect(barX, Screen.screenHeight - 7, barWidth, 1);
        } else if (GameState.level > 1) {
            graphics.setColor(0xFFCC00);
            int barWidth;
            // Higher levels show progress within the current level. With a table entry of 100,
            // xpToNextLevel 200 and experience 150, this gives 96 * 50 / 100 = 48, clamped at 96.
            if ((barWidth = ratio(96, GameState.experience - GameState.levelXpTable[GameState.level - 2], GameState.xpToNextLevel - GameState.levelXpTable[GameState.level - 2])) > 96) {
                barWidth = 96;
            }
            // At levels above 1 both rows are drawn 2 pixels shorter than the computed width.
            graphics.fillRect(barX, Screen.screenHeight - 8, barWidth - 2, 1);
            graphics.setColor(0x999900);
            graphics.fillRect(barX, Screen.screenHeight - 7, barWidth - 2, 1);
        }

    }

    /**
     * Scales value / total to the given range.
     */
    private static int ratio(int range, int value, int total) {
        // Multiplying by 1000000L moves the work into long arithmetic, so value * range cannot
        // overflow int. The factors cancel and the division truncates. A total of zero throws
        // ArithmeticException. Example: ratio(96, 30, 50) = 2880000000 / 50000000 = 57.
        return (int) (value * range * 1000000L / (total * 1000000L));
    }

    /**
     * Per-frame update.
     */
    public final void update() {
        // statusTimer is reset only when the popup hides, so a new setStatus during a visible
        // popup shares the remaining time.
        if (this.showStatus && ++this.statusTimer > 15) {
            this.statusTimer = 0;
            this.showStatus = false;
        }

        // Keeps the battle step counter bounded by wrapping it to 3 once it reaches 100000.
        if (++this.game.battleScreen.stepCount >= 100000) {
            this.game.battleScreen.stepCount = 3;
        }

        // Mana only regenerates once manaTimerStart has been set to a positive time.
        if (this.game.manaTimerStart > 0L) {
            this.updateTimer();
        }

        int spawnX;
        // Each frame a pulse is active, one new float effect is requested at the hero's x plus a
        // random 1 to 32 pixels, and every live effect is moved.
        if (this.healthPulse || this.manaPulse || this.pulseActive) {
            spawnX = this.game.battleScreen.hero.posX;
            spawnX += DrawUtil.randomInRange(1, 32);
            this.spawnEffect(spawnX, this.game.battleScreen.hero.posY);
            this.updateEffects();
        }

        if (this.showMessage) {
            // For example, on a 240-wide screen with a 300-pixel hint, the banner hides after (240
            // + 300) / 3 = 180 frames and resets to the right edge.
            this.hintX -= 3;
            if (this.hintX <= -this.hintWidth) {
                this.hintX = Screen.screenWidth;
                this.showMessage = false;
            }
        }

    }

    /**
     * Restores one point of mana per elapsed second.
     */
    private void updateTimer() {
        // The start time is not advanced while mana is full. After a spend, the first check
        // usually sees over a second elapsed and restores a point at once.
        if (GameState.currentMana < GameState.maxMana) {
            this.game.timerNow = Launcher.currentTime();
            this.game.timerElapsed = this.game.timerNow - this.game.manaTimerStart;
            // The elapsed value is cast to int before dividing by 1000. Each tick restores one
            // point however many seconds have passed, and restarting from now drops the remainder.
            if ((int)this.game.timerElapsed / 1000 >= 1) {
                GameState.restoreMana(1);
                this.game.manaTimerStart = Launcher.currentTime();
            }
        }
    }

    /**
     * Releases images and effects.
     */
    public final void release() {
        // After release, game and images are null, so update and render must not be called again.
        if (this.images != null) {
            for (int i = 0; i < this.images.length; ++i) {
                this.images[i] = null;
            }
            this.images = null;
        }
        this.game = null;
        // clearEffects empties the slots before the array reference is dropped; both clear methods
        // finish with System.gc.
        this.clearEffects();
        this.floatEffects = null;
        this.clearSparks();
        this.sparkEffects = null;
    }

    /**
     * Draws the float effects and the icon frame of an active pulse.
     */
    public final void drawHeart(Graphics graphics, int x, int y, int frame) {
        // A health pulse uses one colour and icon frame 0, and a mana pulse another colour and
        // frame 1. If both flags are set, health wins.
        if (this.healthPulse) {
            this.drawEffects(graphics, 16563406);
            if (frame % 3 != 0) {
                return;
            }

            // pulseFrames grows only on frames divisible by 3, so the icon shows on at most three
            // such frames while the count stays at 3 or less.
            ++this.pulseFrames;
            if (this.pulseFrames > 3) {
                return;
            }

            // Draws one 24x24 frame of the images[7] strip at x + 7, 18 pixels above y.
            ImageDraw.drawFrameHorizontal(graphics, this.images[7], 0, 24, 24, x + 7, y - 18);
        } else {
            if (!this.manaPulse) {
                return;
            }

            this.drawEffects(graphics, 10026899);
            if (frame % 3 != 0) {
                return;
            }

            ++this.pulseFrames;
            if (this.pulseFrames > 3) {
                return;
            }

            ImageDraw.drawFrameHorizontal(graphics, this.images[7], 1, 24, 24, x + 7, y - 18);
        }

    }

    /**
     * Draws the pulse effects, alternating colour by frame.
     */
    public final void drawPulse(Graphics graphics, int frame) {
        // Every fourth frame uses the health-pulse colour; the other frames use the mana-pulse
        // colour.
        if (this.pulseActive) {
            if (frame % 4 == 0) {
                this.drawEffects(graphics, 16563406);
            } else {
                this.drawEffects(graphics, 10026899);
            }
        }
    }

    /**
     * Status bars (health, mana, experience, enemy health).
     */
    private void drawStatusBars(Graphics graphics) {
        // barLeft below is derived from this, and the enemy bar is drawn from barLeft - 8.
        int left = Screen.centerX - this.rightMargin;
        // panelTop and heartTop are the same value: the heart image is aligned to the bottom of
        // the screen.
        int panelTop = Screen.screenHeight - this.images[2].getHeight();
        int heartTop = Screen.screenHeight - this.images[2].getHeight();
        ImageDraw.drawFrameAtPositionAlt(graphics, this.images[0], 0, 0, this.images[0].getWidth(), this.images[0].getHeight(), 0, panelTop);
        int barLeft = left + 16;
        int missing;
        int emptyHeight;
        // The health bar is skipped when GameScene.state is 5.
        if (GameScene.state != 5) {
            // Left bar: Health
            missing = GameState.maxHealth - GameState.currentHealth;
            // images[2] is a strip of four cells, each a quarter of its width. The empty part is
            // missing * (height / maxHealth). For example, height 40, maxHealth 100 and health 75
            // give an empty part of 10, so the clip shows the bottom 30 rows of cell 0.
            float scaleY = (float) this.images[2].getHeight() / GameState.maxHealth;
            emptyHeight = (int) (missing * scaleY);
            graphics.setClip(0, Screen.screenHeight - this.images[2].getHeight() + emptyHeight, this.images[2].getWidth() / 4, this.images[2].getHeight() - emptyHeight);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            graphics.drawImage(this.images[2], 0, Screen.screenHeight - this.images[2].getHeight(), 20);
            // The clip is restored to the full screen so later drawing is not cut off.
            graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);

            // Recent damage shows as a band just above the fill, using cell 2 (the image is
            // shifted left by two cells). Each frame removes half the loss, rounded down: 5
            // becomes 3, 2, 1. The band is drawn only while its scaled height exceeds 1.
            int lossHeight = (int) (GameState.lastHealthLoss * scaleY);
            // The band is skipped at full health and at zero health.
            if (GameState.currentHealth != GameState.maxHealth && lossHeight > 1 && GameState.currentHealth != 0) {
                graphics.setClip(0, heartTop + emptyHeight - lossHeight, this.images[2].getWidth() / 4, lossHeight);
                graphics.drawImage(this.images[2], 0 - this.images[2].getWidth() / 4 * 2, heartTop, 20);
                GameState.lastHealthLoss -= GameState.lastHealthLoss >> 1;
            }
        }

        // The mana bar, corner icons and experience bar appear only when grid cell (7, 10) is not
        // -1.
        if (GameState.getGridValue(7, 10) != -1) {
            // Right bar: Mana
            missing = GameState.maxMana - GameState.currentMana;
            float scaleY = (float) this.images[2].getHeight() / GameState.maxMana;
            emptyHeight = (int) (missing * scaleY);
            // Mana fills the rightmost quarter of the screen. Drawing the image at screenWidth -
            // 2w/4 puts cell 1 exactly in that quarter.
            graphics.setClip(Screen.screenWidth - this.images[2].getWidth() / 4, Screen.screenHeight - this.images[2].getHeight() + emptyHeight, this.images[2].getWidth() / 4, this.images[2].getHeight() - emptyHeight);
            graphics.drawImage(this.images[2], Screen.screenWidth - this.images[2].getWidth() / 4 * 2, Screen.screenHeight - this.images[2].getHeight(), 20);
            graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);

            // The mana loss band uses lastCost and is halved each frame, just like the health loss
            // band.
            int lossHeight = (int) (GameState.lastCost * scaleY);
            if (GameState.currentMana != GameState.maxMana && lossHeight > 1 && GameState.lastCost != 0) {
                graphics.setClip(Screen.screenWidth - this.images[2].getWidth() / 4, heartTop + emptyHeight - lossHeight, this.images[2].getWidth() / 4, lossHeight);
                // The offset screenWidth - w/4 - 3w/4 = screenWidth - w places cell 3 in the same
                // quarter for the spent-mana band.
                graphics.drawImage(this.images[2], Screen.screenWidth - this.images[2].getWidth() / 4 - this.images[2].getWidth() / 4 * 3, heartTop, 20);
                GameState.lastCost -= GameState.lastCost >> 1;
            }

            if (GameScreen.state == 0) {
                // Two 48x23 frames of images[3]: frame 0 at the bottom left and frame 1 at
                // screenWidth - 31. They appear only in GameScreen state 0.
                ImageDraw.drawFrameAtPosition(graphics, this.images[3], 0, 0, 48, 23, 0, Screen.screenHeight - 23);
                ImageDraw.drawFrameAtPosition(graphics, this.images[3], 1, 0, 48, 23, Screen.screenWidth - 48 + 17, Screen.screenHeight - 23);
            }

            this.drawProgressBar(graphics);
        }

        // Enemy health bar, drawn from a strip image in 4-pixel cells
        if (GameState.targetHealth > 0) {
            // filled is in pixels and cells are 4 pixels wide. Below full health, one extra
            // partial cell is added. For example, unitSize 20 and health 33/100 give filled 26, 7
            // cells, and a last cell clipped to 26 % 4 = 2 pixels.
            int filled = this.scale(GameState.targetHealth, GameState.targetMaxHealth);
            int cells = GameState.targetHealth == GameState.targetMaxHealth ? filled / 4 : filled / 4 + 1;

            for (int cell = 0; cell < cells; ++cell) {
                // The first cell shows columns 0-3 of images[8], middle cells repeat columns 4-7
                // (image shifted 4 left), and the last cell shows columns 8-11 (shifted 8 left).
                if (cell == 0) {
                    graphics.setClip(barLeft - 8, Screen.screenHeight - 25, 4, 4);
                    graphics.drawImage(this.images[8], barLeft - 8, Screen.screenHeight - 25, 0);
                } else if (cell < cells - 1) {
                    graphics.setClip(barLeft - 8 + (cell << 2), Screen.screenHeight - 25, 4, 4);
                    graphics.drawImage(this.images[8], barLeft - 8 + (cell << 2) - 4, Screen.screenHeight - 25, 0);
                } else {
                    if (GameState.targetHealth == GameState.targetMaxHealth) {
                        graphics.setClip(barLeft - 8 + (cell << 2), Screen.screenHeight - 25, 4, 4);
                    } else {
                        graphics.setClip(barLeft - 8 + (cell << 2), Screen.screenHeight - 25, filled % 4, 4);
                    }
                    graphics.drawImage(this.images[8], barLeft - 8 + (cell << 2) - 8, Screen.screenHeight - 25, 0);
                }
            }

            graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
            // The recently lost health is drawn as a red block right after the filled part.
            // lastHitDamage is halved each frame, so the block shrinks away.
            int drained = this.scale(GameState.lastHitDamage, GameState.targetMaxHealth);

            if (GameState.lastHitDamage > 0) {
                graphics.setColor(0xC84545);
                GameState.lastHitDamage -= GameState.lastHitDamage >> 1;
                graphics.fillRect(barLeft - 8 + filled, Screen.screenHeight - 25, drained, 4);
            }
        }

    }

    /**
     * Scale helper for bar widths
     */
    private int scale(int value, int total) {
        // Long arithmetic as in ratio. For example, unitSize 16, value 30 and total 60 give 64 *
        // 30 / 60 = 32 pixels; a total of zero throws.
        return (int) (this.unitSize * 4 * 1000000L * value / (total * 1000000L));
    }

    /**
     * Health regeneration timer.
     */
    public final void updateGameTimer() {
        // While GameConfig.busy is set, no regeneration tick is taken.
        if (GameConfig.busy) return;
        // Regeneration runs only while lastTime is positive. Reaching full health sets it to 0,
        // which stops the timer until it is set again.
        if (this.game.lastTime > 0L) {
            this.game.timerNow = Launcher.currentTime();
            this.game.timerElapsed = this.game.timerNow - this.game.lastTime;
            if ((int)this.game.timerElapsed / 1000 >= 1) {
                if (GameState.currentHealth < GameState.maxHealth) {
                    this.game.lastTime = Launcher.currentTime();
                    // Stages 0 to 9, 11, 16 and 17 heal 1 point per second. Every stage gets 2
                    // more points when slots[4] holds 24.
                    if (GameConfig.stage != 11 && (GameConfig.stage < 0 || GameConfig.stage > 9) && GameConfig.stage != 16 && GameConfig.stage != 17) {
                        if (GameState.slots[4] == 24) {
                            GameState.healHealth(2);
                        }
                    } else {
                        GameState.healHealth(1);
                        if (GameState.slots[4] == 24) {
                            GameState.healHealth(2);
                        }
                    }
                } else {
                    this.game.lastTime = 0L;
                }
            }
        }
    }

    /**
     * Spawns one float effect into the first free slot.
     */
    private void spawnEffect(int x, int y) {
        // Only one effect is placed per call, into the first null slot. Filling the last slot
        // forces frame 5 and clears spawnPending, ending the spawn run.
        if (this.floatEffects != null && this.spawnPending) {
            for (int i = 0; i < this.floatEffects.length; ++i) {
                if (this.floatEffects[i] == null) {
                    int variant = DrawUtil.randomInRange(0, 1);
                    // The variant is passed to ArrowElement along with a speed one or two higher
                    // than the variant.
                    int speed = variant + 2;
                    int frame = DrawUtil.randomInRange(1, 5);
                    if (i == this.floatEffects.length - 1) {
                        frame = 5;
                        this.spawnPending = false;
                    }
                    this.floatEffects[i] = new ArrowElement(frame, speed, x, y, 12, 60, 15, variant);
                    break;
                }
            }
        }
    }

    /**
     * Draws the live float effects.
     */
    private void drawEffects(Graphics graphics, int color) {
        if (this.floatEffects != null) {
            for (int i = 0; i < this.floatEffects.length; ++i) {
                // Only effects whose alive flag is 1 are drawn; dead ones stay in their slots.
                if (this.floatEffects[i] != null && this.floatEffects[i].alive == 1) {
                    this.floatEffects[i].drawArrow(graphics, color);
                }
            }
        }
    }

    /**
     * Moves the float effects; ends the pulse once the last one is gone.
     */
    private void updateEffects() {
        if (this.floatEffects != null) {
            for (int i = 0; i < this.floatEffects.length; ++i) {
                if (this.floatEffects[i] != null) {
                    this.floatEffects[i].move();
                    // When the last slot's effect is dead, only the first set flag among
                    // healthPulse, manaPulse and pulseActive is cleared. Dead effects are not
                    // removed, and spawnEffect only fills null slots, so clearEffects must empty
                    // the array before another pulse can spawn.
                    if (i == this.floatEffects.length - 1 && this.floatEffects[this.floatEffects.length - 1].alive == 0) {
                        if (this.healthPulse) {
                            this.healthPulse = false;
                        } else if (this.manaPulse) {
                            this.manaPulse = false;
                        } else if (this.pulseActive) {
                            this.pulseActive = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Clear float effects
     */
    public final void clearEffects() {
        if (this.floatEffects != null) {
            for (int i = 0; i < this.floatEffects.length; ++i) {
                if (this.floatEffects[i] != null) {
                    this.floatEffects[i] = null;
                }
            }
        }
        System.gc();
    }

    /**
     * Spawns spark effects around the hero's feet.
     */
    public final void spawnSparks() {
        // Fills null slots from the start. The loop breaks after filling a slot whose index is a
        // positive multiple of 5, so an empty pool takes slots 0-5 on the first call and 6-10 on
        // the next.
        if (this.sparkEffects != null) {
            for (int i = 0; i < this.sparkEffects.length; ++i) {
                if (this.sparkEffects[i] == null) {
                    int offset = DrawUtil.randomInRange(1, 32);
                    int sparkX = this.game.battleScreen.hero.posX - 2 + offset;
                    int sparkY = this.game.battleScreen.hero.posY + this.game.battleScreen.hero.height + 3;
                    int frame = DrawUtil.randomInRange(3, 5);
                    // Speed ranges from 8 to 10, following the random frame.
                    int speed = frame + 5;
                    int layer;
                    // Offsets 12 to 20 get layer 3, 8 pixels lower. Offsets 6-11 and 21-26 get
                    // layer 2, 4 pixels lower. The rest get layer 1 at the base height.
                    if (offset >= 6 && offset <= 26) {
                        if (offset >= 6 && offset < 12 || offset > 20 && offset <= 26) {
                            layer = 2;
                            sparkY += 4;
                        } else {
                            layer = 3;
                            sparkY += 8;
                        }
                    } else {
                        layer = 1;
                    }

                    this.sparkEffects[i] = new ArrowElement(frame, speed, sparkX, sparkY, 5, 100, layer);
                    if (i > 0 && i % 5 == 0) {
                        break;
                    }
                }
            }
        }

    }

    /**
     * Updates spark effects and ends the level-up display after 30 frames.
     */
    public final void updateSparks() {
        if (this.sparkEffects != null) {
            for (int i = 0; i < this.sparkEffects.length; ++i) {
                if (this.sparkEffects[i] != null) {
                    // Dead sparks are nulled right away, so spawnSparks can reuse their slots.
                    this.sparkEffects[i].moveUp();
                    if (this.sparkEffects[i].alive == 0) {
                        this.sparkEffects[i] = null;
                    }
                }
            }
        }

        if (++this.clearTimer > 30) {
            this.clearTimer = 0;
            this.clearSparks();
            GameState.levelUpPending = false;
        }

    }

    /**
     * Clear sparks
     */
    private void clearSparks() {
        if (this.sparkEffects != null) {
            for (int i = 0; i < this.sparkEffects.length; ++i) {
                if (this.sparkEffects[i] != null) {
                    this.sparkEffects[i] = null;
                }
            }
        }
        System.gc();
    }

    /**
     * Layout sizes per screen width.
     */
    private void initLayout() {
        // Other widths keep rightMargin and panelHeight at 0 and unitSize at 20.
        if (Screen.screenWidth == 176) {
            this.rightMargin = 32;
            this.panelHeight = 23;
            this.unitSize = 11;
        } else if (Screen.screenWidth == 208) {
            this.rightMargin = 42;
            this.panelHeight = 23;
            this.unitSize = 16;
        } else if (Screen.screenWidth == 240) {
            this.rightMargin = 52;
            this.panelHeight = 30;
            this.unitSize = 20;
        }
        this.resetState();
    }

    /**
     * Sets the status popup type.
     * Type mapping: 0→1, 1→2, 3→2, 4→4, 5→3, 6→5, 7→7, 8→8, 9→9, 10→10, 11→6
     */
    public final void setStatus(int status) {
        // Code 2 and codes outside 0-11 leave the previous statusType in place, but the popup is
        // still shown.
        switch (status) {
            case 0:
                this.statusType = 1;
                break;
            case 1:
                this.statusType = 2;
                break;
            case 3:
                this.statusType = 2;
                break;
            case 4:
                this.statusType = 4;
                break;
            case 5:
                this.statusType = 3;
                break;
            case 6:
                this.statusType = 5;
                break;
            case 7:
                this.statusType = 7;
                break;
            case 8:
                this.statusType = 8;
                break;
            case 9:
                this.statusType = 9;
                break;
            case 10:
                this.statusType = 10;
                break;
            case 11:
                this.statusType = 6;
                break;
        }

        this.showStatus = true;
    }

    /**
     * Reset state
     */
    private void resetState() {
        this.pulseActive = false;
        this.manaPulse = this.healthPulse = false;
        this.spawnPending = false;
        this.clearStatus();
        // Replaces any existing spark array with 30 empty slots.
        this.sparkEffects = new ArrowElement[30];
    }

    /**
     * Reset
     */
    public final void reset() {
        // Does nothing while GameConfig.busy is set, so no level-up or banner state is cleared
        // then.
        if (GameConfig.busy) return;
        GameState.levelUpPending = false;
        this.clearTimer = 0;
        this.clearSparks();
        this.showMessage = false;
        this.hintX = Screen.screenWidth;
        this.clearStatus();
    }

    /**
     * Clear status
     */
    public final void clearStatus() {
        // Like reset, this is skipped while GameConfig.busy is set.
        if (GameConfig.busy) return;
        this.showStatus = false;
        this.statusType = 0;
    }

    /**
     * Load HUD images
     */
    private void loadImages() {
        // The draw methods read indices 0, 2, 3, 6, 7 and 8; slot 9 is never loaded.
        this.images = new Image[10];
        this.images[0] = DrawUtil.loadImage("/ui/1.png");
        this.images[1] = DrawUtil.loadImage("/ui/word1.png");
        this.images[3] = DrawUtil.loadImage("/ui/12.png");
        this.images[4] = DrawUtil.loadImage("/ui/word2.png");
        this.images[5] = DrawUtil.loadImage("/ui/4.png");
        this.images[6] = DrawUtil.loadImage("/ui/9.png");
        this.images[8] = DrawUtil.loadImage("/ui/tiao3.png");
        this.images[7] = DrawUtil.loadImage("/pro/xuelan.png");
        this.images[2] = DrawUtil.loadImage("/ui/xin.png");
    }

    /**
     * Static glow effect
     */
    public static void drawGlow(Graphics graphics, int x, int y, int frame) {
        // While a level-up is pending, a filled 32x20 ellipse is drawn at y + 32. Its colour
        // changes every third frame.
        if (GameState.levelUpPending) {
            graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
            if (frame % 3 == 0) {
                graphics.setColor(16755200);
            } else {
                graphics.setColor(16772608);
            }
            graphics.fillArc(x, y + 32, 32, 20, 0, 360);
        }
    }

    /**
     * Draw sparks
     */
    public final void drawSparks(Graphics graphics) {
        // Sparks are drawn only during a pending level-up, and not while GameConfig.busy is set.
        if (GameConfig.busy) return;
        if (GameState.levelUpPending) {
            graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
            if (this.sparkEffects != null) {
                for (int i = 0; i < this.sparkEffects.length; ++i) {
                    if (this.sparkEffects[i] != null && this.sparkEffects[i].alive == 1) {
                        this.sparkEffects[i].drawTrail(graphics);
                    }
                }
            }
        }
    }
}
