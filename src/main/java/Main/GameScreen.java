/*
 * Runs the main menu screen over a slowly panning 3D view of a randomly chosen track. getState
 * builds everything in ten counted steps, and reset tears it down so the steps can run again.
 * onKey moves through a TreeNavigator menu, opens confirm dialogs and applies option changes to
 * Game's settings. onPause does the per-frame update: it scrolls the info text and swings the
 * camera angle from a start value toward a target value on one of several preset views. onStop
 * draws the 2D menu, and onResume renders the 3D scene under it.
 */
package Main;

import javax.microedition.lcdui.Image;

import unnamed.ScrollPanel;
import unnamed.Assets;
import unnamed.Game;
import unnamed.SoundManager;
import unnamed.ResourceLoader;
import unnamed.Camera;
import unnamed.Localization;
import unnamed.AlignedDraw;
import unnamed.TreeNavigator;
import unnamed.TimedInput;
import unnamed.TextWindows;
import unnamed.Dialog;
import unnamed.MeshLoader;
import unnamed.Collision;
import unnamed.SaveStore;
import unnamed.OptionSelector;
import unnamed.SensorReader;
import unnamed.MathUtil;
import unnamed.LanguageStrings;
import unnamed.ContainerNode;

public final class GameScreen extends TimedInput {
	/**
	 * Second camera angle for each view, indexed [track][view] like startX and targetX.
	 */
	private static final int[][] offsetsY = new int[][]{
			new int[]{ -112, -128, -48, -128, -48 },
			new int[]{ -80, -64, -16, 16, -96 },
			new int[]{ -112, -112, 0, -64, -32 },
			new int[]{ -64, -48, -32, -256, 16 }
		};
	/**
	 * Number of views per track; nextTarget wraps levelIndex at this count, so each row of the
	 * three tables needs at least this many entries.
	 */
	private static final int[] levelSizes;
	/**
	 * Value posX starts from when a view begins.
	 */
	private static final int[][] startX;
	/**
	 * Next loading step for getState; counts down from 10, and reset sets it back to 10.
	 */
	private int stepIndex = 10;

	/**
	 * Value posX moves toward; once it is within 32, onPause switches to the next view.
	 */
	private static final int[][] targetX;
	private TreeNavigator menu;
	private ScrollPanel infoBox;
	private Dialog dialog;
	private Image logoImage;
	private Camera player;
	private ContainerNode scene;
	/**
	 * Current first camera angle, moved each frame by onPause.
	 */
	private int posX;
	static {
		levelSizes = new int[]{ 5, 5, 5, 5 };
		startX = new int[][]{
			new int[]{ -416, 756, -480, 480, -832 },
			new int[]{ 128, -172, -1344, -160, 544 },
			new int[]{ -384, 340, -1760, 416, -192 },
			new int[]{ 384, -2092, 384, -576, 1568 }
		};
		targetX = new int[][]{
			new int[]{ 96, -256, 288, -320, -736 },
			new int[]{ -352, 468, -1856, 640, -192 },
			new int[]{ 224, -1196, -1216, -352, 1568 },
			new int[]{ -448, -1292, -480, 352, 1056 }
		};
	}
	/**
	 * Fixed second camera angle for the current view, copied from offsetsY.
	 */
	private int posY;

	/**
	 * View on the current track that the camera is panning through.
	 */
	private int levelIndex;
	/**
	 * Track picked at random in step 7, used as the first index into the tables.
	 */
	private int levelNo;
	/**
	 * Whether posX grows toward targetX; set by nextTarget by comparing target and start.
	 */
	private boolean movingRight;
	/**
	 * True while an Assets transition runs; onStop then only advances the transition, and onPause
	 * stops panning.
	 */
	private boolean loading;
	/**
	 * Whether the finished transition should open screen 3; set only by the root's first entry.
	 */
	private boolean loadPending;
	/**
	 * Whether the progress wipe has already run in the open dialog, so the next Fire only closes
	 * it.
	 */
	private boolean confirmed;
	/**
	 * While true, keys go to the dialog instead of the menu, and onStop draws the dialog.
	 */
	private boolean dialogOpen;
    /**
     * Set while an option change is applied so that onKey ignores keys arriving in that time.
     */
    private boolean busy;
    /**
     * Leftover milliseconds for info-text scrolling, carried from frame to frame.
     */
    private long scrollTime;
	/**
	 * Value of the Operator-URL-gn application property, or null; when null, root entry 3 is
	 * hidden.
	 */
	private static String operatorUrl;

