/*
 * Runs a four-stage selection menu: stage 0 shows completion bars for the four save slots, stage 1
 * a per-slot choice with flag, name and character images over a swaying 3D model, stage 2 a
 * scrolling row of island cards, and stage 3 a map of the chosen island's races. prepareStage is
 * called repeatedly and loads one batch of resources per call. handleKey then changes
 * selectedIndex within a stage or moves between stages, updateLogic advances cooldown, tweens and
 * sprite animation, and paintScreen draws the stage and finishes screen transitions. checkProgress
 * runs a chain of career checks that queue alerts or story messages. runAutoStep replays key
 * presses to walk through the islands.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class RaceSelectScreen extends GameScreen
{
	// selection stage from 0 to 3, stage 3 shows the race map of the chosen island
	
	public int stage = 0;
	
	// scrolling in stage 2 and 3
	private int scrollX, scrollY;
	
	/**
	 * Its meaning depends on the stage: a save slot in stages 0 and 1, an island card in stage 2,
	 * and an index into raceIds (not a race id) in stage 3. Being static, it is shared by every
	 * instance of the screen.
	 */
	public static int selectedIndex = 0;
	
	/**
	 * Selects which loading batch prepareStage runs next; release sets it back to 10 so the next
	 * prepare loads everything again.
	 */
	private int frameCountdown = 10;
	
	/**
	 * scene, sceneController and camera are built once, when loadIslandMap first finds camera
	 * null, and are reused after that; stageView is replaced on every rebuild.
	 */
	private RenderScene scene;
	private SceneGroup sceneController;
	private Camera camera;
	private ModelView stageView = null;
	
	private Image islandImage, cardImages[], characterImages[], medalImages[], flagImage, charImage, nameImage, lockedImage,
		starImage, starBgImage;
	/**
	 * Each sprite takes both frame width and frame height from its image's height, so every strip
	 * is a row of square frames.
	 */
	private Sprite racePin, raceAnimSprite, selectSprite;
	private Image shopImage, placeImage;
	
	private StoryBox messageBox;
	/**
	 * pendingAdvance asks for checkProgress to run again once the current message or alert closes.
	 * wasTransitioning records that a stage change started a transition, so paintScreen either
	 * leaves the screen or starts the inbound transition when it ends.
	 */
	private boolean messageVisible, pendingAdvance, wasTransitioning;
	private MessageBox alertBox;
	private boolean alertVisible;
	
	/**
	 * Animated scroll position; updateLogic copies the tween values into scrollX and scrollY on
	 * every update.
	 */
	private Tween cursorX, cursorY;

	/**
	 * Race ids of the current island, in raceIds order; slotOrder and selectedIndex index into
	 * this array in stage 3.
	 */
	private int[] raceIds;
	
	// cooldown in ms before the selection in stage 1 can change again
	private int cooldown, stageCounts[] = null, panelY, medalOffset, cardSpacing;
	
	/**
	 * While true, paintScreen fills the background and returns without drawing the stage.
	 */
	private boolean transitioning;
	
	/**
	 * One row per island index 0 to 3, holding x,y pairs measured from the island image's top-left
	 * corner; placeImage is drawn at every pair.
	 */
	private static final int[][] islandOffsets = {
		{ 53, 61, 109, 32, 103, 133 },
		{ 45, 21, 34, 101, 113, 32, 140, 107 },
		{ 34, 69, 107, 42, 72, 114, 148, 101, 113, 162 },
		{ 25, 28 }
	};
	
	/**
	 * Shop image position for islands 0 to 2; island 3 has no row and gets no shop image.
	 */
	private static final int shopOffsets[][] = { { 83, 88 }, { 80, 80 }, { 16, 184 } };
	
	private String[] titleLines;
	
	private int animTimer;

	/**
	 * For each island, the order in which stage 3 navigation visits races. The values are indexes
	 * into raceIds, and the row is picked by the current race's island.
	 */
	private static final int[][] slotOrder = {
		{ 5, 0, 4, 3, 2, 6, 1, 7 },
		{ 4, 7, 1, 0, 5, 8, 2, 6, 3, 9 },
		{ 10, 5, 0, 11, 9, 2, 6, 8, 1, 4, 7, 3, 12 },
		{ 0 }
	};
	
	/**
	 * Position of selectedIndex inside its slotOrder row; it keeps its previous value when the
	 * index is not found in the row.
	 */
	private int selectedSlot;
	
	// automated navigation
	private boolean autoRunning;
	/**
	 * autoStep is the current runAutoStep step, which stays idle at 0. savedIndex is the race
	 * index that prepareStage and the auto walk restore in stage 3.
	 */
	private int autoStep, savedIndex;
	/**
	 * Makes handleKey ignore every key; runAutoStep clears it briefly around its own simulated
	 * presses.
	 */
	private boolean inputLocked;
	private int stepTimer;
	/**
	 * Makes auto step 2 keep pressing 16384 until island 3 is selected, instead of pressing once.
	 */
	private boolean skipToLast;
	/**
	 * Number of 16384 presses made by auto step 2; step 5 replays the same number of 8192 presses
	 * to go back.
	 */
	private int stepCount;
	/**
	 * Set while loadIslandMap rebuilds the model, so updateLogic and paintScreen leave the model
	 * alone.
	 */
	private boolean mapBuilding;
	
	public boolean retryPending = false;
	public boolean askedRetry = false;
	/**
	 * queuedExit makes the closing of the current message call enterRaceStage instead of
	 * checkProgress.
	 */
	private boolean bossPending = false, queuedExit = false;
	/**
	 * Makes paintScreen skip whole frames while handleKey swaps slots and images.
	 */
	private boolean suppressPaint;

	/**
	 * Completion percentage of each save slot 0 to 3, read by loading every slot in turn.
	 */
	private int[] progressPercents;

	/**
	 * Runs one case per call and then counts down. The first call runs case 10 and returns 9, and
	 * the fifth runs case 6 and returns 5. Cases 5 to 1 do nothing, so calls six to ten only count
	 * down, and the tenth call returns 0 after setting the timing fields. Any exception during
	 * loading makes the call return -1.
	 */
	public final int prepareStage()
	{
		try
		{
			Image img;
			
			switch (frameCountdown)
			{
				case 10:
					Preloader.configure(false, false);
					skipToLast = false;
					
					Game.music.setState(1);
					break;

				case 9:
					cooldown = 2000;
					// Vertical centre of the panel: half of the scaled 112 pixels.
					panelY = Res.scaleY(112) >> 1;
					
					// Coming back to the map: savedIndex is restored and set to 0 when it no
					// longer fits raceIds. Both tweens start and end on the race's map point, so
					// the cursor does not move.
					if (stage == 3)
					{
						raceIds = Game.career.world.currentIsland().raceIds;
						selectedIndex = savedIndex;
						
						if (selectedIndex >= raceIds.length)
							selectedIndex = 0;
						
						RaceEntry r = Game.career.world.race(raceIds[selectedIndex]);
						
						cursorX = new Tween(r.mapX, r.mapX);
						cursorY = new Tween(r.mapY, r.mapY);
					}
					else
					{
						cursorX = new Tween(0, 0);
						cursorY = new Tween(0, 0);
					}
					
					// Centres the selected card. cardSpacing keeps the value drawStage last gave
					// it and is 0 before the cards are first loaded, which gives a scroll of 0.
					if (stage == 2)
					{
						scrollX = selectedIndex * cardSpacing;
						cursorX = new Tween(scrollX, selectedIndex * cardSpacing);
					}
					break;

				case 8:
					// Only stage 1 needs the model at once; other stages build it when they enter
					// stage 1.
					if (stage == 1 && stageView == null)
						loadIslandMap();
					
					// Sizes used for left/right wrap-around. Stage 0 has size 1, so selectedIndex
					// stays 0 there. The stage 3 size is filled in when an island is entered.
					stageCounts = new int[4];
					stageCounts[0] = 1;
					stageCounts[1] = 4;
					stageCounts[2] = 4;
					
					// One logic pass copies the new tween values into scrollX and scrollY before
					// the first paint.
					updateLogic();
					break;
					
				case 7:
					starImage = Res.loadImage(Paths.menuDir + "star_3.png");
					starBgImage = Res.loadImage(Paths.menuDir + "star_bg.png");
					
					// characters
					characterImages = new Image[4];
					
					for (int i = 0; i < characterImages.length; i++)
						characterImages[i] = Res.loadImage(Paths.menuDir + "character_0" + i + ".png");
					
					// Row pitch for the stage 0 list, taken from the width of character image 2.
					Ui.rowHeight = characterImages[2].getWidth();
					
					messageVisible = pendingAdvance = wasTransitioning = transitioning = false;
					
					// The return value tells whether a transition is actually running; paintScreen
					// waits on it.
					transitioning = Ui.startTransition(false);
					
					autoRunning = inputLocked = alertVisible = false;
					
					break;
					
				case 6:
					img = Res.loadImage("/data/interface/race_icons.png");
					// medalOffset is half the pin frame size; drawStage uses it to place medals.
					racePin = new Sprite(img, img.getHeight(), img.getHeight());
					medalOffset = img.getHeight() >> 1;
					
					img = Res.loadImage("/data/interface/race_ico_ani.png");
					raceAnimSprite = new Sprite(img, img.getHeight(), img.getHeight());
					// 23 entries: a short 0-5-4 animation, then 16 frames resting on 0. At one
					// frame per 120 ms from updateLogic, a cycle lasts about 23 × 120 = 2760 ms.
					raceAnimSprite.setFrameSequence(new int[]
					{
						0, 1, 2, 3, 4, 5, 4,
						0, 0, 0, 0, 0, 0, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0
					});
					
					img = Res.loadImage("/data/interface/race_ico_sel.png");
					selectSprite = new Sprite(img, img.getHeight(), img.getHeight());
					// Pulses the selection frame 0,1,2,1, which at 120 ms per frame gives a 480 ms
					// cycle.
					selectSprite.setFrameSequence(new int[] { 0, 1, 2, 1 });
					
					placeImage = Res.loadImage("/data/interface/place.png");
					
					medalImages = new Image[3];
					
					for (int i = 0; i < medalImages.length; i++)
						medalImages[i] = Res.loadImage("/data/interface/mapmedal_" + i + ".png");
					
					if (stage == 3)
					{
						int n = Game.career.world.currentIsland().index;
						
						if (n < 3)
							shopImage = Res.loadImage("/data/interface/shop_" + n + ".png");
					}

					progressPercents = new int[4];
					
					int tet = 0;

					// Loading a slot replaces the career state, so the active slot must be
					// reloaded after the loop.
					for (int i = 0; i < progressPercents.length; i++)
					{
						SaveData.load(i);

						progressPercents[i] = Game.career.completion(i);
						tet += progressPercents[i];
					}
					
					SaveData.load(Game.career.activeSlot);
					
					if (stage == 3)
					{
						// On return to the map, rewards are refreshed and the progress chain runs,
						// so messages about the race just finished are shown.
						Rewards.refresh();
						checkProgress();
					}
					
					if (stage == 0)
					{
						// tet equals 400 when the four percentages add up to 400, for example when
						// all four slots are at 100.
						if (tet == 400)
						{
							if (alertBox == null)
								alertBox = new MessageBox();

							alertBox.setText(Strings.get(311) + "\n");
							alertVisible = true;
						}
					}

					suppressPaint = false;
					
					break;
			}
			
			frameCountdown--;
			
			if (frameCountdown <= 0)
			{
				// Timing starts when loading ends, so load time does not count as elapsed time.
				super.startTime = super.lastUpdate = System.currentTimeMillis();
				return 0;
			}
			
			return frameCountdown;
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	/**
	 * Drops image and scene references and releases the model first. Resetting frameCountdown
	 * makes the next prepareStage start again from case 10.
	 */
	public final void release()
	{
		frameCountdown = 10;
		
		scene = null;
		sceneController = null;
		camera = null;
		
		if (stageView != null)
			stageView.release();
		
		stageView = null;
		
		islandImage = null;
		cardImages = null;
		flagImage = null;
		charImage = null;
		nameImage = null;
		lockedImage = null;
		starImage = null;

		messageBox = null;
		
		cursorX = null;
		cursorY = null;
		raceIds = null;
		stageCounts = null;
		titleLines = null;
		
		Cache.clear();
	}
	
	/**
	 * Checks run in a fixed order: input lock, then an open story message, then an open alert, and
	 * only after those the navigation and stage-change keys. Key 262144 steps one stage back, and
	 * keys 4096 and 131072 step one stage forward.
	 */
	public final void handleKey(int key)
	{
		if (inputLocked)
			return;
		
		// while a message is shown it takes the input
		if (stage == 3 && messageVisible)
		{
			// The message closes only once the box has finished. Closing it then either starts the
			// race (queuedExit) or runs the next progress check.
			if ((key == 4096 || key == 131072) && messageBox.isFinished())
			{
				messageVisible = false;
				
				if (queuedExit)
				{
					queuedExit = false;
					enterRaceStage();
					return;
				}
				
				if (pendingAdvance)
					checkProgress();
			}
			
			return;
		}
		else if (alertVisible)
		{
			if (key == 32768)
				alertBox.toggleSelection();
			
			else if (key == 65536)
			{
				alertBox.onKeyPress();
			}
			else if (key == 4096 || key == 131072)
			{
				// In stage 1 this alert comes from the advance key when unlockFlags[0] is false.
				// Confirming starts race 0 on another screen. Otherwise string 271 replaces the
				// text and the alert stays open, and the next press falls into the branch below
				// because stage is now 2.
				if (stage == 1)
				{
					stage = 2;
					selectedIndex = 0;
					
					if (alertBox.isConfirmed())
					{
						Preloader.configure(true, false);

						Game.career.world.selectRace(0);
						Game.screenManager.show(Game.screenList[2]);
						
						return;
					}
					
					alertBox.setText(Strings.get(271));
					
					return;
				}
				else
				{
					alertVisible = false;
					
					if (stage == 3 && pendingAdvance)
						checkProgress();
				}
			}
			
			return;
		}
		
		Ui.onKey(key);
		
		// Left/right wrap within stageCounts in stages 0 to 2. Stage 1 changes only after the
		// cooldown has run out. For example, in stage 1 index 0 with key 8192 becomes 3.
		if (stage != 3 && (stage != 1 || cooldown <= 0))
		{
			if (key == 8192)
			{
				selectedIndex--;
				
				if (selectedIndex < 0)
					selectedIndex = stageCounts[stage] - 1;
			}
			
			if (key == 16384)
			{
				selectedIndex++;
				
				if (selectedIndex > stageCounts[stage] - 1)
					selectedIndex = 0;
			}
		}

		if (key == 8192 || key == 16384)
		{
			switch (stage)
			{
				// This repeats the cooldown test because the wrap above was skipped while the
				// cooldown was running. The 2000 ms cooldown limits how often a slot, its model,
				// its images and its song are reloaded.
				case 1:
					if (cooldown > 0)
						return;
					
					cooldown = 2000;
					
					suppressPaint = true;
					
					Game.career.setActiveSlot(selectedIndex);
					SaveData.load(selectedIndex);
					
					loadIslandMap();
					
					Ui.resetAnimation();
					
					flagImage = Res.loadImage(Paths.menuDir + "flag" + selectedIndex + ".png");
					nameImage = Res.loadImage(Paths.menuDir + "name" + selectedIndex + ".png");
					charImage = Res.loadImage(Paths.menuDir + "char" + selectedIndex + ".png");

					// play associated song
					if (Game.music.isPlaying())
						Game.music.stop();
					
					Game.music.play(Game.songs[selectedIndex]);
					break;
					
				case 2:
					// Tweens from the current scroll to the new card's centre, for example to 2 ×
					// cardSpacing for card 2.
					cursorX.moveTo(scrollX, selectedIndex * cardSpacing);
					break;
					
				// races are walked in the island's slot order, skipping unavailable ones
				case 3:
					// Finds where the current index sits in its island's slot order, then steps in
					// that order until it reaches a race with nonzero status that is not hidden.
					// For example, on island 0 index 0 is slot 1; key 16384 gives slot 2, index 4,
					// and if race 4 has status 0 it goes on to slot 3, index 3.
					RaceEntry r = Game.career.world.race(raceIds[selectedIndex]);
					
					for (int i = 0; i < slotOrder[r.island].length; i++)
					{
						if (slotOrder[r.island][i] == selectedIndex)
						{
							selectedSlot = i;
							break;
						}
					}
					
					do
					{
						if (key == 8192)
						{
							selectedSlot--;
							
							if (selectedSlot < 0)
								selectedSlot = slotOrder[r.island].length - 1;
						}
						
						if (key == 16384)
						{
							selectedSlot++;
							
							if (selectedSlot >= slotOrder[r.island].length)
								selectedSlot = 0;
						}
						
						selectedIndex = slotOrder[r.island][selectedSlot];
						// Kept so that prepareStage can restore this race after the player returns
						// from it.
						savedIndex = selectedIndex;
						r = Game.career.world.race(raceIds[selectedIndex]);
					}
					while (r.status == 0 || r.isHidden());
					
					cursorX.moveTo(scrollX, r.mapX);
					cursorY.moveTo(scrollY, r.mapY);
					break;
					
				default:
					break;
			}
		}
		
		// Going back: the current stage cleans up, then stage drops by one. If stage 0 has no
		// transition it leaves at once. Otherwise stage becomes -1 and paintScreen leaves after
		// the transition.
		if (key == 262144)
		{
			transitioning = Ui.startTransition(true);
			
			switch (stage)
			{
				case 0:
					if (!transitioning)
					{
						Game.screenManager.show(Game.screenList[0]);
						return;
					}
					
					break;
					
				case 1:
					// The stage 0 bars need fresh percentages, so each slot is loaded in turn to
					// read its completion.
					progressPercents = new int[4];

					for (int i = 0; i < progressPercents.length; i++)
					{
						SaveData.load(i);

						progressPercents[i] = Game.career.completion(i);
					}

					SaveData.load(Game.career.activeSlot);

					flagImage = null;
					charImage = null;
					nameImage = null;
					break;
					
				case 2:
					cardImages = null;
					lockedImage = null;
					
					// Returns to the active slot and rebuilds its model for stage 1.
					selectedIndex = Game.career.activeSlot;
					
					loadIslandMap();
					break;
					
				case 3:
					// Selects the current island's card and jumps straight to it, because the
					// tween's start and end are the same.
					selectedIndex = Game.career.world.currentIsland().index;
					scrollX = selectedIndex * cardSpacing;
					cursorX.moveTo(scrollX, scrollX);
					
					islandImage = null;
					break;
			}
			
			stage--;
			// The cooldown blocks slot changes right after arriving in stage 1.
			cooldown = 2000;
			wasTransitioning = transitioning;
		}
		
		if (key == 131072 || key == 4096)
		{
			transitioning = Ui.startTransition(true);
			
			switch (stage)
			{
				case 0:
					// Entering stage 1 needs the model of the selected slot and plays that slot's
					// song.
					if (stageView == null)
						loadIslandMap();
					
					Game.music.play(Game.songs[selectedIndex]);
					break;
					
				case 1:
					suppressPaint = true;
					
					flagImage = null;
					charImage = null;
					nameImage = null;
					cursorX.moveTo(0, 0);
					
					// The career is reset and slot s reloaded before the world reset; s holds the
					// chosen slot through these calls.
					int s = selectedIndex;
					
					Game.career.reset();
					
					SaveData.load(s);
					Game.career.setActiveSlot(s);
					
					Game.career.world.reset();

					RaceEntry r = Game.career.pendingRace();

					// With unlockFlags[0] false, a two-option alert opens and the stage stays at
					// 1; the alert handler finishes the move.
					if (!Game.unlockFlags[0])
					{
						if (alertBox == null)
							alertBox = new MessageBox();
						
						alertBox.setTextWithOptions(Strings.get(270), true);
						alertVisible = true;
						selectedIndex = s;
						
						suppressPaint = false;
						return;
					}
					
					// If a race is pending, it opens directly on screen list entry 5 and the menu
					// does not advance.
					if (r != null)
					{
						selectedIndex = r.island;
						Game.career.world.islandIndex = selectedIndex;
						Game.career.world.selectRace(r.id);

						Game.screenManager.show(Game.screenList[5]);
						
						suppressPaint = false;
						
						return;
					}
					
					break;
					
				case 2:
					suppressPaint = true;
					
					// A locked island ignores the key and the menu stays in stage 2.
					if (Game.career.world.island(selectedIndex).locked)
					{
						suppressPaint = false;
						return;
					}
					
					cardImages = null;
					lockedImage = null;
					
					Game.career.world.islandIndex = selectedIndex;
					
					// Prepares stage 3 navigation: the race list, its wrap size, and a cursor
					// placed on the first race with no movement.
					raceIds = Game.career.world.currentIsland().raceIds;
					stageCounts[3] = raceIds.length;
					
					RaceEntry r2 = Game.career.world.race(raceIds[0]);

					cursorX.moveTo(r2.mapX, r2.mapX);
					cursorY.moveTo(r2.mapY, r2.mapY);
					
					scrollX = 0;
					
					Game.career.world.route().reset();
					Game.career.clearCash();
					Game.career.clearWinner();
					
					// On islands 0 to 2, an island whose story step is still 0 gets an immediate
					// progress check.
					if (Game.career.world.currentIsland().index < 3 && Game.career.world.currentIsland().storyStep == 0)
					{
						Game.career.needsCheck = true;
						checkProgress();
					}

					// On island 3, the first race is made available (status 1) if it was still 0.
					if (r2.island == 3 && r2.status == 0)
						r2.status = 1;

					islandImage = Res.loadImage("/data/interface/island_" + selectedIndex + ".png");
					
					if (selectedIndex < 3)
						shopImage = Res.loadImage("/data/interface/shop_" + selectedIndex + ".png");
					
					// From here selectedIndex indexes raceIds, starting at the first race.
					selectedIndex = 0;
					
					break;
					
				case 3:
					if (Game.career.world.race(raceIds[selectedIndex]).isHidden())
						return;
					
					Game.career.world.selectRace(raceIds[selectedIndex]);
					
					// A challenge race first needs the island's requirements met, otherwise alert
					// 308 opens. If they are met but the challenge is not completed and its status
					// is not 2, the boss story is queued and status 2 is set so the next press
					// proceeds to the race.
					if (Game.career.world.currentRace().isChallenge())
					{
						if (Game.career.world.requirementsMet(Game.career.world.currentIsland().index))
						{
							ChallengeRace challenge = (ChallengeRace) Game.career.world.currentRace();
							challenge.evaluate(Game.career.world.results());
							
							if (!challenge.isCompleted() && challenge.status != 2)
							{
								bossPending = true;
								pendingAdvance = true;
								checkProgress();
							
								challenge.status = 2;
								return;
							}
						}
						else
						{
							if (alertBox == null)
								alertBox = new MessageBox();

							alertBox.setText(Strings.get(308));
							alertVisible = true;

							return;
						}
					}
					
					break;
			}
			
			// stage can reach 4 here, which means the race should start.
			stage++;
			cooldown = 2000;
			wasTransitioning = transitioning;

			suppressPaint = false;
		}
		
		// With no transition running, the race starts at once; otherwise paintScreen starts it
		// when the transition ends.
		if (stage > 3 && !transitioning)
		{
			wasTransitioning = true;
			enterRaceStage();
		}
		
		suppressPaint = false;
	}
	
	/**
	 * Special races open screen list entry 4 and all others entry 2. stage is set back to 3, so
	 * coming back shows the map.
	 */
	private void enterRaceStage()
	{
		RaceEntry r = Game.career.world.race(raceIds[selectedIndex]);

		if (r.isSpecial())
			Game.screenManager.show(Game.screenList[4]);
		else
			Game.screenManager.show(Game.screenList[2]);
		
		stage = 3;
	}
	
	/**
	 * Resumes the current song when totalTime is 2 and music is enabled.
	 */
	public final void onMediaEvent(long time, long totalTime)
	{
		if (totalTime == 2 && Game.musicEnabled)
			Game.music.resume(Game.currentSong);
	}
	
	public final void updateLogic()
	{
		// Counts down by the elapsed milliseconds until it goes below zero, then stops. For
		// example, 2000 ms at 50 ms per update runs out after 40 updates.
		if (cooldown >= 0)
			cooldown -= super.elapsed;

		if (autoRunning)
			runAutoStep();
		
		if (stage == 1)
		{
			// Until the model is ready, stage 1 skips tweens, Ui updates and sway for this update.
			if (mapBuilding || stageView == null || stageView.model == null)
				return;
		}
		
		if (cursorX != null && cursorY != null)
		{
			// Tweens move at twice the elapsed time.
			cursorX.step((int) super.elapsed << 1);
			cursorY.step((int) super.elapsed << 1);
			
			scrollX = cursorX.value;
			scrollY = cursorY.value;
		}
		
		Ui.update((int) super.elapsed);
		
		if (stage == 1)
		{
			// sway the model
			float f = FixedMath.sin((int) System.currentTimeMillis());
			// n = 40 × f / 4096. For example, a sine result of 2048 gives n = 20 and adds 40 to
			// the third orientation value.
			int n = (int) (40.0f * (f / 4096.0f));
			
			stageView.model.setOrientation(90, 700, 0 + (n << 1));
		}
		else if (stage == 3)
		{
			animTimer += super.elapsed;
			
			// Frames advance once more than 120 ms have built up; resetting to 0 drops the excess.
			if (animTimer > 120)
			{
				animTimer = 0;
				
				raceAnimSprite.nextFrame();
				selectSprite.nextFrame();
			}
		}
	}
	
	/**
	 * Rebuilds the 3D model for selectedIndex. mapBuilding stays set for the whole rebuild, and
	 * the model stays invisible until it is placed and oriented. The camera and scene are created
	 * on the first call only, and later calls only set the camera again.
	 */
	private void loadIslandMap()
	{
		mapBuilding = true;
		
		Cache.clear();
		
		if (stage == 1 || stage == 0)
			Game.career.setActiveSlot(selectedIndex);
	
		if (stageView != null)
			stageView.release();
		
		stageView = new ModelView(true);
		stageView.load(selectedIndex, null);
		stageView.model.visible = false;
		
		stageView.setActive(true);
		
		stageView.model.setPosition(-150, -250, 0);
		
		if (camera == null)
		{
			camera = Camera.create(Game.screenWidth, Game.screenHeight, 600, 20, 8192);
			camera.setPosition(0, 500, 1500);

			scene = new RenderScene(stageView.node, camera);
			
			sceneController = new SceneGroup();
			sceneController.addScene(scene);
			
			sceneController.addCamera(camera);
		}
		
		Game.world3d.setCamera(camera);
		stageView.model.setOrientation(90, 700, 0);
	
		// The wrap width leaves out the 85 pixels to the left of where drawStage draws these
		// lines.
		titleLines = Text.wrap(Strings.get(89 + selectedIndex), Game.screenWidth - 85, (byte) 1);
		
		stageView.model.visible = true;
		
		// A new map clears every pending message flag, so nothing queued for the previous slot
		// carries over.
		retryPending = askedRetry = bossPending = queuedExit = skipToLast = mapBuilding = false;
	}
	
	/**
	 * In stage 2 this draws the card's completion, race count and star count (stars only for
	 * islands 0 to 2). In stage 3 it draws timed or challenge race details; stage 1 draws nothing.
	 */
	private void drawInfoPanel()
	{
		Text.setFont((byte) 0);
		
		String s;
		
		if (stage == 1)
			return;
		
		if (stage == 2)
		{
			Text.drawString(Strings.get(51), Res.scaleX(6), 130, 17);
			Text.drawString(Game.career.world.island(selectedIndex).completion() + "%", Game.screenWidth - Res.scaleX(6), 130, 18);
			
			s = Game.career.world.completedCount(selectedIndex, 0) + " / " + Game.career.world.raceCount(selectedIndex);
			
			Text.drawString(Strings.get(52), Res.scaleX(6), 146, 17);
			Ui.drawIcon(0, Game.screenWidth - Text.width(s) - Res.scaleX(6) * 2, 146, 24);
			Text.drawString(s, Game.screenWidth - Res.scaleX(6), 146, 18);
			
			if (selectedIndex < 3)
			{
				s = Game.career.world.starCount(selectedIndex) + " / " + Game.career.world.maxStars(selectedIndex);
				
				Text.drawString(Strings.get(53), Res.scaleX(6), 162, 17);
				
				Game.graphics.drawImage(starImage, Game.screenWidth - Text.width(s) - Res.scaleX(6) * 2, 162, 24);
				Text.drawString(s, Game.screenWidth - Res.scaleX(6), 162, 18);
			}
		}
		else if (stage == 3)
		{
			RaceEntry r = Game.career.world.race(raceIds[selectedIndex]);
			
			// Type 0 is handled as a TimedRace: medal name string 67 + medal, five star slots and
			// the best time.
			switch (r.type)
			{
				case 0:
					Text.drawString(Strings.get(50), Res.scaleX(6), 130, 17);
					Text.drawString(Strings.get(76 + ((TimedRace) r).kind), Game.screenWidth - Res.scaleX(6), 130, 18);
				
					Text.drawString(Strings.get(55), Res.scaleX(6), 146, 17);
					
					if (((TimedRace) r).medal >= 0)
					{
						Ui.drawIcon(((TimedRace) r).medal, Game.screenWidth - 3 - Res.scaleX(6) - Text.widthIn(Strings.get(67 + ((TimedRace) r).medal), (byte) 0), 146, 24);
						Text.drawString(Strings.get(67 + ((TimedRace) r).medal), Game.screenWidth - Res.scaleX(6), 146, 18);
					}
					else
						Text.drawString("---", Game.screenWidth - Res.scaleX(6), 146, 18);
					
					Text.drawString(Strings.get(53), Res.scaleX(6), 162, 17);
				
					int offset = 0;
					
					// Star slots start 5 × (width + 2) pixels left of the right margin and step by
					// width + 2; slot i is filled when i is less than stars.
					for (int i = 0; i < 5; i++)
					{
						Game.graphics.drawImage(i < ((TimedRace) r).stars ? starImage : starBgImage,
							Game.screenWidth - Res.scaleX(6) - 5 * (starImage.getWidth() + 2) + offset, 162, 0);
						
						offset += starImage.getWidth() + 2;
						
						Text.drawString(Strings.get(54), Res.scaleX(6), 178, 17);
						Text.drawString(((TimedRace) r).medal >= 0 ? Ui.formatTime((long) ((TimedRace) r).bestTime) : "--'--''--", Game.screenWidth - Res.scaleX(6), 178, 18);
					}
					
					break;
					
				case 1:
					Text.drawString(Strings.get(265), Res.scaleX(6), 130, 17);
					Text.drawString(((ChallengeRace) r).getTarget() + " " + Strings.get(264), Game.screenWidth - Res.scaleX(6), 130, 18);
					
					if (((ChallengeRace) r).medal >= 0)
					{
						Text.drawString(Strings.get(55), Res.scaleX(6), 146, 17);
						Ui.drawIcon(((ChallengeRace) r).medal, Game.screenWidth - 3 - Res.scaleX(6) - Text.widthIn(Strings.get(67 + ((ChallengeRace) r).medal), (byte) 0), 146, 24);
						Text.drawString(Strings.get(67 + ((ChallengeRace) r).medal), Game.screenWidth - Res.scaleX(6), 146, 18);
					}
					
					// Island 3 shows wrapped text instead of counts. Other islands show what is
					// still needed for each of the three requirements.
					if (!Game.career.world.requirementsMet(Game.career.world.currentIsland().index))
					{
						if (r.island == 3)
						{
							Text.setFont((byte) 1);
						
							Text.drawLines(Text.wrapLines(Strings.get(269), Game.screenWidth - Res.scaleX(6) * 2), Res.scaleX(6), 146);
							
							return;
						}
						
						Text.setFont((byte) 0);
						
						Text.drawString(Strings.get(266), Res.scaleX(6), 146, 17);
						
						// remaining counts per requirement, a surplus is carried over to the next one
						int carry = 0, n2 = 0, spanW = 3 * (Ui.iconSize + Res.scaleX(6) + Text.widthIn("5", (byte) 0)), n4;
						
						for (int i = 0; i < 3; i++)
						{
							if (i > 0 && n2 < 0)
								carry = -n2;
							
							n2 = ((ChallengeRace) r).requirements[i] - Game.career.world.completedCount(Game.career.world.currentIsland().index, i);
							
							if (i > 0)
							{
								n4 = n2;
								n2 = FixedMath.max(0, n2 - carry);
								carry = FixedMath.max(0, carry - n4);
							}
							
							Ui.drawIcon(i, Game.screenWidth - Res.scaleX(6) - spanW + i * (Ui.iconSize + 2 * Res.scaleX(6) + 3), 146, 0);
							Text.drawString(FixedMath.max(0, n2) + "", Game.screenWidth - Res.scaleX(6) - spanW + Ui.iconSize + 3 + i * (Ui.iconSize + 2 * Res.scaleX(6) + 3), 146, 17);
						}
					}
					
					break;
			}
		}
	}
	
	private void drawStage()
	{
		// Stage 3 paints its own full background instead.
		if (stage != 3)
			Ui.drawBackground();
		
		switch (stage)
		{
			case 1:
				Game.graphics.drawImage(charImage, 0, Res.scaleY(112), 36);
				Text.setFont((byte) 1);
				
				Text.drawLines(titleLines, 85, panelY - (3 * Text.lineHeight(1)) - Text.baselineOffset(1));
				
				Text.drawPlain(Strings.get(51) + ": ", 85, panelY + Text.lineHeight(1) - Text.baselineOffset(1));
				
				Text.setFont((byte) 0);
				
				Text.drawPlain(progressPercents[selectedIndex] + "%", 85 + Text.widthIn(Strings.get(51) + ": ", (byte) 1) + 5, panelY + Text.lineHeight(1) + 4);
				
				break;
				
			case 2:
				if (cardImages == null)
				{
					cardImages = new Image[4];
					
					for (int i = 0; i < 4; i++)
						cardImages[i] = Res.loadImage(Paths.menuDir + "card" + i + ".png");
					
					lockedImage = Res.loadImage(Paths.menuDir + "locked.png");
					
					// Card i is centred at half the screen width + i × spacing − scrollX, so
					// scrolling to index × spacing centres card index. For example, with a 240 px
					// screen and 90 px cards the spacing is 150, and for card 2 the scroll is 300
					// and x = 120.
					cardSpacing = (Game.screenWidth >> 1) + cardImages[0].getWidth() / 3;
				}
				
				for (int i = 0; i < cardImages.length; i++)
				{
					Game.graphics.drawImage(cardImages[i], (Game.screenWidth >> 1) + i * cardSpacing - scrollX, panelY, 3);
					
					if (Game.career.world.island(i).locked)
						Game.graphics.drawImage(lockedImage, (Game.screenWidth >> 1) + i * cardSpacing - scrollX, panelY, 3);
				}
				
				break;
				
			case 3:
				Game.graphics.setColor(0xff0a3358);
				Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
				
				Ui.drawFrame();
				
				int x = Game.screenWidth >> 1, y = panelY;
				
				if (islandImage == null)
					islandImage = Res.loadImage("/data/interface/island_" + Game.career.world.currentIsland().index + ".png");
				
				Game.graphics.drawImage(islandImage, x - scrollX, y - scrollY, 20);
				
				Game.graphics.setColor(0xffffff00);
				Text.setFont((byte) 0);
				
				// All map elements are drawn relative to the scrolled island origin.
				int offsetX = x - scrollX, offsetY = y - scrollY, idx = Game.career.world.currentIsland().index;
				
				for (int i = 0; i < islandOffsets[idx].length; i += 2)
					Game.graphics.drawImage(placeImage, offsetX + islandOffsets[idx][i], offsetY + islandOffsets[idx][i + 1], 0);
				
				if (idx < 3)
					Game.graphics.drawImage(shopImage, offsetX + shopOffsets[idx][0], offsetY + shopOffsets[idx][1], 0);
				
				RaceEntry r;
				int frame, x1, y1, id, medal;
				
				for (int i = 0; i < raceIds.length; i++)
				{
					r = Game.career.world.race(raceIds[i]);
					
					// Races with status 0 and hidden races get no pin.
					if (r.status == 0 || r.isHidden())
						continue;
					
					x1 = (x - scrollX) + r.mapX;
					y1 = (y - scrollY) + r.mapY;
					
					// The pin frame is 6 for special races, 5 for challenges, and the race kind
					// for timed races.
					frame = r.isSpecial() ? 6 : (r.isChallenge() ? 5 : ((TimedRace) r).kind);
					racePin.setFrame(frame);
					racePin.setPosition(x1, y1);
					racePin.paint(Game.graphics);
					
					if (r.id == raceIds[selectedIndex])
					{
						// highlight the selected race
						selectSprite.setPosition(x1 - 1, y1 - 1);
						selectSprite.paint(Game.graphics);
					}
					
					medal = r.isTimed() ? ((TimedRace) r).medal : (r.isChallenge() ? ((ChallengeRace) r).medal : -1);
					
					if (medal >= 0)
					{
						// The medal is placed from the frame size. For example, with medalOffset 8
						// and a medal 10 px wide, id = 16 − 5 = 11.
						id = 2 * medalOffset - medalImages[medal].getWidth() / 2;
						
						Game.graphics.drawImage(medalImages[medal], x1 + id, y1 + id - medalImages[medal].getHeight() / 2, 0);
					}
					
					// Races with status 1 get the animated overlay.
					if (r.status == 1)
					{
						raceAnimSprite.setPosition(x1 + 2, y1 - 2);
						raceAnimSprite.paint(Game.graphics);
					}
				}
				
				break;
				
			case 0:
				break;
		}
	}
	
	/**
	 * Each frame starts with a full background fill. During a transition nothing else is drawn,
	 * and the end of a transition is handled here.
	 */
	public final void paintScreen()
	{
		if (suppressPaint)
			return;
		
		Game.graphics.setColor(0xff0a3359);
		Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);

		if (transitioning)
		{
			if (Ui.isTransitionDone())
			{
				// The transition that just ended was a stage change. Going past 3 starts the race,
				// going below 0 leaves the menu, and anything else starts the inbound transition.
				if (wasTransitioning)
				{
					if (stage > 3)
					{
						enterRaceStage();
						return;
					}
					else if (stage < 0)
					{
						Game.screenManager.show(Game.screenList[0]);
						stage = 0;
						return;
					}
					
					transitioning = false;
					transitioning = Ui.startTransition(false);
					wasTransitioning = false;
				}
				else
					transitioning = false;
			}
			
			return;
		}
		
		// Stage 1 loads its slot images on first display, for example after arriving from stage 0.
		if (stage == 1 && flagImage == null)
		{
			flagImage = Res.loadImage(Paths.menuDir + "flag" + selectedIndex + ".png");
			nameImage = Res.loadImage(Paths.menuDir + "name" + selectedIndex + ".png");
			charImage = Res.loadImage(Paths.menuDir + "char" + selectedIndex + ".png");
		}
		
		drawStage();
		
		if (stage == 0)
			Ui.drawTitleFrame();
		else
			Ui.drawFrame();
		
		switch (stage)
		{
			case 0:
				for (int i = 0; i < characterImages.length; i++)
				{
					// Row y = H/2 − 2 × rowHeight − 3a + i × (rowHeight + 2a). With H 320,
					// rowHeight 40 and a 6, row 0 is at 62 and row 1 at 114.
					int arrangement = Res.scaleY(6);
					
					Game.graphics.drawImage(characterImages[i], arrangement << 2, Game.screenHeight / 2
						- (2 * Ui.rowHeight) - 3 * arrangement + i * (Ui.rowHeight + 2 * arrangement), 0);
					
					Ui.drawBar(i, progressPercents[i], 0, 2);
				}
				
				Ui.drawHeader(Strings.get(51), null);
				Ui.drawSoftKeys(Strings.get(42), Strings.get(39));
				
				break;
				
			case 1:
				Ui.drawArrows(null, cooldown <= 0);
				
				Ui.drawHeader(Strings.get(64), null);
				Ui.drawNavSoftKeys(Strings.get(36), Strings.get(39), true);
				
				Game.graphics.drawImage(flagImage, 0, Game.screenHeight - 18, 36);
				Game.graphics.drawImage(nameImage, Game.screenWidth >> 1, Res.scaleY(112), 3);
				
				Stats g = Game.career.world.stats(selectedIndex);
				
				Ui.drawBar(0, g.firstValue(), 0, 1);
				Ui.drawBar(1, g.secondValue(), 0, 1);
				Ui.drawBar(2, g.thirdValue(), 0, 1);
				Ui.drawBar(3, g.fourthValue(), 0, 1);
				
				// Bind and release must pair around the 3D drawing; the model is skipped while it
				// is being rebuilt, and errors from animate are ignored.
				Game.renderer3d.bind(Game.graphics);
				
				if (!mapBuilding)
					stageView.render(Game.world3d);
				
				try
				{
					Game.world3d.animate(System.currentTimeMillis());
				}
				catch (Exception e)
				{
				}
				
				Game.renderer3d.release(Game.graphics);
				
				break;
				
			case 2:
				Ui.drawDescription(Strings.get(60 + selectedIndex));
				
				Ui.drawHeader(Strings.get(65), null);
				Ui.drawNavSoftKeys(Strings.get(36), Strings.get(39), true);
				break;
				
			case 3:
				RaceEntry r = Game.career.world.race(raceIds[selectedIndex]);
				
				if (r.isSpecial())
					Ui.drawDescription(Strings.get(307));
				else if (r.isHidden())
					Ui.drawDescription("");
				else if (r.isChallenge())
					Ui.drawDescription(Strings.get(81));
				else
					Ui.drawDescription(Strings.get(294 + ((TimedRace) r).descriptionIndex));
				
				Ui.drawHeader(Strings.get(60 + Game.career.world.currentIsland().index), Game.career.world.money + " $");
				
				if (!messageVisible)
					Ui.drawNavSoftKeys(Strings.get(36), Strings.get(39), true);
				
				break;
		}
		
		drawInfoPanel();
		
		// Story messages also advance during paint; when update reports the end, the same close
		// steps as the key handler run.
		if (stage == 3 && messageVisible)
		{
			if (messageBox.update((int) super.elapsed))
			{
				messageVisible = false;
				
				if (queuedExit)
				{
					queuedExit = false;
					enterRaceStage();
					return;
				}
				
				if (pendingAdvance)
					checkProgress();
			}
		}
		else if (alertVisible)
			alertBox.drawBox();
	}

	public final void onHidden()
	{
	}
	
	/**
	 * A scripted walk driven by updateLogic. It stays idle at step 0 until checkProgress, called
	 * while autoRunning is set, sets step 1. Each step unlocks input only around its own handleKey
	 * calls.
	 */
	private void runAutoStep()
	{
		switch (autoStep)
		{
			case 1: // go back to the island selection
				savedIndex = selectedIndex;
				
				inputLocked = false;
			
				handleKey(262144);
			
				inputLocked = true;
				
				autoStep++;
				break;
				
			case 2: // move to the next island, or on to the last one
				// Waits until the back step has reached stage 2 and its transition has finished.
				if (stage != 2 || transitioning)
					break;
				
				inputLocked = false;
				
				stepCount = 0;
				
				if (skipToLast)
				{
					while (selectedIndex != 3)
					{
						handleKey(16384);
						stepCount++;
					}
				}
				else
				{
					handleKey(16384);
					stepCount++;
				}
				
				inputLocked = true;
				
				autoStep++;
				stepTimer = 0;
				break;
				
			case 3: // wait
				stepTimer += super.elapsed;
				
				if (stepTimer > 3000)
				{
					autoStep++;
					stepTimer = 0;
				}
				
				break;
				
			case 4: // blink the lock of the island, then show the message
				stepTimer += super.elapsed;
				// Blinks the lock on and off every 250 ms (locked while stepTimer mod 500 is below
				// 250) for 3 seconds, then leaves the island unlocked.
				Game.career.world.island(selectedIndex).locked = (stepTimer % 500 < 250);
				
				if (stepTimer > 3000)
				{
					Game.career.world.island(selectedIndex).locked = false;
					
					inputLocked = false;
					
					if (alertBox == null)
						alertBox = new MessageBox();

					alertBox.setText(Strings.get(83));
					alertVisible = true;
					
					autoStep++;
				}
				
				break;
				
			case 5: // return to the previous selection
				if (alertVisible)
					break;
				
				// Undoes the card moves, enters the island, and saves the unlocked state.
				for (int i = 0; i < stepCount; i++)
					handleKey(8192);
				
				handleKey(4096);
				
				autoStep = stepTimer = 0;
				autoRunning = false;
				
				SaveData.save(Game.career.activeSlot);
				
				selectedIndex = savedIndex;
				
				// One step back and forward from the restored race points the cursor tweens at it
				// again, as long as it is reachable.
				handleKey(8192);
				handleKey(16384);
				
				break;
		}
	}
	
	/**
	 * A priority chain: the first matching case shows one message, sets pendingAdvance and
	 * returns, so closing that message runs the chain again. Each case clears what triggered it,
	 * so it does not fire twice.
	 */
	private void checkProgress()
	{
		// During the auto walk the chain restarts the walk at step 1 and stops it from re-arming
		// itself.
		if (autoRunning)
		{
			autoStep = 1;
			inputLocked = true;
			pendingAdvance = false;
		}
		
		if (Game.career.needsCheck || pendingAdvance)
		{
			Game.career.evaluate();

			IslandProgress island = Game.career.world.currentIsland();
			
			if (Game.career.cash != 0 && Game.career.winner != -1)
			{
				if (alertBox == null)
					alertBox = new MessageBox();
				
				alertBox.setText(Strings.get(67 + Game.career.winner) + ", " + Strings.get(66) + ": " + Game.career.cash + "$");
				alertVisible = true;
				pendingAdvance = true;

				Game.career.clearCash();
				Game.career.clearWinner();
				
				return;
			}
			else if (Game.career.winner < 3 && Game.career.winner >= 0)
			{
				if (alertBox == null)
					alertBox = new MessageBox();

				if (Game.career.firstBonus && Game.career.secondBonus)
				{
					alertBox.setText(Strings.get(262));
					alertVisible = true;
				}
				else if (Game.career.firstBonus)
				{
					alertBox.setText(Strings.get(260));
					alertVisible = true;
				}
				else if (Game.career.secondBonus)
				{
					alertBox.setText(Strings.get(261));
					alertVisible = true;
				}
				
				Game.career.clearBonuses();
				Game.career.clearRanking();
				
				pendingAdvance = true;
				
				return;
			}
			else if (island.index < 3 && island.storyStep < island.storyTriggers.length && island.storyTriggers[island.storyStep] == Game.career.world.storyMarker(island.index))
			{		
				if (messageBox == null)
					messageBox = new StoryBox();
	
				messageBox.showChapter(island.storyStep);
				messageVisible = true;
				island.advanceStory();
				pendingAdvance = true;
				
				SaveData.save(Game.career.activeSlot);
				
				return;
			}
			else if (Game.career.world.route().isFinished())
			{
				if (Game.career.world.currentIsland().index < 3)
				{
					if (messageBox == null)
						messageBox = new StoryBox();
		
					// pick a random hint text
					messageBox.showText(Strings.get(Strings.hintIds[Game.random.nextInt(Strings.hintIds.length)]), 4);
					
					messageVisible = true;
					pendingAdvance = true;
				}
				
				Rewards.grant(Game.career.world.route().reward);
				
				Game.career.world.route().reset();
				
				return;
			}
			else if (retryPending)
			{
				if (island.storyStep < StoryData.storyLengths[island.index])
				{
					if (messageBox == null)
						messageBox = new StoryBox();

					messageBox.showChapter(island.storyStep);
					messageVisible = true;
					pendingAdvance = true;
					island.advanceStory();
					
					return;
				}
				else
				{
					if (IslandProgress.isRetryOffered() && askedRetry)
					{
						askedRetry = false;
						
						messageBox.showText(Strings.get(181 + Game.career.activeSlot), 4);
						
						return;
					}
					else if (IslandProgress.isRetryOffered() && !askedRetry)
						pendingAdvance = false;
					else
					{
						retryPending = false;
						pendingAdvance = true;
						
						checkProgress();
						return;
					}
				}
			}
			else if (!autoRunning && island.isTutorialDue())
			{
				skipToLast = false;
				
				if (messageBox == null)
					messageBox = new StoryBox();
				
				if (!IslandProgress.isRetryOffered())
				{
					// With islands 0 to 2 unlocked and 3 still locked, the walk skips straight to
					// island 3.
					if (!Game.career.world.island(0).locked && !Game.career.world.island(1).locked && !Game.career.world.island(2).locked && Game.career.world.island(3).locked)
					{
						messageBox.showText(Strings.get(84), 4);
						skipToLast = true;
					}
					else
						messageBox.showText(Strings.get(82), 4);
					
					autoRunning = true;
					autoStep = 0;
				}
				
				messageVisible = true;
				
				return;
			}
			else if (bossPending)
			{
				if (messageBox == null)
					messageBox = new StoryBox();

				messageBox.showChapter(island.storyStep);
				messageVisible = true;
				pendingAdvance = true;
				island.advanceStory();
				bossPending = false;
				
				// On island 3 the boss story continues while storyStep is below 3. Once it ends,
				// closing the message starts the race.
				if (island.index == 3)
					bossPending = island.storyStep < 3;
				
				queuedExit = !bossPending;
			}
		}
	}
}
