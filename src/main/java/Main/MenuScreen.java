/*
 * Runs a four-stage menu: stage 0 lists four slots with progress bars, stage 1 previews one slot
 * with a swaying 3D model and its stats, stage 2 scrolls through island cards, and stage 3 shows
 * an island map with race icons and a cursor. getState builds the screen over ten calls. After
 * that, onPause updates timers and scrolling each frame, onStop draws, and onKey changes selection
 * or stage. Stage changes can wait for an Assets transition, which onStop finishes before the
 * stage takes effect. processQueue shows queued rewards, unlocks and story popups one at a time,
 * and can start a scripted walk through the island cards that onPause replays.
 */
package Main;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Assets;
import unnamed.Camera;
import unnamed.CarController;
import unnamed.CarSpec;
import unnamed.ChaseCamera;
import unnamed.Cell;
import unnamed.Dialog;
import unnamed.FlagTable;
import unnamed.Game;
import unnamed.LevelProgress;
import unnamed.Localization;
import unnamed.MathUtil;
import unnamed.MeshLoader;
import unnamed.RaceStandings;
import unnamed.RangeAnimator;
import unnamed.ResourceLoader;
import unnamed.SaveStore;
import unnamed.Scene3D;
import unnamed.StageController;
import unnamed.TextBox;
import unnamed.TextWindows;
import unnamed.TimedInput;
import unnamed.TrackNode;
import unnamed.AlignedDraw;

public final class MenuScreen extends TimedInput
{
	/**
	 * Countdown in milliseconds, reduced by delta in onPause. Every stage change sets it to 2000,
	 * and while it is positive stage 1 ignores slot changes and hides its active arrows.
	 */
	private int inputDelay;

	/**
	 * Indexed by the current island, each row holds flat x,y pairs relative to the island image;
	 * drawMap draws placeImage at every pair, so row 0 gives three markers and row 3 gives one.
	 */
	private final static int[][] iconOffsets = {
		{53, 61, 109, 32, 103, 133},
		{45, 21, 34, 101, 113, 32, 140, 107},
		{34, 69, 107, 42, 72, 114, 148, 101, 113, 162},
		{25, 28},
	};
	/**
	 * Position of shopImage for islands 0 to 2, relative to the island image; island 3 has no
	 * entry and no shop is drawn there.
	 */
	private final static int[][] shopOffsets = {{83, 88}, {80, 80}, {16, 184},};
	/**
	 * Indexed by Cell.getLevel(), each row lists node indices in the order Right and Down walk
	 * them in stage 3. Each row is a permutation of 0..n-1, so every node can be reached.
	 */
	private final static int[][] pathOrder = {
		{5, 0, 4, 3, 2, 6, 1, 7},
		{4, 7, 1, 0, 5, 8, 2, 6, 3, 9},
		{10, 5, 0, 11, 9, 2, 6, 8, 1, 4, 7, 3, 12},
		{0},
	};

	/**
	 * Copied from cursorPos and cursorPos2 every frame; drawMap subtracts them from draw positions
	 * to scroll the map or cards.
	 */
	private int mapScrollX;
	private int mapScrollY;

	/**
	 * Shared by all instances; its meaning depends on stage: slot index in stages 0 and 1, island
	 * card in stage 2, and position in nodeIds in stage 3.
	 */
	public static int selectedIndex = 0;
	/**
	 * Normally 0 to 3; onKey can briefly leave it at -1 or 4 while a transition runs, and onStop
	 * or advanceToBattle settles it.
	 */
	public int stage = 0;
	/**
	 * Next step for getState; 10 means loading has not begun, and reset puts it back to 10.
	 */
	private int initStep = 10;

	private ChaseCamera mapLayer;
	private Scene3D scene;
	private Camera effects;
	/**
	 * Holds the stage 1 model; it is always disposed before being replaced or dropped.
	 */
	private CarController islandView = null;

	private Image islandImage;
	private Image[] cardImages;
	private Image[] characterImages;
	private Image[] medalImages;
	private Image flagImage;
	private Image charImage;
	private Image nameImage;
	private Image lockedImage;
	private Image starImage;
	private Image starEmptyImage;
	private Sprite raceIconSprite;
	private Sprite raceAnimSprite;
	private Sprite selectSprite;
	private Image shopImage;
	private Image placeImage;

	private TextBox messagePopup;
	/**
	 * pendingMessage means processQueue must run again once the current popup or dialog closes,
	 * which is how queued items are shown one after another.
	 */
	private boolean messageShowing;
	private boolean pendingMessage;

	private Dialog dialog;
	private boolean dialogShowing;

	/**
	 * Animate the horizontal and vertical scroll toward a target; onPause moves them by twice the
	 * frame delta and copies their values into mapScrollX and mapScrollY.
	 */
	private RangeAnimator cursorPos;
	private RangeAnimator cursorPos2;
	/**
	 * Cell ids of the selected island's nodes, taken from the world progress; selectedIndex
	 * indexes this array in stage 3.
	 */
	private int[] nodeIds;
	/**
	 * Number of selectable entries per stage, used for wrap-around. Entry 3 is filled only when an
	 * island is entered, and entry 0 is 1, so stage 0 never moves its selection.
	 */
	private int[] levelCounts;
	private int anchorY;
	private int iconRadius;
	/**
	 * Spacing between island cards. It is computed lazily by drawMap the first time stage 2 is
	 * drawn and stays 0 until then.
	 */
	private int cellSize;
	/**
	 * transitioning is true while an Assets transition runs; finishing marks that the stage change
	 * is still waiting for the outgoing half of that transition to end.
	 */
	private boolean transitioning;
	private boolean finishing;
	private String[] descriptionLines;
	private int animTimer;
	private int pathIndex;
	/**
	 * autoPlaying and the fields after it drive the scripted walk in onPause. autoStep is the
	 * script step, savedIndex is the node to return to, skipCount counts the synthetic Down
	 * presses, and skipToTarget makes the script move to card 3.
	 */
	private boolean autoPlaying;
	private int autoStep;
	/**
	 * Makes onKey ignore all keys; the script clears it around its own synthetic key calls.
	 */
	private boolean inputLocked;
	private int autoTimer;
	private int savedIndex;
	private boolean skipToTarget;
	private int skipCount;
	private boolean loading;
	private boolean skipRequested = false;
	private boolean confirmRequested = false;
	/**
	 * Set when an unfinished kind-one race is chosen; processQueue then plays portrait messages
	 * and jumpAfterMessage starts the race once they end.
	 */
	private boolean queuedMove = false;
	private boolean jumpAfterMessage = false;
	/**
	 * While true, onStop draws nothing, so a frame never renders a half-updated stage.
	 */
	private boolean busy;
	/**
	 * Completion value for each of the four slots, read by loading every slot in turn; drawn as
	 * bars in stage 0 and as a percentage in stage 1.
	 */
	private int[] islandProgress;

	/**
	 * Only raises a flag; processQueue reads it to choose between the portrait sequence and the
	 * queued-move branch.
	 */
	public final void requestSkip(boolean forward) {
		skipRequested = true;
	}

	/**
	 * Only raises a flag; processQueue consumes it when the final stage is ready.
	 */
	public final void requestConfirm(boolean forward) {
		confirmRequested = true;
	}