    // Runs one loading step per call; returns the steps still left, 0 when done, -1 on error.
    public final int getState() {
        try {
            switch (stepIndex) {
                case 6:
                    loading = Assets.startTransition(false);
                    loadPending = false;
                    dialogOpen = false;
                    RaceCanvas.setModes(false, false);
                    break;
                case 7:
                    // Four tracks exist in the tables, so nextInt(4) picks 0 to 3 and the track
                    // file is menu0.trk to menu3.trk.
                    levelNo = Game.random.nextInt(4);
                    Collision.checkPointCells = null;
                    Collision.clearRaceData();
                    Collision.loadMap(new StringBuffer().append("/data/level/menu").append(levelNo).append(".trk").toString());
                    scene = new ContainerNode();
                    scene.setTranslation(0, 0, 0);
                    Collision.addModel(scene);
                    player = Camera.create(Game.screenWidth, Game.screenHeight, 768, 100, 8192);
                    Game.renderContext.setRoot(player);
                    // nextTarget adds one before use, so the first view shown is the one after
                    // this random pick; for example, 4 on a five-view track wraps to 0.
                    levelIndex = Game.random.nextInt(levelSizes[levelNo]);
                    nextTarget();
                    // Called once here so the camera has a transform before the first frame is
                    // drawn; it reads menu, which step 8 has already built because steps count
                    // down.
                    onPause();
                    busy = false;
                    break;
                case 8:
                    buildMenu();
                    break;
                case 9:
                    logoImage = ResourceLoader.loadImage(new StringBuffer().append(AppRoot.interfacePath).append("logo.png").toString());
                    break;
                case 10:
                    // Step 10 runs first because buildMenu in step 8 checks operatorUrl. Any
                    // exception while reading the property leaves it null.
                    operatorUrl = null;
                    try {
                        try {
                            operatorUrl = Game.midlet.getAppProperty("Operator-URL-gn");
                        } catch (Exception ex) {
                            operatorUrl = null;
                        }
                    } catch (Exception ex) {
                        operatorUrl = null;
                    }
                    if (Game.sound != null && Game.soundOn) {
                        Game.sound.setVolume(Game.volume);
                        Game.sound.playMidi(0);
                    }
                    // The info panel is created with the MIDlet-Version property as its argument.
                    infoBox = new ScrollPanel(Game.midlet.getAppProperty("MIDlet-Version"));
                    break;
                default:
                    break;
            }
            // Steps 5 to 1 do no work but still count, so getState needs ten calls before it
            // returns 0.
            stepIndex--;
            if (stepIndex <= 0) {
                // Restarts the frame clock so that timing begins once loading has finished.
                lastTime = prevTime = System.currentTimeMillis();
                return 0;
            }
            return stepIndex;
        } catch (Exception ex) {
            return -1;
        }
    }

