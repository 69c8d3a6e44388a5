/*
 * Runs a four-phase selection menu: phase 0 lists four save slots with their progress, phase 1
 * shows a rotating 3D scene and details for one slot, phase 2 scrolls a row of cards, and phase 3
 * draws a map of tile icons for the active unit. update is called repeatedly to load assets one
 * step at a time, counting initStep down from 10. After loading, handleInput moves the selection
 * and the phase, finish advances smoothing and animation each frame, and paint draws the screen.
 * Every phase change starts a Hud fade, and paint completes the change when the fade ends.
 * processNextStep and runAutoSequence chain messages, speech bubbles and simulated key presses
 * through shared pending flags.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

public final class Settings extends Stopwatch {
	/**
	 * Place-marker positions for phase 3, indexed by stageId, stored as flat x,y pairs relative to
	 * the island image origin, so every row has an even length.
	 */
	private static final int[][] markerOffsets = {
		{ 53, 61, 109, 32, 103, 133 },
		{ 45, 21, 34, 101, 113, 32, 140, 107 },
		{ 34, 69, 107, 42, 72, 114, 148, 101, 113, 162 },
		{ 25, 28 } };
	/**
	 * One x,y shop position per stage below 3; stage 3 draws no shop.
	 */
	private static final int[][] shopOffsets = {
		{ 83, 88 }, { 80, 80 }, { 16, 184 } };
	/**
	 * Order in which keys 8192 and 16384 cycle selectedIndex in phase 3, indexed by the tile's
	 * startY; each entry is an index into islandIds.
	 */
	private static final int[][] slotOrder = {
		{ 5, 0, 4, 3, 2, 6, 1, 7 },
		{ 4, 7, 1, 0, 5, 8, 2, 6, 3, 9 },
		{ 10, 5, 0, 11, 9, 2, 6, 8, 1, 4, 7, 3, 12 },
		{ 0 } };

	/**
	 * Current scroll offsets, copied from mapViewX and mapViewY every frame in finish and
	 * subtracted from drawing positions.
	 */
	private int scrollX;
	private int scrollY;
	/**
	 * Position in the current phase's list, so its meaning changes with phase: slot in 0 and 1,
	 * card in 2, islandIds index in 3.
	 */
	public static int selectedIndex = 0;
	/**
	 * Runs 0 to 3; paint treats values above 3 or below 0 as leaving the menu.
	 */
	public int phase = 0;
	/**
	 * Loading countdown for update; only values 10 to 6 do work, 5 to 1 just count down.
	 */
	private int initStep = 10;
	private Camera2 camera;
	private SceneGraph cameraController;
	private Camera mapLayer;
	private Creature islandScene = null;
	private Image islandImage;
	private Image[] cardImages;
	private Image[] characterImages;
	private Image[] medalImages;
	private Image flagImage;
	private Image charImage;
	private Image nameImage;
	private Image lockedImage;
	private Image starImage;
	private Image starBgImage;
	private Sprite raceIconSprite;
	private Sprite animSprite;
	private Sprite selectSprite;
	private Image shopImage;
	private Image placeImage;
	private SpeechBubble choicePanel;
	/**
	 * True while a speech bubble is up in phase 3; keys then only advance the bubble.
	 */
	private boolean choicePending;
	/**
	 * Set when processNextStep must run again once the current message or bubble closes.
	 */
	private boolean pendingAction;
	private MessageBox messageBox;
	private boolean messageShown;
	private SmoothValue mapViewX;
	private SmoothValue mapViewY;
	private int[] islandIds;
	/**
	 * Item counts per phase used for wrapping; entry 3 is only filled when a card is confirmed and
	 * is not read for wrapping, since phase 3 skips that wrap.
	 */
	private int[] menuSizes;
	private int cardY;
	private int iconHalf;
	private int cardSpacing;
	/**
	 * True while a fade runs; loadingDone marks that the fade belongs to a phase change and must
	 * be followed by a fade-in or an exit.
	 */
	private boolean loading;
	private boolean loadingDone;
	private String[] descLines;
	private int animTimer;
	private int choiceIndex;
	/**
	 * Scripted walk through the cards, driven step by step by runAutoSequence from finish.
	 */
	private boolean autoSequence;
	private int autoStep;
	/**
	 * While true, handleInput ignores every key; runAutoSequence clears it briefly to inject its
	 * own keys.
	 */
	private boolean inputLocked;
	private int autoTimer;
	/**
	 * Phase-3 selection kept across the auto sequence and across reloads.
	 */
	private int savedIndex;
	/**
	 * Makes the auto sequence walk right until card 3 instead of one card.
	 */
	private boolean skipToLast;
	private int autoCount;
	/**
	 * True only while loadIslandScene rebuilds the scene; rendering and rotation are skipped
	 * meanwhile.
	 */
	private boolean sceneReady;
	public boolean pendingSwitch = false;
	public boolean pendingSkip = false;
	private boolean pendingRetry = false;
	private boolean pendingExit = false;
	/**
	 * While true, paint draws nothing, so slow reloads inside handleInput are not drawn half-done.
	 */
	private boolean redrawSkip;
	private int[] progressValues;
	private boolean protectionShown = false;

	/**
	 * Performs one loading step per call and returns the steps left, 0 when done (also stamping
	 * the start times), or -1 if any step throws. Case 10 runs first, then 9 down to 6.
	 */
	public final int update() {
		try {
			switch (initStep) {
			case 6:
				Image icons = ImageLoader.loadImage("/data/interface/race_icons.png");
				// Icon strips hold square frames as wide as the image is high; iconHalf is half an
				// icon and positions medals in drawScene.
				raceIconSprite = new Sprite(icons, icons.getHeight(), icons.getHeight());
				iconHalf = icons.getHeight() >> 1;

				Image anim = ImageLoader.loadImage("/data/interface/race_ico_ani.png");
				animSprite = new Sprite(anim, anim.getHeight(), anim.getHeight());
				// Plays frames 0 to 5 and back to 4, then holds frame 0 for sixteen more frames,
				// so the icon pauses between bursts.
				animSprite.setFrameSequence(new int[] {0, 1, 2, 3, 4, 5, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});

				Image selected = ImageLoader.loadImage("/data/interface/race_ico_sel.png");
				selectSprite = new Sprite(selected, selected.getHeight(), selected.getHeight());
				selectSprite.setFrameSequence(new int[] {0, 1, 2, 1});

				placeImage = ImageLoader.loadImage("/data/interface/place.png");
				medalImages = new Image[3];

				for (int i = 0; i < medalImages.length; ++i) {
					medalImages[i] = ImageLoader.loadImage("/data/interface/mapmedal_" + i + ".png");
				}

				// Returning straight into phase 3 reloads the stage's shop, resets the gate and
				// resumes any queued step.
				if (phase == 3) {
					int stage;
					if ((stage = Game.vehicle.turnManager.getActiveUnit().stageId) < 3) {
						shopImage = ImageLoader.loadImage("/data/interface/shop_" + stage + ".png");
					}

					Gate.reset();
					processNextStep();
				}

				progressValues = new int[4];
				int total = 0;

				// Loading each slot replaces the data in Game.vehicle, so the current slot is
				// reloaded right after the loop.
				for (int slot = 0; slot < progressValues.length; ++slot) {
					SaveData.loadSlot(slot);
					progressValues[slot] = Game.vehicle.progressOf(slot);
					total += progressValues[slot];
				}

				SaveData.loadSlot(Game.vehicle.currentIndex);

				// The four values are shown as percentages; a total of 400 is reached, for
				// example, when every slot reads 100.
				if (phase == 0 && total == 400) {
					if (messageBox == null) {
						messageBox = new MessageBox();
					}

					messageBox.show(Language.getString(311) + "\n");
					messageShown = true;
				}

				redrawSkip = false;
				break;
			case 7:
				starImage = ImageLoader.loadImage(TrackLoader2.interfacePath + "star_3.png");
				starBgImage = ImageLoader.loadImage(TrackLoader2.interfacePath + "star_bg.png");
				characterImages = new Image[4];

				for (int i = 0; i < characterImages.length; ++i) {
					characterImages[i] = ImageLoader.loadImage(TrackLoader2.interfacePath + "character_0" + i + ".png");
				}

				// Row height for the phase-0 list comes from the third character image and sets
				// the spacing in paint.
				Hud.slotWidth = characterImages[2].getWidth();
				choicePending = false;
				pendingAction = false;
				loadingDone = false;
				loading = false;
				// Starts a fade-in; loading keeps whether a fade is actually running.
				loading = Hud.startFade(false);
				autoSequence = false;
				inputLocked = false;
				messageShown = false;
				break;
			case 8:
				// Phase 1 needs its 3D scene before the first frame.
				if (phase == 1 && islandScene == null) {
					loadIslandScene();
				}

				menuSizes = new int[4];
				menuSizes[0] = 1;
				menuSizes[1] = 4;
				menuSizes[2] = 4;
				// Runs one frame of animation so positions are valid before the first paint.
				finish();
				break;
			case 9:
				// Vertical centre line for cards and the island map, half of a scaled 112.
				cardY = ImageLoader.scaleY(112) >> 1;
				Entity entity;
				if (phase == 3) {
					islandIds = Game.vehicle.turnManager.getActiveUnit().counts;
					// Restores the last phase-3 selection, clamped to 0 if the tile list got
					// shorter, and starts the map view at that tile with no glide.
					selectedIndex = savedIndex;
					if (selectedIndex >= islandIds.length) {
						selectedIndex = 0;
					}

					entity = Game.vehicle.turnManager.getTile(islandIds[selectedIndex]);
					mapViewX = new SmoothValue(entity.sizeB, entity.sizeB);
					mapViewY = new SmoothValue(entity.flags, entity.flags);
				} else {
					mapViewX = new SmoothValue(0, 0);
					mapViewY = new SmoothValue(0, 0);
				}

				if (phase == 2) {
					// Puts the selected card in the centre; cardSpacing is computed in drawScene
					// once the cards are loaded.
					scrollX = selectedIndex * cardSpacing;
					mapViewX = new SmoothValue(scrollX, selectedIndex * cardSpacing);
				}
				break;
			case 10:
				RaceScreen.setReplayFlags(false, false);
				sceneReady = false;
				Game.view.playTrack(1);
			}

			// Each call advances exactly one step, whichever case ran.
			--initStep;
			if (initStep <= 0) {
				super.startTime = super.lastTime = System.currentTimeMillis();
				return 0;
			} else {
				return initStep;
			}
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Drops scene, images and view state so the next entry reloads everything from step 10; the
	 * island scene is unloaded before its reference is dropped.
	 */
	public final void reset() {
		initStep = 10;
		camera = null;
		cameraController = null;
		mapLayer = null;
		if (islandScene != null) {
			islandScene.unload();
		}

		islandScene = null;
		islandImage = null;
		cardImages = null;
		flagImage = null;
		charImage = null;
		nameImage = null;
		lockedImage = null;
		starImage = null;
		choicePanel = null;
		mapViewX = null;
		mapViewY = null;
		islandIds = null;
		menuSizes = null;
		descLines = null;
		ModelLoader.clear();
	}

	/**
	 * Keys are routed by priority: a lock ignores all, then an open phase-3 bubble, then an open
	 * message box, then normal navigation.
	 */
	public final void handleInput(int keyCode) {
		if (inputLocked) {
			return;
		} else {
			if (phase == 3 && choicePending) {
				// 4096 and 131072 both confirm; advance returning true means the bubble is
				// finished, and the queued exit or next step then runs.
				if ((keyCode == 4096 || keyCode == 131072) && choicePanel.advance()) {
					choicePending = false;
					if (pendingExit) {
						pendingExit = false;
						finishIsland();
						return;
					}

					if (pendingAction) {
						processNextStep();
					}
				}

				return;
			}

			// With a message open, 32768 and 65536 move its cursor and the confirm keys close it.
			if (messageShown) {
				if (keyCode == 32768) {
					messageBox.toggleCursor();
					return;
				}

				if (keyCode == 65536) {
					messageBox.updateCursor();
					return;
				}

				if (keyCode == 4096 || keyCode == 131072) {
					// In phase 1 the open message is the yes/no prompt from the confirm path; the
					// cursor choice either starts play through sprites[2] or shows a follow-up
					// text.
					if (phase == 1) {
						phase = 2;
						selectedIndex = 0;
						if (messageBox.isCursorOn()) {
							RaceScreen.setReplayFlags(true, false);
							Game.vehicle.turnManager.setActiveUnitSlot(0);
							Game.level.enter(Game.sprites[2]);
						} else {
							messageBox.show(Language.getString(271));
						}
					} else {
						messageShown = false;
						// After the notice from finishIsland, confirming resets the vehicle, saves
						// all four slots in that state, relocks every track, issues a platform
						// request and exits.
						if (protectionShown) {
							Game.vehicle.reset();
							Game.vehicle.clearSelection();
							SaveData.saveSlot(0);
							SaveData.saveSlot(1);
							SaveData.saveSlot(2);
							SaveData.saveSlot(3);

							for (int slot = 0; slot < Game.trackUnlocked.length; ++slot) {
								Game.trackUnlocked[slot] = false;
							}

							Game.gameOver = false;

							try {
								((MIDlet) Game.midlet).platformRequest("http://wap.publisher.example/r?a=1000");
							} catch (Exception e) {
							}

							Game.exitGame();
						} else if (phase == 3 && pendingAction) {
							processNextStep();
						}
					}

					return;
				}
			} else {
				Hud.onKeyDown(keyCode);
				// Wraps within menuSizes[phase]; for example, in phase 1 (four items) stepping
				// back from 0 gives 3.
				if (phase != 3) {
					if (keyCode == 8192) {
						--selectedIndex;
						if (selectedIndex < 0) {
							selectedIndex = menuSizes[phase] - 1;
						}
					}

					if (keyCode == 16384) {
						++selectedIndex;
						if (selectedIndex > menuSizes[phase] - 1) {
							selectedIndex = 0;
						}
					}
				}

				if (keyCode == 8192 || keyCode == 16384) {
					switch (phase) {
					// Changing slot in phase 1 reloads the slot's data, 3D scene, flag, name and
					// character images and switches music; redrawSkip keeps paint out until done.
					case 1:
						redrawSkip = true;
						Game.vehicle.select(selectedIndex);
						SaveData.loadSlot(selectedIndex);
						loadIslandScene();
						Hud.resetScroll();
						flagImage = ImageLoader.loadImage(TrackLoader2.interfacePath + "flag" + selectedIndex + ".png");
						nameImage = ImageLoader.loadImage(TrackLoader2.interfacePath + "name" + selectedIndex + ".png");
						charImage = ImageLoader.loadImage(TrackLoader2.interfacePath + "char" + selectedIndex + ".png");
						if (Game.view.isPlaying()) {
							Game.view.stop();
						}

						Game.view.play(Game.soundIds[selectedIndex]);
						break;
					case 2:
						// Glides from the current scroll to the new card's position.
						mapViewX.setRange(scrollX, selectedIndex * cardSpacing);
						break;
					case 3:
						// Finds where the current selection sits in the cycle for this tile's
						// startY; for example, in row 0 selectedIndex 4 is at position 2, and key
						// 16384 moves to position 3, selecting 3.
						Entity entity = Game.vehicle.turnManager.getTile(islandIds[selectedIndex]);

						for (int idx = 0; idx < slotOrder[entity.startY].length; ++idx) {
							if (slotOrder[entity.startY][idx] == selectedIndex) {
								choiceIndex = idx;
								break;
							}
						}

						// Keeps stepping past tiles that are hidden (counter 0) or of kind three,
						// so only drawn, selectable icons receive the cursor.
						do {
							if (keyCode == 8192) {
								--choiceIndex;
								if (choiceIndex < 0) {
									choiceIndex = slotOrder[entity.startY].length - 1;
								}
							}

							if (keyCode == 16384) {
								++choiceIndex;
								if (choiceIndex >= slotOrder[entity.startY].length) {
									choiceIndex = 0;
								}
							}

							selectedIndex = slotOrder[entity.startY][choiceIndex];
							savedIndex = selectedIndex;
						} while ((entity = Game.vehicle.turnManager.getTile(islandIds[selectedIndex])).counter == 0 ||
								entity.isKindThree());

						// Glides the map so the chosen tile's coordinates become the scroll
						// offset.
						mapViewX.setRange(scrollX, entity.sizeB);
						mapViewY.setRange(scrollY, entity.flags);
					}
				}

				int page;
				// Key 262144 goes back one phase: a fade starts, the phase's images are dropped,
				// and phase is decremented; leaving phase 0 without a fade enters sprites[0] at
				// once.
				if (keyCode == 262144) {
					loading = Hud.startFade(true);
					switch (phase) {
					case 0:
						if (!loading) {
							Game.level.enter(Game.sprites[0]);
							return;
						}
						break;
					case 1:
						// Reloads every slot to refresh the progress shown in phase 0.
						progressValues = new int[4];

						for (page = 0; page < progressValues.length; ++page) {
							SaveData.loadSlot(page);
							progressValues[page] = Game.vehicle.progressOf(page);
						}

						flagImage = null;
						charImage = null;
						nameImage = null;
						break;
					case 2:
						cardImages = null;
						lockedImage = null;
						// Going back to phase 1 reselects the vehicle's current slot and rebuilds
						// its scene.
						selectedIndex = Game.vehicle.currentIndex;
						loadIslandScene();
						break;
					case 3:
						// Going back to phase 2 selects the card of the active stage and jumps the
						// scroll to it without gliding.
						selectedIndex = Game.vehicle.turnManager.getActiveUnit().stageId;
						scrollX = selectedIndex * cardSpacing;
						mapViewX.setRange(scrollX, scrollX);
						islandImage = null;
					}

					--phase;
					// Copies whether a fade started, so paint only finishes the transition for a
					// real fade.
					loadingDone = loading;
				}

				// Confirm keys advance one phase after the phase's own checks; an early return
				// cancels the advance.
				if (keyCode == 131072 || keyCode == 4096) {
					loading = Hud.startFade(true);
					switch (phase) {
					case 0:
						if (islandScene == null) {
							loadIslandScene();
						}

						Game.view.play(Game.soundIds[selectedIndex]);
						break;
					case 1:
						redrawSkip = true;
						flagImage = null;
						charImage = null;
						nameImage = null;
						mapViewX.setRange(0, 0);
						// page keeps the chosen slot while its data is loaded, selected and its
						// turn state reset.
						page = selectedIndex;
						Game.vehicle.clearSelection();
						SaveData.loadSlot(page);
						Game.vehicle.select(page);
						Game.vehicle.turnManager.reset();
						Entity entity = Game.vehicle.ownedCell();
						// Until track 0 is unlocked, a prompt with a cursor is shown and the menu
						// stays in phase 1; the answer is handled in the message branch above.
						if (!Game.trackUnlocked[0]) {
							if (messageBox == null) {
								messageBox = new MessageBox();
							}

							messageBox.show(Language.getString(270), true);
							messageShown = true;
							selectedIndex = page;
							redrawSkip = false;
							return;
						}

						// A slot with an owned cell skips the map and enters sprites[5] with that
						// cell's unit and slot.
						if (entity != null) {
							selectedIndex = entity.startY;
							Game.vehicle.turnManager.activeUnit = entity.startY;
							Game.vehicle.turnManager.setActiveUnitSlot(entity.startX);
							Game.level.enter(Game.sprites[5]);
							redrawSkip = false;
							return;
						}
						break;
					case 2:
						redrawSkip = true;
						// Locked cards ignore confirm.
						if (Game.vehicle.turnManager.getUnit(selectedIndex).locked) {
							redrawSkip = false;
							return;
						}

						cardImages = null;
						lockedImage = null;
						// Activates the card's unit, loads its tile list and centres the map on
						// the first tile, then clears any pending fine and penalty.
						Game.vehicle.turnManager.activeUnit = selectedIndex;
						islandIds = Game.vehicle.turnManager.getActiveUnit().counts;
						menuSizes[3] = islandIds.length;
						entity = Game.vehicle.turnManager.getTile(islandIds[0]);
						mapViewX.setRange(entity.sizeB, entity.sizeB);
						mapViewY.setRange(entity.flags, entity.flags);
						scrollX = 0;
						Game.vehicle.turnManager.getActivePlayer().markDone();
						Game.vehicle.clearFine();
						Game.vehicle.clearPenalty();
						// The first visit to a stage below 3 (nothing passed yet) sets pendingSave
						// and starts the step chain, which shows the intro bubble.
						if (Game.vehicle.turnManager.getActiveUnit().stageId < 3 &&
								Game.vehicle.turnManager.getActiveUnit().passed == 0) {
							Game.vehicle.pendingSave = true;
							processNextStep();
						}

						// Setting counter to 1 makes this tile drawn and animated in drawScene,
						// which skips tiles whose counter is 0.
						if (entity.startY == 3 && entity.counter == 0) {
							entity.counter = 1;
						}

						islandImage = ImageLoader.loadImage("/data/interface/island_" + selectedIndex + ".png");
						if (selectedIndex < 3) {
							shopImage = ImageLoader.loadImage("/data/interface/shop_" + selectedIndex + ".png");
						}

						selectedIndex = 0;
						break;
					case 3:
						// Kind-three tiles cannot be entered.
						if (Game.vehicle.turnManager.getTile(islandIds[selectedIndex]).isKindThree()) {
							return;
						}

						Game.vehicle.turnManager.setActiveUnitSlot(islandIds[selectedIndex]);
						// Kind-one tiles roll first when the stage can be completed; a tile with
						// no roll result, not yet at counter 2, queues a retry bubble once
						// (counter becomes 2) instead of entering. Otherwise phase reaches 4 and
						// finishIsland runs after the fade.
						if (Game.vehicle.turnManager.getActiveTile().isKindOne()) {
							if (Game.vehicle.turnManager.canComplete(Game.vehicle.turnManager.getActiveUnit().stageId)) {
								Dice dice;
								(dice = (Dice) Game.vehicle.turnManager.getActiveTile())
										.rankOf(Game.vehicle.turnManager.rollDice());
								if (!dice.hasRoll() && dice.counter != 2) {
									pendingRetry = true;
									pendingAction = true;
									processNextStep();
									dice.counter = 2;
									return;
								}
							} else {
								if (messageBox == null) {
									messageBox = new MessageBox();
								}

								messageBox.show(Language.getString(308));
								messageShown = true;
								return;
							}
						}
					}

					++phase;
					loadingDone = loading;
					redrawSkip = false;
				}

				// Without a fade, passing phase 3 finishes immediately rather than waiting in
				// paint.
				if (phase > 3 && !loading) {
					loadingDone = true;
					finishIsland();
				}

				redrawSkip = false;
			}
		}
	}

	/**
	 * Leaves the map: kind-two tiles enter sprites[4], stage 0 with Game.tick below 10 enters
	 * sprites[2], and otherwise a notice is shown and protectionShown makes the next confirm run
	 * the reset in handleInput. phase returns to 3 in every case.
	 */
	private void finishIsland() {
		if (Game.vehicle.turnManager.getTile(islandIds[selectedIndex]).isKindTwo()) {
			Game.level.enter(Game.sprites[4]);
		} else if (Game.vehicle.turnManager.getActiveUnit().stageId == 0 && Game.tick < 10) {
			Game.level.enter(Game.sprites[2]);
		} else {
			if (messageBox == null) {
				messageBox = new MessageBox();
			}

			// Language 0 picks the first text, any other value the second.
			if (Language.getLanguage() == 0) {
				messageBox.show(
						"Achtung! Dies ist eine kopiergeschützte Version von Powerboat Challenge\u2122. Die Vollversion kannst Du auf www.publisher.example legal kaufen. Ganz ohne Abo und sogar ohne Download Gebühren! Denn wir schicken Dir das Game per SMS und auch per Email zu.");
			} else {
				messageBox.show(
						"Warning! This is a copy protected version of Powerboat Challenge\u2122. Go to www.publisher.example to purchase the full version. There is no subscription and even no extra costs to download. We will send you the game via SMS and via email as well.");
			}

			messageShown = true;
			protectionShown = true;
		}

		phase = 3;
	}

	/**
	 * An elapsed event of type 2 restarts the current music when sound is on.
	 */
	public final void onElapsed(long delta, long type) {
		if (type == 2L && Game.soundOn) {
			Game.view.playTrack(Game.currentMusic);
		}
	}

	/**
	 * Per-frame update; when an auto sequence is running, its step runs first.
	 */
	public final void finish() {
		if (autoSequence) {
			runAutoSequence();
		}

		// Phase 1 only animates once its scene exists and is not being rebuilt; the other phases
		// always animate.
		if (phase != 1 || !sceneReady && islandScene != null && islandScene.body != null) {
			if (mapViewX != null && mapViewY != null) {
				// Smoothing advances by twice the frame time, so glides finish in half the time a
				// plain delta would give.
				mapViewX.advance((int) super.delta << 1);
				mapViewY.advance((int) super.delta << 1);
				scrollX = mapViewX.value;
				scrollY = mapViewY.value;
			}

			Hud.advance((int) super.delta);
			if (phase == 1) {
				// If cos returns 4096-based fixed point, angle swings between about -40 and 40,
				// and the scene's rotation swings twice that.
				int angle = (int) (40.0F * (MathUtil.cos((int) System.currentTimeMillis()) / 4096.0F));
				islandScene.body.setPosition(90, 700, 0 + (angle << 1));
			} else if (phase == 3) {
				animTimer = (int) (animTimer + super.delta);
				// Every 120 ms the tile icon animation and the selection pulse advance one frame.
				if (animTimer > 120) {
					animTimer = 0;
					animSprite.nextFrame();
					selectSprite.nextFrame();
				}
			}
		}
	}

	/**
	 * Rebuilds the 3D scene for selectedIndex; sceneReady stays true meanwhile so paint and finish
	 * leave the scene alone.
	 */
	private void loadIslandScene() {
		sceneReady = true;
		ModelLoader.clear();
		if (phase == 1 || phase == 0) {
			Game.vehicle.select(selectedIndex);
		}

		if (islandScene != null) {
			islandScene.unload();
		}

		islandScene = new Creature(true);
		islandScene.setup(selectedIndex, null);
		islandScene.body.visible = false;
		islandScene.enable(true);
		islandScene.body.setOffset(-150, -250, 0);
		// Projection layer, camera and scene graph are built on the first call only and reused
		// afterwards.
		if (mapLayer == null) {
			mapLayer = Camera.create(Game.screenWidth, Game.screenHeight, 600, 20, 8192);
			mapLayer.setProjection(0, 500, 1500);
			camera = new Camera2(islandScene.cameraTarget, mapLayer);
			cameraController = new SceneGraph();
			cameraController.addChild(camera);
			cameraController.addChild(mapLayer);
		}

		Game.model.attach(mapLayer);
		islandScene.body.setPosition(90, 700, 0);
		// Wraps to the screen width minus 130, matching the x of 130 where drawScene draws these
		// lines.
		descLines = TextDrawer.wrapText(Language.getString(89 + selectedIndex), Game.screenWidth - 130, (byte) 1);
		islandScene.body.visible = true;
		// A new scene clears every pending step flag, so no queued step carries over to another
		// slot.
		pendingSwitch = false;
		pendingSkip = false;
		pendingRetry = false;
		pendingExit = false;
		skipToLast = false;
		sceneReady = false;
	}

	/**
	 * Draws the stat rows under the main picture at y 189, 213, 237 and 261, labels left and
	 * values right-aligned.
	 */
	private void drawInfoPanel() {
		TextDrawer.setFont((byte) 0);
		String s1;
		String s2;
		Entity entity;
		switch (phase) {
		case 0:
		default:
			break;
		case 1:
			break;
		case 2:
			TextDrawer.drawText(Language.getString(51), ImageLoader.scaleX(6), 189, 17);
			TextDrawer.drawText(Game.vehicle.turnManager.getUnit(selectedIndex).percent() + "%",
					Game.screenWidth - ImageLoader.scaleX(6), 189, 18);
			// Counts matching tiles against active tiles, with a medal glow drawn to the left of
			// the text.
			s1 = Game.vehicle.turnManager.countMatching(selectedIndex, 0) + " / " +
					Game.vehicle.turnManager.countActiveTiles(selectedIndex);
			TextDrawer.drawText(Language.getString(52), ImageLoader.scaleX(6), 213, 17);
			Hud.drawMedalGlow(0,
					Game.screenWidth - TextDrawer.measureText(s1) - 2 * ImageLoader.scaleX(6),
					213, 24);
			TextDrawer.drawText(s1, Game.screenWidth - ImageLoader.scaleX(6), 213, 18);
			if (selectedIndex < 3) {
				s2 = Game.vehicle.turnManager.sumValues(selectedIndex) + " / " +
						Game.vehicle.turnManager.getBonusFor(selectedIndex);
				TextDrawer.drawText(Language.getString(53), ImageLoader.scaleX(6), 237, 17);
				Game.graphics.drawImage(starImage,
						Game.screenWidth - TextDrawer.measureText(s2) - 2 * ImageLoader.scaleX(6),
						237, 24);
				TextDrawer.drawText(s2, Game.screenWidth - ImageLoader.scaleX(6), 237, 18);
			}
			break;
		case 3:
			switch ((entity = Game.vehicle.turnManager.getTile(islandIds[selectedIndex])).kind) {
			case 0: {
				TextDrawer.drawText(Language.getString(50), ImageLoader.scaleX(6), 189, 17);
				TextDrawer.drawText(Language.getString(76 + ((GraphNode) entity).index),
						Game.screenWidth - ImageLoader.scaleX(6), 189, 18);
				TextDrawer.drawText(Language.getString(55), ImageLoader.scaleX(6), 213, 17);
				if (((GraphNode) entity).linkB >= 0) {
					Hud.drawMedalGlow(((GraphNode) entity).linkB,
							Game.screenWidth - 3 - ImageLoader.scaleX(6) -
							TextDrawer.measureTextWithFont(Language.getString(67 + ((GraphNode) entity).linkB), (byte) 0), 213,
							24);
					TextDrawer.drawText(Language.getString(67 + ((GraphNode) entity).linkB),
							Game.screenWidth - ImageLoader.scaleX(6), 213, 18);
				} else {
					TextDrawer.drawText("---", Game.screenWidth - ImageLoader.scaleX(6), 213, 18);
				}

				TextDrawer.drawText(Language.getString(53), ImageLoader.scaleX(6), 237, 17);
				int offset = 0;

				// Draws five star slots, filled while star is below linkA, in a block
				// right-aligned against the margin.
				for (int star = 0; star < 5; ++star) {
					Game.graphics.drawImage(star < ((GraphNode) entity).linkA ? starImage : starBgImage,
							Game.screenWidth - ImageLoader.scaleX(6) -
							5 * (starImage.getWidth() + 2) + offset, 237, 0);
					offset += starImage.getWidth() + 2;
					TextDrawer.drawText(Language.getString(54), ImageLoader.scaleX(6), 261, 17);
					TextDrawer.drawText(
							((GraphNode) entity).linkB >= 0 ? Hud.formatTime((long) ((GraphNode) entity).linkC) : "--'--''--",
									Game.screenWidth - ImageLoader.scaleX(6), 261, 18);
				}
				break;
			}
			case 1:
				TextDrawer.drawText(Language.getString(265), ImageLoader.scaleX(6), 189, 17);
				TextDrawer.drawText(((Dice) entity).getFrameCount() + " " + Language.getString(264),
						Game.screenWidth - ImageLoader.scaleX(6), 189, 18);
				if (((Dice) entity).lastRoll >= 0) {
					TextDrawer.drawText(Language.getString(55), ImageLoader.scaleX(6), 213, 17);
					Hud.drawMedalGlow(((Dice) entity).lastRoll,
							Game.screenWidth - 3 - ImageLoader.scaleX(6) -
							TextDrawer.measureTextWithFont(Language.getString(67 + ((Dice) entity).lastRoll), (byte) 0), 213,
							24);
					TextDrawer.drawText(Language.getString(67 + ((Dice) entity).lastRoll),
							Game.screenWidth - ImageLoader.scaleX(6), 213, 18);
				}

				// When the stage cannot be completed yet, startY 3 shows a wrapped text; other
				// stages show how many of each medal row are still missing.
				if (!Game.vehicle.turnManager.canComplete(Game.vehicle.turnManager.getActiveUnit().stageId)) {
					if (entity.startY == 3) {
						TextDrawer.setFont((byte) 1);
						String[] ss;
						TextDrawer.drawLines(ss = TextDrawer.wrapTextDefault(Language.getString(269),
								Game.screenWidth - 2 * ImageLoader.scaleX(6)), ImageLoader.scaleX(6), 213);
					} else {
						TextDrawer.setFont((byte) 0);
						TextDrawer.drawText(Language.getString(266), ImageLoader.scaleX(6), 213, 17);
						int offset = 0;
						int delta = 0;
						// Width reserved for three medal-and-digit groups, measured with the digit
						// 5.
						int rowStep = 3 * (
								TextDrawer.measureTextWithFont("5", (byte) 0) + Hud.medalWidth + ImageLoader.scaleX(6));

						// A surplus in one row offsets the shortfall in the next; for example, if
						// row 0 needs 2 and has 4 (delta -2) and row 1 needs 3 and has 1 (delta
						// 2), row 1 shows max(0, 2 - 2) = 0.
						for (int row = 0; row < 3; ++row) {
							if (row > 0 && delta < 0) {
								offset = -delta;
							}

							delta = ((Dice) entity).extraFrames[row] -
									Game.vehicle.turnManager.countMatching(Game.vehicle.turnManager.getActiveUnit().stageId, row);
							if (row > 0) {
								int saved = delta;
								delta = MathUtil.max(0, delta - offset);
								offset = MathUtil.max(0, offset - saved);
							}

							Hud.drawMedalGlow(row,
									Game.screenWidth - ImageLoader.scaleX(6) - rowStep +
									row * (Hud.medalWidth + 2 * ImageLoader.scaleX(6) + 3),
									213, 0);
							TextDrawer.drawText("" + MathUtil.max(0, delta),
									Game.screenWidth - ImageLoader.scaleX(6) - rowStep + Hud.medalWidth +
									3 + row * (Hud.medalWidth + 2 * ImageLoader.scaleX(6) + 3),
									213, 17);
						}
					}
				}
			}
		}
	}

	/**
	 * Draws the phase's main picture; phase 3 fills its own background, so the top bar is skipped
	 * there.
	 */
	private void drawScene() {
		if (phase != 3) {
			Hud.drawTopBar();
		}

		switch (phase) {
		case 1:
			Game.graphics.drawImage(charImage, 0, ImageLoader.scaleY(112), 36);
			TextDrawer.setFont((byte) 1);
			TextDrawer.drawLines(descLines, 130, cardY - 3 * TextDrawer.getFontHeight(1) -
					TextDrawer.getFontBaseline(1));
			TextDrawer.drawText(Language.getString(51) + ": ", 130,
					cardY + TextDrawer.getFontHeight(1) - TextDrawer.getFontBaseline(1));
			TextDrawer.setFont((byte) 0);
			TextDrawer.drawText(progressValues[selectedIndex] + "%",
					130 + TextDrawer.measureTextWithFont(Language.getString(51) + ": ", (byte) 1) + 5,
					cardY + TextDrawer.getFontHeight(1) - 1);
			break;
		case 2:
			if (cardImages == null) {
				cardImages = new Image[4];

				for (int i = 0; i < 4; ++i) {
					cardImages[i] = ImageLoader.loadImage(TrackLoader2.interfacePath + "card" + i + ".png");
				}

				lockedImage = ImageLoader.loadImage(TrackLoader2.interfacePath + "locked.png");
				// Spacing is half the screen plus a third of a card; with a 240-wide screen and
				// 90-wide cards it is 150, so a scrollX of 150 centres card 1 at 120 + 150 - 150.
				cardSpacing = (Game.screenWidth >> 1) + cardImages[0].getWidth() / 3;
			}

			for (int i = 0; i < cardImages.length; ++i) {
				Game.graphics.drawImage(cardImages[i], (Game.screenWidth >> 1) + i * cardSpacing - scrollX,
						cardY, 3);
				if (Game.vehicle.turnManager.getUnit(i).locked) {
					Game.graphics.drawImage(lockedImage, (Game.screenWidth >> 1) + i * cardSpacing - scrollX, cardY, 3);
				}
			}
			break;
		case 3:
			Game.graphics.setColor(-16108712);
			Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
			Hud.drawPatternBackground();
			int centerX = Game.screenWidth >> 1;
			int cardTop = cardY;
			// Reloaded lazily because going back from phase 3 drops the image.
			if (islandImage == null) {
				islandImage = ImageLoader.loadImage(
						"/data/interface/island_" + Game.vehicle.turnManager.getActiveUnit().stageId + ".png");
			}

			Game.graphics.drawImage(islandImage, centerX - scrollX, cardTop - scrollY, 20);
			Game.graphics.setColor(-256);
			TextDrawer.setFont((byte) 0);
			int originX = centerX - scrollX;
			int originY = cardTop - scrollY;
			int stage = Game.vehicle.turnManager.getActiveUnit().stageId;

			int idx;
			for (idx = 0; idx < markerOffsets[stage].length; idx += 2) {
				Game.graphics.drawImage(placeImage, markerOffsets[stage][idx] + originX, markerOffsets[stage][idx + 1] + originY,
						0);
			}

			if (stage < 3) {
				Game.graphics.drawImage(shopImage, shopOffsets[stage][0] + originX, shopOffsets[stage][1] + originY, 0);
			}

			// Only tiles with a nonzero counter that are not kind three get an icon: frame 6 for
			// kind two, 5 for kind one, otherwise the node's index.
			for (idx = 0; idx < islandIds.length; ++idx) {
				Entity entity;
				if ((entity = Game.vehicle.turnManager.getTile(islandIds[idx])).counter != 0 && !entity.isKindThree()) {
					int px = centerX - scrollX + entity.sizeB;
					int py = cardTop - scrollY + entity.flags;
					int frame = entity.isKindTwo() ? 6 : (entity.isKindOne() ? 5 : ((GraphNode) entity).index);
					raceIconSprite.setFrame(frame);
					((Layer) raceIconSprite).setPosition(px, py);
					raceIconSprite.paint(Game.graphics);
					// The halo marks the tile whose startX equals the selected id, drawn one pixel
					// up and left of the icon.
					if (entity.startX == islandIds[selectedIndex]) {
						((Layer) selectSprite).setPosition(px - 1, py - 1);
						selectSprite.paint(Game.graphics);
					}

					int medal;
					if ((medal = entity.isKindZero() ? ((GraphNode) entity).linkB :
							(entity.isKindOne() ? ((Dice) entity).lastRoll : -1)) >= 0) {
						// Places the medal near the icon's lower right; with iconHalf 8 and a
						// 10-wide medal the offset is 11.
						int medalOffset = 2 * iconHalf - medalImages[medal].getWidth() / 2;
						Game.graphics.drawImage(medalImages[medal], px + medalOffset, py + medalOffset -
								medalImages[medal].getHeight() / 2, 0);
					}

					if (entity.counter == 1) {
						((Layer) animSprite).setPosition(px + 2, py - 2);
						animSprite.paint(Game.graphics);
					}
				}
			}
		}
	}

	/**
	 * Does nothing while redrawSkip is set. During a fade only the background and fade are drawn;
	 * a fade that ends a phase change either leaves the menu (phase above 3 or below 0) or starts
	 * the fade-in.
	 */
	public final void paint() {
		if (!redrawSkip) {
			Game.graphics.setColor(-16108711);
			Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
			if (loading) {
				if (Hud.updateFade()) {
					if (loadingDone) {
						if (phase > 3) {
							finishIsland();
							return;
						}

						if (phase < 0) {
							Game.level.enter(Game.sprites[0]);
							phase = 0;
							return;
						}

						loading = false;
						loading = Hud.startFade(false);
						loadingDone = false;
						return;
					}

					loading = false;
				}

				return;
			} else {
				// Slot images dropped by navigation are reloaded on the next frame drawn in phase
				// 1.
				if (phase == 1 && flagImage == null) {
					flagImage = ImageLoader.loadImage(TrackLoader2.interfacePath + "flag" + selectedIndex + ".png");
					nameImage = ImageLoader.loadImage(TrackLoader2.interfacePath + "name" + selectedIndex + ".png");
					charImage = ImageLoader.loadImage(TrackLoader2.interfacePath + "char" + selectedIndex + ".png");
				}

				drawScene();
				if (phase == 0) {
					Hud.drawBottomBar();
				} else {
					Hud.drawPatternBackground();
				}

				switch (phase) {
				case 0:
					// Rows begin at H/2 - 2*slotWidth - 3*gap and step by slotWidth + 2*gap, so
					// the four rows span 4*slotWidth + 6*gap and are centred vertically.
					for (int i = 0; i < characterImages.length; ++i) {
						int gap = ImageLoader.scaleY(6);
						Game.graphics.drawImage(characterImages[i], gap << 2,
								Game.screenHeight / 2 - 2 * Hud.slotWidth - 3 * gap +
								i * (Hud.slotWidth + 2 * gap), 0);
						Hud.drawStatBar(i, progressValues[i], 0, 2);
					}

					Hud.drawTopLabels(Language.getString(51), null);
					Hud.drawBottomLabels(Language.getString(42), Language.getString(39));
					break;
				case 1:
					Hud.drawNavBar(null);
					Hud.drawTopLabels(Language.getString(64), null);
					Hud.drawBottomLabelsWithIcon(Language.getString(36), Language.getString(39), true);
					Game.graphics.drawImage(flagImage, 0, Game.screenHeight - 20, 36);
					Game.graphics.drawImage(nameImage, Game.screenWidth >> 1, ImageLoader.scaleY(112), 3);
					Loadout loadout = Game.vehicle.turnManager.getPlayer(selectedIndex);
					Hud.drawStatBar(0, loadout.getTotalA(), 0, 1);
					Hud.drawStatBar(1, loadout.getTotalC(), 0, 1);
					Hud.drawStatBar(2, loadout.getTotalB(), 0, 1);
					Hud.drawStatBar(3, loadout.getTotalD(), 0, 1);
					Game.sceneRenderer.begin(Game.graphics);
					// The scene is not rendered while loadIslandScene is rebuilding it.
					if (!sceneReady) {
						islandScene.render(Game.model);
					}

					// A failing model update only drops that frame's update; drawing goes on.
					try {
						Game.model.update(System.currentTimeMillis());
					} catch (Exception e) {
					}

					Game.sceneRenderer.end(Game.graphics);
					break;
				case 2:
					Hud.drawNavBar(Language.getString(60 + selectedIndex));
					Hud.drawTopLabels(Language.getString(65), null);
					Hud.drawBottomLabelsWithIcon(Language.getString(36), Language.getString(39), true);
					break;
				case 3:
					Entity entity;
					if ((entity = Game.vehicle.turnManager.getTile(islandIds[selectedIndex])).isKindTwo()) {
						Hud.drawNavBar(Language.getString(307));
					} else if (entity.isKindThree()) {
						Hud.drawNavBar("");
					} else if (entity.isKindOne()) {
						Hud.drawNavBar(Language.getString(81));
					} else {
						Hud.drawNavBar(Language.getString(294 + ((GraphNode) entity).weight));
					}

					Hud.drawTopLabels(Language.getString(60 + Game.vehicle.turnManager.getActiveUnit().stageId),
							Game.vehicle.turnManager.money + " $");
					if (!choicePending) {
						Hud.drawBottomLabelsWithIcon(Language.getString(36), Language.getString(39), true);
					}
				}

				drawInfoPanel();
				// The bubble also closes itself over time; its close runs the same exit or
				// next-step path as the confirm key.
				if (phase == 3 && choicePending) {
					if (choicePanel.update((int) super.delta)) {
						choicePending = false;
						if (pendingExit) {
							pendingExit = false;
							finishIsland();
							return;
						}

						if (pendingAction) {
							processNextStep();
							return;
						}
					}
				} else if (messageShown) {
					messageBox.paint();
				}

			}
		}
	}

	public final void hide() {
	}

	/**
	 * Scripted steps: 1 backs out of the map, 2 waits for phase 2 and steps to the next or last
	 * card, 3 waits 3000 ms, 4 blinks that card's lock then shows a message, 5 walks back,
	 * confirms, and restores the map selection.
	 */
	private void runAutoSequence() {
		switch (autoStep) {
		case 1:
			savedIndex = selectedIndex;
			inputLocked = false;
			// Input is unlocked only for the injected key, so user keys stay blocked between
			// steps.
			handleInput(262144);
			inputLocked = true;
			++autoStep;
			break;
		case 2:
			if (phase != 2 || loading) {
				break;
			}

			inputLocked = false;
			autoCount = 0;
			if (skipToLast) {
				while (selectedIndex != 3) {
					handleInput(16384);
					++autoCount;
				}
			} else {
				handleInput(16384);
				++autoCount;
			}

			inputLocked = true;
			++autoStep;
			autoTimer = 0;
			break;
		case 3:
			autoTimer = (int) (autoTimer + super.delta);
			if (autoTimer > 3000) {
				++autoStep;
				autoTimer = 0;
			}
			break;
		case 4:
			autoTimer = (int) (autoTimer + super.delta);
			// The lock flag toggles every 250 ms; for example, autoTimer 260 gives 260 % 500 =
			// 260, unlocked, and 600 gives 100, locked.
			Game.vehicle.turnManager.getUnit(selectedIndex).locked = autoTimer % 500 < 250;
			if (autoTimer > 3000) {
				Game.vehicle.turnManager.getUnit(selectedIndex).locked = false;
				inputLocked = false;
				if (messageBox == null) {
					messageBox = new MessageBox();
				}

				messageBox.show(Language.getString(83));
				messageShown = true;
				++autoStep;
			}
			break;
		case 5:
			if (!messageShown) {
				// Undoes the card steps taken in step 2, then confirms to re-enter the original
				// map.
				for (int i = 0; i < autoCount; ++i) {
					handleInput(8192);
				}

				handleInput(4096);
				autoStep = 0;
				autoTimer = 0;
				autoSequence = false;
				SaveData.saveSlot(Game.vehicle.currentIndex);
				selectedIndex = savedIndex;
				// Stepping back and forward lands on the same tile but refreshes the map glide
				// toward it.
				handleInput(8192);
				handleInput(16384);
			}
		}

	}

	/**
	 * Shows at most one message or bubble per call and sets pendingAction, so closing it calls
	 * this again; the checks run in priority order, ending the chain when none applies.
	 */
	private void processNextStep() {
		// During an auto sequence this only arms step 1 and locks input; clearing pendingAction
		// stops the chain unless pendingSave is set.
		if (autoSequence) {
			autoStep = 1;
			inputLocked = true;
			pendingAction = false;
		}

		if (Game.vehicle.pendingSave || pendingAction) {
			Game.vehicle.advance();
			StageTracker stageTracker = Game.vehicle.turnManager.getActiveUnit();
			// The fine is reported once, then cleared with the penalties so the next call moves
			// on.
			if (Game.vehicle.fineAmount != 0 && Game.vehicle.fineType != -1) {
				if (messageBox == null) {
					messageBox = new MessageBox();
				}

				messageBox.show(Language.getString(67 + Game.vehicle.fineType) +
						", " + Language.getString(66) + ": " + Game.vehicle.fineAmount + "$");
				messageShown = true;
				pendingAction = true;
				Game.vehicle.clearFine();
				Game.vehicle.clearPenalty();
				return;
			}

			if (Game.vehicle.fineType < 3 && Game.vehicle.fineType >= 0) {
				if (messageBox == null) {
					messageBox = new MessageBox();
				}

				if (Game.vehicle.penaltyA && Game.vehicle.penaltyB) {
					messageBox.show(Language.getString(262));
					messageShown = true;
				} else if (Game.vehicle.penaltyA) {
					messageBox.show(Language.getString(260));
					messageShown = true;
				} else if (Game.vehicle.penaltyB) {
					messageBox.show(Language.getString(261));
					messageShown = true;
				}

				Game.vehicle.clearPenaltyA();
				Game.vehicle.clearPenaltyB();
				pendingAction = true;
				return;
			}

			// passed is bounds-checked before it indexes targets; reaching the next target shows
			// that character, advances the tracker and saves the slot.
			if (stageTracker.stageId < 3 && stageTracker.passed < stageTracker.targets.length &&
					stageTracker.targets[stageTracker.passed] == Game.vehicle.turnManager.stageScore(stageTracker.stageId)) {
				if (choicePanel == null) {
					choicePanel = new SpeechBubble();
				}

				choicePanel.showCharacter(stageTracker.passed);
				choicePending = true;
				stageTracker.advance();
				pendingAction = true;
				SaveData.saveSlot(Game.vehicle.currentIndex);
				return;
			}

			// A finished player gets a random side text (stages below 3), the gate is opened with
			// its rolls, and the player is marked done.
			if (Game.vehicle.turnManager.getActivePlayer().isFinished()) {
				if (Game.vehicle.turnManager.getActiveUnit().stageId < 3) {
					if (choicePanel == null) {
						choicePanel = new SpeechBubble();
					}

					choicePanel.showText(
							Language.getString(Language.sideIndices[Game.random.nextInt(Language.sideIndices.length)]),
							4);
					choicePending = true;
					pendingAction = true;
				}

				Gate.open(Game.vehicle.turnManager.getActivePlayer().rolls);
				Game.vehicle.turnManager.getActivePlayer().markDone();
				return;
			}

			// Shows character bubbles until passed reaches the stage's costTable entry; a boss
			// stage then shows one text if pendingSkip is set or otherwise ends the chain, and
			// other stages clear the switch and continue.
			if (pendingSwitch) {
				if (stageTracker.passed < TurnManager.costTable[stageTracker.stageId]) {
					if (choicePanel == null) {
						choicePanel = new SpeechBubble();
					}

					choicePanel.showCharacter(stageTracker.passed);
					choicePending = true;
					pendingAction = true;
					stageTracker.advance();
					return;
				}

				if (StageTracker.isBossStage() && pendingSkip) {
					pendingSkip = false;
					choicePanel.showText(Language.getString(181 + Game.vehicle.currentIndex), 4);
					choicePending = true;
					pendingAction = true;
					return;
				}

				if (StageTracker.isBossStage() && !pendingSkip) {
					pendingAction = false;
					return;
				}

				pendingSwitch = false;
				pendingAction = true;
				processNextStep();
				return;
			}

			// A cleared stage, outside an auto sequence, announces it; on non-boss stages it also
			// starts the auto sequence, walking to card 3 when only unit 3 is still locked.
			if (!autoSequence && stageTracker.isCleared()) {
				skipToLast = false;
				if (choicePanel == null) {
					choicePanel = new SpeechBubble();
				}

				if (!StageTracker.isBossStage()) {
					if (!Game.vehicle.turnManager.getUnit(0).locked &&
							!Game.vehicle.turnManager.getUnit(1).locked &&
							!Game.vehicle.turnManager.getUnit(2).locked &&
							Game.vehicle.turnManager.getUnit(3).locked) {
						choicePanel.showText(Language.getString(84), 4);
						skipToLast = true;
					} else {
						choicePanel.showText(Language.getString(82), 4);
					}

					autoSequence = true;
					autoStep = 0;
				}

				choicePending = true;
				return;
			}

			// Retries show one character bubble each; in stage 3 retries continue while passed
			// stays below 3, and when they stop pendingExit makes the bubble's close call
			// finishIsland.
			if (pendingRetry) {
				if (choicePanel == null) {
					choicePanel = new SpeechBubble();
				}

				choicePanel.showCharacter(stageTracker.passed);
				choicePending = true;
				pendingAction = true;
				stageTracker.advance();
				pendingRetry = false;
				if (stageTracker.stageId == 3) {
					pendingRetry = stageTracker.passed < 3;
				}

				pendingExit = !pendingRetry;
			}
		}

	}
}
