/*
 * Runs the in-map play scene. It builds a wrapping off-screen tile buffer and the hero sprite from
 * a stage's map and scene files. Each frame it advances hero movement and map scrolling, trigger
 * tiles, NPC and enemy contact, hero projectiles, three scripted boss behaviours and a
 * combat-energy bar, then paints the result. Control is split by the static state field: update
 * and render branch on it, and the key handlers move between states (play, dialog, messages,
 * death, info panel) or hand off to the menu screen. Many fields are public statics, so all
 * instances and other classes share one copy. load must run before update or render, and unload
 * nulls the effect list, so an unloaded instance cannot be updated again.
 */
package ui.game;

import control.GameCanvas;
import control.GameConfig;
import dialog.DialogBox;
import elements.AnimatedSprite;
import elements.ArrowElement;
import elements.GameState;
import elements.InfoPanel;
import elements.Monster;
import elements.NodeList;
import elements.ScrollMap;
import elements.SceneData;
import elements.StatusOverlay;
import elements.TaskLog;
import elements.UnitStats;
import tools.DrawUtil;
import tools.GameText;
import tools.KeyState;
import ui.Screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends Screen and uses its mode and manager fields: load does its work only while mode is 0,
 * and manager is used to switch to other screens.
 */
public final class GameScene extends Screen {
    /**
     * Scrolling tile map. Its triggerLayer grid is read by every collision and trigger check. The
     * grid has a one-cell border, which is why loadScene measures it with length - 2 and
     * drawSprites indexes it with +1.
     */
    public ScrollMap map;
    /**
     * Per-stage data loaded from the scene file: entrances rows of column, row and facing, and
     * npcs keyed by the decimal string of ids that start at 51.
     */
    public SceneData sceneData;
    /**
     * Built anew on every load. It runs dialogs, location entry, chest rewards and the message
     * list, and it reads the sprite placed in its element field by updateDialog.
     */
    private MessagePanel dialogHelper;
    /**
     * Shared scene state: 0 free play, 1 dialog (updated and drawn only while dialog is set and
     * paused is true), 2 message list, 3 no overlay, 5 death sequence, 6 info panel. update,
     * render and both key handlers branch on it.
     */
    public static int state;
    /**
     * True while the hero is pushing into an enemy. render uses it to pick the act or skill attack
     * animation. It is cleared on every head-on hit, knock-back or kill.
     */
    public static boolean attacking;
    /**
     * Combat mode, allowed only in the combat stages. Key 55 toggles it. While it is on, energy
     * drains by one per frame, and it switches itself off when energy reaches 0.
     */
    public static boolean fighting;
    /**
     * True while the combat-mode entry animation plays. render counts transitionFrame up to 27 and
     * then clears it. Energy neither fills nor drains meanwhile.
     */
    public static boolean transition;
    /**
     * Set by a direction key release and cleared when a press of the same direction stops the
     * hero. It picks walking or standing skill frames, and it blocks toggling combat mode.
     */
    public static boolean moving;
    public InfoPanel menu;
    public AnimatedSprite hero;
    public DialogBox dialog;
    /**
     * Shared cursor. update and updateSprites both walk sprites through it, and updateDialog
     * passes it to dialogHelper. After a loop it holds whichever sprite was visited last, so
     * reorder code around it with care.
     */
    public Monster target;
    private Image sceneImage;
    /**
     * Set together with state 1 when a boss dies. The dialog helper is updated and drawn only
     * while this is true.
     */
    public boolean paused;
    /**
     * Screen shake. It is set when the jumping boss lands and throws rocks, and cleared four
     * frames into the next ground phase or when the hero dies, opens a menu or kills a boss.
     */
    private boolean shaking;
    /**
     * Scene-title animation stage driven by updateSceneTitle: 0 opening, 1 holding, 2 closing, 3
     * finished (title no longer drawn).
     */
    public int phase;
    /**
     * Per-scene frame counter. load starts it at 2 and the -6 key resets it to 0. Energy refill
     * (every 25), message advance (every 15) and boss blinking (every 4) all take it modulo a
     * period.
     */
    public int frameCount;
    /**
     * Global frame counter shared by all instances. Its parity paces the death animation and flips
     * the shake direction.
     */
    public static int tick;
    /**
     * Value of the trigger-layer tile hit by the last hero step, as returned by moveHero. 0 means
     * the step was free.
     */
    public static int triggerTile;
    /**
     * Seven-value position snapshot: viewCol, viewRow, offsetX, offsetY, hero posX, hero posY and
     * hero frame. loadScene (when fromSave is set) and reloadMap restore the hero from it.
     */
    public int[] heroStats;
    /**
     * Linked list of Effect entries created at hit positions with GameState.lastHitDamage. Entries
     * are updated in state 0 and dropped once their type becomes 4.
     */
    public NodeList effects;
    public Effect currentEffect;
    public static int heroAction;
    /**
     * Six message slots shown in state 2. update advances messageIndex every 15 frames and clears
     * all slots at the first null or after the sixth.
     */
    public String[] messages;
    public int messageIndex;
    public GameScreen gameScreen;
    public int waitCounter;
    public int textOffset;
    public Graphics sceneGraphics;
    /**
     * Attack animations, loaded only in combat stages. In any other stage they stay null, so the
     * fighting, attacking and transition drawing paths must not run there.
     */
    public Animation actImage;
    public Animation skillImage;
    public Image actSprite;
    public Image skillSprite;
    /**
     * Combat energy, from 0 to 100. It is also the pixel width of the filled part of the energy
     * bar.
     */
    public static int energy;
    /**
     * Counts frames spent at full energy. Its parity makes the bar border and fill blink.
     */
    private int barBlink;
    private int actFrame;
    private int skillFrame;
    private int moveFrame;
    private int transitionFrame;
    public Image heroImage;
    /**
     * Hero facing: 0 up, 1 down, 2 left, 3 right. Hero frames come in rows of five per facing, so
     * facing * 5 is the row's first frame and facing * 5 + 4 its hit frame.
     */
    public static int heroFacing;
    /**
     * Key 48 is ignored until this exceeds 2. It is reset to 0 after each accepted press.
     */
    public int stepCount;
    /**
     * Step counter of the death animation. Particles are cleared at 5, and beyond 8 the end banner
     * shows and keys are accepted.
     */
    int endStep;
    /**
     * Horizontal and vertical shift that centres a map smaller than the view. Both are set only by
     * loadScene and stay 0 otherwise.
     */
    int offsetX;
    int centerOffsetY;
    /**
     * Visible sprites sorted by posY, rebuilt every frame by updateSprites. Both the contact loop
     * and the two draw passes walk this list in that order.
     */
    public Vector sprites;
    /**
     * Hero projectiles, created by key 48 and flagged special. They are removed on hitting a wall,
     * hitting an enemy or leaving the 48-pixel margin around the screen.
     */
    public NodeList effectList;
    public Monster effectCursor;
    Image overlayImage;
    Image overlayImage2;
    Image shadowImage;
    Image shadowImage2;
    /**
     * Timers shared by the boss routines. updateFlashSprite wraps sparkCounter and animCounter
     * through 10..49 and flashCounter through 10..29. updateJumpingBoss wraps sparkCounter at 23.
     */
    public int sparkCounter;
    public int animCounter;
    public int flashCounter;
    /**
     * Vertical offset built up by the jumping boss's arc. It shifts that boss's shadow and its
     * wall check so both follow the ground rather than the airborne body.
     */
    public int offsetY;
    /**
     * Hazards thrown by the current boss, always a single row: 8 rocks for kind 201, 12 shots for
     * kind 200, and 8, 16 or 9 bursts for kind 202. It is null whenever no hazards exist.
     */
    Monster[][] doorSprites;
    /**
     * Frame orders for the boss sprites: each shotFrames row repeats one frame, rockFrames cycles
     * three frames, and blinkFrames holds each of two frames for two steps.
     */
    int[][] shotFrames;
    int[] rockFrames;
    public int[] blinkFrames;
    /**
     * State machine of the walking boss (kind 202). prevStepState remembers the state to resume
     * after the idle sequence that pendingAttack triggers.
     */
    private int stepState;
    private int prevStepState;
    private boolean pendingAttack;
    public int[] walkFrames;
    public int[] idleFrames;
    /**
     * Blinking prompt on the death screen. hintOffsets is a 20-step wave of vertical lifts that
     * hintIndex walks through, one character later per letter.
     */
    private String hintText;
    private int hintWidth;
    private int[] hintOffsets;
    private int hintIndex;
    private int activeParticles;
    /**
     * Aim of the flashing boss's last shot: launch point and a target snapped so the gap is a
     * multiple of 6.
     */
    private int lastX;
    private int lastY;
    private int targetX;
    private int targetY;

    /**
     * Only stores the owning screen and manager and sets defaults. The map, hero and images are
     * built later by load, so no drawing or updating may happen before load returns true.
     */
    public GameScene(final GameScreen gameScreen, final GameCanvas manager) {
        this.map = null;
        this.sceneData = null;
        this.dialogHelper = null;
        this.menu = null;
        this.hero = null;
        this.dialog = null;
        this.target = null;
        this.sceneImage = null;
        this.paused = false;
        this.shaking = false;
        this.phase = 0;
        this.frameCount = 0;
        this.heroStats = new int[7];
        this.effects = new NodeList();
        this.currentEffect = null;
        this.messages = new String[6];
        this.messageIndex = 0;
        this.gameScreen = null;
        this.waitCounter = 0;
        this.textOffset = 0;
        this.sceneGraphics = null;
        this.actImage = null;
        this.skillImage = null;
        this.actSprite = null;
        this.skillSprite = null;
        this.barBlink = 0;
        this.actFrame = 0;
        this.skillFrame = 0;
        this.moveFrame = 0;
        this.transitionFrame = 0;
        this.heroImage = null;
        this.stepCount = 0;
        this.sprites = new Vector();
        this.effectList = new NodeList();
        this.effectCursor = null;
        this.overlayImage = null;
        this.overlayImage2 = null;
        this.shadowImage = null;
        this.shadowImage2 = null;
        this.sparkCounter = 0;
        this.animCounter = 0;
        this.flashCounter = 0;
        this.offsetY = 0;
        this.doorSprites = null;
        // Each shotFrames row holds a single frame four times, so switching rows changes the look
        // of the aimed shot without animating it.
        this.shotFrames = new int[][] { { 0, 0, 0, 0 }, { 1, 1, 1, 1 }, { 2, 2, 2, 2 } };
        this.rockFrames = new int[] { 0, 1, 2 };
        this.blinkFrames = new int[] { 0, 0, 1, 1 };
        this.walkFrames = new int[] { 0, 0, 1, 1, 2, 2 };
        this.idleFrames = new int[] { 3, 4, 3, 4, 3, 4 };
        this.hintText = new String("请按任意键继续");
        this.hintWidth = DrawUtil.stringWidth(this.hintText);
        // Lifts of 0 for indices 0–6, then 1, 2, 3, 3, 2, 1 for 7–12, then 0 again. As hintIndex
        // rises, this bump travels across the characters drawn by drawScrollText.
        this.hintOffsets = new int[] { 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0 };
        // Starts at 6 so that hintIndex - i stays non-negative for the first seven characters of
        // the hint.
        this.hintIndex = 6;
        this.activeParticles = 0;
        this.lastX = 0;
        this.lastY = 0;
        this.targetX = 0;
        this.targetY = 0;
        this.manager = manager;
        this.gameScreen = gameScreen;
    }

    @Override
    public final boolean load() {
        // Load runs in a single step: mode 0 builds everything and reports done. Any other mode is
        // just advanced and reported as not yet loaded.
        switch (this.mode) {
            case 0: {
                GameScene.state = 0;
                this.dialogHelper = null;
                this.dialogHelper = new MessagePanel(this.gameScreen, this);
                // Buffer width is the screen rounded down to whole cells plus 72 pixels of margin,
                // so scrolled-in columns have room. With width 240 and 16-pixel cells: 240 + 72 -
                // 0 = 312.
                final int n = tools.Screen.screenWidth + 48 + 24 - tools.Screen.screenWidth % ScrollMap.cellSize;
                // Height gets 96 pixels of margin, one more half-row than the width. With
                // viewHeight 280 and 16-pixel cells: 280 + 96 - 8 = 368.
                final int n2 = GameConfig.viewHeight + 48 + 48 - GameConfig.viewHeight % ScrollMap.cellSize;
                this.sceneImage = Image.createImage(n, n2);
                this.sceneGraphics = this.sceneImage.getGraphics();
                this.sceneGraphics.setColor(0);
                this.sceneGraphics.setClip(0, 0, n, n2);
                this.sceneGraphics.fillRect(0, 0, n, n2);
                // Builds the map and hero and renders the tile layers into the buffer just
                // cleared, so it has to follow the clip and fill above.
                this.loadScene(this.sceneGraphics);
                this.frameCount = 2;
                this.textOffset = 0;
                this.phase = 0;
                this.heroImage = DrawUtil.loadImage("/ui/12.png");
                // Boss stages load the images their hazards use: stage 26 and stage 10 for thrown
                // shots, and stage 19 for rocks plus the two shadow images drawn under the jumping
                // boss.
                if (GameConfig.stage == 26) {
                    this.overlayImage = DrawUtil.loadImage("/game/xiaofeidao2.png");
                }
                if (GameConfig.stage == 19) {
                    this.overlayImage = DrawUtil.loadImage("/game/bing.png");
                    this.shadowImage = DrawUtil.loadImage("/game/yingzi1.png");
                    this.shadowImage2 = DrawUtil.loadImage("/game/yingzi2.png");
                }
                // Combat stages are 7, 9–14, 16–19, 21–22 and 26–28. The same list is written out
                // in update, render and the 55 key handler, so all four must change together.
                if (GameConfig.stage != 7 && (GameConfig.stage < 9 || GameConfig.stage > 14)
                        && (GameConfig.stage < 16 || GameConfig.stage > 19) && (GameConfig.stage < 21 || GameConfig.stage > 22)
                        && (GameConfig.stage < 26 || GameConfig.stage > 28)) {
                    // Entering stage 8 empties the energy bar and refills health and mana before
                    // combat stats are recomputed.
                    if (GameConfig.stage == 8) {
                        GameScene.energy = 0;
                        GameState.currentHealth = GameState.maxHealth;
                        GameState.currentMana = GameState.maxMana;
                    }
                    GameScene.fighting = false;
                    GameState.updateCombatStats();
                }
                else {
                    // Only combat stages load the act and skill animations. Every render path that
                    // uses them is reached only through the fighting, attacking or transition
                    // flags.
                    this.actImage = new Animation("act");
                    this.skillImage = new Animation("skill");
                    this.actSprite = DrawUtil.loadImage("/game/act.png");
                    this.skillSprite = DrawUtil.loadImage("/game/skill.png");
                    // Stage 11 starts with a full bar and combat mode off. update also exempts
                    // this stage from death, and kills here give no reward.
                    if (GameConfig.stage == 11) {
                        GameScene.energy = 100;
                        GameScene.fighting = false;
                    }
                }
                if (GameConfig.stage == 10) {
                    this.overlayImage = DrawUtil.loadImage("/game/xiaofeidao.png");
                    this.overlayImage2 = DrawUtil.loadImage("/game/xiaofeidao1.png");
                }
                return true;
            }
            default: {
                ++this.mode;
                return false;
            }
        }
    }