	/**
	 * Rebuilds the whole option tree with text in the current language and sets each choice from
	 * Game's saved flags. Calling it also resets where the navigator is, which is why the language
	 * handler has to walk back to its row afterward.
	 */
	private void buildMenu() {
		menu = null;
		menu = new TreeNavigator();
		OptionSelector[] root = new OptionSelector[]{
			new OptionSelector(Localization.getText(251), null),
			new OptionSelector(Localization.getText(250), null),
			new OptionSelector(Localization.getText(248), null),
			new OptionSelector(Localization.getText(249), null),
			new OptionSelector(Localization.getText(252), null)
		};
		OptionSelector[] playNodes = new OptionSelector[]{
			new OptionSelector(null, null)
		};
		OptionSelector[] accelNodes = new OptionSelector[]{
			new OptionSelector(null, null)
		};
		OptionSelector[] handlingNodes = new OptionSelector[]{
			new OptionSelector(null, null)
		};
		OptionSelector[] levelNodes = new OptionSelector[]{
			new OptionSelector(null, null)
		};
		OptionSelector[] webNodes = new OptionSelector[]{
			new OptionSelector(null, null)
		};
		OptionSelector[] changeNodes;
		// The fourth info entry and its page (id 7) exist only in the extended build.
		if (Game.extended) {
			changeNodes = new OptionSelector[4];
		} else {
			changeNodes = new OptionSelector[3];
		}
		changeNodes[0] = new OptionSelector(Localization.getText(64), null);
		changeNodes[1] = new OptionSelector(Localization.getText(9), null);
		changeNodes[2] = new OptionSelector(Localization.getText(13), null);
		if (Game.extended) {
			changeNodes[3] = new OptionSelector(Localization.getText(51), null);
		}
		OptionSelector[] controlNodes = new OptionSelector[]{
			new OptionSelector(Localization.getText(19), new String[]{ Localization.getText(254), Localization.getText(253) }),
			new OptionSelector(Localization.getText(18), new String[]{ Localization.getText(254), Localization.getText(253) }),
			new OptionSelector(Localization.getText(17), new String[]{ Localization.getText(254), Localization.getText(253) }),
			new OptionSelector(Localization.getText(240), new String[]{ Localization.getText(254), Localization.getText(253) })
		};
		OptionSelector[] configNodes = new OptionSelector[]{
			new OptionSelector(Localization.getText(256), new String[]{
				Localization.getText(258), Localization.getText(259),
				Localization.getText(257), Localization.getText(253)
			}),
			new OptionSelector(Localization.getText(260), new String[]{ Localization.getText(254), Localization.getText(253) }),
			new OptionSelector(Localization.getText(255), new String[]{ Localization.getText(246), Localization.getText(241) }),
			new OptionSelector(Localization.getText(16), null),
			new OptionSelector(Localization.getText(41), null),
			new OptionSelector(LanguageStrings.getString(0), null)
		};
		OptionSelector[] audioNodes = new OptionSelector[]{
			new OptionSelector(LanguageStrings.getString(0), new String[]{ Localization.getText(254), Localization.getText(253) }),
			new OptionSelector(LanguageStrings.getString(7), null)
		};
		OptionSelector[] infoNodes = new OptionSelector[]{
			new OptionSelector(null, null)
		};
		// Each list is registered under a numeric id, which getCurrentId later returns, and under
		// an index path; onKey and onStop branch on these ids.
		menu.addNodes(0, null, root);
		menu.addNodes(1, new int[]{ 1 }, configNodes);
		menu.addNodes(4, new int[]{ 1, 3 }, controlNodes);
		// The web list is added only when a URL was found; the root entry that leads to it is
		// skipped during navigation and drawing.
		if (operatorUrl != null) {
			menu.addNodes(3, new int[]{ 3 }, webNodes);
		}
		menu.addNodes(2, new int[]{ 2 }, changeNodes);
		menu.addNodes(5, new int[]{ 2, 1 }, playNodes);
		menu.addNodes(6, new int[]{ 2, 2 }, accelNodes);
		if (Game.extended) {
			menu.addNodes(7, new int[]{ 2, 3 }, handlingNodes);
		}
		// The index must line up with Game.volumes and the handler for option 0. Indexes 0 to
		// 2 are volume levels and index 3 means sound off.
		configNodes[0].setIndex(!Game.soundOn ? 3 : (Game.volume == 40 ? 0 : (Game.volume == 70 ? 1 : 2)));
		configNodes[1].setIndex(Game.sfxOn ? 0 : 1);
		configNodes[2].setIndex(Game.language);
		controlNodes[0].setIndex(Game.sensorEnabled ? 0 : 1);
		controlNodes[1].setIndex(Game.pendingSwitch ? 0 : 1);
		controlNodes[2].setIndex(Game.vibrateEnabled ? 0 : 1);
		// 61455 is 0x0000f00f, the mode that choice 1 of this option sets in onKey.
		controlNodes[3].setIndex(Game.screenType != 61455 ? 0 : 1);
		menu.addNodes(9, new int[]{ 1, 5 }, audioNodes);
		menu.addNodes(10, new int[]{ 1, 5, 1 }, infoNodes);
		audioNodes[0].setIndex(Game.tiltEnabled ? 0 : 1);
	}