	/**
	 * Runs one loading step per call and returns how many steps are left, 0 when loading is done,
	 * or -1 if any step throws. Steps run from 10 down to 6, and steps 5 to 1 do nothing, so the
	 * caller must keep calling until it gets 0 or -1.
	 */
	public final int getState()
	{
		try
		{
			switch(initStep) {

				case 6:
					Image iconSheet = ResourceLoader.loadImage("/data/interface/race_icons.png");
					// Frames are squares with the sheet's height as their side, so iconRadius is
					// half a frame.
					raceIconSprite = new Sprite(iconSheet, iconSheet.getHeight(), iconSheet.getHeight());
					iconRadius = iconSheet.getHeight() >> 1;

					Image animSheet = ResourceLoader.loadImage("/data/interface/race_ico_ani.png");
					raceAnimSprite = new Sprite(animSheet, animSheet.getHeight(), animSheet.getHeight());
					// Plays frames 0 to 5, back to 4, then rests on frame 0. onPause steps it
					// every 120 ms, so the 23 entries make a cycle of about 2760 ms.
					raceAnimSprite.setFrameSequence(new int[]{0, 1, 2, 3, 4, 5, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});

					Image selectSheet = ResourceLoader.loadImage("/data/interface/race_ico_sel.png");
					selectSprite = new Sprite(selectSheet, selectSheet.getHeight(), selectSheet.getHeight());
					selectSprite.setFrameSequence(new int[]{0, 1, 2, 1});

					placeImage = ResourceLoader.loadImage("/data/interface/place.png");

					medalImages = new Image[3];
					for (int i = 0; i < medalImages.length; i++)
					{
						medalImages[i] = ResourceLoader.loadImage("/data/interface/mapmedal_" + i + ".png");
					}

					// Stage 3 is entered here when the screen is rebuilt on the map, for example
					// after a race, so pending rewards and messages are processed right away.
					if ((stage) == 3)
					{
						int island = Game.scoreboard.getStage().getSelectedRow().getStageId();
						if (island < 3)
						{
							shopImage = ResourceLoader.loadImage("/data/interface/shop_" + island + ".png");
						}
						FlagTable.clearFlags();
						processQueue();
					}

					islandProgress = new int[4];
					int totalProgress = 0;
					// Each slot is loaded only to read its completion, then the active slot is
					// loaded again so later calls see its data.
					for (int i = 0; i < islandProgress.length; i++)
					{
						SaveStore.loadSlot(i);
						islandProgress[i] = Game.scoreboard.getValue(i);
						totalProgress += islandProgress[i];
					}
					SaveStore.loadSlot(Game.scoreboard.getSlot());

					// Shown on the first stage only, when the four completion values add up to
					// exactly 400.
					if (stage == 0 && totalProgress == 400)
					{
						if (dialog == null)
						{
							dialog = new Dialog();
						}
						dialog.setText(Localization.getText(263) + "\n");
						dialogShowing = true;
					}

					busy = false;
					break;
				case 7:
					starImage = ResourceLoader.loadImage(AppRoot.interfacePath + "star_3.png");
					starEmptyImage = ResourceLoader.loadImage(AppRoot.interfacePath + "star_bg.png");

					characterImages = new Image[4];
					for (int i = 0; i < characterImages.length; i++)
					{
						characterImages[i] = ResourceLoader.loadImage(AppRoot.interfacePath + "character_0" + i + ".png");
					}
					// Portrait spacing in stage 0 is based on the width of the third character
					// image.
					Assets.gap = characterImages[2].getWidth();

					messageShowing = false;
					pendingMessage = false;
					finishing = false;
					transitioning = false;
					// Starts the incoming half of the transition; the returned value decides
					// whether onStop treats the screen as transitioning.
					transitioning = Assets.startTransition(false);
					autoPlaying = false;
					inputLocked = false;
					dialogShowing = false;
					break;
				case 8:
					// Stage 1 needs its model before the first frame; in other stages the model is
					// built when that stage is entered.
					if ((stage == 1) && (islandView == null))
					{
						loadIsland();
					}

					levelCounts = new int[4];
					levelCounts[0] = 1;
					levelCounts[1] = 4;
					levelCounts[2] = 4;

					// Runs one update now, so cursors and timers have valid values before the
					// first draw.
					onPause();
					break;
				case 9:
					inputDelay = 2000;
					anchorY = AlignedDraw.scaleX(189) - (Assets.barHeight >> 1) >> 1;

					if (stage == 3) {
						nodeIds = Game.scoreboard.getStage().getSelectedRow().getRewards();
						// Restores the node chosen before leaving the map and falls back to 0 if
						// that index no longer exists in this island's node list.
						selectedIndex = savedIndex;
						if (selectedIndex >= nodeIds.length) {
							selectedIndex = 0;
						}
						Cell level = Game.scoreboard.getStage().getCell(nodeIds[selectedIndex]);
						// Start and target are equal, so the cursor sits on the node without
						// animating; a cell's width and height values act as its map x and y.
						cursorPos = new RangeAnimator(level.getWidth(), level.getWidth());
						cursorPos2 = new RangeAnimator(level.getHeight(), level.getHeight());
					} else {
						cursorPos = new RangeAnimator(0, 0);
						cursorPos2 = new RangeAnimator(0, 0);
					}

					if (stage == 2) {
						// cellSize is 0 here unless stage 2 has already been drawn once.
						mapScrollX = selectedIndex * cellSize;
						cursorPos = new RangeAnimator(mapScrollX, selectedIndex * cellSize);
					}
					break;
				case 10:
					RaceCanvas.setModes(false, false);
					loading = false;
					if (Game.sound != null)
						Game.sound.playMidi(1);
					break;
				default:
					break;
			}

			initStep--;
			if (initStep <= 0)
			{
				// The timing base is reset once loading ends, so the first frame's delta does not
				// include the loading time.
				prevTime = lastTime = System.currentTimeMillis();
				return 0;
			}
			else
			{
				return initStep;
			}
		}
		catch (Exception ex)
		{
			return -1;
		}
	}

	/**
	 * Drops assets and state so the next getState call rebuilds everything from step 10; the
	 * island model is disposed first.
	 */
	public final void reset()
	{
		initStep = 10;
		mapLayer = null;
		scene = null;
		effects = null;
		if (islandView != null)
		{
			islandView.release();
		}
		islandView = null;
		islandImage = null;
		cardImages = null;
		flagImage = null;
		charImage = null;
		nameImage = null;
		lockedImage = null;
		starImage = null;
		messagePopup = null;
		cursorPos = null;
		cursorPos2 = null;
		nodeIds = null;
		levelCounts = null;
		descriptionLines = null;
		MeshLoader.clear();
	}