    @Override
    public final void update() {
        // Energy only changes in free play on a combat stage. Out of combat it refills by one
        // every 25 frames, so an empty bar needs 2500 frames to fill. In combat it drains by one
        // per frame, so a full bar lasts 100 frames.
        if (GameScene.state == 0 && (GameConfig.stage == 7 || (GameConfig.stage >= 9 && GameConfig.stage <= 14) || (GameConfig.stage >= 16 && GameConfig.stage <= 19) || (GameConfig.stage >= 21 && GameConfig.stage <= 22) || (GameConfig.stage >= 26 && GameConfig.stage <= 28))) {
            if (!GameScene.fighting) {
                if (!GameScene.transition && GameScene.energy < 100 && this.frameCount % 25 == 0) {
                    ++GameScene.energy;
                }
            }
            else {
                if (!GameScene.transition && GameScene.energy > 0) {
                    --GameScene.energy;
                }
                // Running out of energy ends combat mode and restores the non-combat stats.
                if (GameScene.energy == 0) {
                    GameScene.fighting = false;
                    GameState.updateCombatStats();
                }
            }
            if (GameScene.energy >= 100) {
                ++this.barBlink;
            }
        }
        // Both counters advance in every state, including death and the info panel, so time-based
        // animations keep running there.
        ++GameScene.tick;
        ++this.frameCount;
        if (GameScene.state != 5) {
            // Health at or below zero switches to the death sequence at once and skips the rest of
            // this frame. Stage 11 never triggers it.
            if (GameState.currentHealth <= 0 && GameConfig.stage != 11) {
                GameScene.heroAction = 0;
                this.shaking = false;
                GameScene.state = 5;
                GameScene.fighting = false;
                return;
            }
            // The info panel freezes the scene: no sprites, title, particles or contacts are
            // updated while it is open.
            if (GameScene.state == 6) {
                return;
            }
            // The sorted sprite list is rebuilt first, because the contact loop at the end of this
            // method walks it.
            this.updateSprites();
            if (this.frameCount > 5) {
                this.updateSceneTitle();
            }
            this.gameScreen.updateParticles();
            // While a level-up is pending, the HUD spawns and moves its sparks every frame.
            if (GameState.levelUpPending) {
                this.gameScreen.hud.spawnSparks();
                this.gameScreen.hud.updateSparks();
            }
        }
        switch (GameScene.state) {
            case 1: {
                if (this.dialog != null && this.paused) {
                    this.dialogHelper.update();
                    break;
                }
                break;
            }
            case 2: {
                // Every 15 frames the message list advances. A null slot, or stepping past slot 5,
                // clears all six slots. With six messages the list is cleared after 90 frames.
                if (this.frameCount % 15 == 0 && (this.messages[this.messageIndex] == null || ++this.messageIndex > 5)) {
                    for (int i = 0; i < 6; ++i) {
                        this.messages[i] = null;
                    }
                    this.messageIndex = 0;
                    break;
                }
                break;
            }
            case 0: {
                // The walking combat animation has four frames, 0 to 3, and advances only while
                // walking in combat mode with no attack or transition running.
                if (GameScene.fighting && !GameScene.transition && !GameScene.attacking && GameScene.moving) {
                    ++this.moveFrame;
                    this.moveFrame = ((this.moveFrame > 3) ? 0 : this.moveFrame);
                }
                this.gameScreen.hud.update();
                if (GameScene.heroAction != 0) {
                    // Up step. While the hero is below the central band (posY above centerY -
                    // cellSize), the sprite itself moves. Otherwise the map tries to scroll, and
                    // if scrollBy refuses (as at a map edge) the sprite moves instead. scrollMode
                    // records which one happened so moveHero can undo the right thing.
                    if (GameScene.heroAction == -1) {
                        int scrollMode;
                        if (this.hero.posY > tools.Screen.centerY - ScrollMap.cellSize) {
                            this.hero.translate(0, -this.hero.defaultDelay);
                            scrollMode = 1;
                        }
                        else if (this.map.scrollBy(0, -this.hero.defaultDelay, 0, this.sceneGraphics)) {
                            scrollMode = 0;
                        }
                        else {
                            this.hero.translate(0, -this.hero.defaultDelay);
                            scrollMode = 1;
                        }
                        // moveHero undoes the step if it entered a non-zero trigger tile and
                        // returns that tile value.
                        GameScene.triggerTile = this.moveHero(scrollMode, 0, -this.hero.defaultDelay);
                    }
                    else if (GameScene.heroAction == -2) {
                        int scrollMode;
                        // Down mirrors the up case: the sprite walks until it passes the same
                        // band, then the map scrolls.
                        if (this.hero.posY < tools.Screen.centerY - ScrollMap.cellSize) {
                            this.hero.translate(0, this.hero.defaultDelay);
                            scrollMode = 1;
                        }
                        else if (this.map.scrollBy(0, this.hero.defaultDelay, 0, this.sceneGraphics)) {
                            scrollMode = 0;
                        }
                        else {
                            this.hero.translate(0, this.hero.defaultDelay);
                            scrollMode = 1;
                        }
                        GameScene.triggerTile = this.moveHero(scrollMode, 0, this.hero.defaultDelay);
                    }
                    else if (GameScene.heroAction == -3) {
                        int scrollMode;
                        // Horizontal band edge is centerX - 6 rather than a whole cell.
                        if (this.hero.posX > tools.Screen.centerX - 6) {
                            this.hero.translate(-this.hero.defaultDelay, 0);
                            scrollMode = 1;
                        }
                        else if (this.map.scrollBy(-this.hero.defaultDelay, 0, 0, this.sceneGraphics)) {
                            scrollMode = 0;
                        }
                        else {
                            this.hero.translate(-this.hero.defaultDelay, 0);
                            scrollMode = 1;
                        }
                        GameScene.triggerTile = this.moveHero(scrollMode, -this.hero.defaultDelay, 0);
                    }
                    else if (GameScene.heroAction == -4) {
                        int scrollMode;
                        // Short-circuit matters: scrollBy is only attempted when the hero is
                        // already at or right of the band. If it returns false the sprite moves,
                        // so the scroll is never applied twice.
                        if (this.hero.posX < tools.Screen.centerX - 6 || !this.map.scrollBy(this.hero.defaultDelay, 0, 0, this.sceneGraphics)) {
                            this.hero.translate(this.hero.defaultDelay, 0);
                            scrollMode = 1;
                        }
                        else {
                            scrollMode = 0;
                        }
                        GameScene.triggerTile = this.moveHero(scrollMode, this.hero.defaultDelay, 0);
                    }
                    // The walk animation advances even when the step was undone.
                    this.hero.nextFrame();
                    // Tile values 2–9 only stop the hero. A value of 1 or 10 undoes the step but
                    // leaves heroAction set, so the hero keeps pressing against it.
                    if (GameScene.triggerTile > 1 && GameScene.triggerTile < 10) {
                        GameScene.heroAction = 0;
                    }
                    else if (GameScene.triggerTile > 10 && GameScene.triggerTile < 51) {
                        GameScene.heroAction = 0;
                        this.dialogHelper.enterLocation(GameScene.triggerTile);
                    }
                    else if (GameScene.triggerTile > 50 && GameScene.triggerTile < 200) {
                        this.heroStats[0] = ScrollMap.viewCol;
                        this.heroStats[1] = ScrollMap.viewRow;
                        this.heroStats[2] = ScrollMap.offsetX;
                        this.heroStats[3] = ScrollMap.offsetY;
                        this.heroStats[4] = this.hero.posX;
                        this.heroStats[5] = this.hero.posY;
                        this.heroStats[6] = this.hero.getFrameRow();
                        this.target = (Monster)this.sceneData.npcs.get(Integer.toString(GameScene.triggerTile));
                        this.updateDialog(true);
                        MessagePanel.faceHeroAction(this.hero);
                        GameScene.heroAction = 0;
                        return;
                    }
                }
                else if (this.hero.frameIndex == 4 || this.hero.frameIndex == 9 || this.hero.frameIndex == 14 || this.hero.frameIndex == 19) {
                    this.hero.setFrame(this.hero.frameIndex - 4);
                }
                else if (this.hero.frameIndex == 1 || this.hero.frameIndex == 7 || this.hero.frameIndex == 13 || this.hero.frameIndex == 16) {
                    this.hero.setFrame(this.hero.frameIndex - 1);
                }
                // The cursor is advanced before a finished entry (type 4) is removed, so removing
                // it does not break the walk.
                this.currentEffect = (Effect)this.effects.head;
                while (this.currentEffect != null) {
                    final Effect currentEffect = this.currentEffect;
                    this.currentEffect.update();
                    this.currentEffect = (Effect)this.currentEffect.next;
                    if (currentEffect.type == 4) {
                        this.effects.remove(currentEffect);
                    }
                }
                break;
            }
            // On even ticks the death animation shows frame endStep % 4 * 6, cycling 0, 6, 12, 18,
            // a different row each step.
            case 5: {
                if (GameScene.tick % 2 == 0) {
                    this.hero.setFrameOrder(null);
                    this.hero.setFrame(this.endStep % 4 * 6);
                    ++this.endStep;
                }
                // At step 5 all particles are cleared.
                if (this.endStep == 5) {
                    this.gameScreen.clearParticles();
                    break;
                }
                // After step 8 the prompt wave moves one position per frame and wraps from the
                // last offset back to 6.
                if (this.endStep > 8) {
                    ++this.hintIndex;
                    if (this.hintIndex > this.hintOffsets.length - 1) {
                        this.hintIndex = 6;
                    }
                    break;
                }
                break;
            }
        }
        // Contact loop over this frame's sorted sprites. Special sprites are hero projectiles; all
        // others are NPCs, enemies and bosses.
        if (GameScene.state != 5) {
            for (int k = 0; k < this.sprites.size(); ++k) {
                this.target = (Monster)this.sprites.elementAt(k);
                if (!this.target.special) {
                    // During a dialog (state 1) no damage, boss logic or movement runs; only the
                    // touch timer reset below applies.
                    if (GameScene.state != 1) {
                        // Bosses have kind 200 or more. Each kind runs its own behaviour every
                        // frame, and then every enabled hazard that overlaps the hero hurts it.
                        if (this.target.kind >= 200 && 5 != DrawUtil.getItemValue(Integer.parseInt(this.target.code))) {
                            switch (this.target.kind) {
                                case 200: {
                                    this.updateFlashSprite(this.target);
                                    break;
                                }
                                case 201: {
                                    this.updateJumpingBoss(this.target);
                                    break;
                                }
                                case 202: {
                                    this.updateWalkSprite(this.target);
                                    break;
                                }
                            }
                            if (this.doorSprites != null) {
                                for (int l = 0; l < this.doorSprites.length; ++l) {
                                    for (int n4 = 0; n4 < this.doorSprites[l].length; ++n4) {
                                        // Hazards of stage 26 are checked 48 pixels higher than on
                                        // other stages.
                                        final int y = (GameConfig.stage == 26) ? -48 : 0;
                                        if (this.doorSprites[l][n4] != null && this.doorSprites[l][n4].enabled && this.doorSprites[l][n4].collidesWithOffset(this.hero, this.map.getPixelX(), this.map.getPixelY() + y)) {
                                            // The boss is passed as the monster. resolveHit clamps
                                            // the zero damage to 1, so every hazard hit on the
                                            // hero also takes 1 health from the boss.
                                            this.hitHeroWithShot(this.target);
                                        }
                                    }
                                }
                            }
                        }
                        // Contact is ignored for sprites that are gone (item value 5), defeated,
                        // disabled, of kind 1 to 3, or not overlapping the hero. Those sprites
                        // lose their hint flag.
                        if (5 == DrawUtil.getItemValue(Integer.parseInt(this.target.code)) || this.target.defeated || !this.target.enabled || (this.target.kind >= 1 && this.target.kind <= 3) || !this.target.collidesWithOffset(this.hero, this.map.getPixelX(), this.map.getPixelY())) {
                            this.target.showHint = false;
                        }
                        else if (this.target.kind >= 100) {
                            // Touching boss 200 or a grounded boss 201 hurts only the hero, by the
                            // boss's cost minus defense (at least 1), and only on the first frame
                            // of contact because touched is checked.
                            if (this.target.kind == 200 && !this.target.touched) {
                                this.target.body.health = this.resolveHit(1, this.target.body.maxHealth, 0, this.target.body.health, this.target.body.cost - GameState.defense);
                            }
                            else if (this.target.kind == 201 && !this.target.touched) {
                                if (!this.target.jumping) {
                                    this.target.body.health = this.resolveHit(1, this.target.body.maxHealth, 0, this.target.body.health, this.target.body.cost - GameState.defense);
                                    this.gameScreen.spawnParticles(this.hero.posX + 8, this.hero.posY + 16);
                                }
                            }
                            else if (this.target.kind != 202 || this.target.touched) {
                                if (this.target.kind == 203 && !this.target.touched) {
                                    this.target.setFrame(2);
                                    this.target.body.health = this.resolveHit(0, this.target.body.maxHealth, GameState.damage - this.target.body.range, this.target.body.health, 0);
                                    this.gameScreen.spawnParticles(this.hero.posX + 8, this.hero.posY + 16);
                                }
                                else if (this.target.kind == 204 && !this.target.touched) {
                                    this.target.setFrame(3);
                                    this.target.body.health = this.resolveHit(0, this.target.body.maxHealth, GameState.damage - this.target.body.range, this.target.body.health, 0);
                                    this.gameScreen.spawnParticles(this.hero.posX + 8, this.hero.posY + 16);
                                }
                                else if (this.target.kind < 200) {
                                    this.handleSprite(this.target);
                                }
                            }
                            // Any kill here ends the attack pose and marks the sprite defeated.
                            // updateSprites revives it 500 frames later unless it is a boss that
                            // ends the fight.
                            if (this.target.body.health <= 0) {
                                GameScene.attacking = false;
                                this.target.defeated = true;
                                if (GameConfig.stage != 11) {
                                    GameState.addExperience(GameState.scaleExperience(this.target.body.radius, GameState.level, this.target.body.power));
                                    GameState.adjustGold(this.target.body.cooldown, 1);
                                }
                                // Only kinds 100–110 outside stage 11 roll for a drop. The default
                                // of 10 means no drop. A roll of 3 or less adds one item, chosen
                                // by kind group, and shows the matching status.
                                int dropRoll = 10;
                                if (GameConfig.stage != 11 && this.target.kind >= 100 && this.target.kind <= 110) {
                                    dropRoll = DrawUtil.randomInRange(0, 10);
                                }
                                if (dropRoll <= 3) {
                                    switch (this.target.kind) {
                                        case 100:
                                        case 102: {
                                            GameState.addItem(45, 1);
                                            this.gameScreen.hud.setStatus(9);
                                            break;
                                        }
                                        case 101:
                                        case 103:
                                        case 108: {
                                            GameState.addItem(42, 1);
                                            this.gameScreen.hud.setStatus(8);
                                            break;
                                        }
                                        case 104:
                                        case 106:
                                        case 109: {
                                            GameState.addItem(44, 1);
                                            this.gameScreen.hud.setStatus(10);
                                            break;
                                        }
                                        case 105:
                                        case 107:
                                        case 110: {
                                            GameState.addItem(43, 1);
                                            this.gameScreen.hud.setStatus(7);
                                            break;
                                        }
                                    }
                                }
                                // Killing a boss releases and clears all hazards, frees memory,
                                // opens dialog "1" and pauses in state 1. It returns at once so no
                                // other sprite is handled with stale hazards.
                                if (this.target.kind >= 200) {
                                    this.overlayImage = null;
                                    if (this.doorSprites != null) {
                                        for (int n5 = 0; n5 < this.doorSprites.length; ++n5) {
                                            for (int n6 = 0; n6 < this.doorSprites[n5].length; ++n6) {
                                                if (this.doorSprites[n5][n6] != null) this.doorSprites[n5][n6].release();
                                                this.doorSprites[n5][n6] = null;
                                            }
                                        }
                                        this.doorSprites = null;
                                    }
                                    this.sparkCounter = 0;
                                    this.gameScreen.clearParticles();
                                    System.gc();
                                    GameScene.heroAction = 0;
                                    this.dialog = null;
                                    this.dialog = new DialogBox(this, null, 2, 1, 10);
                                    this.dialog.open("1", 0, 0, 60, 28, 33);
                                    this.paused = true;
                                    GameScene.state = 1;
                                    return;
                                }
                            }
                        }
                        else if (!this.target.touched) {
                            this.updateDialog(false);
                            GameScene.heroAction = 0;
                        }
                    }
                    else if (!this.target.touched && this.target.collidesWithOffset(this.hero, this.map.getPixelX(), this.map.getPixelY())) {
                        this.target.timer = 0;
                    }
                    // touched records this frame's overlap. The "!touched" tests above therefore
                    // act only on the first frame of each contact.
                    this.target.touched = this.target.collidesWithOffset(this.hero, this.map.getPixelX(), this.map.getPixelY());
                    // Sprites that are not touching the hero move: enemies below 200 steer toward
                    // the hero unless hinted or defeated, and NPCs wander. Kind 4, stationary
                    // sprites and gone sprites never move.
                    if (this.target.kind != 4 && !this.target.touched) {
                        if (!this.target.stationary && 5 != DrawUtil.getItemValue(Integer.parseInt(this.target.code))) {
                            if (this.target.kind >= 100) {
                                if (!this.target.showHint && !this.target.defeated && this.target.kind < 200) {
                                    this.target.steer(this.map, this.hero);
                                }
                            }
                            else {
                                this.target.wander(this.map);
                            }
                        }
                    }
                }
                else {
                    // Projectile branch: the shot advances, and a wall tile destroys it with a
                    // particle burst.
                    this.target.place();
                    if (this.target.findCollidingTile(this.map.triggerLayer, ScrollMap.cellSize, ScrollMap.cellSize, 0, ScrollMap.cellSize, 0) != 0) {
                        this.gameScreen.spawnParticles(this.target.posX - ScrollMap.offsetX - ScrollMap.viewCol * ScrollMap.cellSize + 8, this.target.posY - ScrollMap.offsetY - ScrollMap.viewRow * ScrollMap.cellSize + 8);
                        this.effectList.remove(this.target);
                    }
                    else {
                        // Otherwise the first live, enabled, grounded enemy it overlaps takes the
                        // hit. Other enemies it does not overlap lose their hint flag.
                        for (int n7 = 0; n7 < this.sprites.size(); ++n7) {
                            final Monster target = (Monster)this.sprites.elementAt(n7);
                            if (target.kind >= 100) {
                                if (!target.special && !target.jumping && 5 != DrawUtil.getItemValue(Integer.parseInt(target.code)) && !target.defeated && target.enabled) {
                                    if (target.kind < 1 || target.kind > 3) {
                                        if (!target.defeated) {
                                            if (this.target.collidesWith(target)) {
                                                target.showHint = true;
                                                if (target.kind == 200) {
                                                    // Boss 200 is damaged only by a shot with
                                                    // effectIndex 3, which the upward-facing shot
                                                    // carries. Bosses 201 and 202 take shots from any
                                                    // direction.
                                                    if (this.target.effectIndex == 3) {
                                                        // Shot damage is twice the hero's damage minus the
                                                        // target's range, plus 20 when slots[3] is 19. No
                                                        // other slot value changes health. calcDamage may
                                                        // double the amount again and forces at least 1.
                                                        if (GameState.slots[3] == 18) {
                                                            target.body.health = this.calcDamage(target.body.maxHealth, GameState.damage * 2 - target.body.range, target.body.health);
                                                        }
                                                        else if (GameState.slots[3] == 19) {
                                                            target.body.health = this.calcDamage(target.body.maxHealth, GameState.damage * 2 + 20 - target.body.range, target.body.health);
                                                        }
                                                        // The Effect appears at the target's horizontal
                                                        // centre, half its height up from the bottom of its
                                                        // cell.
                                                        this.effects.append(new Effect(target.posX - ScrollMap.offsetX - ScrollMap.viewCol * ScrollMap.cellSize + target.width / 2, target.posY - ScrollMap.offsetY - ScrollMap.viewRow * ScrollMap.cellSize + ScrollMap.cellSize - target.height / 2, GameState.lastHitDamage));
                                                    }
                                                }
                                                else if (target.kind == 201) {
                                                    if (GameState.slots[3] == 18) {
                                                        target.body.health = this.calcDamage(target.body.maxHealth, GameState.damage * 2 - target.body.range, target.body.health);
                                                    }
                                                    else if (GameState.slots[3] == 19) {
                                                        target.body.health = this.calcDamage(target.body.maxHealth, GameState.damage * 2 + 20 - target.body.range, target.body.health);
                                                    }
                                                    this.effects.append(new Effect(target.posX - ScrollMap.offsetX - ScrollMap.viewCol * ScrollMap.cellSize + target.width / 2, target.posY - ScrollMap.offsetY - ScrollMap.viewRow * ScrollMap.cellSize + ScrollMap.cellSize - target.height / 2, GameState.lastHitDamage));
                                                }
                                                else if (target.kind == 202) {
                                                    if (GameState.slots[3] == 18) {
                                                        target.body.health = this.calcDamage(target.body.maxHealth, GameState.damage * 2 - target.body.range, target.body.health);
                                                    }
                                                    else if (GameState.slots[3] == 19) {
                                                        target.body.health = this.calcDamage(target.body.maxHealth, GameState.damage * 2 + 20 - target.body.range, target.body.health);
                                                    }
                                                    this.effects.append(new Effect(target.posX - ScrollMap.offsetX - ScrollMap.viewCol * ScrollMap.cellSize + target.width / 2, target.posY - ScrollMap.offsetY - ScrollMap.viewRow * ScrollMap.cellSize + ScrollMap.cellSize - target.height / 2, GameState.lastHitDamage));
                                                }
                                                else {
                                                    // Plain enemies show their hit frame, 3 + direction
                                                    // * 4, and their Effect is placed a full sprite
                                                    // height up.
                                                    target.setFrameOrder(null);
                                                    target.setFrame(3 + target.direction * 4);
                                                    if (GameState.slots[3] == 18) {
                                                        target.body.health = this.calcDamage(target.body.maxHealth, GameState.damage * 2 - target.body.range, target.body.health);
                                                    }
                                                    else if (GameState.slots[3] == 19) {
                                                        target.body.health = this.calcDamage(target.body.maxHealth, GameState.damage * 2 + 20 - target.body.range, target.body.health);
                                                    }
                                                    this.effects.append(new Effect(target.posX - ScrollMap.offsetX - ScrollMap.viewCol * ScrollMap.cellSize + target.width / 2, target.posY - ScrollMap.offsetY - ScrollMap.viewRow * ScrollMap.cellSize + ScrollMap.cellSize - target.height, GameState.lastHitDamage));
                                                }
                                                // The projectile is removed from effectList, but it
                                                // stays in this frame's sprites list until
                                                // updateSprites rebuilds it.
                                                this.gameScreen.spawnParticles(this.target.posX - ScrollMap.offsetX - ScrollMap.viewCol * ScrollMap.cellSize + 10, this.target.posY - ScrollMap.offsetY - ScrollMap.viewRow * ScrollMap.cellSize + 5);
                                                this.effectList.remove(this.target);
                                                // A shot kill runs the same reward, drop and
                                                // boss-end steps as a contact kill, and also stops
                                                // the shake.
                                                if (target.body.health <= 0 && !target.defeated) {
                                                    target.defeated = true;
                                                    if (GameConfig.stage != 11) {
                                                        GameState.addExperience(GameState.scaleExperience(target.body.radius, GameState.level, target.body.power));
                                                        GameState.adjustGold(target.body.cooldown, 1);
                                                    }
                                                    int dropRoll = 10;
                                                    if (GameConfig.stage != 11 && target.kind >= 100 && target.kind <= 110) {
                                                        dropRoll = DrawUtil.randomInRange(0, 10);
                                                    }
                                                    if (dropRoll <= 3) {
                                                        switch (target.kind) {
                                                            case 100:
                                                            case 102: {
                                                                GameState.addItem(45, 1);
                                                                this.gameScreen.hud.setStatus(9);
                                                                break;
                                                            }
                                                            case 101:
                                                            case 103:
                                                            case 108: {
                                                                GameState.addItem(42, 1);
                                                                this.gameScreen.hud.setStatus(8);
                                                                break;
                                                            }
                                                            case 104:
                                                            case 106:
                                                            case 109: {
                                                                GameState.addItem(44, 1);
                                                                this.gameScreen.hud.setStatus(10);
                                                                break;
                                                            }
                                                            case 105:
                                                            case 107:
                                                            case 110: {
                                                                GameState.addItem(43, 1);
                                                                this.gameScreen.hud.setStatus(7);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    if (target.kind >= 200) {
                                                        this.overlayImage = null;
                                                        if (this.doorSprites != null) {
                                                            for (int n9 = 0; n9 < this.doorSprites.length; ++n9) {
                                                                for (int n10 = 0; n10 < this.doorSprites[n9].length; ++n10) {
                                                                    if (this.doorSprites[n9][n10] != null) this.doorSprites[n9][n10].release();
                                                                    this.doorSprites[n9][n10] = null;
                                                                }
                                                            }
                                                            this.doorSprites = null;
                                                        }
                                                        this.sparkCounter = 0;
                                                        this.gameScreen.clearParticles();
                                                        System.gc();
                                                        GameScene.heroAction = 0;
                                                        this.dialog = null;
                                                        this.shaking = false;
                                                        this.dialog = new DialogBox(this, null, 2, 1, 10);
                                                        this.dialog.open("1", 0, 0, 60, 28, 33);
                                                        this.paused = true;
                                                        GameScene.state = 1;
                                                        return;
                                                    }
                                                    // A shot hits at most one enemy, so the search stops
                                                    // after the first overlap.
                                                    break;
                                                }
                                                else {
                                                    break;
                                                }
                                            }
                                            else {
                                                target.showHint = false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void render(final Graphics graphics) {
        // Each frame starts from a black full-screen clip. Several paths below change clip and
        // translation and restore them before the overlays.
        fillScreen(graphics, 0);
        if (!GameScene.transition) {
            // Shifts by the centring offsets, then by the sub-cell scroll offset, so the buffer
            // and the sprites share one origin.
            graphics.translate(this.offsetX, this.centerOffsetY);
            graphics.setClip(0, 0, tools.Screen.screenWidth, tools.Screen.screenHeight);
            graphics.translate(-ScrollMap.offsetX, -ScrollMap.offsetY);
            // The buffer is a ring of tiles split at wrapCol and wrapRow. Four copies, placed
            // before and after each split, show the wrapped part next to the rest, so the view
            // looks continuous without redrawing the whole map.
            graphics.drawImage(this.sceneImage, -ScrollMap.cellSize - this.map.wrapCol * ScrollMap.cellSize, -ScrollMap.cellSize - this.map.wrapRow * ScrollMap.cellSize, 0);
            graphics.drawImage(this.sceneImage, -ScrollMap.cellSize + (this.map.viewCols - this.map.wrapCol) * ScrollMap.cellSize, -ScrollMap.cellSize - this.map.wrapRow * ScrollMap.cellSize, 0);
            graphics.drawImage(this.sceneImage, -ScrollMap.cellSize - this.map.wrapCol * ScrollMap.cellSize, -ScrollMap.cellSize + (this.map.viewRows - this.map.wrapRow) * ScrollMap.cellSize, 0);
            graphics.drawImage(this.sceneImage, -ScrollMap.cellSize + (this.map.viewCols - this.map.wrapCol) * ScrollMap.cellSize, -ScrollMap.cellSize + (this.map.viewRows - this.map.wrapRow) * ScrollMap.cellSize, 0);
            // The scroll offset is undone here; drawSprites applies the full world-to-screen shift
            // itself.
            graphics.translate(ScrollMap.offsetX, ScrollMap.offsetY);
            // Back pass: sprites whose base is at or above the hero's feet are drawn before the
            // hero.
            this.drawSprites(graphics, false, this.hero);
            StatusOverlay.drawGlow(graphics, this.hero.posX, this.hero.posY, this.frameCount);
            // Out of combat the hero is drawn normally, or with the eight-frame act animation
            // while attacking. In combat the skill animation is used: rows 5–8 standing, rows 1–4
            // walking, rows 9–12 attacking, one row per facing.
            if (!GameScene.fighting) {
                if (!GameScene.attacking) {
                    this.hero.paint(graphics);
                }
                else {
                    // actFrame cycles 0 to 7, one frame per render call.
                    this.actFrame++;
                    this.actFrame = ((this.actFrame > 7) ? 0 : this.actFrame);
                    switch (GameScene.heroFacing) {
                        case 0: {
                            this.actImage.draw(graphics, this.hero.posX, this.hero.posY + 48, 0, this.actFrame, this.actSprite);
                            break;
                        }
                        case 1: {
                            this.actImage.draw(graphics, this.hero.posX, this.hero.posY + 48, 1, this.actFrame, this.actSprite);
                            break;
                        }
                        case 2: {
                            this.actImage.draw(graphics, this.hero.posX, this.hero.posY + 48, 2, this.actFrame, this.actSprite);
                            break;
                        }
                        case 3: {
                            this.actImage.draw(graphics, this.hero.posX, this.hero.posY + 48, 3, this.actFrame, this.actSprite);
                            break;
                        }
                    }
                }
            }
            else if (!GameScene.transition && !GameScene.attacking) {
                if (!GameScene.moving) {
                    switch (GameScene.heroFacing) {
                        case 0: {
                            this.skillImage.draw(graphics, this.hero.posX, this.hero.posY + 48, 5, 0, this.skillSprite);
                            break;
                        }
                        case 1: {
                            this.skillImage.draw(graphics, this.hero.posX, this.hero.posY + 48, 6, 0, this.skillSprite);
                            break;
                        }
                        case 2: {
                            this.skillImage.draw(graphics, this.hero.posX, this.hero.posY + 48, 7, 0, this.skillSprite);
                            break;
                        }
                        case 3: {
                            this.skillImage.draw(graphics, this.hero.posX, this.hero.posY + 48, 8, 0, this.skillSprite);
                            break;
                        }
                    }
                }
                else {
                    switch (GameScene.heroFacing) {
                        case 0: {
                            this.skillImage.draw(graphics, this.hero.posX, this.hero.posY + 48, 1, this.moveFrame, this.skillSprite);
                            break;
                        }
                        case 1: {
                            this.skillImage.draw(graphics, this.hero.posX, this.hero.posY + 48, 2, this.moveFrame, this.skillSprite);
                            break;
                        }
                        case 2: {
                            this.skillImage.draw(graphics, this.hero.posX, this.hero.posY + 48, 3, this.moveFrame, this.skillSprite);
                            break;
                        }
                        case 3: {
                            this.skillImage.draw(graphics, this.hero.posX, this.hero.posY + 48, 4, this.moveFrame, this.skillSprite);
                            break;
                        }
                    }
                }
            }
            else if (GameScene.attacking) {
                // skillFrame cycles through 14 frames, 0 to 13.
                this.skillFrame++;
                this.skillFrame = ((this.skillFrame > 13) ? 0 : this.skillFrame);
                switch (GameScene.heroFacing) {
                    case 0: {
                        this.skillImage.draw(graphics, this.hero.posX, this.hero.posY + 48, 9, this.skillFrame, this.skillSprite);
                        break;
                    }
                    case 1: {
                        this.skillImage.draw(graphics, this.hero.posX, this.hero.posY + 48, 10, this.skillFrame, this.skillSprite);
                        break;
                    }
                    case 2: {
                        this.skillImage.draw(graphics, this.hero.posX, this.hero.posY + 48, 11, this.skillFrame, this.skillSprite);
                        break;
                    }
                    case 3: {
                        this.skillImage.draw(graphics, this.hero.posX, this.hero.posY + 48, 12, this.skillFrame, this.skillSprite);
                        break;
                    }
                }
            }
            this.gameScreen.hud.drawPulse(graphics, this.frameCount);
            this.gameScreen.hud.drawHeart(graphics, this.hero.posX, this.hero.posY, this.frameCount);
            // Front pass: sprites whose base is at or below the hero's feet cover the hero,
            // followed by the map's pass layer and the sparks.
            this.drawSprites(graphics, true, this.hero);
            this.map.renderPassLayer(graphics);
            this.gameScreen.hud.drawSparks(graphics);
            // Effects and particles are drawn in screen coordinates, after the centring shift is
            // removed.
            graphics.translate(-this.offsetX, -this.centerOffsetY);
            for (Effect effect = (Effect)this.effects.head; effect != null; effect = (Effect)effect.next) {
                effect.drawEffects(graphics);
            }
            graphics.setClip(0, 0, tools.Screen.screenWidth, tools.Screen.screenHeight);
            this.gameScreen.paintParticles(graphics);
        }
        else {
            // During the transition only sprites and row 0 of the skill animation are drawn on a
            // black screen. After 27 frames the transition flag clears itself.
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            this.drawSprites(graphics, false, this.hero);
            ++this.transitionFrame;
            this.skillImage.draw(graphics, this.hero.posX, this.hero.posY + 48, 0, this.transitionFrame, this.skillSprite);
            if (this.transitionFrame >= 27) {
                GameScene.transition = false;
                this.transitionFrame = 0;
            }
            this.drawSprites(graphics, true, this.hero);
        }
        // The bar sits at x 127 on a 240-pixel screen and at x 42 on any other width.
        final int n = (tools.Screen.screenWidth == 240) ? 127 : 42;
        // Combat stages draw the energy bar: three nested outlines with a 101 by 6 interior and a
        // fill 5 pixels high.
        if (GameConfig.stage == 7 || (GameConfig.stage >= 9 && GameConfig.stage <= 14) || (GameConfig.stage >= 16 && GameConfig.stage <= 19) || (GameConfig.stage >= 21 && GameConfig.stage <= 22) || (GameConfig.stage >= 26 && GameConfig.stage <= 28)) {
            graphics.setColor(0);
            graphics.drawRect(n, 7, 105, 10);
            if (!GameScene.fighting) {
                // Out of combat the middle outline alternates colour with barBlink's parity, which
                // only advances at full energy.
                if (this.barBlink % 2 == 0) {
                    graphics.setColor(16052708);
                }
                else {
                    graphics.setColor(16318464);
                }
            }
            else {
                graphics.setColor(16318464);
            }
            graphics.drawRect(n + 1, 8, 103, 8);
            graphics.setColor(8803072);
            graphics.drawRect(n + 2, 9, 101, 6);
            // The fill shows its second colour only on even barBlink frames at full energy, so a
            // full bar flashes.
            if (GameScene.energy < 100 || this.barBlink % 2 != 0) {
                graphics.setColor(16760320);
            }
            else {
                graphics.setColor(15364873);
            }
            // Fill width equals energy, so 50 energy draws 50 pixels of the 101-pixel interior.
            graphics.fillRect(n + 3, 10, GameScene.energy, 5);
        }
        this.gameScreen.hud.render(graphics);
        // While shaking, what is drawn below shifts 8 pixels down or up depending on tick parity.
        // Otherwise the translation is reset to the origin so overlays use plain screen
        // coordinates.
        if (this.shaking) {
            if (GameScene.tick % 2 == 0) {
                graphics.translate(0, 8);
            }
            else {
                graphics.translate(0, -8);
            }
        }
        else {
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        }
        switch (GameScene.state) {
            case 0: {
                // The scene title is drawn from the seventh frame until its animation reaches
                // phase 3.
                if (this.frameCount > 6 && this.phase != 3) {
                    this.drawSceneTitle(graphics);
                    return;
                }
                break;
            }
            case 1: {
                if (this.dialog != null && this.paused) {
                    this.dialogHelper.drawScreen(graphics);
                    return;
                }
                break;
            }
            case 2: {
                this.dialogHelper.drawMessage(graphics);
                return;
            }
            case 3: {
                return;
            }
            case 5: {
                // After death step 8 the screen is cleared to the centred banner (anchor 17 is
                // HCENTER|TOP) and the wave prompt.
                if (this.endStep > 8) {
                    fillScreen(graphics, 0);
                    graphics.setColor(16777215);
                    graphics.drawString("游 戏 结 束", tools.Screen.centerX, tools.Screen.centerY, 17);
                    this.drawScrollText(graphics);
                    return;
                }
                break;
            }
            case 6: {
                if (this.menu != null) {
                    this.menu.draw(graphics);
                }
                break;
            }
        }
    }

    @Override
    public final void onKeyPressed(final int keyCode) {
        // Presses only matter in free play. Movement itself starts on key release.
        if (GameScene.state == 0) {
            // Key 48 pressed while idle shows the first frame of the facing's row: 0, 5, 10 or 15.
            if (GameScene.heroAction == 0 && keyCode == 48) {
                switch (GameScene.heroFacing) {
                    case 0: {
                        this.hero.setFrameOrder(null);
                        this.hero.setFrame(0);
                        break;
                    }
                    case 1: {
                        this.hero.setFrameOrder(null);
                        this.hero.setFrame(5);
                        break;
                    }
                    case 2: {
                        this.hero.setFrameOrder(null);
                        this.hero.setFrame(10);
                        break;
                    }
                    case 3: {
                        this.hero.setFrameOrder(null);
                        this.hero.setFrame(15);
                        break;
                    }
                }
            }
            // A press that normalises to the current walking direction stops the walk. The hero is
            // set to that direction's first frame and moving is cleared.
            if (GameScene.heroAction == KeyState.normalizeKeyCode(keyCode) && (keyCode == -1 || keyCode == -2 || keyCode == -3 || keyCode == -4 || keyCode == 50 || keyCode == 52 || keyCode == 54 || keyCode == 56 || keyCode == 53 || keyCode == -5)) {
                switch (keyCode) {
                    case -1:
                    case 50: {
                        this.hero.setFrameOrder(null);
                        this.hero.setFrame(0);
                        GameScene.moving = false;
                        break;
                    }
                    case -2:
                    case 56: {
                        this.hero.setFrameOrder(null);
                        this.hero.setFrame(5);
                        GameScene.moving = false;
                        break;
                    }
                    case -3:
                    case 52: {
                        this.hero.setFrameOrder(null);
                        this.hero.setFrame(10);
                        GameScene.moving = false;
                        break;
                    }
                    case -4:
                    case 54: {
                        this.hero.setFrameOrder(null);
                        this.hero.setFrame(15);
                        GameScene.moving = false;
                        break;
                    }
                }
                GameScene.heroAction = 0;
            }
        }
    }

    @Override
    public final void onKeyReleased(int keyCode) {
        // Releases drive most input: direction keys start walking, soft keys open menus, and
        // number keys attack, drink potions or toggle combat.
        switch (GameScene.state) {
            case 0: {
                if (!GameScene.transition) {
                    switch (KeyState.normalizeKeyCode(keyCode)) {
                        // -7 opens the task log, building it the first time, and hands control to
                        // the menu screen with state 15.
                        case -7: {
                            this.shaking = false;
                            this.gameScreen.menuScreen.mode = 5;
                            if (this.gameScreen.menuScreen.taskLog == null) {
                                this.gameScreen.menuScreen.taskLog = new TaskLog(this.gameScreen);
                                this.gameScreen.menuScreen.taskLog.layout();
                            }
                            GameScreen.state = 2;
                            MenuScreen.screenState = 15;
                            break;
                        }
                        // -6 saves the hero position into heroStats, rebuilds the item, equipment
                        // and system panels, and switches the menu screen to state 8.
                        case -6: {
                            this.heroStats[0] = ScrollMap.viewCol;
                            this.heroStats[1] = ScrollMap.viewRow;
                            this.heroStats[2] = ScrollMap.offsetX;
                            this.heroStats[3] = ScrollMap.offsetY;
                            this.heroStats[4] = this.hero.posX;
                            this.heroStats[5] = this.hero.posY;
                            this.heroStats[6] = this.hero.frameIndex;
                            this.frameCount = 0;
                            GameScreen.frameTick = 0;
                            this.shaking = false;
                            GameScene.heroAction = 0;
                            this.gameScreen.menuScreen.mode = 0;
                            this.gameScreen.menuScreen.inventoryMenu = null;
                            this.gameScreen.menuScreen.inventoryMenu = new ItemPanel(this.manager, this.gameScreen);
                            this.gameScreen.menuScreen.inventoryMenu.initialize();
                            this.gameScreen.menuScreen.equipmentMenu = null;
                            this.gameScreen.menuScreen.equipmentMenu = new EquipmentPanel(this.manager, this.gameScreen);
                            this.gameScreen.menuScreen.equipmentMenu.refresh();
                            this.gameScreen.menuScreen.systemMenu = null;
                            this.gameScreen.menuScreen.systemMenu = new ComingSoonScreen(this.manager, this.gameScreen);
                            this.gameScreen.menuScreen.systemMenu.reset();
                            this.gameScreen.menuScreen.refresh();
                            MenuScreen.screenState = 8;
                            GameScreen.state = 2;
                            break;
                        }
                        // Each direction release sets the hero's walking frame order, the matching
                        // heroAction and facing, and moving. update then steps the hero every
                        // frame until something clears heroAction.
                        case -3:
                        case 52: {
                            this.hero.setFrameOrder(AnimatedSprite.attackFrames[2]);
                            GameScene.heroAction = -3;
                            GameScene.moving = true;
                            GameScene.heroFacing = 2;
                            break;
                        }
                        case -1:
                        case 50: {
                            this.hero.setFrameOrder(AnimatedSprite.attackFrames[0]);
                            GameScene.heroAction = -1;
                            GameScene.moving = true;
                            GameScene.heroFacing = 0;
                            break;
                        }
                        case -4:
                        case 54: {
                            this.hero.setFrameOrder(AnimatedSprite.attackFrames[3]);
                            GameScene.heroAction = -4;
                            GameScene.moving = true;
                            GameScene.heroFacing = 3;
                            break;
                        }
                        case -2:
                        case 56: {
                            this.hero.setFrameOrder(AnimatedSprite.attackFrames[1]);
                            GameScene.heroAction = -2;
                            GameScene.moving = true;
                            GameScene.heroFacing = 1;
                            break;
                        }
                        // Key 57 opens the info panel and enters state 6.
                        case 57: {
                            this.openMenu();
                            break;
                        }
                        // Key 48 fires a shot, or with slots[3] at 20 returns to stage 0.
                        case 48: {
                            if (this.stepCount <= 2) {
                                return;
                            }
                            // If grid cell (7, 10) is -1, status 0 is shown and nothing else
                            // happens.
                            if (GameState.getGridValue(7, 10) == -1) {
                                this.gameScreen.hud.setStatus(0);
                                return;
                            }
                            // With slots[3] at 20 the press costs 5 mana, or 3 if slots[4] is 28,
                            // and restarts at stage 0 entrance 0. When mana is short, status 5 is
                            // shown and the press goes on into the shot path below.
                            if (GameState.slots[3] == 20) {
                                int lastCost = 5;
                                if (GameState.slots[4] == 28) {
                                    lastCost = 3;
                                }
                                if (GameState.currentMana >= lastCost) {
                                    GameState.lastCost = lastCost;
                                    GameState.currentMana -= GameState.lastCost;
                                    GameConfig.entrance = (GameConfig.stage = 0);
                                    this.gameScreen.startMode(0);
                                    return;
                                }
                                this.gameScreen.hud.setStatus(5);
                            }
                            this.stepCount = 0;
                            this.gameScreen.lastTime = Launcher.currentTime();
                            // A shot is only fired while the hero stands still.
                            if (GameScene.heroAction != 0) {
                                break;
                            }
                            // trySpendMana's result decides the outcome: 0 fires a shot, and 1, 2
                            // and 6 show status 4, 5 and 6.
                            switch (GameState.trySpendMana()) {
                                case 0: {
                                    // The shot is a 28x25 sprite placed in world coordinates next
                                    // to the hero. It moves 16 pixels per frame in the facing
                                    // direction, and its effectIndex (up 3, down 2, left 0, right
                                    // 1) selects its look. The hero shows the row's second frame.
                                    final Monster s = new Monster(Monster.effectImage, 28, 25);
                                    switch (GameScene.heroFacing) {
                                        case 0: {
                                            s.setPosition(this.hero.posX + ScrollMap.offsetX + ScrollMap.viewCol * ScrollMap.cellSize + 6, this.hero.posY + ScrollMap.offsetY + ScrollMap.viewRow * ScrollMap.cellSize);
                                            s.dx = 0;
                                            s.dy = -16;
                                            s.effectIndex = 3;
                                            this.hero.setFrame(1);
                                            break;
                                        }
                                        case 1: {
                                            s.setPosition(this.hero.posX + ScrollMap.offsetX + ScrollMap.viewCol * ScrollMap.cellSize + 6, this.hero.posY + ScrollMap.offsetY + ScrollMap.viewRow * ScrollMap.cellSize + 16);
                                            s.dx = 0;
                                            s.dy = 16;
                                            s.effectIndex = 2;
                                            this.hero.setFrame(6);
                                            break;
                                        }
                                        case 2: {
                                            s.setPosition(this.hero.posX + ScrollMap.offsetX + ScrollMap.viewCol * ScrollMap.cellSize, this.hero.posY + ScrollMap.offsetY + ScrollMap.viewRow * ScrollMap.cellSize + 26);
                                            s.dx = -16;
                                            s.dy = 0;
                                            s.effectIndex = 0;
                                            this.hero.setFrame(11);
                                            break;
                                        }
                                        case 3: {
                                            s.setPosition(this.hero.posX + ScrollMap.offsetX + ScrollMap.viewCol * ScrollMap.cellSize + 6, this.hero.posY + ScrollMap.offsetY + ScrollMap.viewRow * ScrollMap.cellSize + 26);
                                            s.dx = 16;
                                            s.dy = 0;
                                            s.effectIndex = 1;
                                            this.hero.setFrame(16);
                                            break;
                                        }
                                    }
                                    s.setBounds(0, 32, 19, 19);
                                    s.setFrameOrder(null);
                                    s.enabled = true;
                                    // special routes it to the projectile branch of update. Code
                                    // "0" keeps the Integer.parseInt item lookups in update and
                                    // drawSprites working.
                                    s.special = true;
                                    s.code = "0";
                                    this.effectList.append(s);
                                    break;
                                }
                                case 6: {
                                    this.gameScreen.hud.setStatus(6);
                                    break;
                                }
                                case 2: {
                                    this.gameScreen.hud.setStatus(5);
                                    break;
                                }
                                case 1: {
                                    this.gameScreen.hud.setStatus(4);
                                    break;
                                }
                            }
                            break;
                        }
                        // Key 49 drinks a health potion when one is held and no mana pulse is
                        // running: full health plus a new health pulse effect. With none held,
                        // status 1 is shown.
                        case 49: {
                            if (GameState.hpPotions != 0 && !this.gameScreen.hud.manaPulse) {
                                if (GameState.consumeItem(70, 1)) {
                                    this.gameScreen.hud.clearEffects();
                                    this.gameScreen.hud.healthPulse = true;
                                    this.gameScreen.hud.pulseFrames = 0;
                                    this.gameScreen.hud.floatEffects = new ArrowElement[20];
                                    this.gameScreen.hud.spawnPending = true;
                                    GameState.currentHealth = GameState.maxHealth;
                                    break;
                                }
                                break;
                            }
                            else {
                                if (GameState.hpPotions == 0) {
                                    this.gameScreen.hud.setStatus(1);
                                    break;
                                }
                                break;
                            }
                        }
                        // Key 51 is the mana counterpart, using cards[1][1], item 71 and status 3.
                        case 51: {
                            if (GameState.cards[1][1] != 0 && !this.gameScreen.hud.healthPulse) {
                                if (GameState.consumeItem(71, 1)) {
                                    this.gameScreen.hud.clearEffects();
                                    this.gameScreen.hud.manaPulse = true;
                                    this.gameScreen.hud.pulseFrames = 0;
                                    this.gameScreen.hud.floatEffects = new ArrowElement[20];
                                    this.gameScreen.hud.spawnPending = true;
                                    GameState.currentMana = GameState.maxMana;
                                    break;
                                }
                                break;
                            }
                            else {
                                if (GameState.cards[1][1] == 0) {
                                    this.gameScreen.hud.setStatus(3);
                                    break;
                                }
                                break;
                            }
                        }
                        // Key 55 toggles combat mode, but only on a combat stage and only while
                        // standing. Turning it on starts the transition animation and resets the
                        // blink. Turning it off is refused during a transition.
                        case 55: {
                            if (GameConfig.stage != 7 && (GameConfig.stage < 9 || GameConfig.stage > 14) && (GameConfig.stage < 16 || GameConfig.stage > 19) && (GameConfig.stage < 21 || GameConfig.stage > 22) && (GameConfig.stage < 26 || GameConfig.stage > 28)) {
                                this.gameScreen.hud.setStatus(4);
                                break;
                            }
                            if (!GameScene.fighting) {
                                if (!GameScene.moving) {
                                    GameScene.transition = true;
                                    GameScene.fighting = true;
                                    this.barBlink = 0;
                                    GameState.updateCombatStats();
                                    break;
                                }
                                break;
                            }
                            else {
                                if (!GameScene.moving && !GameScene.transition) {
                                    GameScene.fighting = false;
                                    GameState.updateCombatStats();
                                    break;
                                }
                                break;
                            }
                        }
                    }
                }
                break;
            }
            // In a dialog only -5 and 53 are forwarded to the dialog helper.
            case 1: {
                if ((keyCode == -5 || keyCode == 53) && this.dialog != null && this.paused) {
                    this.dialogHelper.handleKey(keyCode);
                    return;
                }
                break;
            }
            case 2: {
                this.dialogHelper.advanceMessage();
                break;
            }
            // On the death screen any key after step 8 switches the manager to screen 3.
            case 5: {
                if (this.endStep > 8) {
                    this.manager.changeScreen(3);
                    break;
                }
                break;
            }
            // Keys 57, -6, -7 and -5 close the info panel and return to free play.
            case 6: {
                keyCode = KeyState.normalizeKeyCode(keyCode);
                if (keyCode != 57 && keyCode != -6 && keyCode != -7 && keyCode != -5) {
                    break;
                }
                this.menu.visible = false;
                this.menu.release();
                this.menu = null;
                GameScene.state = 0;
                break;
            }
        }
        // In state 6 keyCode was normalised above, so this test sees the normalised code there.
        if (keyCode == -7) {
            this.gameScreen.lastTime = Launcher.currentTime();
        }
    }

    private void openMenu() {
        this.menu = null;
        this.menu = new InfoPanel(this.gameScreen);
        if (this.menu != null) {
            // The panel receives the hero's tile column and row: screen position plus map pixel
            // offset, divided by the cell size.
            this.menu.configure((this.hero.posX + this.map.getPixelX()) / ScrollMap.cellSize, (this.hero.posY + this.map.getPixelY()) / ScrollMap.cellSize);
            GameScene.heroAction = 0;
            GameScene.state = 6;
        }
    }

    @Override
    public final void onPointerPressed(final int x, final int y) {
    }

    @Override
    public final void unload() {
        // Drops images and lists so memory can be reclaimed. effects becomes null, so update and
        // render must not run on this instance again.
        if (this.menu != null) {
            this.menu = null;
        }
        this.sceneImage = null;
        this.shadowImage = null;
        this.shadowImage2 = null;
        this.actImage = null;
        this.skillImage = null;
        this.actSprite = null;
        this.skillSprite = null;
        this.effects.clear();
        this.effects = null;
        this.gameScreen.clearParticles();
        this.gameScreen.hud.clearEffects();
        if (this.sceneData != null) {
            this.sceneData.clear();
        }
        if (this.map != null) {
            this.map.reset();
        }
        // Music is stopped and closed only when the screen reports new music, so a track can
        // continue into the next scene.
        if (this.gameScreen.newMusic && GameConfig.music != null) {
            GameConfig.music.stop();
            GameConfig.music.close();
            GameConfig.music = null;
        }
        System.gc();
    }

    // scrollMode 0 undoes a map scroll on collision, any other value undoes the hero's own step
    public final int moveHero(final int scrollMode, final int dx, final int dy) {
        // Checks the hero's collision box against the trigger layer after a step of (dx, dy). On a
        // hit the step is reversed exactly as it was made. Callers use the returned tile to decide
        // whether to stop, enter a location or talk to an NPC.
        final int tile;
        if ((tile = this.hero.findCollidingTile(this.map.triggerLayer, ScrollMap.cellSize, ScrollMap.cellSize, 0, this.map.getPixelX(), this.map.getPixelY())) != 0) {
            if (scrollMode == 0) {
                this.map.scrollBy(-dx, -dy, tile, this.sceneGraphics);
            }
            else {
                this.hero.translate(-dx, -dy);
            }
        }
        return tile;
    }

    /**
     * Creates the map and scene data for the current stage, places the hero, sets the centring
     * offsets and renders the layers into the given graphics. Load errors are printed and
     * execution carries on with whatever was loaded.
     */
    private void loadScene(final Graphics graphics) {
        this.sceneData = null;
        this.map = null;
        this.sceneData = null;
        this.map = null;
        this.sceneData = new SceneData();
        // The map covers the view plus two columns and three rows, one more of each if the size is
        // not a multiple of the cell. 240 wide with 16-pixel cells gives 15 + 2 = 17 columns.
        this.map = new ScrollMap(tools.Screen.screenWidth / ScrollMap.cellSize + 2 + ((tools.Screen.screenWidth % ScrollMap.cellSize > 0) ? 1 : 0), GameConfig.viewHeight / ScrollMap.cellSize + 3 + ((GameConfig.viewHeight % ScrollMap.cellSize > 0) ? 1 : 0));
        try {
            this.map.loadMap(new StringBuffer().append("/script/map").append(GameConfig.stage).append(".bin").toString());
            this.sceneData.load(new StringBuffer().append("/script/scene").append(GameConfig.stage).append(".bin").toString());
            System.gc();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        int facing;
        // A saved game restores scroll position and hero from heroStats, which must already hold a
        // snapshot. The facing is the frame's row, frame / 5.
        if (GameConfig.fromSave) {
            ScrollMap.viewCol = this.heroStats[0];
            ScrollMap.viewRow = this.heroStats[1];
            ScrollMap.offsetX = this.heroStats[2];
            ScrollMap.offsetY = this.heroStats[3];
            this.hero = null;
            this.hero = new AnimatedSprite(DrawUtil.loadImage("/game/hero.png"), 32, 48);
            this.hero.setPosition(this.heroStats[4], this.heroStats[5]);
            this.hero.setBounds(3, 30, 22, 12);
            this.hero.setFrameOrder(null);
            this.hero.setFrame(this.heroStats[6]);
            facing = this.heroStats[6] / 5;
        }
        else {
            // A fresh entry centres the view on the entrance cell. The hero goes to that cell's
            // pixel position minus the map offset, one cell to the right, facing the entrance's
            // stored direction.
            this.map.setViewCenter(this.sceneData.entrances[GameConfig.entrance][0], this.sceneData.entrances[GameConfig.entrance][1]);
            final int heroX = this.sceneData.entrances[GameConfig.entrance][0] * this.map.tileWidth - this.map.getPixelX() + ScrollMap.cellSize;
            final int heroY = this.sceneData.entrances[GameConfig.entrance][1] * this.map.tileHeight - this.map.getPixelY();
            this.hero = null;
            this.hero = new AnimatedSprite(DrawUtil.loadImage("/game/hero.png"), 32, 48);
            this.hero.setPosition(heroX, heroY);
            this.hero.setBounds(3, 30, 22, 12);
            this.hero.setFrameOrder(null);
            this.hero.setFrame(this.sceneData.entrances[GameConfig.entrance][2] * 5);
            facing = this.sceneData.entrances[GameConfig.entrance][2];
        }
        GameScene.heroFacing = facing;
        this.dialog = null;
        this.dialog = new DialogBox(this, null, 2, 0, 10);
        // A map shorter than the view is centred: half the spare height, after dropping the two
        // border rows. With viewHeight 280, 16-pixel cells and 12 rows: (296 - 160) >> 1 = 68.
        if ((this.map.triggerLayer.length - 2) * ScrollMap.cellSize <= GameConfig.viewHeight + ScrollMap.cellSize) {
            this.centerOffsetY = (GameConfig.viewHeight + ScrollMap.cellSize - (this.map.triggerLayer.length - 2) * ScrollMap.cellSize >> 1);
        }
        if ((this.map.triggerLayer[0].length - 2) * ScrollMap.cellSize <= tools.Screen.screenWidth) {
            this.offsetX = (tools.Screen.screenWidth - (this.map.triggerLayer[0].length - 2) * ScrollMap.cellSize >> 1);
        }
        this.map.renderLayers(graphics);
        // A pending message is shown only on a fresh entry. The fromSave flag is cleared so the
        // next load places the hero at an entrance.
        if (GameConfig.fromSave) {
            GameConfig.fromSave = false;
            return;
        }
        this.dialogHelper.showPendingMessage();
    }

    /**
     * Rebuilds the tile buffer and map from the current stage file and restores the hero and
     * scroll from heroStats. Scene data is left as it is. Resetting wrapCol and wrapRow makes the
     * new buffer start unsplit.
     */
    public final boolean reloadMap() {
        this.sceneImage = Image.createImage(tools.Screen.screenWidth + 48, GameConfig.viewHeight + 48 + 24 - GameConfig.viewHeight % ScrollMap.cellSize);
        this.sceneGraphics = this.sceneImage.getGraphics();
        this.sceneGraphics.setColor(0);
        this.sceneGraphics.setClip(0, 0, tools.Screen.screenWidth + 48, GameConfig.viewHeight + 48 + 24 - GameConfig.viewHeight % ScrollMap.cellSize);
        this.sceneGraphics.fillRect(0, 0, tools.Screen.screenWidth + 48, GameConfig.viewHeight + 48 + 24 - GameConfig.viewHeight % ScrollMap.cellSize);
        try {
            this.map.loadMap(new StringBuffer().append("/script/map").append(GameConfig.stage).append(".bin").toString());
            System.gc();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        ScrollMap.viewCol = this.heroStats[0];
        ScrollMap.viewRow = this.heroStats[1];
        ScrollMap.offsetX = this.heroStats[2];
        ScrollMap.offsetY = this.heroStats[3];
        this.hero = null;
        this.hero = new AnimatedSprite(DrawUtil.loadImage("/game/hero.png"), 32, 48);
        this.hero.setPosition(this.heroStats[4], this.heroStats[5]);
        this.hero.setBounds(3, 30, 22, 12);
        this.hero.setFrameOrder(null);
        this.hero.setFrame(this.heroStats[6]);
        GameScene.heroAction = 0;
        this.map.wrapCol = 0;
        this.map.wrapRow = 0;
        this.map.renderLayers(this.sceneGraphics);
        return true;
    }

    /**
     * Clears the whole screen to one colour and leaves the clip set to the full screen.
     */
    private static void fillScreen(final Graphics graphics, final int color) {
        graphics.setColor(color);
        graphics.setClip(0, 0, tools.Screen.screenWidth, tools.Screen.screenHeight);
        graphics.fillRect(0, 0, tools.Screen.screenWidth, tools.Screen.screenHeight);
    }

    /**
     * Hands target to the dialog helper. A chest bump grants rewards; otherwise a pending dialog
     * is opened if one applies, and a random message is shown unless the scene is paused. b is
     * true for trigger-tile contact and false for body contact.
     */
    private void updateDialog(final boolean b) {
        this.dialogHelper.element = this.target;
        if (this.dialogHelper.bumpedIntoChest(this.hero, b)) {
            this.dialogHelper.grantRewards();
        }
        else {
            if (this.dialogHelper.tryStartDialog()) {
                this.dialogHelper.showFirstPendingDialog();
            }
            if (!this.paused) {
                this.dialogHelper.showRandomMessage();
            }
        }
    }

    /**
     * Rebuilds the sorted visible sprite list from the NPC table (ids 51 upward) and from
     * effectList, and revives defeated NPCs after a delay.
     */
    private void updateSprites() {
        if (this.sprites != null) {
            this.sprites.removeAllElements();
        }
        for (int i = 0; i < this.sceneData.npcs.size(); ++i) {
            this.target = (Monster)this.sceneData.npcs.get(Integer.toString(i + 51));
            // A defeated sprite counts defeatFrame up. After 500 frames it is restored to full
            // health at its start position.
            if (this.target.defeated && ++this.target.defeatFrame > 500) {
                this.target.body.health = this.target.body.maxHealth;
                this.target.prevX = this.target.startX;
                this.target.prevY = this.target.startY;
                this.target.posY = this.target.startY;
                this.target.posX = this.target.startX;
                this.target.defeated = false;
                this.target.defeatFrame = 0;
            }
            // On stage 1, once item 51's value reaches 2, the manager switches to screen 8 and the
            // rebuild stops.
            if (GameConfig.stage == 1 && DrawUtil.getItemValue(51) == 2) {
                this.manager.changeScreen(8);
                break;
            }
            // A defeated sprite stays listed for its first 7 frames, or while its effectFrame is
            // still running.
            if (!this.target.defeated || this.target.defeatFrame <= 7 || this.target.effectFrame != -1) {
                // Bosses are always listed. Others only within 48 pixels of the screen edge,
                // measured in screen coordinates (world position minus offset and view origin).
                if (this.target.kind >= 200 || (this.target.posY - ScrollMap.offsetY - ScrollMap.viewRow * ScrollMap.cellSize > -48 && this.target.posY - ScrollMap.offsetY - ScrollMap.viewRow * ScrollMap.cellSize < tools.Screen.screenHeight + 48 && this.target.posX - ScrollMap.offsetX - ScrollMap.viewCol * ScrollMap.cellSize > -48 && this.target.posX - ScrollMap.offsetX - ScrollMap.viewCol * ScrollMap.cellSize < tools.Screen.screenWidth + 48)) {
                    // Only NPCs (kind below 100) can show a mission marker, and only when the
                    // helper reports a pending unlock or a met condition.
                    this.target.hasMission = (this.target.kind < 100 && (this.dialogHelper.hasPendingUnlock(this.target) || this.dialogHelper.isConditionMet(this.target)));
                    if (this.sprites.size() == 0) {
                        this.sprites.addElement(this.target);
                    }
                    else {
                        // Insertion sort: a sprite goes before the first listed sprite with an
                        // equal or greater posY, or before any kind 3 sprite, so kind 3 sprites
                        // stay last. Inserting posY 30 into [10, 40] gives [10, 30, 40].
                        for (int size = this.sprites.size(), j = 0; j < size; ++j) {
                            if (this.target.posY <= ((Monster)this.sprites.elementAt(j)).posY || ((Monster)this.sprites.elementAt(j)).kind == 3) {
                                this.sprites.insertElementAt(this.target, j);
                                break;
                            }
                            if (j == size - 1) {
                                this.sprites.addElement(this.target);
                            }
                        }
                    }
                }
            }
        }
        // Projectiles are merged the same way and also go before jumping sprites. Those outside
        // the margin are removed, with the cursor advanced before removal.
        this.effectCursor = (Monster)this.effectList.head;
        while (this.effectCursor != null) {
            if (this.effectCursor.posY - ScrollMap.offsetY - ScrollMap.viewRow * ScrollMap.cellSize > -48 && this.effectCursor.posY - ScrollMap.offsetY - ScrollMap.viewRow * ScrollMap.cellSize < tools.Screen.screenHeight + 48 && this.effectCursor.posX - ScrollMap.offsetX - ScrollMap.viewCol * ScrollMap.cellSize > -48 && this.effectCursor.posX - ScrollMap.offsetX - ScrollMap.viewCol * ScrollMap.cellSize < tools.Screen.screenWidth + 48) {
                if (this.sprites.size() == 0) {
                    this.sprites.addElement(this.effectCursor);
                }
                else {
                    for (int size2 = this.sprites.size(), k = 0; k < size2; ++k) {
                        if (this.effectCursor.posY <= ((Monster)this.sprites.elementAt(k)).posY || ((Monster)this.sprites.elementAt(k)).kind == 3 || ((Monster)this.sprites.elementAt(k)).jumping) {
                            this.sprites.insertElementAt(this.effectCursor, k);
                            break;
                        }
                        if (k == size2 - 1) {
                            this.sprites.addElement(this.effectCursor);
                        }
                    }
                }
                this.effectCursor = (Monster)this.effectCursor.next;
            }
            else {
                final Monster monster = this.effectCursor;
                this.effectCursor = (Monster)this.effectCursor.next;
                this.effectList.remove(monster);
            }
        }
    }

    /**
     * Draws one depth pass. b false draws what lies behind the hero, b true what lies in front,
     * comparing each base (posY + cellSize) with the hero's feet in world coordinates (hero posY +
     * 48).
     */
    private void drawSprites(final Graphics graphics, final boolean b, final AnimatedSprite animatedSprite) {
        graphics.translate(-ScrollMap.offsetX - ScrollMap.viewCol * ScrollMap.cellSize, -ScrollMap.offsetY - ScrollMap.viewRow * ScrollMap.cellSize);
        for (int i = 0; i < this.sprites.size(); ++i) {
            final Monster sprite = (Monster)this.sprites.elementAt(i);
            // Boss hazards are split between the two passes by the same depth rule and drawn next
            // to each listed boss.
            if (sprite.kind >= 200 && sprite.kind <= 204 && this.doorSprites != null) {
                for (int j = 0; j < this.doorSprites.length; ++j) {
                    for (int k = 0; k < this.doorSprites[j].length; ++k) {
                        if (this.doorSprites[j][k] != null && this.doorSprites[j][k].enabled) {
                            if (b) {
                                if (this.doorSprites[j][k].posY + ScrollMap.cellSize >= animatedSprite.posY + ScrollMap.offsetY + ScrollMap.viewRow * ScrollMap.cellSize + 48) {
                                    this.doorSprites[j][k].paint(graphics);
                                }
                            }
                            else if (this.doorSprites[j][k].posY + ScrollMap.cellSize <= animatedSprite.posY + ScrollMap.offsetY + ScrollMap.viewRow * ScrollMap.cellSize + 48) {
                                this.doorSprites[j][k].paint(graphics);
                            }
                        }
                    }
                }
            }
            // A sprite whose item value is 7 is held on frame 1.
            if (DrawUtil.getItemValue(Integer.parseInt(sprite.code)) == 7) {
                sprite.setFrame(1);
            }
            // Gone or disabled sprites are not drawn. Kind 5 marks its cell as blocked (1) and
            // kind 6 as free (0), with the +1 skipping the layer's border.
            if (5 == DrawUtil.getItemValue(Integer.parseInt(sprite.code)) || !sprite.enabled) {
                if (sprite.kind == 5) {
                    this.map.triggerLayer[sprite.posY / ScrollMap.cellSize + 1][sprite.posX / ScrollMap.cellSize + 1] = 1;
                }
                else if (sprite.kind == 6) {
                    this.map.triggerLayer[sprite.posY / ScrollMap.cellSize + 1][sprite.posX / ScrollMap.cellSize + 1] = 0;
                }
            }
            else {
                if (b) {
                    // Kind 2 is never drawn in front and kind 3 never behind. Kind 3 and jumping
                    // sprites always go in front.
                    if (sprite.kind != 2) {
                        if (sprite.posY + ScrollMap.cellSize >= animatedSprite.posY + ScrollMap.offsetY + ScrollMap.viewRow * ScrollMap.cellSize + 48 || sprite.kind == 3 || sprite.jumping) {
                            // The jumping boss draws a shadow under itself: a small one shifted by
                            // offsetY while airborne, a wide one when grounded. Each uses its own
                            // clip.
                            if (sprite.kind == 201 && this.shadowImage != null && this.shadowImage2 != null) {
                                if (sprite.jumping) {
                                    graphics.setClip(sprite.posX + 21, sprite.posY - 14 + this.offsetY, 35, 12);
                                    graphics.drawImage(this.shadowImage2, sprite.posX + 21, sprite.posY - 14 + this.offsetY, 20);
                                }
                                else {
                                    graphics.setClip(sprite.posX, sprite.posY - 10, 81, 32);
                                    graphics.drawImage(this.shadowImage, sprite.posX, sprite.posY - 10, 20);
                                }
                            }
                            sprite.paint(graphics);
                        }
                    }
                }
                else if (sprite.kind != 3) {
                    if (sprite.posY + ScrollMap.cellSize <= animatedSprite.posY + ScrollMap.offsetY + ScrollMap.viewRow * ScrollMap.cellSize + 48 || sprite.kind == 2) {
                        if (sprite.kind == 201 && this.shadowImage != null && this.shadowImage2 != null) {
                            if (sprite.jumping) {
                                graphics.setClip(sprite.posX + 21, sprite.posY - 14 + this.offsetY, 35, 12);
                                graphics.drawImage(this.shadowImage2, sprite.posX + 21, sprite.posY - 14 + this.offsetY, 20);
                            }
                            else {
                                graphics.setClip(sprite.posX, sprite.posY - 10, 81, 32);
                                graphics.drawImage(this.shadowImage, sprite.posX, sprite.posY - 10, 20);
                            }
                        }
                        sprite.paint(graphics);
                    }
                }
            }
        }
        // Restores the translation applied at the start so the caller's origin is unchanged.
        graphics.translate(ScrollMap.offsetX + ScrollMap.viewCol * ScrollMap.cellSize, ScrollMap.offsetY + ScrollMap.viewRow * ScrollMap.cellSize);
    }

    /**
     * Drives the title reveal. The offset grows by 3 until half the title width, holds for 20
     * frames, then shrinks by 3 to zero. A 60-pixel title opens in 10 frames.
     */
    private void updateSceneTitle() {
        final int stringWidth = DrawUtil.smallFont.stringWidth(GameText.sceneNames[GameConfig.stage]);
        if (this.phase == 0) {
            this.textOffset += 3;
            if (this.textOffset >= stringWidth / 2) {
                this.textOffset = stringWidth / 2;
                this.phase = 1;
                this.waitCounter = 0;
            }
        }
        else if (this.phase == 1) {
            ++this.waitCounter;
            if (this.waitCounter < 20) {
                return;
            }
            this.waitCounter = 0;
            this.phase = 2;
        }
        else {
            if (this.phase != 2) {
                return;
            }
            this.textOffset -= 3;
            if (this.textOffset > 0) {
                return;
            }
            this.textOffset = 0;
            this.phase = 3;
        }
    }

    /**
     * Resolves body contact with an ordinary enemy. What happens depends on the hero's walking
     * direction and how the two line up, and it can push the enemy, knock the hero back and damage
     * both.
     */
    private void handleSprite(final Monster monster) {
        if (GameScene.heroAction != 0) {
            if (monster.effectFrame < 0) {
                monster.effectFrame = 0;
            }
            monster.showHint = true;
            GameScene.attacking = true;
        }
        // n is the vertical gap from the hero's top to the enemy's top edge, and n2 the horizontal
        // gap, both in world coordinates. Their absolute values decide whether contact is head-on
        // (within 4 pixels) or glancing.
        final int n = monster.posY + ScrollMap.cellSize - monster.height - (this.hero.posY + ScrollMap.offsetY + ScrollMap.viewRow * ScrollMap.cellSize);
        final int n2 = monster.posX - (this.hero.posX + ScrollMap.offsetX + ScrollMap.viewCol * ScrollMap.cellSize);
        final int abs = Math.abs(n);
        final int abs2 = Math.abs(n2);
        switch (GameScene.heroAction) {
            // Walking right: an enemy to the hero's left is treated as having walked into the
            // hero.
            case -4: {
                if (monster.posX < this.hero.posX + ScrollMap.offsetX + ScrollMap.viewCol * ScrollMap.cellSize) {
                    this.moveSpriteToHero(monster);
                    GameScene.heroAction = 0;
                }
                else if (abs > 4) {
                    monster.setFrameOrder(null);
                    monster.setFrame(3 + monster.direction * 4);
                    monster.translate(this.hero.defaultDelay, 0);
                    if (monster.findCollidingTile(this.map.triggerLayer, ScrollMap.cellSize, ScrollMap.cellSize, 0, ScrollMap.cellSize, 0) != 0) {
                        monster.translate(-this.hero.defaultDelay, 0);
                        int scrollMode;
                        if (this.hero.posX > tools.Screen.centerX - 6 || !this.map.scrollBy(-this.hero.defaultDelay, 0, 0, this.sceneGraphics)) {
                            this.hero.translate(-this.hero.defaultDelay, 0);
                            scrollMode = 1;
                        }
                        else {
                            scrollMode = 0;
                        }
                        GameScene.triggerTile = this.moveHero(scrollMode, -this.hero.defaultDelay, 0);
                    }
                    monster.body.health = this.resolveHit(0, monster.body.maxHealth, GameState.damage - monster.body.range, monster.body.health, 0);
                }
                else {
                    GameScene.attacking = false;
                    monster.setFrameOrder(null);
                    monster.setFrame(3 + monster.direction * 4);
                    monster.translate(this.hero.defaultDelay + 2, 0);
                    if (monster.findCollidingTile(this.map.triggerLayer, ScrollMap.cellSize, ScrollMap.cellSize, 0, ScrollMap.cellSize, 0) != 0) {
                        monster.translate(-(this.hero.defaultDelay + 2), 0);
                    }
                    int scrollMode;
                    if (this.hero.posX > tools.Screen.centerX - 6 || !this.map.scrollBy(-this.hero.defaultDelay * 2, 0, 0, this.sceneGraphics)) {
                        this.hero.translate(-this.hero.defaultDelay * 2, 0);
                        scrollMode = 1;
                    }
                    else {
                        scrollMode = 0;
                    }
                    GameScene.triggerTile = this.moveHero(scrollMode, -this.hero.defaultDelay * 2, 0);
                    this.hero.setFrameOrder(null);
                    this.hero.setFrame(19);
                    GameScene.heroAction = 0;
                    monster.body.health = this.resolveHit(1, monster.body.maxHealth, GameState.damage - monster.body.range, monster.body.health, monster.body.cost - GameState.defense);
                }
                // Particles appear on the contact side, shifted by the vertical gap.
                this.gameScreen.spawnParticles(this.hero.posX + 48, this.hero.posY + 16 + n);
                break;
            }
            // Walking left mirrors walking right, with recoil to the right and hit frame 14.
            case -3: {
                if (monster.posX > this.hero.posX + ScrollMap.offsetX + ScrollMap.viewCol * ScrollMap.cellSize) {
                    this.moveSpriteToHero(monster);
                    GameScene.heroAction = 0;
                }
                else if (abs > 4) {
                    monster.setFrameOrder(null);
                    monster.setFrame(3 + monster.direction * 4);
                    monster.translate(-this.hero.defaultDelay, 0);
                    if (monster.findCollidingTile(this.map.triggerLayer, ScrollMap.cellSize, ScrollMap.cellSize, 0, ScrollMap.cellSize, 0) != 0) {
                        monster.translate(this.hero.defaultDelay, 0);
                        int scrollMode;
                        if (this.hero.posX < tools.Screen.centerX - 6 || !this.map.scrollBy(this.hero.defaultDelay, 0, 0, this.sceneGraphics)) {
                            this.hero.translate(this.hero.defaultDelay, 0);
                            scrollMode = 1;
                        }
                        else {
                            scrollMode = 0;
                        }
                        GameScene.triggerTile = this.moveHero(scrollMode, this.hero.defaultDelay, 0);
                    }
                    monster.body.health = this.resolveHit(0, monster.body.maxHealth, GameState.damage - monster.body.range, monster.body.health, 0);
                }
                else {
                    GameScene.attacking = false;
                    monster.setFrameOrder(null);
                    monster.setFrame(3 + monster.direction * 4);
                    monster.translate(-(this.hero.defaultDelay + 2), 0);
                    if (monster.findCollidingTile(this.map.triggerLayer, ScrollMap.cellSize, ScrollMap.cellSize, 0, ScrollMap.cellSize, 0) != 0) {
                        monster.translate(this.hero.defaultDelay + 2, 0);
                    }
                    int scrollMode;
                    if (this.hero.posX < tools.Screen.centerX - 6 || !this.map.scrollBy(this.hero.defaultDelay * 2, 0, 0, this.sceneGraphics)) {
                        this.hero.translate(this.hero.defaultDelay * 2, 0);
                        scrollMode = 1;
                    }
                    else {
                        scrollMode = 0;
                    }
                    GameScene.triggerTile = this.moveHero(scrollMode, this.hero.defaultDelay * 2, 0);
                    this.hero.setFrameOrder(null);
                    this.hero.setFrame(14);
                    GameScene.heroAction = 0;
                    monster.body.health = this.resolveHit(1, monster.body.maxHealth, GameState.damage - monster.body.range, monster.body.health, monster.body.cost - GameState.defense);
                }
                this.gameScreen.spawnParticles(this.hero.posX - 16, this.hero.posY + 16 + n);
                break;
            }
            // Walking down compares horizontal alignment instead. An enemy above the hero counts
            // as having walked into it. Recoil goes up with hit frame 9.
            case -2: {
                if (monster.posY + ScrollMap.cellSize - monster.height < this.hero.posY + ScrollMap.offsetY + ScrollMap.viewRow * ScrollMap.cellSize) {
                    this.moveSpriteToHero(monster);
                    GameScene.heroAction = 0;
                }
                else if (abs2 > 4) {
                    monster.setFrameOrder(null);
                    monster.setFrame(3 + monster.direction * 4);
                    monster.translate(0, this.hero.defaultDelay);
                    if (monster.findCollidingTile(this.map.triggerLayer, ScrollMap.cellSize, ScrollMap.cellSize, 0, ScrollMap.cellSize, 0) != 0) {
                        monster.translate(0, -this.hero.defaultDelay);
                        int scrollMode;
                        if (this.hero.posY > tools.Screen.centerY - ScrollMap.cellSize || !this.map.scrollBy(0, -this.hero.defaultDelay, 0, this.sceneGraphics)) {
                            this.hero.translate(0, -this.hero.defaultDelay);
                            scrollMode = 1;
                        }
                        else {
                            scrollMode = 0;
                        }
                        GameScene.triggerTile = this.moveHero(scrollMode, 0, -this.hero.defaultDelay);
                    }
                    monster.body.health = this.resolveHit(0, monster.body.maxHealth, GameState.damage - monster.body.range, monster.body.health, 0);
                }
                else {
                    GameScene.attacking = false;
                    monster.setFrameOrder(null);
                    monster.setFrame(3 + monster.direction * 4);
                    monster.translate(0, this.hero.defaultDelay + 2);
                    if (monster.findCollidingTile(this.map.triggerLayer, ScrollMap.cellSize, ScrollMap.cellSize, 0, ScrollMap.cellSize, 0) != 0) {
                        monster.translate(0, -(this.hero.defaultDelay + 2));
                    }
                    int scrollMode;
                    if (this.hero.posY > tools.Screen.centerY - ScrollMap.cellSize || !this.map.scrollBy(0, -this.hero.defaultDelay * 2, 0, this.sceneGraphics)) {
                        this.hero.translate(0, -this.hero.defaultDelay * 2);
                        scrollMode = 1;
                    }
                    else {
                        scrollMode = 0;
                    }
                    GameScene.triggerTile = this.moveHero(scrollMode, 0, -this.hero.defaultDelay * 2);
                    this.hero.setFrameOrder(null);
                    this.hero.setFrame(9);
                    GameScene.heroAction = 0;
                    monster.body.health = this.resolveHit(1, monster.body.maxHealth, GameState.damage - monster.body.range, monster.body.health, monster.body.cost - GameState.defense);
                }
                this.gameScreen.spawnParticles(this.hero.posX + 16 + n2, this.hero.posY + 48);
                break;
            }
            // Walking up mirrors walking down, with recoil downward and hit frame 4.
            case -1: {
                if (monster.posY + ScrollMap.cellSize - monster.height > this.hero.posY + ScrollMap.offsetY + ScrollMap.viewRow * ScrollMap.cellSize) {
                    this.moveSpriteToHero(monster);
                    GameScene.heroAction = 0;
                }
                else if (abs2 > 4) {
                    monster.setFrameOrder(null);
                    monster.setFrame(3 + monster.direction * 4);
                    monster.translate(0, -this.hero.defaultDelay);
                    if (monster.findCollidingTile(this.map.triggerLayer, ScrollMap.cellSize, ScrollMap.cellSize, 0, ScrollMap.cellSize, 0) != 0) {
                        monster.translate(0, this.hero.defaultDelay);
                        int scrollMode;
                        if (this.hero.posY < tools.Screen.centerY - ScrollMap.cellSize || !this.map.scrollBy(0, this.hero.defaultDelay, 0, this.sceneGraphics)) {
                            this.hero.translate(0, this.hero.defaultDelay);
                            scrollMode = 1;
                        }
                        else {
                            scrollMode = 0;
                        }
                        GameScene.triggerTile = this.moveHero(scrollMode, 0, this.hero.defaultDelay);
                    }
                    monster.body.health = this.resolveHit(0, monster.body.maxHealth, GameState.damage - monster.body.range, monster.body.health, 0);
                }
                else {
                    GameScene.attacking = false;
                    monster.setFrameOrder(null);
                    monster.setFrame(3 + monster.direction * 4);
                    monster.translate(0, -(this.hero.defaultDelay + 2));
                    if (monster.findCollidingTile(this.map.triggerLayer, ScrollMap.cellSize, ScrollMap.cellSize, 0, ScrollMap.cellSize, 0) != 0) {
                        monster.translate(0, this.hero.defaultDelay + 2);
                    }
                    int scrollMode;
                    if (this.hero.posY < tools.Screen.centerY - ScrollMap.cellSize || !this.map.scrollBy(0, this.hero.defaultDelay * 2, 0, this.sceneGraphics)) {
                        this.hero.translate(0, this.hero.defaultDelay * 2);
                        scrollMode = 1;
                    }
                    else {
                        scrollMode = 0;
                    }
                    GameScene.triggerTile = this.moveHero(scrollMode, 0, this.hero.defaultDelay * 2);
                    this.hero.setFrameOrder(null);
                    this.hero.setFrame(4);
                    GameScene.heroAction = 0;
                    monster.body.health = this.resolveHit(1, monster.body.maxHealth, GameState.damage - monster.body.range, monster.body.health, monster.body.cost - GameState.defense);
                }
                this.gameScreen.spawnParticles(this.hero.posX + 16 + n2, this.hero.posY - 8);
                break;
            }
            // An idle hero is always treated as walked into.
            case 0: {
                this.moveSpriteToHero(monster);
                break;
            }
        }
        // Only the glancing push keeps heroAction set, so only that case adds an Effect at the
        // enemy's position.
        if (GameScene.heroAction != 0) {
            this.effects.append(new Effect(monster.posX - ScrollMap.offsetX - ScrollMap.viewCol * ScrollMap.cellSize + monster.width / 2, monster.posY - ScrollMap.offsetY - ScrollMap.viewRow * ScrollMap.cellSize + ScrollMap.cellSize - monster.height, GameState.lastHitDamage));
        }
    }

    /**
     * Moves the hero one step in the enemy's facing direction, so the enemy shoves the hero. It
     * backs the enemy off by its own velocity (unless a wall blocks it), shows a hit frame and
     * applies the contact damage.
     */
    private void moveSpriteToHero(final Monster monster) {
        GameScene.attacking = false;
        switch (monster.direction) {
            case 0: {
                int scrollMode;
                // The scroll is attempted only when the hero is already inside the band. If it
                // fails, the sprite itself moves.
                if (this.hero.posY <= tools.Screen.centerY - ScrollMap.cellSize && this.map.scrollBy(0, -this.hero.defaultDelay, 0, this.sceneGraphics)) {
                    scrollMode = 0;
                }
                else {
                    this.hero.translate(0, -this.hero.defaultDelay);
                    scrollMode = 1;
                }
                GameScene.triggerTile = this.moveHero(scrollMode, 0, -this.hero.defaultDelay);
                monster.translate(-monster.dx, -monster.dy);
                if (monster.findCollidingTile(this.map.triggerLayer, ScrollMap.cellSize, ScrollMap.cellSize, 0, ScrollMap.cellSize, 0) != 0) {
                    monster.translate(monster.dx, monster.dy);
                }
                this.hero.setFrameOrder(null);
                this.hero.setFrame(9);
                this.gameScreen.spawnParticles(this.hero.posX + 16, this.hero.posY + 16);
                break;
            }
            case 1: {
                int scrollMode;
                if (this.hero.posY < tools.Screen.centerY - ScrollMap.cellSize || !this.map.scrollBy(0, this.hero.defaultDelay, 0, this.sceneGraphics)) {
                    this.hero.translate(0, this.hero.defaultDelay);
                    scrollMode = 1;
                }
                else {
                    scrollMode = 0;
                }
                GameScene.triggerTile = this.moveHero(scrollMode, 0, this.hero.defaultDelay);
                monster.translate(-monster.dx, -monster.dy);
                if (monster.findCollidingTile(this.map.triggerLayer, ScrollMap.cellSize, ScrollMap.cellSize, 0, ScrollMap.cellSize, 0) != 0) {
                    monster.translate(monster.dx, monster.dy);
                }
                this.hero.setFrameOrder(null);
                this.hero.setFrame(4);
                this.gameScreen.spawnParticles(this.hero.posX + 16, this.hero.posY);
                break;
            }
            case 2: {
                int scrollMode;
                if (this.hero.posX <= tools.Screen.centerX - 6 && this.map.scrollBy(-this.hero.defaultDelay, 0, 0, this.sceneGraphics)) {
                    scrollMode = 0;
                }
                else {
                    this.hero.translate(-this.hero.defaultDelay, 0);
                    scrollMode = 1;
                }
                GameScene.triggerTile = this.moveHero(scrollMode, -this.hero.defaultDelay, 0);
                monster.translate(-monster.dx, -monster.dy);
                if (monster.findCollidingTile(this.map.triggerLayer, ScrollMap.cellSize, ScrollMap.cellSize, 0, ScrollMap.cellSize, 0) != 0) {
                    monster.translate(monster.dx, monster.dy);
                }
                this.hero.setFrameOrder(null);
                this.hero.setFrame(19);
                this.gameScreen.spawnParticles(this.hero.posX + 16, this.hero.posY + 10);
                break;
            }
            case 3: {
                int scrollMode;
                if (this.hero.posX < tools.Screen.centerX - 6 || !this.map.scrollBy(this.hero.defaultDelay, 0, 0, this.sceneGraphics)) {
                    this.hero.translate(this.hero.defaultDelay, 0);
                    scrollMode = 1;
                }
                else {
                    scrollMode = 0;
                }
                GameScene.triggerTile = this.moveHero(scrollMode, this.hero.defaultDelay, 0);
                monster.translate(-monster.dx, -monster.dy);
                if (monster.findCollidingTile(this.map.triggerLayer, ScrollMap.cellSize, ScrollMap.cellSize, 0, ScrollMap.cellSize, 0) != 0) {
                    monster.translate(monster.dx, monster.dy);
                }
                this.hero.setFrameOrder(null);
                this.hero.setFrame(14);
                this.gameScreen.spawnParticles(this.hero.posX, this.hero.posY + 10);
                break;
            }
        }
        // Damage 0 is raised to 1 by resolveHit, so each shove also costs the enemy 1 health,
        // while the hero loses the enemy's cost minus defense (at least 1).
        monster.body.health = this.resolveHit(1, monster.body.maxHealth, 0, monster.body.health, monster.body.cost - GameState.defense);
    }

    /**
     * Shows the hero's hit frame, the last in its row, unless already on it. It stops the hero and
     * applies the shooter's contact damage.
     */
    private void hitHeroWithShot(final Monster monster) {
        if (this.hero.frameIndex % 5 != 4) {
            final int row = this.hero.frameIndex / 5;
            this.hero.setFrameOrder(null);
            this.hero.setFrame(4 + row * 5);
        }
        this.gameScreen.spawnParticles(this.hero.posX + 8, this.hero.posY + 10);
        GameScene.heroAction = 0;
        monster.body.health = this.resolveHit(1, monster.body.maxHealth, 0, monster.body.health, monster.body.cost - GameState.defense);
    }

    /**
     * Jumping boss. sparkCounter counts 23-frame phases that alternate between airborne and
     * grounded. In the air it homes toward where the hero stood. On each landing it throws eight
     * rocks and shakes the screen.
     */
    private void updateJumpingBoss(final Monster monster) {
        if (GameConfig.busy) {
            return;
        }
        if (monster.enabled) {
            if (monster.jumping) {
                // The rock array is allocated empty on the first airborne frame, with an initial
                // target 28 pixels below the hero's top.
                if (this.doorSprites == null) {
                    this.doorSprites = null;
                    this.doorSprites = new Monster[1][8];
                    monster.prevX = this.hero.posX + ScrollMap.offsetX + ScrollMap.viewCol * ScrollMap.cellSize;
                    monster.prevY = this.hero.posY + ScrollMap.offsetY + ScrollMap.viewRow * ScrollMap.cellSize + 28;
                    this.sparkCounter = 0;
                }
                // Each airborne frame moves the body by sparkCounter - 12 and offsetY by the
                // opposite amount, so posY + offsetY tracks the ground point. At sparkCounter 0
                // the body rises 12 pixels and offsetY grows by 12.
                this.offsetY += 12 - this.sparkCounter;
                int dy;
                // The ground point steers toward the target at 4 pixels per axis, stopping on each
                // axis within 5 pixels.
                if (monster.posY + ScrollMap.cellSize + this.offsetY >= monster.prevY) {
                    dy = -4;
                }
                else {
                    dy = 4;
                }
                monster.dy = dy;
                int dx;
                if (monster.posX >= monster.prevX) {
                    dx = -4;
                }
                else {
                    dx = 4;
                }
                monster.dx = dx;
                if (monster.posX >= monster.prevX - 5 && monster.posX <= monster.prevX + 5) {
                    monster.dx = 0;
                }
                if (monster.posY + ScrollMap.cellSize + this.offsetY >= monster.prevY - 5 && monster.posY + ScrollMap.cellSize + this.offsetY <= monster.prevY + 5) {
                    monster.dy = 0;
                }
                monster.translate(monster.dx, monster.dy);
                monster.translate(0, this.sparkCounter - 12);
                // The wall check uses the ground point. On a hit, the steering step is undone and
                // the boss stops, with its timer set to 16.
                if (monster.findCollidingTile(this.map.triggerLayer, ScrollMap.cellSize, ScrollMap.cellSize, 0, ScrollMap.cellSize, this.offsetY) != 0) {
                    monster.translate(-monster.dx, -monster.dy);
                    monster.dx = 0;
                    monster.dy = 0;
                    monster.timer = 16;
                }
            }
            else if (this.sparkCounter == 4) {
                this.shaking = false;
            }
            // At 23 the phase flips. Taking off aims at 16 pixels left of the hero's feet and
            // disables any rocks still flying.
            if (this.sparkCounter == 23) {
                this.sparkCounter = 0;
                monster.jumping = !monster.jumping;
                if (monster.jumping) {
                    monster.prevX = this.hero.posX + ScrollMap.offsetX + ScrollMap.viewCol * ScrollMap.cellSize - 16;
                    monster.prevY = this.hero.posY + ScrollMap.offsetY + ScrollMap.viewRow * ScrollMap.cellSize + 48;
                    if (this.doorSprites != null) {
                        for (int j = 0; j < this.doorSprites.length; ++j) {
                            for (int k = 0; k < this.doorSprites[j].length; ++k) {
                                if (this.doorSprites[j][k] != null) {
                                    this.doorSprites[j][k].enabled = false;
                                }
                            }
                        }
                    }
                }
                else {
                    for (int l = 0; l < this.doorSprites[0].length; ++l) {
                        this.doorSprites[0][l] = new Monster(this.overlayImage, 29, 28);
                        this.doorSprites[0][l].setPosition(monster.posX + 24, monster.posY - 10);
                        this.doorSprites[0][l].setBounds(3, 4, 23, 20);
                        this.doorSprites[0][l].body = new UnitStats(200);
                        this.doorSprites[0][l].setFrameOrder(this.rockFrames);
                        this.doorSprites[0][l].setFrame(0);
                        this.doorSprites[0][l].enabled = false;
                        switch (l) {
                            case 0: {
                                this.doorSprites[0][l].dx = 0;
                                this.doorSprites[0][l].dy = -12;
                                break;
                            }
                            case 1: {
                                this.doorSprites[0][l].dx = 0;
                                this.doorSprites[0][l].dy = 12;
                                break;
                            }
                            case 2: {
                                this.doorSprites[0][l].dx = -12;
                                this.doorSprites[0][l].dy = 0;
                                break;
                            }
                            case 3: {
                                this.doorSprites[0][l].dx = 12;
                                this.doorSprites[0][l].dy = 0;
                                break;
                            }
                            case 4: {
                                this.doorSprites[0][l].dx = -12;
                                this.doorSprites[0][l].dy = -12;
                                break;
                            }
                            case 5: {
                                this.doorSprites[0][l].dx = -12;
                                this.doorSprites[0][l].dy = 12;
                                break;
                            }
                            case 6: {
                                this.doorSprites[0][l].dx = 12;
                                this.doorSprites[0][l].dy = -12;
                                break;
                            }
                            case 7: {
                                this.doorSprites[0][l].dx = 12;
                                this.doorSprites[0][l].dy = 12;
                                break;
                            }
                        }
                    }
                    this.shaking = true;
                    if (this.doorSprites != null) {
                        for (int n2 = 0; n2 < this.doorSprites[0].length; ++n2) {
                            if (this.doorSprites[0][n2] != null) {
                                this.doorSprites[0][n2].setFrame(0);
                                this.doorSprites[0][n2].enabled = true;
                            }
                        }
                    }
                }
            }
        }
        // Rocks fly only while the boss is grounded and vanish on a wall, checked 28 pixels lower.
        if (this.doorSprites != null && !monster.jumping) {
            for (int n3 = 0; n3 < this.doorSprites[0].length; ++n3) {
                if (this.doorSprites[0][n3] != null && this.doorSprites[0][n3].enabled) {
                    this.doorSprites[0][n3].translate(this.doorSprites[0][n3].dx, this.doorSprites[0][n3].dy);
                    if (this.doorSprites[0][n3].findCollidingTile(this.map.triggerLayer, ScrollMap.cellSize, ScrollMap.cellSize, 0, ScrollMap.cellSize, 28) != 0) {
                        this.doorSprites[0][n3].enabled = false;
                    }
                    if (this.doorSprites[0][n3].enabled) {
                        this.doorSprites[0][n3].nextFrame();
                    }
                }
            }
        }
        // The boss blinks between frames 0 and 1, each shown for four frames.
        if (this.frameCount % 1 == 0) {
            monster.setFrame(this.blinkFrames[this.frameCount / 4 % this.blinkFrames.length]);
        }
        if (monster.frameIndex >= 3) {
            monster.setFrame(0);
        }
        ++this.sparkCounter;
    }

    /**
     * Flashing boss. It keeps twelve shots: three fall straight down, eight spray sideways, and
     * the last is aimed at the hero. A disabled shot is re-armed when its counter comes round.
     */
    private void updateFlashSprite(final Monster monster) {
        if (!monster.enabled) {
            return;
        }
        // Every fourth frame the boss shows the next blink frame, 0, 0, 1 or 1.
        if (this.frameCount % 4 == 0) {
            monster.setFrame(this.blinkFrames[this.frameCount / 4 % this.blinkFrames.length]);
        }
        if (monster.frameIndex >= 2) {
            monster.setFrame(0);
        }
        // Built once: eleven small 18x17 shots and one larger 30x19 aimed shot, all disabled with
        // empty hitboxes.
        if (this.doorSprites == null) {
            this.doorSprites = null;
            this.doorSprites = new Monster[1][12];
            for (int i = 0; i < this.doorSprites.length; ++i) {
                for (int j = 0; j < this.doorSprites[i].length; ++j) {
                    if (j == this.doorSprites[i].length - 1) {
                        this.doorSprites[i][j] = new Monster(this.overlayImage, 30, 19);
                    }
                    else {
                        this.doorSprites[i][j] = new Monster(this.overlayImage2, 18, 17);
                    }
                    this.doorSprites[i][j].enabled = false;
                    this.doorSprites[i][j].body = new UnitStats(200);
                    this.doorSprites[i][j].setFrameOrder(this.shotFrames[0]);
                    this.doorSprites[i][j].setBounds(0, 0, 0, 0);
                }
            }
        }
        // Velocity is reset for each idle shot every frame, so re-arming always starts from its
        // fixed direction.
        for (int k = 0; k < this.doorSprites.length; ++k) {
            for (int l = 0; l < this.doorSprites[k].length; ++l) {
                if (!this.doorSprites[k][l].enabled) {
                    switch (l) {
                        case 0: {
                            this.doorSprites[k][l].dx = 0;
                            this.doorSprites[k][l].dy = 12;
                            break;
                        }
                        case 1: {
                            this.doorSprites[k][l].dx = 0;
                            this.doorSprites[k][l].dy = 12;
                            break;
                        }
                        case 2: {
                            this.doorSprites[k][l].dx = 0;
                            this.doorSprites[k][l].dy = 12;
                            break;
                        }
                        case 3: {
                            this.doorSprites[k][l].dx = 6;
                            this.doorSprites[k][l].dy = -12;
                            break;
                        }
                        case 4: {
                            this.doorSprites[k][l].dx = -6;
                            this.doorSprites[k][l].dy = -12;
                            break;
                        }
                        case 5: {
                            this.doorSprites[k][l].dx = -12;
                            this.doorSprites[k][l].dy = -6;
                            break;
                        }
                        case 6: {
                            this.doorSprites[k][l].dx = -12;
                            this.doorSprites[k][l].dy = 6;
                            break;
                        }
                        case 7: {
                            this.doorSprites[k][l].dx = -6;
                            this.doorSprites[k][l].dy = 12;
                            break;
                        }
                        case 8: {
                            this.doorSprites[k][l].dx = 6;
                            this.doorSprites[k][l].dy = 12;
                            break;
                        }
                        case 9: {
                            this.doorSprites[k][l].dx = 12;
                            this.doorSprites[k][l].dy = 6;
                            break;
                        }
                        case 10: {
                            this.doorSprites[k][l].dx = 12;
                            this.doorSprites[k][l].dy = -6;
                            break;
                        }
                    }
                    // The three falling shots launch together when animCounter reaches 19 in its
                    // 40-frame cycle, 50 pixels apart along the boss.
                    if (this.animCounter % 40 == 19 && l < 3) {
                        this.doorSprites[k][l].setPosition(monster.posX + 25 - 10 + l * 50, monster.posY + 20);
                        this.doorSprites[k][l].setBounds(0, 40, 20, 20);
                        this.doorSprites[k][l].enabled = true;
                    }
                    // The eight spray shots launch from one point above the boss once per 40-frame
                    // sparkCounter cycle.
                    if (this.sparkCounter % 40 == 39 && l >= 3 && l != this.doorSprites[k].length - 1) {
                        this.doorSprites[k][l].setPosition(monster.posX + 62 - 10, monster.posY - 41);
                        this.doorSprites[k][l].setBounds(0, 40, 20, 20);
                        this.doorSprites[k][l].enabled = true;
                    }
                    // The aimed shot launches every 20 frames from high above the boss, at the
                    // hero's world position 24 pixels below its top.
                    if (this.flashCounter % 20 == 10 && l == this.doorSprites[k].length - 1) {
                        this.doorSprites[k][l].setPosition(monster.posX + 48, monster.posY - 96);
                        this.doorSprites[k][l].setBounds(0, 0, 0, 0);
                        this.doorSprites[k][l].enabled = true;
                        this.doorSprites[k][l].arrived = false;
                        this.targetX = this.doorSprites[k][l].prevX = this.hero.posX + ScrollMap.offsetX + ScrollMap.viewCol * ScrollMap.cellSize;
                        this.targetY = this.doorSprites[k][l].prevY = this.hero.posY + ScrollMap.offsetY + ScrollMap.viewRow * ScrollMap.cellSize + 24;
                        this.lastX = this.doorSprites[k][l].posX;
                        this.lastY = this.doorSprites[k][l].posY;
                        // The target is snapped so the gap divides by 6 and the shot arrives in
                        // exactly six steps. From 100 toward 137: 37 / 6 = 6, so the target is 136
                        // with six steps of 6.
                        this.targetX = this.doorSprites[k][l].prevX = this.lastX + (this.targetX - this.lastX) / 6 * 6;
                        this.targetY = this.doorSprites[k][l].prevY = this.lastY + (this.targetY - this.lastY) / 6 * 6;
                    }
                }
            }
        }
        // dx and dy become one sixth of the snapped gap, or 0 when there is no gap on that axis.
        if (!this.doorSprites[0][this.doorSprites[0].length - 1].arrived) {
            this.doorSprites[0][this.doorSprites[0].length - 1].dx = ((this.lastX > this.targetX || this.lastX != this.targetX || this.lastY == this.targetY) ? ((this.targetX - this.lastX) / 6) : 0);
            this.doorSprites[0][this.doorSprites[0].length - 1].dy = ((this.lastY > this.targetY || this.lastY != this.targetY || this.lastX == this.targetX) ? ((this.targetY - this.lastY) / 6) : 0);
        }
        if (this.doorSprites != null) {
            for (int n = 0; n < this.doorSprites.length; ++n) {
                for (int n2 = 0; n2 < this.doorSprites[n].length; ++n2) {
                    if (this.doorSprites[n][n2].enabled) {
                        ++this.activeParticles;
                        this.doorSprites[n][n2].translate(this.doorSprites[n][n2].dx, this.doorSprites[n][n2].dy);
                        final int tile = this.doorSprites[n][n2].findCollidingTile(this.map.triggerLayer, ScrollMap.cellSize, ScrollMap.cellSize, 0, ScrollMap.cellSize, 0);
                        // When the aimed shot reaches its target, it shows frame row 1 with a live
                        // 20x20 hitbox for three frames, then row 2 with no hitbox for two, then
                        // parks off-screen disabled on the sixth.
                        if (n2 == this.doorSprites[n].length - 1) {
                            if (this.doorSprites[n][n2].posX == this.doorSprites[n][n2].prevX && this.doorSprites[n][n2].posY == this.doorSprites[n][n2].prevY) {
                                ++this.doorSprites[n][n2].animFrame;
                                this.doorSprites[n][n2].dx = 0;
                                this.doorSprites[n][n2].dy = 0;
                                this.doorSprites[n][n2].arrived = true;
                                if (this.doorSprites[n][n2].animFrame % 6 < 3) {
                                    this.doorSprites[n][n2].setFrameOrder(this.shotFrames[1]);
                                    this.doorSprites[n][n2].setBounds(0, 40, 20, 20);
                                }
                                else if (this.doorSprites[n][n2].animFrame % 6 < 5) {
                                    this.doorSprites[n][n2].setFrameOrder(this.shotFrames[2]);
                                    this.doorSprites[n][n2].setBounds(0, 0, 0, 0);
                                }
                                else {
                                    this.doorSprites[n][n2].setPosition(-100, -100);
                                    this.doorSprites[n][n2].setFrameOrder(this.shotFrames[0]);
                                    this.doorSprites[n][n2].setBounds(0, 0, 0, 0);
                                    this.doorSprites[n][n2].enabled = false;
                                    this.doorSprites[n][n2].animFrame = 0;
                                }
                            }
                        }
                        else if (tile != 0) {
                            this.doorSprites[n][n2].enabled = false;
                        }
                        this.doorSprites[n][n2].nextFrame();
                    }
                }
            }
        }
        // Counters wrap to 10 rather than 0, giving cycles of 40, 40 and 20 frames.
        ++this.sparkCounter;
        ++this.animCounter;
        ++this.flashCounter;
        if (this.sparkCounter == 50) {
            this.sparkCounter = 10;
        }
        if (this.animCounter == 50) {
            this.animCounter = 10;
        }
        if (this.flashCounter == 30) {
            this.flashCounter = 10;
        }
    }

    /**
     * Replaces the hazard set with a burst of 8x8 sprites above the boss. Pattern 0 has 8 sprites,
     * pattern 1 has 16 in two rings, and pattern 2 has a 9-sprite fan. All start enabled.
     */
    private final void createParticles(final Monster monster, final int n) {
        this.doorSprites = null;
        int n2 = 4;
        switch (n) {
            case 0: {
                this.doorSprites = new Monster[1][8];
                break;
            }
            case 1: {
                this.doorSprites = new Monster[1][16];
                break;
            }
            case 2: {
                this.doorSprites = new Monster[1][9];
                break;
            }
        }
        for (int i = 0; i < this.doorSprites[0].length; ++i) {
            this.doorSprites[0][i] = new Monster(this.overlayImage, 8, 8);
            this.doorSprites[0][i].enabled = true;
            if (n != 2 && n != 3) {
                if (i == 0) {
                    DrawUtil.randomBelow(100);
                }
                // Pattern 1's first ring moves at speed 4 and its second at speed 6.
                if (i < 8) {
                    n2 = 4;
                    this.layoutParticles(i, 4, n);
                }
                else {
                    n2 = 6;
                    this.layoutParticles(i, 6, n);
                }
            }
            else {
                this.layoutParticles(i, n2, n);
            }
            this.doorSprites[0][i].setPosition(monster.posX + 20, monster.posY - 12);
            this.doorSprites[0][i].setBounds(0, 0, 8, 8);
        }
    }

    /**
     * Diagonal speed is one less than straight for speed 4, and two less for 6 or 8, which keeps
     * diagonals close to the straight speed. Patterns 2 and 3 use the fixed fan instead.
     */
    private final void layoutParticles(final int n, final int n2, final int n3) {
        int n4 = 0;
        if (n3 == 2 || n3 == 3) {
            this.setFanVelocity(n);
            return;
        }
        if (n2 == 4) {
            n4 = n2 - 1;
        }
        else if (n2 == 6 || n2 == 8) {
            n4 = n2 - 2;
        }
        this.setParticleVelocity(n, n2, n4);
    }

    /**
     * The index modulo 8 picks the direction: up, down, left, right, then up-left, up-right,
     * down-left, down-right.
     */
    private final void setParticleVelocity(final int n, final int n2, final int n3) {
        switch (n) {
            case 0:
            case 8: {
                this.doorSprites[0][n].dy = -n2;
                this.doorSprites[0][n].dx = 0;
                break;
            }
            case 1:
            case 9: {
                this.doorSprites[0][n].dy = n2;
                this.doorSprites[0][n].dx = 0;
                break;
            }
            case 2:
            case 10: {
                this.doorSprites[0][n].dy = 0;
                this.doorSprites[0][n].dx = -n2;
                break;
            }
            case 3:
            case 11: {
                this.doorSprites[0][n].dy = 0;
                this.doorSprites[0][n].dx = n2;
                break;
            }
            case 4:
            case 12: {
                this.doorSprites[0][n].dy = -n3;
                this.doorSprites[0][n].dx = -n3;
                break;
            }
            case 5:
            case 13: {
                this.doorSprites[0][n].dy = -n3;
                this.doorSprites[0][n].dx = n3;
                break;
            }
            case 6:
            case 14: {
                this.doorSprites[0][n].dy = n3;
                this.doorSprites[0][n].dx = -n3;
                break;
            }
            case 7:
            case 15: {
                this.doorSprites[0][n].dy = n3;
                this.doorSprites[0][n].dx = n3;
                break;
            }
        }
    }

    /**
     * Nine velocities sweep from left (-8, 0) through straight down (0, 8) to right (8, 0).
     */
    private final void setFanVelocity(final int n) {
        switch (n) {
            case 0: {
                this.doorSprites[0][n].dx = -8;
                this.doorSprites[0][n].dy = 0;
                break;
            }
            case 1: {
                this.doorSprites[0][n].dx = -7;
                this.doorSprites[0][n].dy = 3;
                break;
            }
            case 2: {
                this.doorSprites[0][n].dx = -6;
                this.doorSprites[0][n].dy = 6;
                break;
            }
            case 3: {
                this.doorSprites[0][n].dx = -5;
                this.doorSprites[0][n].dy = 9;
                break;
            }
            case 4: {
                this.doorSprites[0][n].dx = 0;
                this.doorSprites[0][n].dy = 8;
                break;
            }
            case 5: {
                this.doorSprites[0][n].dx = 5;
                this.doorSprites[0][n].dy = 9;
                break;
            }
            case 6: {
                this.doorSprites[0][n].dx = 6;
                this.doorSprites[0][n].dy = 6;
                break;
            }
            case 7: {
                this.doorSprites[0][n].dx = 7;
                this.doorSprites[0][n].dy = 3;
                break;
            }
            case 8: {
                this.doorSprites[0][n].dx = 8;
                this.doorSprites[0][n].dy = 0;
                break;
            }
        }
    }

    /**
     * Walking boss. It moves its current burst, then runs stepState: place, walk randomly, and
     * when an attack is pending play the idle sequence once before resuming. Every 50 frames it
     * queues an attack and throws a new random burst.
     */
    private void updateWalkSprite(final Monster monster) {
        if (!monster.enabled) {
            return;
        }
        if (this.doorSprites != null) {
            for (int i = 0; i < this.doorSprites[0].length; ++i) {
                if (this.doorSprites[0][i].enabled) {
                    this.doorSprites[0][i].translate(this.doorSprites[0][i].dx, this.doorSprites[0][i].dy);
                    if (this.doorSprites[0][i].findCollidingTile(this.map.triggerLayer, ScrollMap.cellSize, ScrollMap.cellSize, 0, ScrollMap.cellSize, 0) != 0) {
                        this.doorSprites[0][i].enabled = false;
                    }
                    this.doorSprites[0][i].nextFrame();
                }
            }
        }
        switch (this.stepState) {
            case 0: {
                // State 0 places the boss at (200, 200) and starts its walk cycle.
                monster.setPosition(200, 200);
                monster.setFrameOrder(this.walkFrames);
                this.stepState = 1;
                monster.timer = 0;
                break;
            }
            case 1: {
                if (this.pendingAttack) {
                    this.prevStepState = this.stepState;
                    this.stepState = 8;
                }
                this.stepState = 2;
                break;
            }
            case 2: {
                if (this.pendingAttack) {
                    this.prevStepState = this.stepState;
                    this.stepState = 8;
                }
                // pick a new random walking direction every 25 steps
                if (++monster.timer % 25 == 0) {
                    final int roll = DrawUtil.randomBelow(100);
                    if (roll <= 25) {
                        monster.dx = -4;
                        monster.dy = 0;
                    }
                    else if (roll <= 50) {
                        monster.dx = 4;
                        monster.dy = 0;
                    }
                    else if (roll <= 75) {
                        monster.dx = 0;
                        monster.dy = -4;
                    }
                    else {
                        monster.dx = 0;
                        monster.dy = 4;
                    }
                }
                monster.translate(monster.dx, monster.dy);
                // A step into a wall is undone, and the boss keeps the same direction until the
                // next roll.
                if (monster.findCollidingTile(this.map.triggerLayer, ScrollMap.cellSize, ScrollMap.cellSize, 0, ScrollMap.cellSize, 0) != 0) {
                    monster.translate(-monster.dx, -monster.dy);
                }
                break;
            }
            case 8: {
                monster.setFrameOrder(this.idleFrames);
                this.stepState = 9;
                break;
            }
            // When the idle sequence reaches its last frame, the walk resumes in the saved state,
            // with state 0 promoted to 1 so the boss is not moved back to its start.
            case 9: {
                if (monster.frameIndex == monster.getSequenceLength() - 1) {
                    monster.setFrameOrder(this.walkFrames);
                    if (this.prevStepState == 0) {
                        this.prevStepState = 1;
                    }
                    this.stepState = this.prevStepState;
                    this.pendingAttack = false;
                }
                break;
            }
        }
        monster.nextFrame();
        // The attack comes every 50 frames, on the frame where sparkCounter % 50 is 49.
        if (this.sparkCounter % 50 == 49) {
            this.pendingAttack = true;
            this.createParticles(monster, DrawUtil.randomInRange(0, 2));
        }
        ++this.sparkCounter;
        ++this.animCounter;
    }

    /**
     * Damage for a hero shot. With slots[4] at 25 the value doubles, (d + 3d) >> 1, so 10 becomes
     * 20. It is then raised to at least 1, recorded as lastHitDamage, and the target's new health
     * is returned.
     */
    private static int calcDamage(final int maxHealth, int damage, final int health) {
        if (GameState.slots[4] == 25) {
            damage = damage + damage * 3 >> 1;
        }
        if (damage <= 0) {
            damage = 1;
        }
        GameState.lastHitDamage = damage;
        GameState.targetHealth = GameState.subtractAndStore(maxHealth, health, damage);
        return GameState.targetHealth;
    }

    /**
     * hitMode 0 damages only the monster. hitMode 1 first takes heroDamage from the hero and then
     * damages the monster. Both amounts are raised to at least 1. Any other mode returns the
     * previous targetHealth unchanged.
     */
    private int resolveHit(final int hitMode, final int maxHealth, final int damage, final int health, final int heroDamage) {
        // A hit on an idle hero zeroes gameScreen.lastTime.
        if (GameScene.heroAction == 0) {
            this.gameScreen.lastTime = 0L;
        }
        if (hitMode == 0) {
            int hitDamage;
            if ((hitDamage = damage) <= 0) {
                hitDamage = 1;
            }
            // With slots[4] at 26, monster damage is multiplied by 3/2, rounded down: 10 becomes
            // 15 and 1 stays 1.
            if (GameState.slots[4] == 26) {
                hitDamage = hitDamage * 3 >> 1;
            }
            GameState.lastHitDamage = hitDamage;
            GameState.targetHealth = GameState.subtractAndStore(maxHealth, health, hitDamage);
        }
        else if (hitMode == 1) {
            int heroLoss;
            if ((heroLoss = heroDamage) <= 0) {
                heroLoss = 1;
            }
            // With slots[4] at 27, a roll of 10 or less cancels the hero's loss for this hit.
            if (GameState.slots[4] == 27 && DrawUtil.randomInRange(0, 100) <= 10) {
                heroLoss = 0;
            }
            GameState.currentHealth -= heroLoss;
            GameState.lastHealthLoss = heroLoss;
            int hitDamage2;
            if ((hitDamage2 = damage) <= 0) {
                hitDamage2 = 1;
            }
            if (GameState.slots[4] == 26) {
                hitDamage2 = hitDamage2 * 3 >> 1;
            }
            GameState.lastHitDamage = hitDamage2;
            GameState.targetHealth = GameState.subtractAndStore(maxHealth, health, hitDamage2);
        }
        return GameState.targetHealth;
    }

    /**
     * Draws the title as two halves meeting at its middle. Each half is clipped to half the title
     * width and slides outward by textOffset, so the whole title shows when textOffset equals half
     * the width.
     */
    private void drawSceneTitle(final Graphics graphics) {
        final int stringWidth = DrawUtil.smallFont.stringWidth(GameText.sceneNames[GameConfig.stage]);
        final int height = DrawUtil.smallFont.getHeight();
        graphics.setClip(10, 10, stringWidth / 2, height);
        graphics.setColor(16777215);
        graphics.setFont(DrawUtil.smallFont);
        graphics.drawString(GameText.sceneNames[GameConfig.stage], 10 + stringWidth / 2 - this.textOffset, 10, 20);
        graphics.setClip(0, 0, 240, 320);
        graphics.setClip(10 + stringWidth / 2, 10, stringWidth / 2, height);
        graphics.setColor(16777215);
        graphics.setFont(DrawUtil.smallFont);
        // The right half is drawn shifted left by half the width, so its clip shows only the
        // title's right side. The clip is then reset to a fixed 240x320.
        graphics.drawString(GameText.sceneNames[GameConfig.stage], 10 - stringWidth / 2 + this.textOffset, 10, 20);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Draws the prompt one character at a time, bottom-centre anchored (33 is BOTTOM|HCENTER).
     * Each character is lifted by the wave offset i positions behind hintIndex, so the bump
     * appears to travel along the line.
     */
    private void drawScrollText(final Graphics graphics) {
        if (GameConfig.busy) {
            return;
        }
        for (int i = 0; i < this.hintText.length(); ++i) {
            graphics.setColor(16777215);
            graphics.setFont(DrawUtil.largeFont);
            graphics.drawString(this.hintText.substring(i, i + 1), tools.Screen.centerX + 8 + i * DrawUtil.charWidth - (this.hintWidth >> 1), tools.Screen.screenHeight - 5 - this.hintOffsets[this.hintIndex - i], 33);
        }
    }
}