    /**
     * Drops the menu, panels, dialog, images and meshes. Setting stepIndex back to 10 makes the
     * next getState sequence rebuild all of it.
     */
    public final void reset() {
        if (menu != null) {
            menu.clear();
            menu = null;
        }
        if (infoBox != null) {
            infoBox.clear();
            infoBox = null;
        }
        if (dialog != null) {
            dialog.clear();
            dialog = null;
        }
        logoImage = null;
        player = null;
        scene = null;
        MeshLoader.clear();
        stepIndex = 10;
    }

	public final void onKey(int key) {
		int highlightY;
		int rowIndex;
		if (busy) {
			return;
		}
		if ((rowIndex = menu.getCurrentId()) == 0) {
			if (key == Game.keyBack) {
				Game.exitGame();
				return;
			}
			switch (highlightY = menu.getCurrentIndex()) {
				case 0:
					if (key == Game.keyFire) {
						// startTransition returns whether a transition is running. If it is,
						// onStop opens screen 3 once the transition ends; if not, the screen
						// switches here at once.
						loading = Assets.startTransition(true);
						loadPending = true;
						if (!loading) {
							loadPending = true;
							((MenuScreen)Game.screens[3]).stage = 0;
							MenuScreen.selectedIndex = 0;
							Game.inputHandler.setScreen(Game.screens[3]);
						}
					}
					break;

				case 4:
					if (key == Game.keyFire) {
						Game.exitGame();
					}
					break;
			}
		} else if (rowIndex == 2) {
			switch (menu.getCurrentIndex()) {
                case 0:
                    if (key == Game.keyFire) {
                        RaceCanvas.setModes(true, true);
                        Game.scoreboard.getStage().addRowScore(0);
                        Game.inputHandler.setScreen(Game.screens[2]);
                        return;
                    }
                    break;
                case 1:
                    if (key == Game.keyFire) {
                        String infoText = Localization.getText(237);
                        // Digits in the key help text are swapped for the two screen modes.
                        // Because of the order of the replaces, each original digit changes once:
                        // "4 8 6" becomes "2 4 8" in the first mode, and "6 8 4" becomes "2 6 8"
                        // in the second.
                        if (Game.screenType == 0x00f00f00) {
                            infoText = infoText.replace('4', '2').replace('8', '4').replace('6', '8');
                        } else if (Game.screenType == 0x000f00f0) {
                            infoText = infoText.replace('6', '2').replace('8', '6').replace('4', '8');
                        }
                        infoBox.setText(infoText);
                        infoBox.setTitle(Localization.getText(9));
                    }
                    break;
                case 2:
                    if (key == Game.keyFire) {
                        StringBuffer statsSb = new StringBuffer();
                        // Pairs heading i with body i, with a blank line between pairs; the loop
                        // runs over OPTION_TEXT_IDS, so MENU_TEXT_IDS must be at least as long.
                        for (int i = 0; i < Localization.OPTION_TEXT_IDS.length; ++i) {
                            if (i > 0) {
                                statsSb.append("\n\n");
                            }
                            statsSb.append(Localization.getText(Localization.MENU_TEXT_IDS[i]))
                                   .append("\n")
                                   .append(Localization.getText(Localization.OPTION_TEXT_IDS[i]));
                        }
                        infoBox.setText(statsSb.toString());
                        infoBox.setTitle(Localization.getText(13));
                    }
                    break;
                case 3:
                    if (key == Game.keyFire) {
                        infoBox.setText(Localization.getText(238));
                        infoBox.setTitle(Localization.getText(51));
                    }
                    break;
                default:
                	break;
			}
		} else if (rowIndex == 1) {
			switch (menu.getCurrentIndex()) {
				case 4:
					if (key == Game.keyFire) {
						// First Fire opens the dialog with text 42. A later Fire wipes the
						// progress only if isBlinkOn is true (Up toggles it), then shows text 43.
						// After that, or when blink is off, Fire closes the dialog.
						if (dialogOpen) {
							if (dialog.isBlinkOn()) {
								if (!confirmed) {
									Game.scoreboard.reset();
									Game.scoreboard.loadStage();
									// Slots 0 to 3 are saved again after the scoreboard reset so
									// that the cleared state is stored.
									SaveStore.saveSlot(0);
									SaveStore.saveSlot(1);
									SaveStore.saveSlot(2);
									SaveStore.saveSlot(3);
									for (int unlockIndex = 0; unlockIndex < Game.levelsCleared.length; ++unlockIndex) {
										Game.levelsCleared[unlockIndex] = false;
									}
									Game.introShown = false;
									dialog.setText(Localization.getText(43));
									confirmed = true;
								} else {
									dialogOpen = false;
								}
							} else {
								dialogOpen = false;
							}
						} else {
							if (dialog == null) {
								dialog = new Dialog();
							}
							dialog.setText(Localization.getText(42), true);
							confirmed = false;
							dialogOpen = true;
						}
					}
					break;
			}
		} else if (rowIndex == 10 && (key == Game.keyFire || key == Game.keyHelp)) {
			// First Fire or Help shows string 6 and asks for a sensor reset; the second press
			// closes the dialog and leaves page 10.
			if (!dialogOpen) {
				if (dialog == null) {
					dialog = new Dialog();
				}
				dialog.setText(LanguageStrings.getString(6), false);
				SensorReader.requestReset();
				dialogOpen = true;
			} else {
				dialogOpen = false;
				menu.ascend();
				return;
			}
		}
		if (dialogOpen) {
			if (key == Game.keyBack) {
				dialogOpen = false;
			}
			if (key == Game.keyUp) {
				dialog.toggleBlink();
			}
			if (key == Game.keyDown) {
				dialog.tick();
			}
		} else {
			if (key == Game.keyUp) {
				menu.previous();
				// Steps over the hidden root entry 3 when there is no URL, in both directions.
				if (operatorUrl == null && menu.getCurrentId() == 0 && menu.getCurrentIndex() == 3) {
					menu.previous();
				}
			}
			if (key == Game.keyDown) {
				menu.next();
				if (operatorUrl == null && menu.getCurrentId() == 0 && menu.getCurrentIndex() == 3) {
					menu.next();
				}
			}
			if (key == Game.keyLeft) {
				menu.fireExit();
			}
			if (key == Game.keyRight) {
				menu.fireEnter();
			}
			if (key == Game.keyFire) {
				if (menu.getCurrentId() == 0 && menu.getCurrentIndex() == 3) {
					try {
						// On success the game exits. If the request throws, the menu moves up two
						// levels instead.
						Game.midlet.platformRequest(operatorUrl);
						Game.exitGame();
						return;
					} catch (Exception connErr) {
						menu.ascend();
						menu.ascend();
					}
				} else {
					menu.descend();
				}
			}
			if (key == Game.keyBack) {
				// Options are stored when leaving list 1, not after each change.
				if (menu.getCurrentId() == 1) {
					SaveStore.saveOptions();
				}
				menu.ascend();
			}
			// Runs after navigation, so the id, index and selectedVal reflect the menu after
			// fireExit or fireEnter have changed the choice.
			if ((menu.getCurrentId() == 1 || menu.getCurrentId() == 4 || menu.getCurrentId() == 9)
					&& (key == Game.keyFire || key == Game.keyLeft || key == Game.keyRight)) {
				int currentIdx = menu.getCurrentIndex();
				int selectedVal = menu.getNode(menu.getCurrentIndex()).getIndex();
				busy = true;
				if (menu.getCurrentId() == 1) {
					switch (currentIdx) {
						case 0:
							// Choice 3 turns sound off and releases the player. Choices 0 to 2
							// index Game.volumes, and a player is created if there is none.
							if (selectedVal == 3) {
								Game.soundOn = false;
								if (Game.sound != null) {
									Game.sound.stopAll();
									Game.sound.release();
									Game.sound = null;
								}
							} else {
								Game.soundOn = true;
								if (Game.sound == null) {
									Game.sound = new SoundManager();
								}
								Game.volume = Game.volumes[selectedVal];
								if (Game.sound != null) {
									Game.sound.setVolume(Game.volume);
									Game.sound.playMidi(0);
								}
							}
							break;
						case 1:
							Game.sfxOn = selectedVal == 0;
							break;
						case 2:
							// After the strings reload, the menu is rebuilt so that labels change
							// language. The next, descend, next, next walk returns to the language
							// row and restores the choice there.
							Game.localization.loadLanguage(selectedVal);
							Game.language = Localization.getLanguage();
							buildMenu();
							menu.next();
							menu.descend();
							menu.next();
							menu.next();
							menu.getNode(menu.getCurrentIndex()).setIndex(selectedVal);
							break;
					}
				} else if (menu.getCurrentId() == 4) {
					switch (currentIdx) {
						case 0:
							// One switch sets three flags together.
							Game.sensorEnabled = selectedVal == 0;
							Game.minimapEnabled = selectedVal == 0;
							Game.modelsDirty = selectedVal == 0;
							break;
						case 1:
							Game.pendingSwitch = selectedVal == 0;
							break;
						case 2:
							Game.vibrateEnabled = selectedVal == 0;
							break;
						case 3:
							// Choice 0 picks 0x00f00f00 and any other choice picks 0x0000f00f. The
							// options are saved at once, and the screen is set again so that the
							// new mode takes effect.
							Game.setScreenMode(selectedVal == 0 ? 0x00f00f00 : 0x0000f00f);
							SaveStore.saveOptions();
							Game.inputHandler.setScreen(this);
							break;
					}
				} else if (menu.getCurrentId() == 9 && currentIdx == 0) {
					Game.tiltEnabled = selectedVal == 0;
				}
				busy = false;
			}
		}
	}