	/**
	 * Keys are handled in priority order: input lock, the stage 3 popup, the dialog, selection
	 * movement, then Back and OK stage changes. Right decreases the index and Down increases it.
	 */
	public final void onKey(int keyCode)
	{
		if (inputLocked)
		{
			return;
		}

		// While a stage 3 popup is open, only OK does anything, and the popup closes once
		// advance() returns true; the close logic matches the one in onStop.
		if ((stage == 3) && messageShowing)
		{
			if (keyCode == Game.keyFire)
			{
				if (messagePopup.advance())
				{
					messageShowing = false;
					if (jumpAfterMessage)
					{
						jumpAfterMessage = false;
						advanceToBattle();
						return;
					}
					if (pendingMessage)
					{
						processQueue();
					}
				}
			}
			return;
		}

		// While a dialog is open, Up toggles its blink flag, which in stage 1 acts as the choice
		// that the OK branch reads.
		if (dialogShowing)
		{
			if (keyCode == Game.keyUp)
			{
				dialog.toggleBlink();
				return;
			}

			if (keyCode == Game.keyDown)
			{
				dialog.tick();
				return;
			}

			if (keyCode == Game.keyFire)
			{
				// In stage 1 the dialog is the prompt set by the OK branch; the blink state
				// decides between starting race 0 right away and showing text 274.
				if (stage == 1)
				{
					stage = 2;
					selectedIndex = 0;
					if (dialog.isBlinkOn())
					{
						RaceCanvas.setModes(true, false);
						Game.scoreboard.getStage().addRowScore(0);
						Game.inputHandler.setScreen(Game.screens[2]);
					}
					else
					{
						dialog.setText(Localization.getText(274));
					}
					return;
				}

				dialogShowing = false;
				if ((stage == 3) && pendingMessage)
				{
					processQueue();
				}
			}
			return;
		}

		Assets.pressArrow(keyCode);
		// Stage 3 moves along pathOrder instead, and stage 1 ignores movement while inputDelay
		// runs; for example, with 4 entries, Right from 0 wraps to 3.
		if ((stage == 3) || ((stage == 1) && (inputDelay > 0)))
		{
		}
		else
		{
			if ((keyCode == Game.keyLeft) && (--selectedIndex < 0))
			{
				selectedIndex = levelCounts[stage] - 1;
			}

			if ((keyCode == Game.keyRight) && (++selectedIndex > (levelCounts[stage] - 1)))
			{
				selectedIndex = 0;
			}
		}

		if ((keyCode == Game.keyLeft) || (keyCode == Game.keyRight))
		{
			switch(stage) {

				case 1:
					if (inputDelay > 0)
					{
						return;
					}
					inputDelay = 2000;
					busy = true;
					// Switching slot sets and loads it, rebuilds the 3D model, reloads the slot
					// images and changes the music track to that slot's channel.
					Game.scoreboard.setSlot(selectedIndex);
					SaveStore.loadSlot(selectedIndex);
					loadIsland();
					Assets.resetScroll();
					flagImage = ResourceLoader.loadImage(AppRoot.interfacePath + "flag" + selectedIndex + ".png");
					nameImage = ResourceLoader.loadImage(AppRoot.interfacePath + "name" + selectedIndex + ".png");
					charImage = ResourceLoader.loadImage(AppRoot.interfacePath + "char" + selectedIndex + ".png");
					if ((Game.sound != null) && (Game.sound.isSfxPlaying()))
					{
						Game.sound.stopSfx();
					}
					if (Game.sound != null)
					{
						Game.sound.playSfx(Game.channelIds[selectedIndex]);
					}
					break;
				case 2:
					// Animates the scroll from its current value to the new card.
					cursorPos.reset(mapScrollX, selectedIndex * cellSize);
					break;
				case 3:
					Cell level = Game.scoreboard.getStage().getCell(nodeIds[selectedIndex]);

					// Finds the current node's position in the walk order; if it is not found,
					// pathIndex keeps its previous value.
					for (int i = 0; i < pathOrder[level.getLevel()].length; i++)
					{
						if (pathOrder[level.getLevel()][i] == selectedIndex)
						{
							pathIndex = i;
							break;
						}
					}

					// Step along the island's path until a visible race is reached
					while (true)
					{
						if (keyCode == Game.keyLeft)
						{
							pathIndex--;
							if (pathIndex < 0)
							{
								pathIndex = pathOrder[level.getLevel()].length - 1;
							}
						}

						if (keyCode == Game.keyRight)
						{
							pathIndex++;
							if (pathIndex >= pathOrder[level.getLevel()].length)
							{
								pathIndex = 0;
							}
						}

						selectedIndex = pathOrder[level.getLevel()][pathIndex];
						savedIndex = selectedIndex;
						level = Game.scoreboard.getStage().getCell(nodeIds[selectedIndex]);

						if ((level.getState() != 0) && (!level.isKindThree()))
						{
							break;
						}
					}

					// Animates both axes from the current scroll to the new cell's position.
					cursorPos.reset(mapScrollX, level.getWidth());
					cursorPos2.reset(mapScrollY, level.getHeight());
					break;
			}
		}

		if (keyCode == Game.keyBack)
		{
			// Starting the outgoing transition may fail, and then stage 0 leaves at once; in other
			// cases stage drops and onStop finishes the change when the transition ends.
			transitioning = Assets.startTransition(true);
			switch(stage) {

				case 0:
					if (!transitioning)
					{
						Game.inputHandler.setScreen(Game.screens[0]);
						return;
					}
					break;
				case 1:
					// Completion values are read again because stage 0 shows them; slots are
					// loaded one after another to read them.
					islandProgress = new int[4];
					for (int i = 0; i < islandProgress.length; i++)
					{
						SaveStore.loadSlot(i);
						islandProgress[i] = Game.scoreboard.getValue(i);
					}
					SaveStore.loadSlot(Game.scoreboard.getSlot());
					flagImage = null;
					charImage = null;
					nameImage = null;
					break;
				case 2:
					cardImages = null;
					lockedImage = null;
					// Going back to the slot view restores the active slot's index and rebuilds
					// its model.
					selectedIndex = Game.scoreboard.getSlot();
					loadIsland();
					break;
				case 3:
					// Going back to the card view scrolls straight to the current island's card
					// without animating.
					selectedIndex = Game.scoreboard.getStage().getSelectedRow().getStageId();
					mapScrollX = selectedIndex * cellSize;
					cursorPos.reset(mapScrollX, mapScrollX);
					islandImage = null;
					break;
				default:
					break;
			}

			stage--;
			inputDelay = 2000;
			finishing = transitioning;
		}

		if (keyCode == Game.keyFire)
		{
			transitioning = Assets.startTransition(true);
			switch(stage) {

				case 0:
					if (islandView == null)
					{
						loadIsland();
					}
					if (Game.sound != null)
					{
						Game.sound.playSfx(Game.channelIds[selectedIndex]);
					}
					break;
				case 1:
				{
					// Entering a slot clears and reloads it before reading the resume race. If
					// Game.levelsCleared[0] is false, a prompt is shown and the stage stays 1. If a resume
					// race exists, the race is selected and the screen moves on to players[5].
					busy = true;
					flagImage = null;
					charImage = null;
					nameImage = null;
					cursorPos.reset(0, 0);
					int slot = selectedIndex;
					Game.scoreboard.loadStage();
					SaveStore.loadSlot(slot);
					Game.scoreboard.setSlot(slot);
					Game.scoreboard.getStage().update();
					Cell checkpoint = Game.scoreboard.findActiveCell();
					if (!Game.levelsCleared[0]) {
						if (dialog == null) {
							dialog = new Dialog();
						}
						dialog.setText(Localization.getText(275), true);
						dialogShowing = true;
						selectedIndex = slot;
						transitioning = false;
						busy = false;
						return;
					}
					if (checkpoint != null) {
						selectedIndex = checkpoint.getLevel();
						Game.scoreboard.getStage().setSelectedRow(checkpoint.getLevel());
						Game.scoreboard.getStage().addRowScore(checkpoint.getValue());
						Game.inputHandler.setScreen(Game.screens[5]);
						busy = false;
						return;
					}
					break;
				}
				case 2:
				{
					busy = true;
					// A locked island does nothing and the stage stays 2.
					if (Game.scoreboard.getStage().getRow(selectedIndex).isLocked())
					{
						transitioning = false;
						busy = false;
						return;
					}

					cardImages = null;
					lockedImage = null;

					// Entering an island puts the cursor on its first node and clears events,
					// reward and medal. A first visit (step 0) to islands 0 to 2 queues events and
					// shows them at once.
					Game.scoreboard.getStage().setSelectedRow(selectedIndex);
					nodeIds = Game.scoreboard.getStage().getSelectedRow().getRewards();
					levelCounts[3] = nodeIds.length;
					Cell level = Game.scoreboard.getStage().getCell(nodeIds[0]);
					cursorPos.reset(level.getWidth(), level.getWidth());
					cursorPos2.reset(level.getHeight(), level.getHeight());
					mapScrollX = 0;
					Game.scoreboard.getStage().getActiveSpec().clearPending();
					Game.scoreboard.clearReward();
					Game.scoreboard.resetIndex();

					if (Game.scoreboard.getStage().getSelectedRow().getStageId() < 3)
					{
						if (Game.scoreboard.getStage().getSelectedRow().getProgress() == 0)
						{
							Game.scoreboard.setActive(true);
							processQueue();
						}
					}

					// A hidden first node on level 3 is revealed; state 1 also makes drawMap add
					// the animated marker.
					if ((level.getLevel() == 3) && (level.getState() == 0))
					{
						level.setState(1);
					}

					islandImage = ResourceLoader.loadImage("/data/interface/island_" + selectedIndex + ".png");
					if (selectedIndex < 3)
					{
						shopImage = ResourceLoader.loadImage("/data/interface/shop_" + selectedIndex + ".png");
					}
					selectedIndex = 0;
					break;
				}
				case 3:
					// Kind-three nodes cannot be entered, which matches the walk in the move
					// handler skipping them.
					if (Game.scoreboard.getStage().getCell(nodeIds[selectedIndex]).isKindThree())
					{
						return;
					}

					savedIndex = selectedIndex;
					Game.scoreboard.getStage().addRowScore(nodeIds[selectedIndex]);

					// A kind-one race is entered only if the island meets its requirements;
					// otherwise text 272 is shown. An unfinished one whose state is not 2 first
					// plays its portrait messages and is marked state 2, and closing the last
					// message starts the race.
					if (Game.scoreboard.getStage().getSelectedCell().isKindOne())
					{
						if (Game.scoreboard.getStage().isReachable(Game.scoreboard.getStage().getSelectedRow().getStageId()))
						{
							RaceStandings track;
							(track = (RaceStandings)Game.scoreboard.getStage().getSelectedCell()).startRound(Game.scoreboard.getStage().pickRandomValues());
							if ((!track.hasBonus()) && (track.getState() != 2))
							{
								queuedMove = true;
								pendingMessage = true;
								processQueue();
								track.setState(2);
								return;
							}
							break;
						}

						if (dialog == null)
						{
							dialog = new Dialog();
						}
						dialog.setText(Localization.getText(272));
						dialogShowing = true;
						transitioning = false;
						return;
					}
					break;
				default:
					break;
			}

			// From stage 3 this reaches 4, which the check below or onStop turns into a switch to
			// the race screen.
			stage++;
			inputDelay = 2000;
			finishing = transitioning;
			busy = false;
		}

		// Without a transition the switch happens now; otherwise onStop calls advanceToBattle when
		// the outgoing half ends.
		if (stage > 3)
		{
			if (!transitioning)
			{
				finishing = true;
				advanceToBattle();
			}
		}

		busy = false;
	}

