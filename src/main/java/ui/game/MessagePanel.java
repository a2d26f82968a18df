/*
 * Runs the in-world message and dialog flow for a scene. It opens DialogBox instances for a
 * monster based on mission entries, shows timed reward or notice boxes, grants chest rewards,
 * handles entrance triggers and shakes the view. Entries come from GameScreen.mission.entries, and
 * their version field acts as a status that picks which branch runs. GameScene.state is set to 1
 * when a dialog opens and to 2 when a message list is ready, and the methods that end them set it
 * back to 0; GameScene.tick times each box. The monster-based methods dereference element, so
 * callers set it first.
 */
package ui.game;

import control.GameConfig;
import dialog.DialogBox;
import elements.AnimatedSprite;
import elements.ElementData;
import elements.GameState;
import elements.Monster;
import tools.DrawUtil;
import tools.ImageDraw;
import tools.Screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessagePanel {
   private GameScreen game = null;
   private GameScene world = null;
   public ElementData currentElement = null;
   public ElementData otherElement = null;
   public int index = 0;
   public String[] messages = null;
   /**
    * Static, so every panel shares one queue; drawQueuedMessage swaps it for a fresh Vector once
    * every queued string has shown.
    */
   public static Vector messageQueue = new Vector();
   public Image weaponIcon = null;
   public int itemId = 0;
   private int iconSize = 24;
   public Monster element = null;
   public int slot = 0;
   private int frameCount = 0;

   public MessagePanel(GameScreen game, GameScene world) {
      this.game = game;
      this.world = world;
   }

   public final void drawMessage(Graphics g) {
      g.setFont(DrawUtil.smallFont);
      int boxHeight;
      int left;
      int textWidth = DrawUtil.smallFont.stringWidth(this.messages[this.index]);
      int fontHeight = DrawUtil.smallFont.getHeight();
      g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
      int boxWidth;
      // item ids 10..84 are shown with a weapon icon beside the text
      if(this.itemId >= 10 && this.itemId <= 84) {
         // The box widens by the icon size and takes the icon's height when the font is shorter;
         // for example, id 20 with text 60 wide and a font 14 high gives an 84 by 24 box.
         boxWidth = textWidth + this.iconSize;
         if(fontHeight <= this.iconSize) {
            boxHeight = this.iconSize;
         } else {
            boxHeight = DrawUtil.smallFont.getHeight();
         }
      } else {
         boxWidth = DrawUtil.smallFont.stringWidth(this.messages[this.index]);
         boxHeight = DrawUtil.smallFont.getHeight();
      }

      left = Screen.centerX - boxWidth / 2;
      int top = Screen.centerY - boxHeight / 2;
      // The frame is 20 wider and 8 taller than the content and starts 10 left of it and 4 above
      // it, so an 84 by 24 box gets a 104 by 32 frame.
      DrawUtil.drawBevelFrame(g, boxWidth + 20, boxHeight + 8, left - 10, top - 4, 0);
      g.setColor(16777215);
      g.setClip(Screen.centerX - boxWidth / 2, top, boxWidth, boxHeight);
      if(this.itemId >= 10 && this.itemId <= 84) {
         DrawUtil.drawColoredString(g, this.messages[this.index], left + this.iconSize, top, 20);
      } else {
         DrawUtil.drawColoredString(g, this.messages[this.index], Screen.centerX, top, 17);
      }

      this.drawItemIcon(g, top, left - 6);
      // Each box stays until GameScene.tick passes 15; then the next message shows, and after the
      // last one the list resets and play returns to state 0.
      if(GameScene.tick > 15) {
         ++this.index;
         GameScene.tick = 0;
         this.weaponIcon = null;
         this.game.hud.clearStatus();
         if(this.index == this.messages.length) {
            this.index = 0;
            this.itemId = 0;
            GameScene.state = 0;
         }
      }

   }

   /**
    * Moves to the next message at once, without waiting for the tick or clearing the HUD status,
    * and ends the list with state 0 after the last entry.
    */
   public final void advanceMessage() {
      ++this.index;
      GameScene.tick = 0;
      this.weaponIcon = null;
      if(this.index == this.messages.length) {
         this.index = 0;
         this.itemId = 0;
         GameScene.state = 0;
      }

   }

   private void drawQueuedMessage(Graphics g) {
      // Nothing is drawn while GameConfig.busy is set, and the index does not advance either.
      if(GameConfig.busy) {
         return;
      } else {
         g.setFont(DrawUtil.smallFont);
         int boxHeight;
         int left;
         int textWidth = DrawUtil.smallFont.stringWidth((String)messageQueue.elementAt(this.index));
         int fontHeight = DrawUtil.smallFont.getHeight();
         g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
         // The icon choice here comes from the dialog's reward type, read again every frame, not
         // from the value grantRewards leaves.
         this.itemId = this.world.dialog.rewardType;
         int boxWidth;
         if(this.itemId >= 10 && this.itemId <= 84) {
            boxWidth = textWidth + this.iconSize;
            if(fontHeight <= this.iconSize) {
               boxHeight = this.iconSize;
            } else {
               boxHeight = DrawUtil.smallFont.getHeight();
            }
         } else {
            boxWidth = DrawUtil.smallFont.stringWidth((String)messageQueue.elementAt(this.index));
            boxHeight = DrawUtil.smallFont.getHeight();
         }

         left = Screen.centerX - boxWidth / 2;
         int top = Screen.centerY - boxHeight / 2;
         DrawUtil.drawBevelFrame(g, boxWidth + 20, boxHeight + 8, left - 10, top - 4, 0);
         g.setColor(16777215);
         g.setClip(Screen.centerX - boxWidth / 2, top, boxWidth, boxHeight);
         if(this.itemId >= 10 && this.itemId <= 84) {
            DrawUtil.drawColoredString(g, (String)messageQueue.elementAt(this.index), left + this.iconSize, top, 20);
         } else {
            DrawUtil.drawColoredString(g, (String)messageQueue.elementAt(this.index), Screen.centerX, top, 17);
         }

         this.drawItemIcon(g, top, left - 6);
         if(GameScene.tick > 15) {
            ++this.index;
            GameScene.tick = 0;
            this.weaponIcon = null;
            this.game.hud.clearStatus();
            // Once the queue is exhausted, it is replaced by a new empty Vector, the dialog's
            // reward display is cleared, and advance lets the dialog script continue.
            if(this.index == messageQueue.size()) {
               this.itemId = 0;
               messageQueue.removeAllElements();
               messageQueue = null;
               messageQueue = new Vector();
               this.index = 0;
               this.world.dialog.rewardShown = false;
               this.world.dialog.done = true;
               this.world.dialog.advance();
            }
         }

      }
   }

   /**
    * Needs world.dialog to be non-null. While shakeActive is set, only the shake runs. Otherwise
    * the dialog draws itself when autoAdvance is set, queued reward messages show when rewardShown
    * is set, and an ended dialog leaves a black screen with its label centered.
    */
   public final void drawScreen(Graphics g) {
      if(!this.world.dialog.shakeActive) {
         if(!this.world.dialog.sceneCleared) {
            if(this.world.dialog.autoAdvance) {
               this.world.dialog.render(g);
            } else if(this.world.dialog.rewardShown) {
               this.drawQueuedMessage(g);
            } else if(this.world.dialog.ended) {
               g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
               g.setColor(0);
               g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
               DrawUtil.drawColoredString(g, this.world.dialog.label, Screen.centerX, Screen.centerY, 17);
            }
         }

         ++this.frameCount;
      } else {
         this.applyShake(g);
      }

   }

   /**
    * Opens the dialog for the first hint whose mission entry has version 0, using the names entry
    * at the same index, so hints and names must be parallel. Nothing happens when no hint matches.
    */
   public final void showFirstPendingDialog() {
      if(this.element.hints.length != 0) {
         for(int i = 0; i < this.element.hints.length; ++i) {
            this.currentElement = (ElementData)GameScreen.mission.entries.get(this.element.hints[i]);
            if(this.currentElement.version == 0) {
               this.world.dialog = null;
               this.world.dialog = new DialogBox(this.world, null, 2, 1, 10);
               this.world.dialog.open(this.element.names[i], 0, 0, 60, 28, 33);
               this.world.paused = true;
               if(this.element != null) {
                  this.element.stationary = true;
               }

               GameScene.state = 1;
               return;
            }
         }
      }

   }

   /**
    * Runs the same scan as showFirstPendingDialog without opening anything; as a side effect,
    * currentElement ends as the last entry looked up.
    */
   public final boolean hasPendingUnlock(Monster monster) {
      if(monster.hints.length != 0) {
         for(int i = 0; i < monster.hints.length; ++i) {
            this.currentElement = (ElementData)GameScreen.mission.entries.get(monster.hints[i]);
            if(this.currentElement.version == 0) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Each path entry with version 1 is checked, and it passes when met reaches flagCount plus
    * requirementCount. For example, two flags and one gold requirement need met to reach 3, while
    * an entry with no flags and no requirements passes at once.
    */
   public final boolean isConditionMet(Monster monster) {
      if(monster.paths.length != 0) {
         for(int i = 0; i < monster.paths.length; ++i) {
            this.currentElement = (ElementData)GameScreen.mission.entries.get(monster.paths[i]);
            if(this.currentElement.version == 1) {
               int met = 0;
               int flagCount = this.currentElement.labels[2].length;
               int requirementCount = this.currentElement.requirements.length;
               int j;
               if(flagCount != 0) {
                  for(j = 0; j < flagCount; ++j) {
                     this.otherElement = (ElementData)GameScreen.mission.entries.get(this.currentElement.labels[2][j]);
                     // A flag counts when the referenced entry's version equals the wanted value
                     // in labelValues[2] at the same index.
                     if(this.otherElement.version == this.currentElement.labelValues[2][j]) {
                        ++met;
                     }
                  }
               }

               if(requirementCount != 0) {
                  for(j = 0; j < requirementCount; ++j) {
                     // Requirements are pairs of type and amount. Type 1 needs at least that much
                     // gold, types from 40 up go to GameState.hasCardAtLeast, and any other type
                     // never counts, so an entry that holds one cannot pass.
                     if(this.currentElement.requirements[j][0] == 1) {
                        if(GameState.gold >= this.currentElement.requirements[j][1]) {
                           ++met;
                        }
                     } else if(this.currentElement.requirements[j][0] >= 40 && GameState.hasCardAtLeast(this.currentElement.requirements[j][0], this.currentElement.requirements[j][1])) {
                        ++met;
                     }
                  }
               }

               if(met == flagCount + requirementCount) {
                  return true;
               }
            }
         }
      }

      return false;
   }

   /**
    * Loads the weapon sheet lazily and keeps it until a message advances, which nulls weaponIcon.
    * The sheet is 8 cells of 24 pixels wide, so index 13 from mapIdToIndex is drawn from column 5,
    * row 1. An index of -1 or a null sheet draws nothing.
    */
   private final void drawItemIcon(Graphics g, int y, int x) {
      if(this.itemId >= 10 && this.itemId <= 84) {
         if(this.weaponIcon == null) {
            this.weaponIcon = DrawUtil.loadImage("/pro/weapon.png");
         }

         int frame;
         if((frame = GameState.mapIdToIndex(this.itemId)) != -1 && this.weaponIcon != null) {
            ImageDraw.drawFrameAtPosition(g, this.weaponIcon, frame % 8, frame / 8, 24, 24, x, y);
         }
      }

   }

   /**
    * Only the first path entry with version 1 decides. If all its conditions are met, the codes
    * entry at that index opens; otherwise a random labels entry opens when tags is empty, or else
    * the tags entry at that index. Returns false whenever a dialog opens, and true when no path
    * entry has version 1, including when paths is empty.
    */
   public final boolean tryStartDialog() {
      if(this.element.paths.length != 0) {
         for(int i = 0; i < this.element.paths.length; ++i) {
            this.currentElement = (ElementData)GameScreen.mission.entries.get(this.element.paths[i]);
            if(this.currentElement.version == 1) {
               int met = 0;
               int flagCount = this.currentElement.labels[2].length;
               int requirementCount = this.currentElement.requirements.length;
               int j;
               if(flagCount != 0) {
                  for(j = 0; j < flagCount; ++j) {
                     this.otherElement = (ElementData)GameScreen.mission.entries.get(this.currentElement.labels[2][j]);
                     if(this.otherElement.version == this.currentElement.labelValues[2][j]) {
                        ++met;
                     }
                  }
               }

               if(requirementCount != 0) {
                  for(j = 0; j < requirementCount; ++j) {
                     if(this.currentElement.requirements[j][0] == 1) {
                        if(GameState.gold >= this.currentElement.requirements[j][1]) {
                           ++met;
                        }
                     } else if(this.currentElement.requirements[j][0] >= 40 && GameState.hasCardAtLeast(this.currentElement.requirements[j][0], this.currentElement.requirements[j][1])) {
                        ++met;
                     }
                  }
               }

               if(met == flagCount + requirementCount) {
                  this.world.dialog = null;
                  this.world.dialog = new DialogBox(this.world, null, 2, 1, 10);
                  this.world.dialog.open(this.element.codes[i], 0, 0, 60, 28, 33);
                  this.world.paused = true;
                  if(this.element != null) {
                     this.element.stationary = true;
                  }

                  GameScene.state = 1;
                  return false;
               }

               int pick;
               if(this.element.tags.length == 0) {
                  this.world.dialog = null;
                  this.world.dialog = new DialogBox(this.world, null, 2, 1, 10);
                  pick = DrawUtil.randomInRange(0, this.element.labels.length - 1);
                  this.world.dialog.open(this.element.labels[pick], 0, 0, 60, 28, 33);
                  this.world.paused = true;
                  if(this.element != null) {
                     this.element.stationary = true;
                  }

                  GameScene.state = 1;
                  return false;
               }

               this.world.dialog = null;
               this.world.dialog = new DialogBox(this.world, null, 2, 1, 10);
               this.world.dialog.open(this.element.tags[i], 0, 0, 60, 28, 33);
               this.world.paused = true;
               if(this.element != null) {
                  this.element.stationary = true;
               }

               GameScene.state = 1;
               return false;
            }
         }
      }

      return true;
   }

   /**
    * When labels exist, a random one opens as a dialog. When none exist, a monster with a sprite
    * sheet gets its walk frames back if range is positive, is set to frame slot, and is released
    * from element.
    */
   public final void showRandomMessage() {
      if(this.element.labels.length != 0) {
         this.world.dialog = null;
         this.world.dialog = new DialogBox(this.world, null, 2, 1, 10);
         int pick = DrawUtil.randomInRange(0, this.element.labels.length - 1);
         this.world.dialog.open(this.element.labels[pick], 0, 0, 60, 28, 33);
         this.world.paused = true;
         if(this.element != null) {
            this.element.stationary = true;
         }

         GameScene.state = 1;
      } else {
         if(this.element != null && this.element.sheet != null) {
            if(this.element.range > 0) {
               this.element.setFrameOrder(AnimatedSprite.walkFrames[this.element.direction]);
            }

            this.element.setFrame(this.slot);
            this.element = null;
            return;
         }

      }
   }

   /**
    * Turns a sprite to match heroAction -4, -3, -2 or -1, using frames 15, 10, 5 and 0 and
    * clearing the frame sequence; any other action leaves the sprite unchanged.
    */
   public static void faceHeroAction(AnimatedSprite sprite) {
      switch(GameScene.heroAction) {
      case -4:
         sprite.setFrameOrder(null);
         sprite.setFrame(15);
         break;
      case -3:
         sprite.setFrameOrder(null);
         sprite.setFrame(10);
         break;
      case -2:
         sprite.setFrameOrder(null);
         sprite.setFrame(5);
         break;
      case -1:
         sprite.setFrameOrder(null);
         sprite.setFrame(0);
         break;
      default:
      }
   }

   /**
    * Faces the sprite as faceHeroAction does and also pushes it back by defaultDelay; for example,
    * action -3 sets frame 10 and moves it right. With heroAction 0, the hero's facing decides
    * instead, and facing 2 also gives frame 10 and a move right.
    */
   private void stepBack(AnimatedSprite sprite) {
      switch(GameScene.heroAction) {
      case -4:
         sprite.setFrameOrder(null);
         sprite.setFrame(15);
         sprite.translate(-sprite.defaultDelay, 0);
         return;
      case -3:
         sprite.setFrameOrder(null);
         sprite.setFrame(10);
         sprite.translate(sprite.defaultDelay, 0);
         return;
      case -2:
         sprite.setFrameOrder(null);
         sprite.setFrame(5);
         sprite.translate(0, -sprite.defaultDelay);
         return;
      case -1:
         sprite.setFrameOrder(null);
         sprite.setFrame(0);
         sprite.translate(0, sprite.defaultDelay);
         return;
      case 0:
         // no active action: step back against the hero's facing
         switch(GameScene.heroFacing) {
         case 0:
            sprite.setFrameOrder(null);
            sprite.setFrame(0);
            sprite.translate(0, sprite.defaultDelay);
            return;
         case 1:
            sprite.setFrameOrder(null);
            sprite.setFrame(5);
            sprite.translate(0, -sprite.defaultDelay);
            return;
         case 2:
            sprite.setFrameOrder(null);
            sprite.setFrame(10);
            sprite.translate(sprite.defaultDelay, 0);
            return;
         case 3:
            sprite.setFrameOrder(null);
            sprite.setFrame(15);
            sprite.translate(-sprite.defaultDelay, 0);
         }
      default:
      }
   }

   /**
    * Kinds other than 2 push the sprite back unless skipMove is set; the result is true only for
    * kind 1.
    */
   public final boolean bumpedIntoChest(AnimatedSprite sprite, boolean skipMove) {
      if(this.element.kind != 2 && !skipMove) {
         this.stepBack(sprite);
      }

      if(this.element.kind == 1) {
         return true;
      } else {
         return false;
      }
   }

   public final void grantRewards() {
      // A code of "0" means the element has no mission entry. Only an entry at version 6 grants
      // anything, and moving it to version 7 stops a second grant.
      if(!this.element.code.equals("0")) {
         ElementData data;
         if((data = (ElementData)GameScreen.mission.entries.get(this.element.code)).version == 6) {
            this.element.setFrame(1);
            if(data.version == 6) {
               data.version = 7;
            }

            int i = 0;
            int count;
            if((count = data.rewards.length) != 0) {
               this.messages = null;
               this.messages = new String[count];

               for(i = 0; i < count; ++i) {
                  // Reward pairs are a type and an amount: type 1 adds gold, and every other type
                  // adds that item and records its id. So itemId ends as the last item's id and
                  // picks the icon for every message in the list; for example, {1,50} then {23,1}
                  // gives two messages and itemId 23.
                  if(data.rewards[i][0] == 1) {
                     this.messages[i] = "获得金钱x" + data.rewards[i][1];
                     GameState.adjustGold(data.rewards[i][1], 1);
                  } else {
                     GameState.addItem(data.rewards[i][0], data.rewards[i][1]);
                     this.itemId = data.rewards[i][0];
                     this.messages[i] = "获得" + GameScreen.table.getName(data.rewards[i][0]);
                  }
               }
            }

            GameScene.tick = 0;
            // With no rewards, the chest still changes frame and moves to version 7, but no
            // message list starts and element is kept.
            if(count != 0) {
               this.element = null;
               GameScene.state = 2;
            }

         }
      }
   }

   public final void enterLocation(int tile) {
      // Trigger tiles start at 11, so tile 13 reads row 2. Each row holds the target stage, the
      // entrance and a mission id, and id 0 warps with no condition.
      if(this.world.sceneData.triggers[tile - 11][2] == 0) {
         this.world.frameCount = 0;
         // lastStage must be saved before stage changes, because changesMusic compares the two,
         // and the music choice is made before startMode(0) is called.
         GameConfig.lastStage = GameConfig.stage;
         GameConfig.stage = this.world.sceneData.triggers[tile - 11][0];
         GameConfig.entrance = this.world.sceneData.triggers[tile - 11][1];
         this.game.newMusic = this.game.changesMusic(GameConfig.stage, GameConfig.lastStage);
         this.game.startMode(0);
      } else {
         ElementData data;
         // A nonzero id is looked up as a string key. Version 2 warps, version 8 shows the entry's
         // name as a single message unless it is "NULL", and other versions do nothing visible.
         if((data = (ElementData)GameScreen.mission.entries.get(Integer.toString(this.world.sceneData.triggers[tile - 11][2]))).version == 2) {
            this.world.frameCount = 0;
            GameConfig.lastStage = GameConfig.stage;
            GameConfig.stage = this.world.sceneData.triggers[tile - 11][0];
            GameConfig.entrance = this.world.sceneData.triggers[tile - 11][1];
            this.game.newMusic = this.game.changesMusic(GameConfig.stage, GameConfig.lastStage);
            this.game.startMode(0);
         } else {
            if(data.version == 8) {
               if(!data.name.equals("NULL")) {
                  this.messages = null;
                  this.messages = new String[1];
                  this.messages[0] = data.name;
                  GameScene.tick = 0;
                  GameScene.state = 2;
               }

               return;
            }

            if(data.version == 1) {
               if(data.labels[2].length > 0) {
                  for(int i = 0; i < data.labels[2].length; ++i) {
                     GameScreen.mission.entries.get(Integer.toString(i));
                  }
               }

               return;
            }

         }
      }
   }

   // Shakes the view vertically until the countdown runs out, then resumes the dialog.
   private void applyShake(Graphics g) {
      // shakeCount is compared before it is decremented, so a count of 3 gives four shaken frames,
      // at new values 2, 1, 0 and -1, and the fifth call ends the shake. Even values move drawing
      // down by shakeAmplitude and odd ones, including -1, move it up; the ending step undoes any
      // translation.
      if(this.world.dialog.shakePending) {
         if(this.world.dialog.shakeCount-- < 0) {
            this.world.dialog.shakeAmplitude = 0;
            this.world.dialog.shakeCount = 0;
            this.world.dialog.shakePending = false;
            this.world.dialog.shakeActive = false;
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            DialogBox.drawn = true;
            this.world.dialog.done = true;
            this.world.dialog.advance();
            return;
         }

         if(this.world.dialog.shakeCount % 2 == 0) {
            g.translate(0, this.world.dialog.shakeAmplitude);
         } else {
            g.translate(0, -this.world.dialog.shakeAmplitude);
         }

      }
   }

   public final void handleKey(int key) {
      switch(key) {
      case -5:
      case 53:
         // Key codes -5 and 53 act only on an auto-advancing dialog. When advance reports that it
         // has finished, the world unpauses, state returns to 0 and the dialog is dropped. Codes
         // -4, 54, -3 and 52 are consumed with no effect.
         if(this.world.dialog != null && this.world.dialog.autoAdvance) {
            if(this.world.dialog.advance()) {
               this.world.paused = false;
               this.game.hud.clearStatus();
               GameScene.state = 0;
               if(this.world.dialog != null) {
                  this.world.dialog = null;
                  return;
               }
               break;
            }

            return;
         }
         break;
      case -4:
      case 54:
         return;
      case -3:
      case 52:
         return;
      default:
         break;
      }
   }

   public final void update() {
      // Drives dialogs without autoAdvance and closes one once lineIndex reaches lineCount: it
      // releases the dialog, clears the monster's stationary flag when the monster has a sheet,
      // and returns to state 0.
      if(this.world.dialog != null && !this.world.dialog.autoAdvance) {
         this.world.dialog.updateCommands(this.world);
         if(this.world.dialog.lineIndex >= this.world.dialog.lineCount) {
            if(this.element != null && this.element.sheet != null) {
               this.element.stationary = false;
               this.element = null;
            }

            this.world.paused = false;
            this.game.hud.clearStatus();
            GameScene.state = 0;
            if(this.world.dialog != null) {
               this.world.dialog.release();
               this.world.dialog = null;
            }
         }

      }
   }

   public final void showPendingMessage() {
      // Mission ids and dialog ids for the current GameConfig.entrance are parallel arrays. The
      // first mission at version 1 opens its dialog, without freezing any monster.
      if(this.world.sceneData.entranceMissions[GameConfig.entrance].length != 0) {
         for(int i = 0; i < this.world.sceneData.entranceMissions[GameConfig.entrance].length; ++i) {
            this.currentElement = (ElementData)GameScreen.mission.entries.get(Integer.toString(this.world.sceneData.entranceMissions[GameConfig.entrance][i]));
            if(this.currentElement.version == 1) {
               this.world.dialog = null;
               this.world.dialog = new DialogBox(this.world, null, 2, 1, 10);
               this.world.dialog.open(Integer.toString(this.world.sceneData.entranceDialogs[GameConfig.entrance][i]), 0, 0, 60, 28, 33);
               this.world.paused = true;
               GameScene.state = 1;
               break;
            }
         }
      }

   }
}