	public final void onFlags(long oldFlags, long newFlags) {
		// Restarts menu music at Game.midiIndex only when the new flags equal exactly 2 and sound
		// is on.
		if (newFlags == 2L && Game.soundOn && Game.sound != null) {
			Game.sound.playMidi(Game.midiIndex);
		}
	}

	public final void onStart() {
	}

    public final void onPause() {
        // Up and Down scroll the info text only on the pages with ids 5 to 8. Elsewhere they
        // move the menu in onKey.
        // ScrollPanel moves 1 px per whole 10 ms, so the rest of each frame is carried over.
        scrollTime = scrollTime % 10 + delta;
        if ((state & Game.keyUp) != 0 && (menu.getCurrentId() == 5 || menu.getCurrentId() == 6 || menu.getCurrentId() == 8 || menu.getCurrentId() == 7)) {
            infoBox.scrollUp((int)scrollTime);
        }
        if ((state & Game.keyDown) != 0 && (menu.getCurrentId() == 5 || menu.getCurrentId() == 6 || menu.getCurrentId() == 8 || menu.getCurrentId() == 7)) {
            infoBox.scrollDown((int)scrollTime);
        }
        if (!loading) {
            Camera cam = Collision.selectCheckPointView(levelIndex);
            player.setTransform(cam.getTransform());
            if (movingRight) {
                // The angle moves by delta/40 per frame but at least 1. For example, with delta 50
                // it moves 1; on track 0, view 0 it goes from -416 toward 96 and the view changes
                // once posX passes 64.
                posX += MathUtil.max((int)delta / 40, 1);
            } else {
                posX -= MathUtil.max((int)delta / 40, 1);
            }
            player.setLayer((short)2);
            // The current translation is set again after the layer and transform are set; after
            // that, only the angles change.
            player.setTranslation(player.getTranslation());
            player.setAngles(posY, posX, 0);
            // The test uses a distance window rather than equality because the step can be larger
            // than 1 and could jump past the target.
            if (Math.abs(posX - targetX[levelNo][levelIndex]) < 32) {
                nextTarget();
            }
        }
    }