	/**
	 * Kind-two nodes open players[4] and all other nodes open players[2]; stage is set back to 3
	 * so returning lands on the map.
	 */
	private void advanceToBattle()
	{
		if (Game.scoreboard.getStage().getCell(nodeIds[selectedIndex]).isKindTwo())
		{
			Game.inputHandler.setScreen(Game.screens[4]);
		}
		else
		{
			Game.inputHandler.setScreen(Game.screens[2]);
		}

		stage = 3;
	}

	public final void onFlags(long prevFlags, long newFlags)
	{
		// Only a change to flags value 2 restarts playback, and only when sound is on and an
		// engine exists.
		if ((newFlags == (long)2) && (Game.soundOn) && (Game.sound != null))
		{
			Game.sound.playMidi(Game.midiIndex);
		}
	}

	/**
	 * Runs once per frame: counts down inputDelay, steps the scripted walk, advances the scroll
	 * cursors and animations, and sways the stage 1 model.
	 */
	public final void onPause()
	{
		// The countdown stops once it reaches a value below zero, so it settles at a negative
		// value instead of shrinking forever.
		if (inputDelay >= 0)
		{
			inputDelay = (int)(inputDelay - delta);
		}

		// Scripted walk-through of the island cards
		if (autoPlaying)
		{
			MenuScreen p = this;
			switch (p.autoStep) {

				case 1:
					p.savedIndex = selectedIndex;
					p.inputLocked = false;
					// The lock is lifted only around the synthetic key, so real keys stay blocked
					// during the script.
					p.onKey(Game.keyBack);
					p.inputLocked = true;
					p.autoStep++;
					break;
				case 2:
					if ((p.stage != 2) || (p.transitioning)) {

					} else {
						p.inputLocked = false;
						p.skipCount = 0;
						if (p.skipToTarget) {
							// Down wraps over the four cards, so the loop always reaches card 3;
							// from card 1 it takes two presses and skipCount becomes 2.
							while (selectedIndex != 3)
							{
								p.onKey(Game.keyRight);
								p.skipCount++;
							}
						} else {
							p.onKey(Game.keyRight);
							p.skipCount++;
						}
						p.inputLocked = true;
						p.autoStep++;
						p.autoTimer = 0;
					}
					break;
				case 3:
					p.autoTimer = (int)(p.autoTimer + p.delta);
					if (p.autoTimer > 3000) {
						p.autoStep++;
						p.autoTimer = 0;
					}
					break;
				case 4:
					p.autoTimer = (int)(p.autoTimer + p.delta);
					// Blinks at 2 Hz: highlighted for 250 ms, then off for 250 ms, until 3000 ms
					// have passed.
					Game.scoreboard.getStage().getRow(selectedIndex).setLocked((p.autoTimer % 500) < 250);
					if (p.autoTimer > 3000) {
						Game.scoreboard.getStage().getRow(selectedIndex).setLocked(false);
						p.inputLocked = false;

						if (p.dialog == null) {
							p.dialog = new Dialog();
						}

						p.dialog.setText(Localization.getText(21));
						p.dialogShowing = true;
						p.autoStep++;
					}
					break;
				case 5:
					if (!p.dialogShowing) {
						for (int i = 0; i < p.skipCount; i++) {
							p.onKey(Game.keyLeft);
						}
						p.onKey(Game.keyFire);
						p.autoStep = 0;
						p.autoTimer = 0;
						p.autoPlaying = false;
						SaveStore.saveSlot(Game.scoreboard.getSlot());
						selectedIndex = p.savedIndex;
						// Right followed by Down moves off and back onto the saved node, which
						// sets the cursor animators to that node again.
						p.onKey(Game.keyLeft);
						p.onKey(Game.keyRight);
					}
					break;
				default:
					break;
			}
		}

		// Nothing in stage 1 moves until loadIsland has finished the model.
		if ((stage == 1) && ((loading) || (islandView == null) || (islandView.body == null)))
		{
			return;
		}

		if ((cursorPos != null) && (cursorPos2 != null))
		{
			// Scroll speed is twice the frame delta, in map pixels per millisecond.
			cursorPos.advance((int)delta << 1);
			cursorPos2.advance((int)delta << 1);
			mapScrollX = cursorPos.getValue();
			mapScrollY = cursorPos2.getValue();
		}

		Assets.advance((int)delta);

		if (stage == 1)
		{
			// The sine of the clock is divided by 4096 and scaled by 40, and twice that offset is
			// added to the base rotation, so the model sways back and forth.
			int offset = (int)(40.0F * (MathUtil.sin((int)System.currentTimeMillis()) / 4096.0F));
			islandView.body.setAngles(90, 700, 0 + (offset << 1));
		}
		else if (stage == 3)
		{
			animTimer = (int)(animTimer + delta);
			// Both map sprites move one frame every 120 ms.
			if (animTimer > 120)
			{
				animTimer = 0;
				raceAnimSprite.nextFrame();
				selectSprite.nextFrame();
			}
		}
	}

