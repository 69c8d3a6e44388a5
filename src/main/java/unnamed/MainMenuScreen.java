/*
 * Runs the game's main menu: it loads its resources over several update calls, handles menu keys,
 * applies settings and draws the menu over a moving 3D backdrop. update() counts moveFrames down
 * from 10 and does one loading step on some of the counts. handleInput() acts on the MenuTree node
 * in view, and can open the MessageBox for confirmations. finish() moves the backdrop camera and
 * scrolls text, paint() draws the 2D menu layers, and hide() renders the 3D track. The busy,
 * confirmOpen and loadingPending flags are shared between these methods and decide which input and
 * drawing paths run.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MainMenuScreen extends Stopwatch {
   /**
    * Backdrop shot tables, indexed first by levelIndex and then by pickIndex; stageCounts gives
    * how many shots each level row has.
    */
   private static final int[] stageCounts = new int[]{5, 5, 5, 5};
   private static final int[][] yOffsets = new int[][]{{-112, -128, -48, -128, -48}, {-80, -64, -16, 16, -96}, {-112, -112, 0, -64, -32}, {-64, -48, -32, -256, 16}};
   private static final int[][] startXs = new int[][]{{-416, 756, -480, 480, -832}, {128, -172, -1344, -160, 544}, {-384, 340, -1760, 416, -192}, {384, -2092, 384, -576, 1568}};
   private static final int[][] targetXs = new int[][]{{96, -256, 288, -320, -736}, {-352, 468, -1856, 640, -192}, {224, -1196, -1216, -352, 1568}, {-448, -1292, -480, 352, 1056}};
   /**
    * Countdown of loading steps. update() runs one step per call from 10 down to 1, and reset()
    * sets it back to 10 so the whole load runs again.
    */
   private int moveFrames = 10;
   private MenuTree menuModel;
   private ScrollText textPanel;
   private MessageBox confirmDialog;
   private boolean confirmOpen;
   private Image logoImage;
   private Camera playerSprite;
   private NodeGroup camera;
   /**
    * pickX and pickY are the yaw and pitch given to playerSprite's rotation; pickX sweeps from
    * startXs toward targetXs.
    */
   private int pickX;
   private int pickY;
   private int pickIndex;
   private int levelIndex;
   private boolean movingRight;
   /**
    * True while a Hud fade is running; paint() then only advances the fade, and finish() stops
    * moving the camera.
    */
   private boolean loadingPending;
   private boolean wasSoundOn;
   private boolean dataReset;
   /**
    * Set while applyOption runs or the scene is loading, so handleInput drops keys in that time.
    */
   private boolean busy;
   private String operatorUrl;

   public MainMenuScreen() {
   }

   /**
    * Returns the number of steps still left, 0 once loading is done, or -1 if any step throws. The
    * order of the steps matters: step 10 reads operatorUrl before step 8 builds the menu, because
    * buildMenu only adds the operator entry when that URL is set. Counts 5 to 1 do no work and
    * only use up calls before the menu becomes active.
    */
   public final int update() {
      try {
         switch(this.moveFrames) {
         case 10:
            this.loadOperatorUrl();
            if (Game.soundOn) {
               Game.view.setMusicVolume(Game.musicVolume);
               Game.view.playMusic(0);
            }

            this.textPanel = new ScrollText(Language.getString(23) + "\nv." + ((MIDlet)Game.midlet).getAppProperty("MIDlet-Version"));
            break;
         case 9:
            this.logoImage = ImageLoader.loadImage(TrackLoader2.interfacePath + "logo.png");
            break;
         case 8:
            this.buildMenu();
            break;
         case 7:
            this.levelIndex = 0;
            TrackLoader.checkPointCells = (int[][])null;
            TrackLoader.clearRaceData();
            TrackLoader.loadMap("/data/level/menu" + this.levelIndex + ".trk");
            this.camera = new NodeGroup();
            this.camera.setOffset(0, 0, 0);
            TrackLoader.addModel(this.camera);
            this.playerSprite = Camera.create(Game.screenWidth, Game.screenHeight, 768, 100, 8192);
            Game.model.add(this.playerSprite);
            // nextStep() increments pickIndex right away, so the first shot is the one after this
            // random pick, taken modulo 5.
            this.pickIndex = Game.random.nextInt(stageCounts[this.levelIndex]);
            this.nextStep();
            // Runs one finish() pass so the camera gets a view and a rotation before the first
            // frame.
            this.finish();
            this.busy = false;
            break;
         case 6:
            this.loadingPending = Hud.startFade(false);
            this.wasSoundOn = false;
            this.confirmOpen = false;
            RaceScreen.setReplayFlags(false, false);
            break;
         default:
            break;
         }

         this.moveFrames--;
         if (this.moveFrames <= 0) {
            // Starts the inherited timing fields from the moment loading ends.
            this.startTime = this.lastTime = System.currentTimeMillis();
            return 0;
         } else {
            return this.moveFrames;
         }
      } catch (Exception e) {
         return -1;
      }
   }

   /**
    * Builds the menu tree. Node ids are 0 for the root, 1 for settings, 2 for its child list, 3
    * for the operator link, 4 for help, 5 for toggles, and 6 and 7 for text screens. Each int[] is
    * the path of item indices from the root to the parent item. Afterwards it sets each option's
    * selected index from the current Game state.
    */
   private void buildMenu() {
      this.menuModel = null;
      this.menuModel = new MenuTree();
      Message[] rootItems = new Message[]{new Message(Language.getString(0), (String[])null), new Message(Language.getString(1), (String[])null), new Message(Language.getString(2), (String[])null), new Message(Language.getString(3), (String[])null), new Message(Language.getString(4), (String[])null), new Message(Language.getString(5), (String[])null)};
      Message[] operatorItems = new Message[]{new Message((String)null, (String[])null)};
      Message[] helpItems = new Message[]{new Message((String)null, (String[])null)};
      Message[] creditsItems = new Message[]{new Message((String)null, (String[])null)};
      Message[] resetItems = new Message[]{new Message((String)null, (String[])null)};
      Message[] levelItems = new Message[]{new Message(Language.getString(25), (String[])null), new Message(Language.getString(26), (String[])null), new Message(Language.getString(27), (String[])null)};
      Message[] toggleItems = new Message[]{new Message(Language.getString(72), new String[]{Language.getString(17), Language.getString(18)}), new Message(Language.getString(73), new String[]{Language.getString(17), Language.getString(18)}), new Message(Language.getString(74), new String[]{Language.getString(17), Language.getString(18)})};
      Message[] settingsItems = new Message[]{new Message(Language.getString(6), new String[]{Language.getString(7), Language.getString(8), Language.getString(9), Language.getString(18)}), new Message(Language.getString(10), new String[]{Language.getString(17), Language.getString(18)}), new Message(Language.getString(11), new String[]{Language.getString(12), Language.getString(13), Language.getString(15), Language.getString(14), Language.getString(16)}), new Message(Language.getString(71), (String[])null), new Message(Language.getString(28), (String[])null)};
      this.menuModel.addNodes(0, (int[])null, rootItems);
      this.menuModel.addNodes(1, new int[]{1}, settingsItems);
      this.menuModel.addNodes(5, new int[]{1, 3}, toggleItems);
      if (this.operatorUrl != null) {
         this.menuModel.addNodes(3, new int[]{3}, operatorItems);
      }

      this.menuModel.addNodes(4, new int[]{4}, helpItems);
      this.menuModel.addNodes(2, new int[]{2}, levelItems);
      this.menuModel.addNodes(6, new int[]{2, 1}, creditsItems);
      this.menuModel.addNodes(7, new int[]{2, 2}, resetItems);
      // Volume option: index 3 means sound off; otherwise 40 maps to 0, 70 maps to 1, and any
      // other volume maps to 2.
      settingsItems[0].index = !Game.soundOn ? 3 : (Game.musicVolume == 40 ? 0 : (Game.musicVolume == 70 ? 1 : 2));
      settingsItems[1].index = Game.musicOn ? 0 : 1;
      // The language option index is kept in Game.buttonL, which applyOption fills from
      // Language.getLanguage().
      settingsItems[2].index = Game.buttonL;
      toggleItems[0].index = Game.musicPlaying ? 0 : 1;
      toggleItems[1].index = Game.pendingSwitch ? 0 : 1;
      toggleItems[2].index = Game.raceFinished ? 0 : 1;
   }

   public final void reset() {
      if (this.menuModel != null) {
         this.menuModel.clear();
         this.menuModel = null;
      }

      if (this.textPanel != null) {
         this.textPanel.clear();
         this.textPanel = null;
      }

      if (this.confirmDialog != null) {
         this.confirmDialog.clear();
         this.confirmDialog = null;
      }

      this.logoImage = null;
      this.playerSprite = null;
      this.camera = null;
      ModelLoader.clear();
      this.moveFrames = 10;
   }

   /**
    * Key codes 4096 and 131072 both count as "select" here. The labelled block does the
    * screen-specific actions first. After it, the shared navigation code also runs for the same
    * key, so one select key press can both set panel text and move into a node.
    */
   public final void handleInput(int key) {
      if (this.busy) {
         return;
      }

      int currentId = this.menuModel.getCurrentId();
      int index = this.menuModel.getIndex();
      selection: {
         if (currentId == 0) {
            switch(index) {
            case 0:
               if (key != 4096 && key != 131072) {
                  break;
               }

               // If startFade returns false, no fade is running and the next screen is shown at
               // once. Otherwise paint() shows it once the fade finishes, because wasSoundOn is
               // true.
               this.loadingPending = Hud.startFade(true);
               this.wasSoundOn = true;
               if (!this.loadingPending) {
                  this.wasSoundOn = true;
                  ((Settings)Game.sprites[3]).phase = 0;
                  Settings.selectedIndex = 0;
                  Game.level.show(Game.sprites[3]);
               }
               break;
            case 4:
               if (key != 4096 && key != 131072) {
                  break;
               }

               this.textPanel.setText(Language.getString(23) + "\n\nv." + ((MIDlet)Game.midlet).getAppProperty("MIDlet-Version"));
               this.textPanel.setTitle(Language.getString(4));
               break;
            case 5:
               if (key != 4096 && key != 131072) {
                  break;
               }

               // Second press answers the exit confirmation
               if (this.confirmOpen) {
                  if (this.confirmDialog.isConfirmed()) {
                     Game.quit();
                     return;
                  }

                  this.confirmOpen = false;
                  this.menuModel.moveOut();
                  break;
               }

               // The dialog is created on first use and then reused by both the exit and the reset
               // confirmations.
               if (this.confirmDialog == null) {
                  this.confirmDialog = new MessageBox();
               }

               this.confirmDialog.open(Language.getString(31), true);
               this.confirmOpen = true;
               break;
            default:
               break;
            }
         } else if (currentId == 2) {
            switch(index) {
            case 0:
               if (key != 4096 && key != 131072) {
                  break;
               }

               RaceScreen.setReplayFlags(true, true);
               Game.vehicle.activeSprite.setState(0);
               Game.level.show(Game.sprites[2]);
               return;
            case 1:
               break;
            case 2:
               if (key != 4096 && key != 131072) {
                  // Leaving the labelled block skips the shared help text below. Only case 1 falls
                  // through to it.
                  break selection;
               }

               String credits = "";

               // Joins each credit heading (string 76+i) with its entry, and puts a blank line
               // between entries.
               for(int i = 0; i < Language.creditIds.length; ++i) {
                  if (i > 0) {
                     credits = credits + "\n\n";
                  }

                  credits = credits + Language.getString(76 + i) + "\n" + Language.getString(Language.creditIds[i]);
               }

               this.textPanel.setText(credits);
               this.textPanel.setTitle(Language.getString(27));
               break selection;
            default:
               break selection;
            }

            if (key == 4096 || key == 131072) {
               this.textPanel.setText(Language.getString(24));
               this.textPanel.setTitle(Language.getString(26));
            }
         } else if (currentId == 1) {
            switch(index) {
            case 4:
               if (key != 4096 && key != 131072) {
                  break;
               }

               // Two confirmations: first to erase the saved data, then to close the notice
               if (this.confirmOpen) {
                  if (this.confirmDialog.isConfirmed()) {
                     if (!this.dataReset) {
                        Game.vehicle.resetProgress();
                        Game.vehicle.saveProgress();
                        SaveData.clearSlot(0);
                        SaveData.clearSlot(1);
                        SaveData.clearSlot(2);
                        SaveData.clearSlot(3);

                        for(int i = 0; i < Game.unlocked.length; ++i) {
                           Game.unlocked[i] = false;
                        }

                        Game.hasProgress = false;
                        this.confirmDialog.setMessage(Language.getString(30));
                        this.dataReset = true;
                        break;
                     }

                     this.confirmOpen = false;
                     break;
                  }

                  this.confirmOpen = false;
                  break;
               }

               if (this.confirmDialog == null) {
                  this.confirmDialog = new MessageBox();
               }

               this.confirmDialog.open(Language.getString(29), true);
               this.dataReset = false;
               this.confirmOpen = true;
               break;
            default:
               break;
            }
         }
      }

      // While a confirmation is open, only cancel and the two selection keys reach the dialog, so
      // menu navigation is frozen.
      if (this.confirmOpen) {
         if (key == 262144) {
            this.confirmOpen = false;
         }

         if (key == 32768) {
            this.confirmDialog.selectPrevious();
         }

         if (key == 65536) {
            this.confirmDialog.selectNext();
            return;
         }
      } else {
         // The operator entry is skipped when no operator URL is set
         if (key == 32768) {
            this.menuModel.moveUp();
            if (this.operatorUrl == null && this.menuModel.getCurrentId() == 0 && this.menuModel.getIndex() == 3) {
               this.menuModel.moveUp();
            }
         }

         if (key == 65536) {
            this.menuModel.moveDown();
            if (this.operatorUrl == null && this.menuModel.getCurrentId() == 0 && this.menuModel.getIndex() == 3) {
               this.menuModel.moveDown();
            }
         }

         if (key == 8192) {
            this.menuModel.previousValue();
         }

         if (key == 16384) {
            this.menuModel.nextValue();
         }

         if (key == 4096 || key == 131072) {
            // Opening the operator link quits the application. If platformRequest throws, it moves
            // out twice to leave the operator node.
            if (this.menuModel.getCurrentId() == 0 && this.menuModel.getIndex() == 3) {
               try {
                  ((MIDlet)Game.midlet).platformRequest(this.operatorUrl);
                  Game.quit();
                  return;
               } catch (Exception e) {
                  this.menuModel.moveOut();
                  this.menuModel.moveOut();
               }
            } else {
               this.menuModel.moveIn();
            }
         }

         if (key == 262144) {
            // Leaving the settings node saves the settings.
            if (this.menuModel.getCurrentId() == 1) {
               SaveData.saveSettings();
            }

            this.menuModel.moveOut();
         }

         // After the cursor or value changes in settings or toggles, the node's chosen option
         // index is applied right away.
         if ((this.menuModel.getCurrentId() == 1 || this.menuModel.getCurrentId() == 5) && (key == 4096 || key == 131072 || key == 8192 || key == 16384)) {
            this.applyOption(this.menuModel.getIndex(), this.menuModel.getNode(this.menuModel.getIndex()).index);
         }
      }
   }

   /**
    * Applies one setting. It marks busy, so that keys arriving while the menu is rebuilt are
    * dropped.
    */
   private void applyOption(int index, int value) {
      this.busy = true;
      if (this.menuModel.getCurrentId() == 1) {
         switch(index) {
         case 0:
            if (value == 3) {
               Game.soundOn = false;
               Game.view.stopMusic();
            } else {
               Game.soundOn = true;
               // Gets the volume from Game.volumeLevels using the option index 0 to 2; index 3 was
               // handled above as sound off.
               Game.musicVolume = Game.volumeLevels[value];
               Game.view.setMusicVolume(Game.musicVolume);
               Game.view.playMusic(0);
            }
            break;
         case 1:
            Game.musicOn = value == 0;
            break;
         case 2:
            Game.texts.loadLanguage(value);
            Game.buttonL = Language.getLanguage();
            // After a language change, the menu is rebuilt with the new strings. The calls then
            // walk to root item 1, into settings, and down to item 2, the language entry, and
            // restore the chosen value there.
            this.buildMenu();
            this.menuModel.moveDown();
            this.menuModel.moveIn();
            this.menuModel.moveDown();
            this.menuModel.moveDown();
            this.menuModel.getNode(this.menuModel.getIndex()).index = value;
         }
      } else if (this.menuModel.getCurrentId() == 5) {
         switch(index) {
         case 0:
            Game.musicPlaying = value == 0;
            Game.raceStarted = value == 0;
            Game.menuOpen = value == 0;
            break;
         case 1:
            Game.pendingSwitch = value == 0;
            break;
         case 2:
            Game.raceFinished = value == 0;
         }
      }

      this.busy = false;
   }

   public final void onElapsed(long previousElapsed, long elapsed) {
      // Restarts the current music once, when the elapsed count equals 2.
      if (elapsed == 2L && Game.soundOn) {
         Game.view.playMusic(Game.currentMusic);
      }

   }

   /**
    * Called each frame. It scrolls the text panel by delta while bits 0x8000 or 65536 of
    * inputFlags are held on the text screens (ids 4, 6 and 7). Then, unless a fade is pending, it
    * points the camera at the current checkpoint view and sweeps its yaw.
    */
   public final void finish() {
      if ((this.inputFlags & 0x8000) != 0 && (this.menuModel.getCurrentId() == 4 || this.menuModel.getCurrentId() == 6 || this.menuModel.getCurrentId() == 7)) {
         this.textPanel.scrollUp((int)super.delta);
      }

      if ((this.inputFlags & 65536) != 0 && (this.menuModel.getCurrentId() == 4 || this.menuModel.getCurrentId() == 6 || this.menuModel.getCurrentId() == 7)) {
         this.textPanel.scrollDown((int)super.delta);
      }

      if (!this.loadingPending) {
         Node cell = TrackLoader.selectCheckPointView(this.pickIndex);
         this.playerSprite.classify(cell.model);
         if (this.movingRight) {
            // The yaw step is delta/40, and at least 1 per call. For example, delta 100 gives 2,
            // and delta 20 gives 1.
            this.pickX += MathUtil.max((int)super.delta / 40, 1);
         } else {
            this.pickX -= MathUtil.max((int)super.delta / 40, 1);
         }

         this.playerSprite.setFrame((short)2);
         this.playerSprite.setPosition(this.playerSprite.getX(), this.playerSprite.getY(), this.playerSprite.getZ());
         this.playerSprite.setRotation(this.pickY, this.pickX, 0);
         // A shot ends when pickX is within 32 of its target. For example, level 0, shot 0 runs
         // from -416 toward 96.
         if (Math.abs(this.pickX - targetXs[this.levelIndex][this.pickIndex]) < 32) {
            this.nextStep();
         }

      }
   }

   public final void paint() {
      // While a fade is pending, nothing else is drawn. When updateFade reports the fade is done,
      // the queued screen change happens if wasSoundOn is set.
      if (this.loadingPending) {
         if (Hud.updateFade()) {
            if (this.wasSoundOn) {
               ((Settings)Game.sprites[3]).phase = 0;
               Settings.selectedIndex = 0;
               Game.level.show(Game.sprites[3]);
            }

            this.loadingPending = false;
         }

      } else {
         Hud.drawHeader();
         // Anchor 17 is HCENTER|TOP, so the logo is centred 5 pixels below the top edge.
         Game.graphics.drawImage(this.logoImage, Game.screenWidth >> 1, 5, 17);
         if (this.menuModel.getCurrentId() == 0) {
            Hud.drawBottomLabels(Language.getString(36), (String)null);
         } else if ((this.menuModel.getCurrentId() != 1 || this.menuModel.getIndex() >= 3) && this.menuModel.getCurrentId() != 5) {
            if (this.menuModel.getCurrentId() != 4 && this.menuModel.getCurrentId() != 6 && this.menuModel.getCurrentId() != 7) {
               Hud.drawBottomLabels(Language.getString(36), Language.getString(39));
            } else {
               Hud.drawBottomLabels((String)null, Language.getString(39));
            }
         } else {
            Hud.drawBottomLabels(Language.getString(19), Language.getString(39));
         }

         TextDrawer.setFont((byte)0);
         if (!this.menuModel.isLeaf()) {
            int offset = this.menuModel.getIndex();
            // When the operator entry is hidden, rows after it are drawn one place higher, so the
            // highlight moves up one row to match.
            if (this.operatorUrl == null && this.menuModel.getCurrentId() == 0 && this.menuModel.getIndex() > 3) {
               --offset;
            }

            Game.graphics.drawImage(Hud.getHighlightBar(), 0, 189 + TextDrawer.getCurrentFontWidth() + offset * TextDrawer.getCurrentFontHeight(), 6);
            int row = 0;

            for(int i = 0; i < this.menuModel.getCount(); ++i) {
               // The row counter only advances for drawn items. This keeps the visible rows packed
               // together when root item 3 is skipped.
               if (this.operatorUrl != null || i != 3 || this.menuModel.getCurrentId() != 0) {
                  String label = this.menuModel.getNode(i).getLabel();
                  if (row == this.menuModel.getIndex()) {
                     ;
                  }

                  TextDrawer.drawText(label, Game.screenWidth >> 1, 189 + TextDrawer.getCurrentFontWidth() + row * TextDrawer.getCurrentFontHeight(), 12);
                  ++row;
               }
            }
         }

         if (this.menuModel.getCurrentId() == 4 || this.menuModel.getCurrentId() == 6 || this.menuModel.getCurrentId() == 7) {
            this.textPanel.paint((this.inputFlags & 0x8000) != 0, (this.inputFlags & 65536) != 0);
         }

         if (this.confirmOpen) {
            this.confirmDialog.paint();
            Hud.drawBottomLabels(Language.getString(36), Language.getString(39));
         }

      }
   }

   /**
    * Moves to the next backdrop shot, wrapping to 0 after stageCounts entries. It loads that
    * shot's start yaw and pitch, and sets the sweep direction from whether the target lies above
    * the start. For example, -416 → 96 sweeps right.
    */
   private void nextStep() {
      ++this.pickIndex;
      if (this.pickIndex >= stageCounts[this.levelIndex]) {
         this.pickIndex = 0;
      }

      this.pickX = startXs[this.levelIndex][this.pickIndex];
      this.pickY = yOffsets[this.levelIndex][this.pickIndex];
      this.movingRight = targetXs[this.levelIndex][this.pickIndex] > startXs[this.levelIndex][this.pickIndex];
   }

   /**
    * Draws the 3D backdrop: the skybox is added, the track is rendered through playerSprite, and
    * the model is animated to the current time, all between the stage's begin and end calls.
    */
   public final void hide() {
      Game.stage.begin(Game.graphics);
      if (TrackLoader.skybox != null) {
         Game.model.add(TrackLoader.skybox);
      }

      Game.stage.flush();
      TrackLoader.render(this.playerSprite, Game.model);
      Game.stage.flush();
      Game.model.update(System.currentTimeMillis());
      Game.stage.end(Game.graphics);
   }

   /**
    * Reads the Operator-URL-gn application property. It is left null if the property is missing or
    * reading it throws, and null hides root menu item 3.
    */
   private void loadOperatorUrl() {
      this.operatorUrl = null;
      try {
         try {
            this.operatorUrl = ((MIDlet)Game.midlet).getAppProperty("Operator-URL-gn");
         } catch (Exception e) {
            this.operatorUrl = null;
            return;
         }
      } catch (Exception e) {
         this.operatorUrl = null;
      }

   }
}