    public final void onStop() {
        if (loading) {
            // Only the transition runs until it ends. If the root's first entry started it, screen
            // 3 opens then.
            if (Assets.updateTransition()) {
                if (loadPending) {
                    ((MenuScreen)Game.screens[3]).stage = 0;
                    MenuScreen.selectedIndex = 0;
                    Game.inputHandler.setScreen(Game.screens[3]);
                }
                loading = false;
            }
            return;
        }

        Assets.drawHeader();
        AlignedDraw.drawImageAligned(logoImage, 0, 5, 0x777000);
        TextWindows.setMode((byte)0);

        if (!menu.isLeaf()) {
            int nodeIdx = menu.getCurrentIndex();
            int rowY;
            int verticalOffset;

            // When the hidden entry 3 is skipped, rows after it are drawn one slot higher, so the
            // highlight moves up too. For example, index 4 puts the bar on the fourth drawn row.
            if (operatorUrl == null && menu.getCurrentId() == 0 && menu.getCurrentIndex() > 3) {
                nodeIdx--;
            }

            verticalOffset = 0;
            if (Game.screenType == 0x0000f00f) {
            	verticalOffset = -3;
            }

            // Rows start at scaled y 189 minus 9, plus the text scroll, with one font height per
            // row; the bar uses the same formula, shifted up 3 in the 0x0000f00f mode.
            AlignedDraw.drawImageAligned(Assets.getHighlightBar(), 0, verticalOffset + AlignedDraw.scaleX(189) - 9 + TextWindows.getScroll() + nodeIdx * Assets.fontSize, 0x777000);
            rowY = 0;
            for (int i = 0; i < menu.getCount(); ++i) {
                if (operatorUrl == null && i == 3 && menu.getCurrentId() == 0) {
                    continue;
                }
                String label = menu.getNode(i).getDisplayText();
                int textY = rowY;
                menu.getCurrentIndex();

                AlignedDraw.drawStringWithAlign(label, 0, AlignedDraw.scaleX(189) - 9 + TextWindows.getScroll() + textY * Assets.fontSize, 0x777000);
                rowY++;
            }
        }

        // Pages 5 to 8 show the scrolling info panel; Up and Down mark the scroll arrows as
        // active.
        if (menu.getCurrentId() == 5 || menu.getCurrentId() == 6 || menu.getCurrentId() == 8 || menu.getCurrentId() == 7) {
            boolean scrollLeft = (state & Game.keyUp) != 0;
            boolean scrollRight = (state & Game.keyDown) != 0;
            infoBox.paint(scrollLeft, scrollRight);
        }

        if (menu.getCurrentId() == 10) {
            TextWindows.setMode((byte)0);
            String[] parts = TextWindows.wrapTextReset(LanguageStrings.getString(5), Game.screenWidth - 2 * ResourceLoader.scaleWidth(6));
            AlignedDraw.drawStringArray(parts, ResourceLoader.scaleWidth(6), AlignedDraw.scaleX(189));
        }

        if (dialogOpen) {
            dialog.draw();
            Assets.drawConfirmBar(Localization.getText(3), Localization.getText(26));
        }

        // The soft-key labels depend on the page. Each branch returns, so only one bar is drawn
        // after any dialog bar.
        if (menu.getCurrentId() == 0) {
            Assets.drawConfirmBar(Localization.getText(3), Localization.getText(252));
            return;
        }
        if ((menu.getCurrentId() == 1 && menu.getCurrentIndex() < 3) || menu.getCurrentId() == 4) {
            Assets.drawConfirmBar(Localization.getText(236), Localization.getText(5));
            return;
        }
        if (menu.getCurrentId() != 5 && menu.getCurrentId() != 6 && menu.getCurrentId() != 8 && menu.getCurrentId() != 7) {
            Assets.drawConfirmBar(Localization.getText(3), Localization.getText(5));
            return;
        }
        Assets.drawConfirmBar(null, Localization.getText(5));
    }

    /**
     * Moves to the next view of the track, wrapping to 0. It loads start and fixed angles and sets
     * the direction of travel toward the target.
     */
    private void nextTarget() {
        levelIndex++;
        if (levelIndex >= levelSizes[levelNo]) {
            levelIndex = 0;
        }
        posX = startX[levelNo][levelIndex];
        posY = offsetsY[levelNo][levelIndex];
        movingRight = targetX[levelNo][levelIndex] > startX[levelNo][levelIndex];
    }

	/**
	 * Draws the 3D track. The skybox is attached without culling and the scene is rendered through
	 * the menu camera; the context is then advanced to the current time before the overlay is
	 * painted.
	 */
	public final void onResume() {
		Game.renderer3D.paint(Game.graphics);
		if (Collision.skybox != null) {
			Game.renderContext.attachUnculled(Collision.skybox);
		}
		Game.renderer3D.update();
		Collision.render(player, Game.renderContext);
		Game.renderer3D.update();
		Game.renderContext.tick(System.currentTimeMillis());
		Game.renderer3D.paintOverlay(Game.graphics);
	}
}