	/**
	 * Builds the 3D model for the selected slot and index. loading stays true meanwhile, so
	 * onPause and onStop skip the model. The camera and scene are created once and reused until
	 * reset() clears them.
	 */
	private void loadIsland()
	{
		loading = true;
		MeshLoader.clear();
		if ((stage == 1) || (stage == 0))
		{
			// The slot is switched only from stages 0 and 1; when called from stage 2 the current
			// slot is kept.
			Game.scoreboard.setSlot(selectedIndex);
		}
		if (islandView != null)
		{
			islandView.release();
		}
		islandView = new CarController(true);
		islandView.spawn(selectedIndex, null);
		islandView.body.setVisible(false);
		islandView.root.setActive(true);
		islandView.body.setTranslation(-150, -250, 0);

		if (effects == null)
		{
			effects = Camera.create(Game.screenWidth, Game.screenHeight, 600, 20, 8192);
			effects.setTranslation(0, 500, 1500);
			mapLayer = new ChaseCamera(islandView.camera, effects);
			scene = new Scene3D();
			scene.setCamera(mapLayer);
			scene.addNode(effects);
		}

		Game.renderContext.setRoot(effects);
		islandView.body.setAngles(90, 700, 0);

		// Description text is wrapped to the screen width minus 130 pixels for the stage 1 side
		// panel.
		descriptionLines = TextWindows.wrapText(Localization.getText(55 + selectedIndex), Game.screenWidth - 130);

		islandView.body.setVisible(true);
		// A new slot starts with no pending skip, confirm, queued move or jump requests.
		skipRequested = false;
		confirmRequested = false;
		queuedMove = false;
		jumpAfterMessage = false;
		skipToTarget = false;
		loading = false;
	}

	/**
	 * Draws the text panel starting at scaled row 189, with fields spaced two line heights apart.
	 * Stage 2 shows island totals; stage 3 shows details for the selected node according to its
	 * kind. Stage 1 draws no panel.
	 */
	private void drawInfoPanel()
	{
		int anchorX = AlignedDraw.scaleX(189);
		TextWindows.setMode((byte)0);

		switch (stage) {

			case 1:
				return;
			case 2:
				int offHorizontal = 0;
				// Screen types other than 61455 shift values 20 pixels left of the right edge.
				if (Game.screenType != 61455)
				{
					offHorizontal = 20;
				}
				AlignedDraw.drawStringWithAlign(Localization.getText(36), ResourceLoader.scaleWidth(6), anchorX, 5591040);
				int percentage = Game.scoreboard.getStage().getRow(selectedIndex).getPercent();
				AlignedDraw.drawStringWithAlign(percentage + "%", ResourceLoader.scaleWidth(6) + offHorizontal, anchorX, 6709248);
				String scoreText = Game.scoreboard.getStage().countCellsOfValue(selectedIndex, 0) + " / " + Game.scoreboard.getStage().countFilledCells(selectedIndex);
				AlignedDraw.drawStringWithAlign(Localization.getText(15), ResourceLoader.scaleWidth(6), anchorX + (2 * Assets.fontSize), 5591040);
				Assets.drawMedalWithGlow(0, Game.screenWidth - TextWindows.getTextWidth(scoreText) - (2 * ResourceLoader.scaleWidth(6)) - offHorizontal, anchorX + (2 * Assets.fontSize), 24);
				AlignedDraw.drawStringWithAlign(scoreText, ResourceLoader.scaleWidth(6) + offHorizontal, anchorX + (2 * Assets.fontSize), 6709248);
				if (selectedIndex < 3)
				{
					String starText = Game.scoreboard.getStage().sumRowWeights(selectedIndex) + " / " + Game.scoreboard.getStage().rowBonus(selectedIndex);
					AlignedDraw.drawStringWithAlign(Localization.getText(59), ResourceLoader.scaleWidth(6), anchorX + (4 * Assets.fontSize), 5591040);
					AlignedDraw.drawStringWithAlign(starText, ResourceLoader.scaleWidth(6) + offHorizontal, anchorX + (4 * Assets.fontSize), 6709248);
					AlignedDraw.drawImageAligned(starImage, ResourceLoader.scaleWidth(6) + offHorizontal + TextWindows.getTextWidth(starText + " "), anchorX + (4 * Assets.fontSize), 6709248);
					return;
				}
				break;
			case 3:
				Cell level;
				// Kind 0 shows race type, best medal or "---", points as five stars and a time;
				// kind 1 shows sequence length, bonus medal and any missing medals.
				switch ((level = Game.scoreboard.getStage().getCell(nodeIds[selectedIndex])).getKind()) {

					case 0:
						offHorizontal = 0;
						if (Game.screenType != 61455)
						{
							offHorizontal = 20;
						}
						AlignedDraw.drawStringWithAlign(Localization.getText(38), ResourceLoader.scaleWidth(6), anchorX, 5591040);
						AlignedDraw.drawStringWithAlign(Localization.getText(Localization.MENU_TEXT_IDS[((TrackNode)level).getTileSize()]), ResourceLoader.scaleWidth(6) + offHorizontal, anchorX, 6709248);
						AlignedDraw.drawStringWithAlign(Localization.getText(23), ResourceLoader.scaleWidth(6), anchorX + (2 * Assets.fontSize), 5591040);
						if (((TrackNode)level).getEntryY() >= 0)
						{
							Assets.drawMedalWithGlow(((TrackNode)level).getEntryY(), Game.screenWidth - 3 - ResourceLoader.scaleWidth(6) - TextWindows.measureWidth(Localization.getText(29 + ((TrackNode)level).getEntryY())) - offHorizontal, anchorX + (2 * Assets.fontSize), 24);
							AlignedDraw.drawStringWithAlign(Localization.getText(29 + ((TrackNode)level).getEntryY()), ResourceLoader.scaleWidth(6) + offHorizontal, anchorX + (2 * Assets.fontSize), 6709248);
						}
						else
						{
							AlignedDraw.drawStringWithAlign("---", ResourceLoader.scaleWidth(6) + offHorizontal, anchorX + (2 * Assets.fontSize), 6709248);
						}

						AlignedDraw.drawStringWithAlign(Localization.getText(59), ResourceLoader.scaleWidth(6), anchorX + (4 * Assets.fontSize), 5591040);
						int star;
						int starXOffset = 0;
						// A star is filled while its index is below getPoints(), so 3 points give
						// three filled and two empty stars.
						for (star = 0; star < 5; star++)
						{
							AlignedDraw.drawImage(star < ((TrackNode)level).getEntryX() ? starImage : starEmptyImage, (Game.screenWidth - ResourceLoader.scaleWidth(6) - (5 * (starImage.getWidth() + 2)) + starXOffset - offHorizontal), anchorX + (4 * Assets.fontSize));
							if (Game.screenType != 61455)
							{
								starXOffset += starImage.getHeight() + 2;
							}
							else
							{
								starXOffset += starImage.getWidth() + 2;
							}

							AlignedDraw.drawStringWithAlign(Localization.getText(6), ResourceLoader.scaleWidth(6), anchorX + (6 * Assets.fontSize), 5591040);
							AlignedDraw.drawStringWithAlign(((TrackNode)level).getEntryY() >= 0 ? Assets.formatTime((long) ((TrackNode)level).getExitX()) : "--'--''--", ResourceLoader.scaleWidth(6) + offHorizontal, anchorX + (6 * Assets.fontSize), 6709248);
						}

						return;
					case 1:
						offHorizontal = 0;
						if (Game.screenType != 61455)
						{
							offHorizontal = 20;
						}
						AlignedDraw.drawStringWithAlign(Localization.getText(22), ResourceLoader.scaleWidth(6), anchorX, 5591040);
						AlignedDraw.drawStringWithAlign(((RaceStandings)level).getSequenceLength() + " " + Localization.getText(39), ResourceLoader.scaleWidth(6) + offHorizontal, anchorX, 6709248);
						if (((RaceStandings)level).getBonus() >= 0)
						{
							AlignedDraw.drawStringWithAlign(Localization.getText(23), ResourceLoader.scaleWidth(6), anchorX + (2 * Assets.fontSize), 5591040);
							Assets.drawMedalWithGlow(((RaceStandings)level).getBonus(), Game.screenWidth - 3 - ResourceLoader.scaleWidth(6) - TextWindows.measureWidth(Localization.getText(29 + ((RaceStandings)level).getBonus())) - offHorizontal, anchorX + (2 * Assets.fontSize), 24);
							AlignedDraw.drawStringWithAlign(Localization.getText(29 + ((RaceStandings)level).getBonus()), ResourceLoader.scaleWidth(6) + offHorizontal, anchorX + (2 * Assets.fontSize), 6709248);
						}
						if (!Game.scoreboard.getStage().isReachable(Game.scoreboard.getStage().getSelectedRow().getStageId()))
						{
							if (level.getLevel() == 3)
							{
								TextWindows.setMode((byte)0);
								String[] lines = TextWindows.wrapTextReset(Localization.getText(264), Game.screenWidth - (2 * ResourceLoader.scaleWidth(6)) - offHorizontal);
								AlignedDraw.drawStringArray(lines, ResourceLoader.scaleWidth(6), anchorX + (2 * Assets.fontSize));
								return;
							}

							TextWindows.setMode((byte)0);
							AlignedDraw.drawStringWithAlign(Localization.getText(65), ResourceLoader.scaleWidth(6), anchorX + (2 * Assets.fontSize), 5591040);
							// Missing medals per rank, each rank's surplus carried over to the next one
							int difference, previous = 0;
							int xStart = 0;
							int position = 0;
							int medalTextWidth = TextWindows.measureWidth("5");
							xStart = 3 * (medalTextWidth + Assets.medalWidth + ResourceLoader.scaleWidth(6));
							for (star = 0; star < 3; star++)
							{
								if ((star > 0) && (previous < 0))
								{
									position = -previous;
								}
								previous = ((RaceStandings)level).getFrames()[star] - Game.scoreboard.getStage().countCellsOfValue(Game.scoreboard.getStage().getSelectedRow().getStageId(), star);
								if (star > 0)
								{
									difference = previous;
									previous = MathUtil.max(0, previous - position);
									position = MathUtil.max(0, position - difference);
								}
								// Each medal icon and its count are spaced one icon width plus two
								// margins plus 3 pixels apart, starting xStart pixels left of the
								// right margin.
								Assets.drawMedalWithGlow(star, Game.screenWidth - ResourceLoader.scaleWidth(6) - xStart + star * (Assets.medalWidth + (2 * ResourceLoader.scaleWidth(6)) + 3) - offHorizontal, anchorX + (2 * Assets.fontSize), 0);
								AlignedDraw.drawStringWithAlign("" + MathUtil.max(0, previous), Game.screenWidth - ResourceLoader.scaleWidth(6) - xStart + Assets.medalWidth + 3 + star * (Assets.medalWidth + (2 * ResourceLoader.scaleWidth(6)) + 3) - offHorizontal, anchorX + (2 * Assets.fontSize), 5591040);
							}
						}

						return;
					default:
						return;
				}
			default:
				break;
		}
	}

