/*
 * Plays scripted dialog and cutscene sequences over the game scene. loadDialogs fills a static
 * cache with script lines keyed by a byte id, and open selects one script and starts at its first
 * line. Each line begins with a number before '#': positive numbers are speech shown through the
 * text panel, while 0 and -1 introduce chains of commands that move sprites, grant or take
 * rewards, start timers, change stage or open the shop. Each frame, render draws the box and sets
 * the shared drawn flag, updateCommands plays queued movements, animations and timers, and advance
 * pages text or moves to the next line once render has drawn.
 */
package dialog;

import control.GameConfig;
import elements.AnimatedSprite;
import elements.ArrowElement;
import elements.ElementData;
import elements.GameState;
import elements.Monster;
import elements.ScrollMap;
import elements.TaskLog;
import tools.DrawUtil;
import tools.Screen;
import ui.game.GameScene;
import ui.game.GameScreen;
import ui.game.MessagePanel;
import ui.game.ShopPanel;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogBox {

	/**
	 * Index into lines of the script line currently shown or executed; advance increments it and
	 * reports the end once it reaches lineCount.
	 */
	public int lineIndex = 0;
	public int lineCount = 0;
	/**
	 * Number parsed from before the '#' of the current line: positive means speech by that speaker
	 * id, 0 and -1 mean command lines.
	 */
	public int lineType = 0;
	/**
	 * Text indent, set only in open: it is zero unless a background image existed at that moment,
	 * so a portrait loaded later by loadLine does not change it.
	 */
	private int offset = 0;
	/**
	 * Flipped on every showText call; layout 2 uses it to alternate the text start between two x
	 * positions.
	 */
	private boolean toggle = false;
	/**
	 * Mirrors what the text panel's draw returned; when true, advance moves on to the next line
	 * instead of paging the text panel.
	 */
	public boolean done = false;
	private int baseX = 0;
	private int baseY = 0;
	private int maxWidth = 0;
	private int boxHeight = 0;
	private int textX = 0;
	private int textY = 0;
	private int textWidth = 0;
	private int textHeight = 0;
	private TextPanel textRenderer = null;
	private Vector lines = null;
	private Image backImage = null;
	private GameScene game = null;
	private int speed = 0;
	private int anchorX = 0;
	private int layout = 0;
	private Image popImage = null;
	public int charX = 0;
	public int charY = 0;
	public int facing = 0;
	public Vector commands = null;
	public boolean sceneCleared = false;
	/**
	 * Static, so one flag covers every dialog box: advance does nothing until render has run since
	 * open reset it.
	 */
	public static boolean drawn = false;
	public boolean showSprite = false;
	public Monster target = null;
	public boolean shakePending = false;
	public boolean shakeActive = false;
	public int shakeAmplitude = 0;
	public int shakeCount = 0;
	/**
	 * False while a type-0 command line waits on queued actions, so updateCommands calls advance
	 * itself when they end; type -1 lines leave it unchanged.
	 */
	public boolean autoAdvance = true;
	public boolean commandsPending;
	public boolean animating = false;
	public String actorName = null;
	public String label = null;
	public int frame = 0;
	public int firstFrame = 0;
	public int frameCount = 0;
	public int loopCount = 0;
	public int rewardType = 0;
	public int rewardAmount = 0;
	public boolean timerActive = false;
	public int timer = 0;
	public boolean endRequested = false;
	public boolean ended = false;
	public boolean rewardShown = false;
	/**
	 * Script lines per dialog id, filled by loadDialogs and shared by every instance; keys are the
	 * decimal text of the id byte.
	 */
	private static Hashtable cache = new Hashtable();

	/**
	 * The indicator image and an empty command queue are created here, so updateCommands can run
	 * before any command line is parsed.
	 */
	public DialogBox(GameScene gameScene, Image background, int anchorX, int layout, int speed) {
		this.game = gameScene;
		this.backImage = background;
		this.popImage = DrawUtil.loadImage("/Intro/popo0.png");
		this.facing = 0;
		this.anchorX = anchorX;
		this.layout = layout;
		this.speed = speed;
		this.commands = new Vector();
		this.textRenderer = new TextPanel(DrawUtil.smallFont);
	}

	public final synchronized void open(String id, int x, int y, int height, int indent, int arg5) {
		drawn = false;
		this.baseX = x;
		// Example: on a 240-pixel screen maxWidth is 230, and layoutText then gives a text width
		// of 230 - offset - 4.
		maxWidth = Screen.screenWidth - 10;

		this.baseY = y;
		boxHeight = height;
		// An id never passed to loadDialogs leaves lines null, and the size() call below then
		// throws a NullPointerException.
		this.lines = (Vector) cache.get(id);
		this.lineIndex = 0;
		this.lineCount = lines.size();
		offset = (backImage == null) ? 0 : indent;
		toggle = false;
		// Only speech lines return true here; command lines run their effects inside loadLine and
		// display no text of their own.
		if (loadLine()) {
			showText();
		}
	}

	public final synchronized void render(Graphics graphics) {
		int saveClipX = graphics.getClipX();
		int saveClipY = graphics.getClipY();
		int saveClipWidth = graphics.getClipWidth();
		int saveClipHeight = graphics.getClipHeight();
		// The frame is always drawn 60 pixels tall at baseY, whatever boxHeight was passed to
		// open.
		DrawUtil.drawBevelFrame(graphics, Screen.screenWidth, 60, 0, baseY, 0);
		done = textRenderer.draw(graphics, -1);
		if (showSprite && popImage != null) {
			// Adding tick % 4 bobs the 24-pixel indicator up and down by 0 to 3 pixels; shifting
			// the image left by facing * 24 under a 24-wide clip shows one cell of the indicator
			// strip.
			graphics.setClip(charX, charY + GameScene.tick % 4, 24, 24);
			graphics.drawImage(popImage, charX - facing * 24, charY + GameScene.tick % 4, 0);
		}
		if (backImage != null) {
			// The background image sits directly above the top edge of the box.
			graphics.setClip(0, this.baseY - backImage.getHeight(), this.backImage.getWidth(),
					this.backImage.getHeight());
			graphics.drawImage(this.backImage, 0, this.baseY - this.backImage.getHeight(), 0);
			graphics.setClip(0, 0, 240, 320);
		}
		// The caller's clip is restored last, undoing both the fixed 240 by 320 clip above and the
		// indicator clip.
		graphics.setClip(saveClipX, saveClipY, saveClipWidth, saveClipHeight);
		drawn = true;
	}

	/**
	 * Call once per game tick. It returns true only when a forced advance runs past the last
	 * script line, telling the caller the dialog has finished.
	 */
	public final boolean updateCommands(GameScene scene) {
		if (commandsPending) {
			int completed = 0;
			for (int i = 0; i < commands.size(); i++) {
				DialogItem dialogItem = (DialogItem) commands.elementAt(i);
				// Items labelled "0" move the hero; any other label names an NPC in the scene.
				// kind 0 to 3 means up, down, left and right, following the signs passed to
				// translate.
				if (dialogItem.label.equals("0")) {
					// start equals end only before the first step, so the walking frame order is
					// set once per movement.
					if (dialogItem.start == dialogItem.end) {
						switch (dialogItem.kind) {
						case 0:
							game.hero.setFrameOrder(AnimatedSprite.attackFrames[0]);
							break;
						case 1:
							game.hero.setFrameOrder(AnimatedSprite.attackFrames[1]);
							break;
						case 2:
							game.hero.setFrameOrder(AnimatedSprite.attackFrames[2]);
							break;
						case 3:
							game.hero.setFrameOrder(AnimatedSprite.attackFrames[3]);
							break;
						}
					}
					// start counts remaining steps; type-0 lines queue tiles * 4 steps and type -1
					// lines queue tiles * 8 steps.
					dialogItem.start--;
					if (dialogItem.start >= 0) {
						switch (dialogItem.kind) {
						case 0:
							// The hero walks on screen until it nears the screen centre; after
							// that the map scrolls instead, and when scrollBy reports false the
							// hero walks on screen again, so it can still reach a map edge.
							if (game.hero.posY > Screen.centerY - 16) {
								game.hero.translate(0, -game.hero.defaultDelay);
								GameScene.triggerTile = game.moveHero(1, 0, -game.hero.defaultDelay);
							} else {
								if (game.map.scrollBy(0, -game.hero.defaultDelay, 0, game.sceneGraphics)) {
									GameScene.triggerTile = game.moveHero(0, 0, -game.hero.defaultDelay);
								} else {
									game.hero.translate(0, -game.hero.defaultDelay);
									GameScene.triggerTile = game.moveHero(1, 0, -game.hero.defaultDelay);
								}
							}
							break;
						case 1:
							if (game.hero.posY < Screen.centerY - 16) {
								game.hero.translate(0, game.hero.defaultDelay);
								GameScene.triggerTile = game.moveHero(1, 0, game.hero.defaultDelay);
							} else {
								if (game.map.scrollBy(0, game.hero.defaultDelay, 0, game.sceneGraphics)) {
									GameScene.triggerTile = game.moveHero(0, 0, game.hero.defaultDelay);
								} else {
									game.hero.translate(0, game.hero.defaultDelay);
									GameScene.triggerTile = game.moveHero(1, 0, game.hero.defaultDelay);
								}
							}
							break;
						case 2:
							if (game.hero.posX > Screen.centerX - 6) {
								game.hero.translate(-game.hero.defaultDelay, 0);
								GameScene.triggerTile = game.moveHero(1, -game.hero.defaultDelay, 0);
							} else {
								if (game.map.scrollBy(-game.hero.defaultDelay, 0, 0, game.sceneGraphics)) {
									GameScene.triggerTile = game.moveHero(0, -game.hero.defaultDelay, 0);
								} else {
									game.hero.translate(-game.hero.defaultDelay, 0);
									GameScene.triggerTile = game.moveHero(1, -game.hero.defaultDelay, 0);
								}
							}
							break;
						case 3:
							if (game.hero.posX < Screen.centerX - 6) {
								game.hero.translate(game.hero.defaultDelay, 0);
								GameScene.triggerTile = game.moveHero(1, game.hero.defaultDelay, 0);
							} else {
								if (game.map.scrollBy(game.hero.defaultDelay, 0, 0, game.sceneGraphics)) {
									GameScene.triggerTile = game.moveHero(0, game.hero.defaultDelay, 0);
								} else {
									game.hero.translate(game.hero.defaultDelay, 0);
									GameScene.triggerTile = game.moveHero(1, game.hero.defaultDelay, 0);
								}
							}
							break;
						}
						game.hero.nextFrame();
					} else {
						// A finished item keeps decrementing and is counted again on every later
						// pass, so the queue clears on the first pass in which every item has
						// finished.
						completed++;
						if (completed >= commands.size()) {
							// A fresh Vector replaces the old one so later command lines can queue
							// new items.
							commands.removeAllElements();
							commands = null;
							commands = new Vector();
							commandsPending = false;
							if (!autoAdvance) {
								done = true;
								drawn = true;
								return advance();
							}
						}
					}
				} else {
					// 不是调用了游戏角色
					Monster sp = (Monster) scene.sceneData.npcs.get(dialogItem.label);
					if (dialogItem.start == dialogItem.end) {
						sp.setFrameOrder(AnimatedSprite.walkFrames[dialogItem.kind]);
					}
					dialogItem.start--;
					// NPCs move 4 pixels per step, so a type-0 line with tiles = 2 gives 8 steps
					// and 32 pixels.
					if (dialogItem.start >= 0) {
						switch (dialogItem.kind) {
						case 0:
							sp.translate(0, -4);
							break;
						case 1:
							sp.translate(0, 4);
							break;
						case 2:
							sp.translate(-4, 0);
							break;
						case 3:
							sp.translate(4, 0);
							break;
						}
						sp.nextFrame();
					} else {
						completed++;
						if (completed >= commands.size()) {
							commands.removeAllElements();
							commands = null;
							commands = new Vector();
							commandsPending = false;
							if (!autoAdvance) {
								done = true;
								drawn = true;
								return advance();
							}
						}
					}
				}

			}
		}

		// Example: frame 2, frameCount 5 and loopCount 2 set frames 2, 3, 4, 2, 3, 4 and then
		// stop. frameCount is an end index, not a count, and a loopCount of 0 or less never
		// reaches 0 here, so the animation repeats without end.
		if (animating) {
			Monster sprite = (Monster) scene.sceneData.npcs.get(actorName);
			sprite.setFrameOrder(null);
			sprite.setFrame(frame);
			sprite.nextFrame();
			frame++;
			if (frame >= frameCount) {
				frame = firstFrame;
				loopCount--;
				if (loopCount == 0) {
					animating = false;
					if (!autoAdvance) {
						done = true;
						drawn = true;
						return advance();
					}
				}
			}
		}
		// Post-decrement makes a timer of 3 compare 3, 2, 1, 0 and then -1, so it fires on the
		// fifth tick, timer + 2 ticks after it started.
		if (timerActive && timer-- < 0) {
			timerActive = false;
			if (!autoAdvance) {
				done = true;
				drawn = true;
				return advance();
			}
		}
		// A request takes one tick to turn into the ended flag.
		if (endRequested) {
			endRequested = false;
			ended = true;
			if (!autoAdvance) {
				done = true;
				drawn = true;
				return advance();
			}
		}
		return false;
	}

	/**
	 * Does nothing until render has drawn. It either pages the text panel or loads the next line,
	 * and returns true only when the script is exhausted; lineIndex then stays at lineCount.
	 */
	public final synchronized boolean advance() {
		if (drawn) {
			if (done) {
				lineIndex++;
				if (lineIndex >= lineCount) {
					return true;
				}
				// The indicator is hidden before each line, so only a speech line whose speaker is
				// found shows it again.
				showSprite = false;
				if (loadLine()) {
					showText();
				}
			} else {
				textRenderer.advance();
			}
		}
		return false;
	}

	private synchronized boolean loadLine() {
		String line = (String) lines.elementAt(lineIndex);
		// A line without '#' makes indexOf return -1, and substring then throws
		// StringIndexOutOfBoundsException.
		lineType = Integer.parseInt(line.substring(0, line.indexOf('#')));
		if (lineType > 0) {
			for (int i = 0; i < game.sprites.size(); i++) {
				Monster sprite = (Monster) game.sprites.elementAt(i);
				// Every sprite with a matching speaker id and an item value other than 5
				// overwrites the position, so the last match in the sprites list wins.
				if (sprite.speakerId == lineType
						&& 5 != DrawUtil.getItemValue(Integer.parseInt(sprite.code))) {
					// World coordinates are turned into screen coordinates by subtracting the
					// scroll offset and the view origin in cells. Example: posX 100, offsetX 4,
					// viewCol 2, cellSize 16 and width 24 give 100 - 4 - 32 + 12 - 20 = 56.
					charX = sprite.posX - ScrollMap.offsetX
							- ScrollMap.viewCol * ScrollMap.cellSize
							+ sprite.width / 2 - 20;
					charY = sprite.posY
							- ScrollMap.offsetY
							- ScrollMap.viewRow * ScrollMap.cellSize
							+ (ScrollMap.cellSize - sprite.height) - 20;
					showSprite = true;
				}
			}
			// Only speaker ids 1 to 6 and 13 to 15 get a portrait; every other speaker clears any
			// previous one.
			backImage = (lineType >= 1 && lineType <= 6)
					|| (lineType >= 13 && lineType <= 15) ? DrawUtil
					.loadImage("/title/" + lineType + ".png") : null;
			autoAdvance = true;
			return true;
		}

		if (lineType == 0) {
			autoAdvance = false;
			// One line may chain several commands. After each one, if the line contains '<', the
			// text after the first '>' becomes the next command. When that remainder has no '#',
			// indexOf gives -1, so the command number is read from index 0.
			do {
				switch (Integer.parseInt(line.substring(
						line.indexOf('#') + 1, line.indexOf('('))))
				// substring()方法生成一个新的字符串，是从原字符串中提取指定长度的子字符串的方法的过程
				// indexOf()如果未寻找到特定字符串,则返回的结果自动为-1
				{
				case 0: {
					// Both arguments are parsed but not stored, so malformed numbers still throw
					// here.
					Integer.parseInt(line.substring(line.indexOf('(') + 1,line.indexOf(',')));
					Integer.parseInt(line.substring(line.indexOf(',') + 1,line.indexOf(')')));
					sceneCleared = true;
				}
					break;
				case 1:
					shakeAmplitude = Integer.parseInt(line.substring( line.indexOf('(') + 1, line.indexOf(',')));
					shakeCount = Integer.parseInt(line.substring(line.indexOf(',') + 1, line.indexOf(')')));
					shakeActive = true;
					shakePending = true;
					break;
					//设置字典值
				case 2: {
					// A key missing from the mission entries gives null, and the assignment then
					// throws a NullPointerException.
					ElementData dialogElement = (ElementData) GameScreen.mission.entries.get(line.substring(line.indexOf('(') + 1, line.indexOf(',')));
					dialogElement.version = Integer.parseInt(line.substring(line.indexOf(',') + 1, line.indexOf(')')));
				}
					break;
				//消耗物品
				case 3: {
					rewardType = Integer.parseInt(line.substring(
							line.indexOf('(') + 1, line.indexOf(',')));
					rewardAmount = Integer.parseInt(line.substring(
							line.indexOf(',') + 1, line.indexOf(')')));
					if (rewardType == 1) {
						// Gold is taken only when enough is held; otherwise neither gold nor the
						// message changes, while item costs are always passed on to consumeItem.
						if (GameState.gold >= rewardAmount) {
							GameState.gold -= rewardAmount;
							MessagePanel.messageQueue.addElement("失去金钱x" + rewardAmount);
						}
					} else {
						GameState.consumeItem(rewardType, rewardAmount);
						MessagePanel.messageQueue.addElement("失去"
								+ GameScreen.table.getName(rewardType) + "x"
								+ rewardAmount);
					}
					// Resetting the shared tick together with rewardShown presumably lets a timed
					// reward display start from zero; the tick also drives the indicator bobbing.
					GameScene.tick = 0;
					rewardShown = true;
				}
					break;
				case 4:
					timer = Integer.parseInt(line.substring(line
							.indexOf('(') + 1, line.indexOf(')')));
					timerActive = true;
					break;
				case 5:
					label = line.substring(line.indexOf('(') + 1,
							line.indexOf(')'));
					endRequested = true;
					break;
				case 6:
					ended = false;
					// Commands that force done and drawn and call advance move straight to the
					// next line. That recursive call may load and display the next line before the
					// remaining segments of this one are parsed.
					done = true;
					drawn = true;
					advance();
					break;
				case 7:
					// Expects name,first,end,loops. The end index is the field after the second
					// comma, and the loop count is read from after the last comma up to ')'.
					actorName = line.substring(line.indexOf('(') + 1,
							line.indexOf(','));
					String args = line.substring(line.indexOf(',') + 1,
							line.length());
					frame = Integer
							.parseInt(args.substring(0, args.indexOf(',')));
					firstFrame = frame;
					args = args.substring(args.indexOf(',') + 1, args.length());
					frameCount = Integer.parseInt(args.substring(0,
							args.indexOf(',')));
					loopCount = Integer.parseInt(line.substring(
							line.lastIndexOf(',') + 1, line.indexOf(')')));
					animating = true;
					break;
				case 9:
					rewardType = Integer.parseInt(line.substring(
							line.indexOf('(') + 1, line.indexOf(',')));
					rewardAmount = Integer.parseInt(line.substring(
							line.indexOf(',') + 1, line.indexOf(')')));
					if (rewardType == 0) {
						MessagePanel.messageQueue.addElement("获得经验x"
								+ rewardAmount);
						// Reward type 0 is experience, 1 is gold, and any other value is an item
						// id looked up in the item table for its name.
						GameState.addExperience(rewardAmount);
					} else if (rewardType == 1) {
						MessagePanel.messageQueue.addElement("获得金钱x"
								+ rewardAmount);
						GameState.gold += rewardAmount;
					} else {
						GameState.addItem(rewardType, rewardAmount);
						MessagePanel.messageQueue.addElement("获得"
								+ GameScreen.table.getName(rewardType));
					}
					GameScene.tick = 0;
					rewardShown = true;
					break;
				case 10:
					target = (Monster) game.sceneData.npcs.get(line
							.substring(line.indexOf('(') + 1, line.indexOf(',')));
					if (target != null) {
						target.setFrameOrder(null);
						// The frame number runs from after the first comma to the character before
						// the last, so ')' must be the final character of the line.
						target.setFrame(Integer.parseInt(line.substring(
								line.indexOf(',') + 1, line.length() - 1)));
					} else {
						game.hero.setFrameOrder(null);
						game.hero.setFrame(Integer.parseInt(line.substring(
								line.indexOf(',') + 1, line.length() - 1)));
					}
					done = true;
					drawn = true;
					advance();
					break;
				case 11: {
					DialogItem dialogObj = new DialogItem();
					dialogObj.label = line.substring(line.indexOf('(') + 1,
							line.indexOf(','));
					String args2 = line.substring(line.indexOf(',') + 1,
							line.length());
					dialogObj.kind = Integer.parseInt(args2.substring(0,
							args2.indexOf(',')));
					dialogObj.start = Integer.parseInt(args2.substring(
							args2.indexOf(',') + 1, args2.length() - 1)) * 4;
					dialogObj.end = dialogObj.start;
					commands.addElement(dialogObj);
					commandsPending = true;
				}
					break;
				case 12: {
					target = (Monster) game.sceneData.npcs.get(line
							.substring(line.indexOf('(') + 1, line.indexOf(',')));
					String args2 = line.substring(line.indexOf(',') + 1,
							line.length());
					int x = Integer.parseInt(args2.substring(0,
							args2.indexOf(',')));
					args2 = args2.substring(args2.indexOf(',') + 1,
							args2.length());
					int y = Integer.parseInt(args2.substring(0,
							args2.indexOf(',')));
					int frame = Integer.parseInt(line.substring(
							line.lastIndexOf(',') + 1, line.indexOf(')')));
					// With no such NPC the map is recentred on tile (x, y); the scroll offsets and
					// wrap counters are reset and the layers redrawn before the hero is placed
					// relative to the new map pixel origin.
					if (target == null) {
						// 没有该角色时移动主角并重新定位地图
						ScrollMap.offsetX = 0;
						ScrollMap.offsetY = 0;
						game.map.setViewCenter(x, y);
						int heroX = x * game.map.tileWidth - game.map.getPixelX() + ScrollMap.cellSize;
						int heroY = y * game.map.tileHeight - game.map.getPixelY();
						game.hero.setPosition(heroX, heroY);
						game.hero.setFrameOrder(null);
						game.hero.setFrame(frame);
						game.map.wrapCol = 0;
						game.map.wrapRow = 0;
						game.map.renderLayers(game.sceneGraphics);
					} else {
						// NPCs are placed on a 16-pixel tile grid.
						target.setPosition(x * 16, y * 16);
						target.setFrameOrder(null);
						target.setFrame(frame);
					}
					done = true;
					drawn = true;
					advance();
				}
					break;
				case 13:
					GameConfig.stage = Integer.parseInt(line.substring(
							line.indexOf('(') + 1, line.indexOf(',')));
					GameConfig.entrance = Integer.parseInt(line.substring(
							line.indexOf(',') + 1, line.indexOf(')')));
					// The new stage and entrance are stored in GameConfig first so that startMode
					// can read them.
					game.gameScreen.startMode(0);
					break;
				case 14:
					GameState.resetMaxStats();
					done = true;
					drawn = true;
					advance();
					break;
				case 15:
					GameScreen.frameTick = 0;
					game.gameScreen.shopScreen = null;
					game.gameScreen.shopScreen = new ShopPanel(game.manager,
							game.gameScreen);
					game.gameScreen.shopScreen.initialize();
					// GameScreen state 3 hands input to the shop panel built just above; this case
					// does not advance the dialog.
					GameScreen.state = 3;
					break;
				case 16:
					line.substring(line.indexOf('(') + 1, line.indexOf(')'));
					done = true;
					drawn = true;
					advance();
					break;
				case 17:
					facing = Integer.parseInt(line.substring(
							line.indexOf('(') + 1, line.indexOf(')')));
					done = true;
					drawn = true;
					advance();
					break;
				case 18: {
					int flag = Integer.parseInt(line.substring(
							line.indexOf('(') + 1, line.indexOf(',')));
					int value = Integer.parseInt(line.substring(
							line.indexOf(',') + 1, line.indexOf(')')));

					if (value == 1) {
						game.gameScreen.hud.showMessage = true;
					}
					// The flag is used directly as an array index, so it must lie within
					// entryStates.
					TaskLog.entryStates[flag] = value;
					TaskLog.countAccepted();
					done = true;
					drawn = true;
					advance();
				}
					break;
				}
				// 存在一个'<'则继续
				if (line.indexOf('<') == -1) {
					return false;
				}
				line = line.substring(line.indexOf('>') + 1, line.length());
			} while (true);
		}

		// Type -1 runs the same command set, but without per-command advancing. After the last
		// segment it advances once and returns that result, so the caller may load the next line
		// or see the script end.
		if (lineType == -1) {
			do {
				switch (Integer.parseInt(line.substring(
						line.indexOf('#') + 1, line.indexOf('(')))) {
				case 0: {
					Integer.parseInt(line.substring(
							line.indexOf('(') + 1, line.indexOf(',')));
					Integer.parseInt(line.substring(
							line.indexOf(',') + 1, line.indexOf(')')));
				}
					break;
				case 1:
					shakeAmplitude = Integer.parseInt(line.substring(
							line.indexOf('(') + 1, line.indexOf(',')));
					shakeCount = Integer.parseInt(line.substring(
							line.indexOf(',') + 1, line.indexOf(')')));
					// Unlike type 0, only the pending flag is raised here, not the active one.
					shakeActive = false;
					shakePending = true;
					break;
				case 2: {
					ElementData dialogElement = (ElementData) GameScreen.mission.entries
							.get(line.substring(line.indexOf('(') + 1,
									line.indexOf(',')));
					dialogElement.version = Integer.parseInt(line.substring(
							line.indexOf(',') + 1, line.indexOf(')')));
				}
					break;
				case 3: {
					rewardType = Integer.parseInt(line.substring(
							line.indexOf('(') + 1, line.indexOf(',')));
					rewardAmount = Integer.parseInt(line.substring(
							line.indexOf(',') + 1, line.indexOf(')')));
					if (rewardType == 1) {
						if (GameState.gold >= rewardAmount) {
							GameState.gold -= rewardAmount;
							MessagePanel.messageQueue.addElement("失去金钱x" + rewardAmount);
						}
					} else {
						GameState.consumeItem(rewardType, rewardAmount);
						MessagePanel.messageQueue.addElement("失去"
								+ GameScreen.table.getName(rewardType) + "x"
								+ rewardAmount);
					}
					GameScene.tick = 0;
					rewardShown = true;
				}
					break;
				case 4:
					timer = Integer.parseInt(line.substring(line
							.indexOf('(') + 1, line.indexOf(')')));
					timerActive = true;
					break;
				case 5:
					this.label = line.substring(line.indexOf('(') + 1,
							line.indexOf(')'));
					endRequested = true;
					break;
				case 6:
					this.ended = false;
					break;
				case 7:
					this.actorName = line.substring(line.indexOf('(') + 1,
							line.indexOf(','));
					String args = line.substring(line.indexOf(',') + 1,
							line.length());
					this.frame = Integer.parseInt(args.substring(0,
							args.indexOf(',')));
					this.firstFrame = this.frame;
					args = args.substring(args.indexOf(',') + 1, args.length());
					this.frameCount = Integer.parseInt(args.substring(0,
							args.indexOf(',')));
					this.loopCount = Integer.parseInt(line.substring(
							line.lastIndexOf(',') + 1, line.indexOf(')')));
					this.animating = true;
					break;
				case 9:
					rewardType = Integer.parseInt(line.substring(line
							.indexOf('(') + 1, line.indexOf(',')));
					rewardAmount = Integer
							.parseInt(line.substring(line.indexOf(',') + 1,
									line.indexOf(')')));
					if (rewardType == 0) {
						MessagePanel.messageQueue.addElement("获得经验x"
								+ rewardAmount);
						GameState.addExperience(rewardAmount);
					} else if (rewardType == 1) {
						MessagePanel.messageQueue.addElement("获得金钱x"
								+ rewardAmount);
						GameState.gold += rewardAmount;
					} else {
						GameState.addItem(rewardType, rewardAmount);
						MessagePanel.messageQueue.addElement("获得"
								+ GameScreen.table.getName(rewardType) + "x"
								+ rewardAmount);
					}
					GameScene.tick = 0;
					rewardShown = true;
					break;
				case 10:
					target = (Monster) game.sceneData.npcs
							.get(line.substring(line.indexOf('(') + 1,
									line.indexOf(',')));
					// No null check here: the named NPC must exist in the scene.
					target.setFrameOrder(null);
					target.setFrame(Integer.parseInt(line.substring(line
							.indexOf(',') + 1, line.length() - 1)));
					break;
				case 11: {
					DialogItem dialogObj = new DialogItem();
					dialogObj.label = line.substring(line.indexOf('(') + 1,
							line.indexOf(','));
					String args2 = line.substring(line.indexOf(',') + 1,
							line.length());
					dialogObj.kind = Integer.parseInt(args2.substring(0,
							args2.indexOf(',')));
					// Type -1 movements take eight steps per tile, twice the type-0 count.
					dialogObj.start = Integer.parseInt(args2.substring(
							args2.indexOf(',') + 1, args2.length() - 1)) * 8;
					dialogObj.end = dialogObj.start;
					commands.addElement(dialogObj);
					commandsPending = true;
				}
					break;
				case 12: {
					target = (Monster) game.sceneData.npcs.get(line
							.substring(line.indexOf('(') + 1, line.indexOf(',')));
					String args2 = line.substring(line.indexOf(',') + 1,
							line.length());
					int x = Integer.parseInt(args2.substring(0,
							args2.indexOf(',')));
					args2 = args2.substring(args2.indexOf(',') + 1,
							args2.length());
					int y = Integer.parseInt(args2.substring(0,
							args2.indexOf(',')));
					// Here the NPC is placed one tile higher than on type-0 lines, and no hero
					// fallback exists.
					target.setPosition(x * 16, y * 16 - 16);
					target.setFrameOrder(null);
					int frame = Integer.parseInt(line.substring(line
							.lastIndexOf(',') + 1, line.indexOf(')')));
					target.setFrame(frame);
				}
					break;
				case 13:
					GameConfig.stage = Integer.parseInt(line.substring(
							line.indexOf('(') + 1, line.indexOf(',')));
					GameConfig.entrance = Integer.parseInt(line.substring(
							line.indexOf(',') + 1, line.indexOf(')')));
					// GameScene state is reset before the mode switch, which type-0 lines do not
					// do.
					GameScene.state = 0;
					game.gameScreen.startMode(0);
					break;
				case 14:
					GameState.resetMaxStats();
					game.gameScreen.hud.pulseActive = true;
					// A fresh array of 30 slots replaces the HUD's float effects before spawning
					// is requested.
					game.gameScreen.hud.floatEffects = new ArrowElement[30];
					game.gameScreen.hud.spawnPending = true;
					break;
				case 15:
					GameScreen.frameTick = 0;
					game.gameScreen.shopScreen = null;
					game.gameScreen.shopScreen = new ShopPanel(game.manager,
							game.gameScreen);
					game.gameScreen.shopScreen.initialize();
					GameScreen.state = 3;
					break;
				case 16:
					line.substring(line.indexOf('(') + 1, line.indexOf(')'));
					break;
				case 17:
					facing = Integer.parseInt(line.substring(
							line.indexOf('(') + 1, line.indexOf(')')));
					break;
				case 18: {
					int flag = Integer.parseInt(line.substring(
							line.indexOf('(') + 1, line.indexOf(',')));
					int value = Integer.parseInt(line.substring(
							line.indexOf(',') + 1, line.indexOf(')')));

					if (value == 1) {
						this.game.gameScreen.hud.showMessage = true;
					}
					TaskLog.entryStates[flag] = value;
					TaskLog.countAccepted();
				}
					break;
				}
				// Forcing done and drawn makes the advance call move past this line no matter what
				// state the text panel is in.
				if (line.indexOf('<') == -1) {
					this.done = true;
					drawn = true;
					return advance();
				}
				line = line.substring(line.indexOf('>') + 1, line.length());
			} while (true);
		}
		// Reached only for line types below -1, which are ignored.
		return false;
	}

	private synchronized void showText() {
		// Flipped before layout so that layout 2 alternates its text x on each shown line.
		toggle = !toggle;
		layoutText();
		String line = (String) lines.elementAt(lineIndex);
		lineType = Integer.parseInt(line.substring(0, line.indexOf('#')));
		// Everything after the first '#' is the text, including any further '#' characters.
		String text = line.substring(line.indexOf('#') + 1, line.length());
		this.textRenderer.setText(text, textX, textY, textWidth, textHeight,
				speed);
	}

	private final synchronized void layoutText() {
		switch (layout) {
		case 0:
			// Layout 0 takes its text x from baseX before resetting baseX to 0, so only the first
			// line uses the x given to open. Example: a box 60 high on a 320-pixel screen puts
			// baseY at 260 and the text at 266.
			textX = baseX + offset + 4;
			textY = Screen.screenHeight - boxHeight + 6;
			baseX = 0;
			baseY = Screen.screenHeight - boxHeight;
			break;
		case 1:
			baseY = Screen.screenHeight - boxHeight;
			// Layout 1 keeps baseX and sets the text 10 pixels in and 7 pixels below the top of
			// the box.
			textX = baseX + offset + 10;
			textY = baseY + 7;
			break;
		case 2:
			// Layout 2 alternates the text between the indented position and x = 2, for example to
			// mark two speakers.
			textX = (toggle) ? baseX + offset + 4 : 2;
			textY = Screen.screenHeight - boxHeight + 6;
			baseY = Screen.screenHeight - boxHeight;
			break;
		}
		textWidth = maxWidth - offset - 4;
		textHeight = boxHeight - 4;
	}

	/**
	 * 从数据流读取一段对话脚本，直到 "DialogE" 结束行，并按脚本编号缓存其各行
	 */
	public static synchronized void loadDialogs(DataInputStream stream) {
		
		// The id is one signed byte, so ids run from -128 to 127. open must pass its decimal text,
		// such as "5". Loading the same id again replaces the earlier script.
		try {
			byte key = stream.readByte();
			Vector lines = new Vector();
			String dialogLines;
			// readUTF reads strings until one starts with "DialogE". That end marker itself is not
			// stored.
			for (dialogLines = null; !(dialogLines = stream.readUTF())
					.startsWith("DialogE"); lines.addElement(dialogLines)) {
				;
			}
			lines.trimToSize();
			// The cache entry is written only after the end marker, so a stream that fails
			// part-way stores nothing for that id; the exception is printed and then swallowed.
			cache.put(Integer.toString(key), lines);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * After this the box cannot be used again: open still works from the static cache, but
	 * loadLine and render would hit the cleared fields.
	 */
	public final void release() {
		textRenderer = null;
		lines = null;
		backImage = null;
		popImage = null;
		game = null;
		commands = null;
		System.gc();
	}
}