	/**
	 * Draws the stage background layer: the slot portrait and description in stage 1, scrolling
	 * cards in stage 2, and the island map with its markers and race icons in stage 3.
	 */
	private void drawMap()
	{
		if (stage != 3)
		{
			Assets.drawBackground();
		}

		switch (stage) {

			case 1:
				AlignedDraw.drawImageAligned(charImage, Game.screenType == 61455 || selectedIndex == 2 ? 0 : AlignedDraw.scaleY(130) >> 2, AlignedDraw.scaleX(189) - (Assets.barHeight >> 1) - (Assets.centerBarImage.getHeight() >> 1) - charImage.getHeight(), 5591040);

				TextWindows.setMode((byte)0);
				int offHorizontal = 0;
				if (Game.screenType != 61455)
				{
					offHorizontal -= 50;
				}
				int infoY = anchorY - (3 * Assets.barHeight) - TextWindows.getOffset();
				AlignedDraw.drawStringArray(descriptionLines, AlignedDraw.scaleY(130) + offHorizontal, infoY);
				int infoHeight = infoY + (descriptionLines.length * TextWindows.getHeight());
				AlignedDraw.drawStringDefault(Localization.getText(36) + ": ", AlignedDraw.scaleY(130) + offHorizontal, infoHeight);
				TextWindows.setMode((byte)0);
				int offVertical = -1;
				if (Game.screenType != 61455)
				{
					offVertical = 5;
				}
				if (Game.screenType != 61455)
				{
					offVertical = -TextWindows.getOffset();
				}
				AlignedDraw.drawStringDefault(islandProgress[selectedIndex] + "%", offHorizontal + AlignedDraw.scaleY(130) + TextWindows.measureWidth(Localization.getText(36) + ": ") + 5, infoHeight + offVertical);
				return;

			case 2:
				if (cardImages == null)
				{
					cardImages = new Image[4];
					for (int i = 0; i < 4; i++)
					{
						cardImages[i] = ResourceLoader.loadImage(AppRoot.interfacePath + "card" + i + ".png");
					}
					lockedImage = ResourceLoader.loadImage(AppRoot.interfacePath + "locked.png");

					// Cards sit half a screen plus a third of a card apart; with a 240-pixel
					// screen and 120-pixel cards, cellSize is 160 and card 2 is centered at a
					// scroll of 320.
					cellSize = (Game.screenWidth >> 1) + cardImages[0].getWidth() / 3;
				}

				for (int i = 0; i < cardImages.length; i++)
				{
					int halfHeight = cardImages[i].getHeight() >> 1;

					AlignedDraw.drawImageAligned(cardImages[i], i * cellSize - mapScrollX, anchorY - halfHeight, 7827456);
					if (Game.scoreboard.getStage().getRow(i).isLocked())
					{
						AlignedDraw.drawImageAligned(lockedImage, i * cellSize - mapScrollX, anchorY - halfHeight, 7827456);
					}
				}
				return;

			case 3:
				Game.graphics.setColor(-16108712);
				AlignedDraw.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
				Assets.drawPattern();
				int centerX = Game.screenWidth >> 1;
				int centerY = anchorY;
				if (islandImage == null)
				{
					// Loaded here when the map is reached without going through the card stage,
					// for example after reset.
					islandImage = ResourceLoader.loadImage("/data/interface/island_" + Game.scoreboard.getStage().getSelectedRow().getStageId() + ".png");
				}

				AlignedDraw.drawImageAligned(islandImage, centerX - mapScrollX, centerY - mapScrollY, 5591040);
				Game.graphics.setColor(-256);
				TextWindows.setMode((byte)0);
				int startX = centerX - mapScrollX;
				int startY = centerY - mapScrollY;
				int island = Game.scoreboard.getStage().getSelectedRow().getStageId();
				for (int k = 0; k < iconOffsets[island].length; k += 2)
				{
					AlignedDraw.drawImage(placeImage, iconOffsets[island][k] + startX, iconOffsets[island][k + 1] + startY);
				}
				if (island < 3)
				{
					AlignedDraw.drawImage(shopImage, shopOffsets[island][0] + startX, shopOffsets[island][1] + startY);
				}

				Cell level;
				// Hidden cells (state 0) and kind-three cells get no icon; other cells draw at
				// their width and height offsets from the scrolled island origin.
				for (int k = 0; k < nodeIds.length; k++)
				{
					if ((level = Game.scoreboard.getStage().getCell(nodeIds[k])).getState() == 0)
					{
					}
					else if (level.isKindThree())
					{
					}
					else
					{
						int levelX = centerX - mapScrollX + level.getWidth();
						int levelY = centerY - mapScrollY + level.getHeight();
						// Frame 6 is used for kind-two cells, frame 5 for kind-one cells, and a
						// track cell's race type for the rest.
						int frameIndex = level.isKindTwo() ? 6 : level.isKindOne() ? 5 : ((TrackNode)level).getTileSize();
						raceIconSprite.setFrame(frameIndex);
						AlignedDraw.drawSprite(raceIconSprite, levelX, levelY);
						if (level.getValue() == nodeIds[selectedIndex])
						{
							AlignedDraw.drawSprite(selectSprite, levelX - 1, levelY - 1);
						}

						int medal = -1;
						if (level.isEmpty())
						{
							medal = ((TrackNode)level).getEntryY();
						}
						else if (level.isKindOne())
						{
							medal = ((RaceStandings)level).getBonus();
						}

						if (medal >= 0)
						{
							// The medal is placed at twice iconRadius minus half its width, toward
							// the icon's lower right.
							int medalOffset = (2 * iconRadius) - (medalImages[medal].getWidth() / 2);
							AlignedDraw.drawImage(medalImages[medal], levelX + medalOffset, levelY + medalOffset - (medalImages[medal].getHeight() / 2));
						}

						if (level.getState() == 1)
						{
							AlignedDraw.drawSprite(raceAnimSprite, levelX + 2, levelY - 2);
						}
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Draws one frame. While a transition runs, it only clears the screen and steps the
	 * transition. When the outgoing half ends, stage 4 starts the race, stage -1 leaves to
	 * players[0], and any other stage starts the incoming half.
	 */
	public final void onStop()
	{
		if (busy)
		{
			return;
		}
		Game.graphics.setColor(-16108711);
		Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);

		if (transitioning)
		{
			if (Assets.updateTransition())
			{
				if (finishing)
				{
					if (stage > 3)
					{
						advanceToBattle();
						return;
					}

					if (stage < 0)
					{
						Game.inputHandler.setScreen(Game.screens[0]);
						stage = 0;
						return;
					}

					transitioning = false;
					transitioning = Assets.startTransition(false);
					finishing = false;
				}
				else
				{
					transitioning = false;
				}
			}

			return;
		}

		// Stage 1 images are cleared whenever the slot view is left, so they are reloaded on the
		// first frame after returning.
		if ((stage == 1) && (flagImage == null))
		{
			flagImage = ResourceLoader.loadImage(AppRoot.interfacePath + "flag" + selectedIndex + ".png");
			nameImage = ResourceLoader.loadImage(AppRoot.interfacePath + "name" + selectedIndex + ".png");
			charImage = ResourceLoader.loadImage(AppRoot.interfacePath + "char" + selectedIndex + ".png");
		}

		// Order matters: the map comes first, then the frame and stage widgets, then the info
		// panel, and the popup or dialog last, on top.
		drawMap();
		if (stage == 0)
		{
			Assets.drawBottomBar();
		}
		else
		{
			Assets.drawPattern();
		}

		switch (stage) {

			case 0:
				for (int i = 0; i < characterImages.length; i++)
				{
					int step = AlignedDraw.scaleX(ResourceLoader.scaleHeight(6));
					AlignedDraw.drawImage(characterImages[i], step << 2, (Game.screenHeight / 2) - (2 * Assets.gap) - (step * 3) + i * (Assets.gap + (step * 2)));
					Assets.drawBar(i, islandProgress[i], 0, 2);
				}

				Assets.drawTitleAndSubtitle(Localization.getText(36), null);
				Assets.drawConfirmBar(Localization.getText(25), Localization.getText(5));
				break;
			case 1:
				Assets.drawTextPanel(null, inputDelay <= 0);
				Assets.drawTitleAndSubtitle(Localization.getText(48), null);
				Assets.drawConfirmBar(Localization.getText(3), Localization.getText(5));
				if (Game.screenType != 61455)
				{
					AlignedDraw.drawImageAligned(flagImage, 0, 0, 10063872);
				}
				else
				{
					AlignedDraw.drawImageAligned(flagImage, 0, 20, 10063872);
				}

				AlignedDraw.drawImageAligned(nameImage, 0, AlignedDraw.scaleX(189) - (Assets.barHeight >> 1) - (Assets.centerBarImage.getHeight() >> 1) - (nameImage.getHeight() >> 1), 7827456);
				CarSpec carConfig = Game.scoreboard.getStage().getSpec(selectedIndex);
				Assets.drawBar(0, carConfig.getTotalA(), 0, 1);
				Assets.drawBar(1, carConfig.getTotalC(), 0, 1);
				Assets.drawBar(2, carConfig.getTotalB(), 0, 1);
				Assets.drawBar(3, carConfig.getTotalD(), 0, 1);

				// Model rendering is wrapped between bind and release of the graphics context; a
				// render exception is ignored so the rest of the frame still draws.
				Game.renderer3D.paint(Game.graphics);
				if (!loading)
				{
					islandView.renderModel(Game.renderContext);
				}
				try
				{
					Game.renderContext.tick(System.currentTimeMillis());
				}
				catch (Exception ex)
				{
				}
				Game.renderer3D.paintOverlay(Game.graphics);
				break;
			case 2:
				Assets.drawPanel(Localization.getText(276 + selectedIndex));
				Assets.drawTitleAndSubtitle(Localization.getText(49), null);
				Assets.drawConfirmBar(Localization.getText(3), Localization.getText(5));
				break;
			case 3:
				Cell level;
				if ((level = Game.scoreboard.getStage().getCell(nodeIds[selectedIndex])).isKindTwo())
				{
					Assets.drawPanel(Localization.getText(52));
				}
				else if (level.isKindThree())
				{
					Assets.drawPanel("");
				}
				else if (level.isKindOne())
				{
					Assets.drawPanel(Localization.getText(60));
				}
				else
				{
					Assets.drawPanel(Localization.getText(280 + ((TrackNode)level).getIndex()));
				}

				Assets.drawTitleAndSubtitle(Localization.getText(276 + Game.scoreboard.getStage().getSelectedRow().getStageId()), Game.scoreboard.getStage().getMoney() + " $");
				if (!messageShowing)
				{
					Assets.drawConfirmBar(Localization.getText(3), Localization.getText(5));
				}
				break;
		}

		drawInfoPanel();
		if ((stage == 3) && (messageShowing))
		{
			// draw returns true once the popup has finished; closing it then either starts the
			// race or continues the queue, as the OK key does.
			if (messagePopup.draw((int)delta))
			{
				messageShowing = false;
				if (jumpAfterMessage)
				{
					jumpAfterMessage = false;
					finishing = true;
					advanceToBattle();
				}
				else if (pendingMessage)
				{
					processQueue();
				}
			}
		}
		else if (dialogShowing)
		{
			dialog.draw();
		}
	}

	public final void onResume()
	{
	}

	public final void onStart()
	{
	}

	// Shows the next queued reward, unlock or story message
	private void processQueue()
	{
		// Goes through the items by priority: a reward with medal, then unlock notices, then story
		// triggers, then world events, then the skip, completion or confirm logic. Each branch
		// shows at most one item and leaves pendingMessage set, so closing it calls this again;
		// the loop only repeats in the skip branch.
		while (true)
		{
			// While the script is active, every pass arms script step 1 and locks input instead of
			// keeping a message pending.
			if (autoPlaying)
			{
				autoStep = 1;
				inputLocked = true;
				pendingMessage = false;
			}
			if (!Game.scoreboard.isActive() && !pendingMessage)
			{
				break;
			}

			Game.scoreboard.deactivate();
			LevelProgress progress = Game.scoreboard.getStage().getSelectedRow();
			// A reward paired with a medal is shown first, and both are cleared so the next pass
			// moves on.
			if ((Game.scoreboard.getReward() != 0) && (Game.scoreboard.getLastIndex() != -1))
			{
				if (dialog == null)
				{
					dialog = new Dialog();
				}
				dialog.setText(Localization.getText(29 + Game.scoreboard.getLastIndex()) + ", " + Localization.getText(46) + ": " + Game.scoreboard.getReward() + "$");
				dialogShowing = true;
				pendingMessage = true;
				Game.scoreboard.clearReward();
				Game.scoreboard.resetIndex();
				break;
			}

			// Any medal from 0 to 2 shows text 11 for both unlock kinds, 12 for a race unlock
			// only, or 10 for a car unlock only, and then clears both.
			if ((Game.scoreboard.getLastIndex() < 3) && (Game.scoreboard.getLastIndex() >= 0))
			{
				if (dialog == null)
				{
					dialog = new Dialog();
				}
				if ((Game.scoreboard.isFlagUp()) && (Game.scoreboard.isFlagDown()))
				{
					dialog.setText(Localization.getText(11));
					dialogShowing = true;
				}
				else if (Game.scoreboard.isFlagUp())
				{
					dialog.setText(Localization.getText(12));
					dialogShowing = true;
				}
				else if (Game.scoreboard.isFlagDown())
				{
					dialog.setText(Localization.getText(10));
					dialogShowing = true;
				}
				Game.scoreboard.clearFlagUp();
				Game.scoreboard.clearFlagDown();
				Game.scoreboard.resetIndex();
				pendingMessage = true;
				break;
			}

			// A story portrait is shown when the island's next trigger equals its current progress
			// mark; progress is advanced and saved right away, so it is not shown twice.
			if ((progress.getStageId() < 3) && (progress.getProgress() < progress.getRequirements().length) && (progress.getRequirements()[progress.getProgress()] == Game.scoreboard.getStage().countSpecialCells(progress.getStageId())))
			{
				if (messagePopup == null)
				{
					messagePopup = new TextBox();
				}
				messagePopup.setPortrait(progress.getProgress());
				messageShowing = true;
				progress.advance();
				pendingMessage = true;
				SaveStore.saveSlot(Game.scoreboard.getSlot());
				break;
			}

			if (Game.scoreboard.getStage().getActiveSpec().hasPending())
			{
				if (Game.scoreboard.getStage().getSelectedRow().getStageId() < 3)
				{
					if (messagePopup == null)
					{
						messagePopup = new TextBox();
					}
					messagePopup.setText(Localization.getText(Localization.HEADING_TEXT_IDS[Game.random.nextInt(Localization.HEADING_TEXT_IDS.length)]), 4);
					messageShowing = true;
					pendingMessage = true;
				}
				// Event flags are copied on every island, but the popup is shown only on islands 0
				// to 2.
				FlagTable.copyFlags(Game.scoreboard.getStage().getActiveSpec().pending);
				Game.scoreboard.getStage().getActiveSpec().clearPending();
				break;
			}

			if (!skipRequested)
			{
				if ((!autoPlaying) && (progress.canUnlockNext()))
				{
					skipToTarget = false;
					if (messagePopup == null)
					{
						messagePopup = new TextBox();
					}
					// When the island is complete, message 20 is shown if any of islands 0 to 2 is
					// locked or island 3 is open; otherwise message 61 is shown and the script is
					// told to go to card 3.
					if (!LevelProgress.isFinalStageReady())
					{
						if (((Game.scoreboard.getStage().getRow(0).isLocked()) || (Game.scoreboard.getStage().getRow(1).isLocked()) || (Game.scoreboard.getStage().getRow(2).isLocked())) || (!Game.scoreboard.getStage().getRow(3).isLocked()))
						{
							messagePopup.setText(Localization.getText(20), 4);
						}
						else
						{
							messagePopup.setText(Localization.getText(61), 4);
							skipToTarget = true;
						}
						autoPlaying = true;
						autoStep = 0;
					}
					messageShowing = true;
				}
				else if (queuedMove)
				{
					if (messagePopup == null)
					{
						messagePopup = new TextBox();
					}
					messagePopup.setPortrait(progress.getProgress());
					messageShowing = true;
					pendingMessage = true;
					progress.advance();
					queuedMove = false;
					// On island 3, the portraits continue while step is below 3. For example,
					// moving from step 2 to 3 ends the sequence, and the next popup close starts
					// the race.
					if (progress.getStageId() == 3)
					{
						queuedMove = progress.getProgress() < 3;
					}
					jumpAfterMessage = !queuedMove;
				}
				break;
			}

			// With skip requested, the island's remaining portrait frames play one per pass until
			// StageController.frameCounts for that island is reached.
			if (progress.getProgress() < StageController.frameCounts[progress.getStageId()])
			{
				if (messagePopup == null)
				{
					messagePopup = new TextBox();
				}
				messagePopup.setPortrait(progress.getProgress());
				messageShowing = true;
				pendingMessage = true;
				progress.advance();
				break;
			}

			// Once the frames run out, a not-ready final stage clears skip and loops again. A
			// ready one waits with nothing pending and returns without saving; only a confirm
			// shows text 81 plus the slot index.
			if ((!LevelProgress.isFinalStageReady()) || (!confirmRequested))
			{
				if ((LevelProgress.isFinalStageReady()) && (!confirmRequested))
				{
					pendingMessage = false;
					return;
				}

				skipRequested = false;
				pendingMessage = true;
				continue;
			}

			confirmRequested = false;
			if (messagePopup == null)
			{
				messagePopup = new TextBox();
			}
			messagePopup.setText(Localization.getText(81 + Game.scoreboard.getSlot()), 4);
			messageShowing = true;
			break;
		}

		// Every path that leaves through break saves the active slot, so shown progress is stored
		// at once.
		SaveStore.saveSlot(Game.scoreboard.getSlot());
	}
}
