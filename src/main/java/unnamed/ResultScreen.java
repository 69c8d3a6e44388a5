/*
 * Runs the race HUD and the end-of-race results panel for the boat array given to load. load must
 * run first, because it sizes every per-entry array the other methods index. During a race, update
 * turns each lastResult of the first entry into points, a streak and a sliding praise image, and
 * moves a column of portraits to the slots given by each entry's combo value; paint then draws the
 * round, position, time, boost bar, buoys, portraits and praise for the current mode. After the
 * race, start works out the display order, a star rating from the collected points and the panel
 * height. paintResults then reveals the panel row by row from accumulated milliseconds, until
 * firstFrame is cleared and later frames draw everything at once. The static layout fields are
 * shared by all instances, and each call to load rewrites them for the current screen type.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ResultScreen
{
	public ResultScreen(boolean boolTwo)
	{
	}

	/**
	 * Index of the last entry, players.length - 1, so every per-entry array here has lastIndex + 1
	 * slots.
	 */
	private int lastIndex;
	private int mode;
	private Image buoyImage;
	private StrokeTracker[] entries;
	private int rounds;
	private Image boostTextImage;
	private Image boostFgSmallImage;
	private Image boostFgImage;
	private Image boostBgImage;
	/**
	 * Shared countdown. In the HUD it spaces out the boost text; on the results panel it makes a
	 * full five-star row blink by cycling from 370 to -370, and the row shows only while the value
	 * is positive.
	 */
	private int boostTimer;
	private boolean boostActive;
	private int eventType;
	private Image[] praiseImages;
	private Image praiseImage;
	private int praiseX;
	private int praiseY;
	public boolean praiseVisible;
	private boolean praiseDone;
	/**
	 * Points from update: 4, 8 or 16 for results 1, 2 or 3. load and reset clear it, and start
	 * compares it with maxScore.
	 */
	private int points;
	private boolean allDone;
	private boolean showPosition;
	private int positionX;
	private int positionY;
	private int textMargin;
	private boolean popupReady;
	private boolean popupShown;
	private int popupTimer;
	/**
	 * Starts at 1 and grows by one for each result 3; update uses it to speed up the popup blink.
	 */
	private int streak;
	private int popupDuration;
	private int ratingX;
	/**
	 * Fill level of each of the five stars, from 0 to 5. A value of 5 is a full star; a lower
	 * value is how far the single partial star climbs before it drains again.
	 */
	private int[] starCounts;
	/**
	 * Star being animated; stars below it are drawn static, and a value of 5 ends the animation.
	 */
	private int starIndex;
	/**
	 * Index into starImages of the star currently being animated.
	 */
	private int starLevel;
	private int starAnimTimer;
	private int starsEarned;
	private int lastStarIndex;
	/**
	 * Index 0 holds the background star and indices 1 to 5 hold star_0 to star_4, so starImages[5]
	 * is the full star.
	 */
	private Image[] starImages;
	/**
	 * Percent bounds in descending order; reaching scoreThresholds[k] earns 5 - k full stars.
	 */
	private static int[] scoreThresholds = {100, 80, 60, 40, 20};
	private boolean ascending;
	/**
	 * Points a race would give if every event scored 16; start, and reloadPraiseImages in mode 4,
	 * set it.
	 */
	private int maxScore;
	private byte phase;
	private int scrollX;
	private Sweep slider;
	private boolean slideDone;
	private boolean popupFinished;
	private int waitTimer;
	private int charTimer;
	// per character: 0 idle, 1 moving down, 2 moving up, 3 eliminated
	private byte[] charStates;
	private short charOffset;
	private Image[] characterImages;
	private boolean[] characterVisible;
	private int[] characterX;
	private int[] characterY;
	private int[] targetY;
	private int baseX;
	/**
	 * Layout defaults; load overwrites all nine statics for the screen type, so the values written
	 * last apply to every instance.
	 */
	private static int charSpacing = 35;
	private static int charPadding = 3;
	private static int rowGap = 6;
	private static int rowOffset = 0;
	private static int boostOffsetX = 2;
	private static int boostSpacing = 16;
	private static int boostOffsetY = 2;
	private static int boostTextX = 18;
	private static int boostTextY = 23;
	/**
	 * One animator per entry: it drives Y while the portrait changes slot and X while the entry
	 * slides out after elimination.
	 */
	private RangeAnimator[] slides;
	private int[] lastAssigned;
	/**
	 * Height of the results frame, computed by start and used by paintResults to centre it.
	 */
	private int resultHeight;
	private int elapsed;
	/**
	 * One and a half text lines, truncated when cast to byte.
	 */
	private byte bonus;
	private int score;
	private int targetScore;
	private int playerScore;
	private int secondTarget;
	/**
	 * True while the results panel still animates its reveal; once false, paintResults jumps to
	 * the finished state.
	 */
	private boolean firstFrame;
	/**
	 * Entry indices in the order the results panel lists them.
	 */
	private int[] order;
	private String title;
	private String[] lines;
	private int flashTimer;
	private int state;
	private Image[] elimImages;
	/**
	 * Two slots per entry, at (i << 1) + idx: the width of each elimination overlay shown so far.
	 */
	private int[] elimOffsets;
	private int[] ranks;
	private Image disqualifiedImage;
	/**
	 * Mode 3: rows that have been shown at least once.
	 */
	private boolean[] revealed;
	/**
	 * Mode 3: rows whose per-round breakdown is currently on show.
	 */
	private boolean[] revealedRows;
	private int revealTimer;
	private int rightEdge;
	private boolean quickMode;

	public final void setState(int value)
	{
		state = value;
	}

	/**
	 * Keeps a reference to players, not a copy, and builds every per-entry array from its length.
	 * A failed image load in either try block is only printed, and the images after it in that
	 * block stay unset.
	 */
	public final void load(boolean boolTwo, int modeL, int roundsL, StrokeTracker[] players)
	{
		// Screen type 61455 keeps the larger layout and every other type uses the compact values.
		if(Game.screenType == 61455)
		{
			charSpacing = 35;
			charPadding = 3;
			rowGap = 6;
			rowOffset = 0;
			boostOffsetX = 2;
			boostSpacing = 16;
			boostOffsetY = 2;
			boostTextX = 18;
			boostTextY = 23;
		}
		else
		{
			charSpacing = 28;
			charPadding = 2;
			rowGap = 5;
			rowOffset = 2;
			boostOffsetX = 4;
			boostSpacing = 11;
			boostOffsetY = 4;
			boostTextX = 11;
			boostTextY = 17;
		}

		popupShown = false;
		popupReady = true;
		streak = 1;
		lastIndex = players.length - 1;
		entries = players;
		mode = modeL;
		rounds = roundsL;
		quickMode = boolTwo;

		try
		{
			buoyImage = ResourceLoader.loadImage(Main.AppRoot.interfacePath + "buoy.png");
			boostTextImage = ResourceLoader.loadImage(Main.AppRoot.interfacePath + "boost_text.png");
			boostTimer = 0;
			boostActive = false;
			boostFgImage = ResourceLoader.loadImage(Main.AppRoot.interfacePath + "boost_fg.png");
			boostFgSmallImage = ResourceLoader.loadImage(Main.AppRoot.interfacePath + "boost_fg_small.png");
			boostBgImage = ResourceLoader.loadImage(Main.AppRoot.interfacePath + "boost_bg.png");
			disqualifiedImage = ResourceLoader.loadImage(Main.AppRoot.interfacePath + "praise_disqualified.png");
			boostBgImage.getHeight();
			elimImages = new Image[2];
			// Two overlay widths per entry, matching the two elim images.
			elimOffsets = new int[elimImages.length * (lastIndex + 1)];

			for (int i = 0; i < elimImages.length; i++)
			{
				elimImages[i] = ResourceLoader.loadImage(Main.AppRoot.interfacePath + "elim_" + (i + 1) + ".png");
			}

			characterImages = new Image[lastIndex + 1];
			characterVisible = new boolean[characterImages.length];
			characterX = new int[lastIndex + 1];
			characterY = new int[lastIndex + 1];
			targetY = new int[lastIndex + 1];
			charStates = new byte[lastIndex + 1];
			charTimer = 0;
			slides = new RangeAnimator[lastIndex + 1];

			for (int i = 0; i < characterImages.length; i++)
			{
				// Portrait files are padded to two digits: strokeCount 7 loads character_07.png
				// and 12 loads character_12.png.
				if(entries[i].strokeCount < 10)
					characterImages[i] = ResourceLoader.loadImage(Main.AppRoot.interfacePath + "character_0" + entries[i].strokeCount + ".png");
				else
					characterImages[i] = ResourceLoader.loadImage(Main.AppRoot.interfacePath + "character_" + entries[i].strokeCount + ".png");
				// Right-aligns the portrait, charPadding pixels in from the screen edge.
				characterX[i] = Game.screenWidth - characterImages[i].getWidth() - charPadding;
				// Slot k sits at DigitFont height + 10 + k * (charSpacing + rowGap). With the
				// compact layout and a digit height of 10, the slots are at 20, 53 and 86.
				targetY[i] = i == 0 ? (DigitFont.getHeight() + 10) : targetY[i - 1] + charSpacing + rowGap;

				if(i > 0)
				{
					// At the start, entry i sits in slot i - 1, so entries 1 to lastIndex fill the
					// top slots in array order.
					characterY[i] = i == 1 ? (DigitFont.getHeight() + 10) : characterY[i - 1] + charSpacing + rowGap;
					// The range is a placeholder; update resets it with the real start and target
					// before each move.
					slides[i] = new RangeAnimator(characterY[i], characterY[i] + 5);
				}
			}

			if(lastIndex > 0)
			{
				// The first entry starts below the others. With four entries, entries 1 to 3 take
				// slots 0 to 2 and entry 0 takes slot 3.
				characterY[0] = characterY[lastIndex] + charSpacing + rowGap;
			}
			else//Only one player
			{
				characterY[0] = DigitFont.getHeight() + 10;
			}

			slides[0] = new RangeAnimator(characterY[0], characterY[0] + 5);

			// The first entry's portrait is drawn a third of its width further left than the
			// others, so it stands out in the column.
			charOffset = (short)(characterImages[0].getWidth() / 3);
			baseX = characterX[0] = Game.screenWidth - characterImages[0].getWidth() - charPadding;
			characterX[0] -= charOffset;
			new RangeAnimator(0, 10);
			new RangeAnimator(0, 10);

			// Every entry starts with -1 in lastAssigned.
			lastAssigned = new int[characterImages.length];
			for (int i = 0; i < lastAssigned.length; i++)
				lastAssigned[i] = -1;
		}
		catch (Exception exception)
		{
			System.out.println("Error while loading the ingame graphics");
		}

		try
		{
			// Only mode 4 gets a fifth praise image, and update reads praiseImages[4] when the
			// result is 4.
			if( mode == 4 )
			{
				praiseImages = new Image[5];
				praiseImages[4] = ResourceLoader.loadImage(Main.AppRoot.interfacePath + "praise_time.png");
			}
			else
				praiseImages = new Image[4];

			praiseImages[0] = ResourceLoader.loadImage(Main.AppRoot.interfacePath + "praise_missed.png");
			praiseImages[1] = ResourceLoader.loadImage(Main.AppRoot.interfacePath + "praise_ok.png");
			praiseImages[2] = ResourceLoader.loadImage(Main.AppRoot.interfacePath + "praise_good.png");
			praiseImages[3] = ResourceLoader.loadImage(Main.AppRoot.interfacePath + "praise_perfect.png");
		}
		catch (Exception exception)
		{
			System.out.println("An error occured while loading the praise images");
		}

		new RangeAnimator(0, 1);
		slider = new Sweep(0, 10, 5);
		// Wraps the popup text to the width left of the boost bar.
		lines = TextWindows.wrapText(Localization.getText(28), Game.screenWidth - 5 - boostBgImage.getWidth());
		points = 0;
	}

	/**
	 * Refreshes the language-dependent content: the wrapped popup text, the mode title, the praise
	 * images and the disqualified image. Language 0 reads from a fixed folder, and any other
	 * language reads from interfacePath. If a load in the try throws, the catch rebuilds the
	 * images from interfacePath outside any try, so a failure there reaches the caller.
	 */
	public final void reloadPraiseImages()
	{
		lines = TextWindows.wrapText(Localization.getText(28), Game.screenWidth - 5 - boostBgImage.getWidth());

		switch(mode)
		{
			case 1:
				title = Localization.getText(305);
				break;
			case 2:
				title = Localization.getText(302);
				break;
			case 3:
				title = Localization.getText(301);
				break;
			case 4:
				title = Localization.getText(303);
				// In mode 4 the maximum depends on the first entry's itemCount rather than on
				// rounds and checkpoints.
				maxScore = 16 * ((RaceBoat) entries[0]).itemCount;
				break;
			default:
				title = Localization.getText(304);
				break;
		}
		final ResultScreen rS = this;
		try
		{
			// Old references are cleared before the arrays are rebuilt at the size the mode needs.
			if(rS.praiseImages != null)
			{
				for( int i=0; i < rS.praiseImages.length; i++ )
					rS.praiseImages[i] = null;
			}

			rS.praiseImages = null;
			rS.disqualifiedImage = null;

			if( rS.mode == 4 )
				rS.praiseImages = new Image[5];
			else
				rS.praiseImages = new Image[4];

			switch(Localization.getLanguage())
			{
				case 0:
					rS.disqualifiedImage = ResourceLoader.loadImage("/data/lang_se/zs_en/praise_disqualified_zs.png");

					if( rS.mode == 4 )
						rS.praiseImages[4] = ResourceLoader.loadImage("/data/lang_se/zs_en/praise_time_zs.png");

					rS.praiseImages[0] = ResourceLoader.loadImage("/data/lang_se/zs_en/praise_missed_zs.png");
					rS.praiseImages[1] = ResourceLoader.loadImage("/data/lang_se/zs_en/praise_ok_zs.png");
					rS.praiseImages[2] = ResourceLoader.loadImage("/data/lang_se/zs_en/praise_good_zs.png");
					rS.praiseImages[3] = ResourceLoader.loadImage("/data/lang_se/zs_en/praise_perfect_zs.png");
					return;
				default:
					rS.disqualifiedImage = ResourceLoader.loadImage(Main.AppRoot.interfacePath + "praise_disqualified.png");

					if( rS.mode == 4 )
						rS.praiseImages[4] = ResourceLoader.loadImage(Main.AppRoot.interfacePath + "praise_time.png");

					rS.praiseImages[0] = ResourceLoader.loadImage(Main.AppRoot.interfacePath + "praise_missed.png");
					rS.praiseImages[1] = ResourceLoader.loadImage(Main.AppRoot.interfacePath + "praise_ok.png");
					rS.praiseImages[2] = ResourceLoader.loadImage(Main.AppRoot.interfacePath + "praise_good.png");
					rS.praiseImages[3] = ResourceLoader.loadImage(Main.AppRoot.interfacePath + "praise_perfect.png");
					break;
			}
			return;
		}
		catch( Exception e )
		{
			System.out.println("Error: An error occured while reading 'Praise'-images! Taking default images");
			if( rS.mode == 4 )
				rS.praiseImages = new Image[5];
			else
				rS.praiseImages = new Image[4];

			rS.disqualifiedImage = ResourceLoader.loadImage(Main.AppRoot.interfacePath + "praise_disqualified.png");
			if( rS.mode == 4 )
				rS.praiseImages[4] = ResourceLoader.loadImage(Main.AppRoot.interfacePath + "praise_time.png");
			rS.praiseImages[0] = ResourceLoader.loadImage(Main.AppRoot.interfacePath + "praise_missed.png");
			rS.praiseImages[1] = ResourceLoader.loadImage(Main.AppRoot.interfacePath + "praise_ok.png");
			rS.praiseImages[2] = ResourceLoader.loadImage(Main.AppRoot.interfacePath + "praise_good.png");
			rS.praiseImages[3] = ResourceLoader.loadImage(Main.AppRoot.interfacePath + "praise_perfect.png");
			return;
		}
	}

	/**
	 * Drops the image references. load must run again before any paint method, since they
	 * dereference these images.
	 */
	public final void release()
	{
		boostBgImage = null;
		boostFgImage = null;
		boostFgSmallImage = null;
		boostTextImage = null;
		buoyImage = null;
		elimImages = null;
		elimOffsets = null;

		if (characterImages != null)
		{
			for (int i = 0; i < characterImages.length; i++)
				characterImages[i] = null;

			characterImages = null;
		}

		if (praiseImages != null)
		{
			for (int i = 0; i < praiseImages.length; i++)
				praiseImages[i] = null;
		}

		praiseImages = null;
		praiseImage = null;

		if (starImages != null)
		{
			for (int i = 0; i < starImages.length; i++)
				starImages[i] = null;

			starImages = null;
		}
	}

	/**
	 * Builds the results from state gathered during the race, so it must follow the race and come
	 * before paintResults. In order, it reads the times and score, sets the title, rates the
	 * points as stars unless quickMode is set, fills order and sizes the panel.
	 */
	public final void start(int targetValue, int secondValue)
	{
		elapsed = 0;
		score = entries[0].getScore();
		playerScore = ((RaceBoat) entries[0]).getBestTime();
		targetScore = targetValue;
		secondTarget = secondValue;
		firstFrame = true;
		int counter = 0, boatCounter = 0;
		order = null;
		order = new int[entries.length];
		// Every checkpoint of every round counted as 16 points; 3 rounds of 5 checkpoints give
		// 240.
		maxScore = 16 * rounds * Collision.checkPoints.length;
		switch( mode )
		{
			case 1:
				title = Localization.getText(305);
				break;
			case 2:
				title = Localization.getText(302);
				break;
			case 3:
				title = Localization.getText(301);
				revealed = new boolean[lastIndex + 1];
				revealedRows = new boolean[lastIndex + 1];
				for( int i=0; i < lastIndex + 1; i++ )
				{
					revealed[i] = false;
					revealedRows[i] = false;
				}
				break;
			case 4:
				title = Localization.getText(303);
				maxScore = 16 * ((RaceBoat) entries[0]).itemCount;
				break;
			default:
				title = Localization.getText(304);
				break;
		}

		if(!quickMode)
		{
			starImages = new Image[6];
			starCounts = new int[5];
			starImages[0] = ResourceLoader.loadImage(Main.AppRoot.interfacePath + "star_4_bg.png");

			for(int idx = 0; idx < 5; idx++)
				starImages[idx + 1] = ResourceLoader.loadImage(Main.AppRoot.interfacePath + "star_" + idx + ".png");

			starIndex = 0;
			lastStarIndex = Integer.MIN_VALUE;// so lastStarIndex != starIndex is true..
			// An entry with phase 3 or combo 3, or one that is locked or complete, gets no stars
			// however many points it has.
			if(entries[0].getPhase() != 3 && entries[0].getCombo() != 3 && !entries[0].locked && !entries[0].complete)
			{
				// Example: 168 points of 240 give p = 70.
				final int p = (int)(points * 100.0F / maxScore);//percents of points reached
				int partial = 0;//filled quarters of the last star

				// Trace for p = 70: it first reaches 60 at idx 2, so starsEarned = 3 and rest =
				// 10. The interval is 80 - 60 = 20, and 10 * 100 / 20 = 50 is not above 50 but is
				// above 25, so partial = 2. An exact hit such as p = 60 leaves partial at 0.
				if(p > scoreThresholds[scoreThresholds.length - 1])
				{
					for(int idx = 0; idx < scoreThresholds.length; idx++)
					{
						if(p >= scoreThresholds[idx])
						{
							int rest = p - scoreThresholds[idx];
							starsEarned = 5 - idx;
							starLevel = 1;

							if( p != scoreThresholds[idx] )
							{
								ascending = true;

								float interval;
								// The last band runs from zero up to the lowest threshold, so its
								// interval is the threshold itself.
								if( idx == scoreThresholds.length - 1 )
									interval = scoreThresholds[idx];
								else
									interval = scoreThresholds[idx - 1] - scoreThresholds[idx];

								// Counts quarters from the top: the first i where the share is
								// strictly above i * 25 gives partial = i + 1, so a share of
								// exactly 25 gives 1.
								for( int i=3; i >= 0; i-- )
								{
									if(rest * 100.0F / interval > i * 25.0F )
									{
										partial = i + 1;
										break;
									}
								}
							}

							break;
						}
					}
				}
				else
				{
					// At or below the lowest threshold no star is full, and the partial of the
					// first star is measured against the band from 0 to 20: p = 10 gives 50
					// percent and partial 2.
					starsEarned = 0;
					ascending = true;
					float interval = scoreThresholds[scoreThresholds.length - 1];
					for( int i=3; i >= 0; i-- )
					{
						if(p * 100.0F / interval > i * 25.0F )
						{
							partial = i + 1;
							break;
						}
					}
				}

				for(int idx = 0; idx < starsEarned; idx++)
					starCounts[idx] = 5;

				// Below five stars, one star takes the partial level and the rest stay empty. With
				// five full stars there is no partial star, and the blink starts at 370.
				if( starsEarned < 5 )
				{
					starCounts[starsEarned] = partial;

					for(int idx = starsEarned + 1; idx < 5; idx++)
						starCounts[idx] = 0;
				}
				else
					boostTimer = 370;
			}
			else//artificially no points
			{
				for(int idx = 0; idx < 5; idx++)
					starCounts[idx] = 0;

				starLevel = 0;
				points = 0;
			}
		}

		// Completed entries take order slots from the back, the first found going last. With
		// entries 1 and 3 complete out of four, order[3] = 1 and order[2] = 3.
		for (int i = 0; i < entries.length; i++)
		{
			if (entries[i].complete)
			{
				counter++;
				entries[i].setCombo(entries.length - 1);
				order[order.length - counter] = i;
			}
		}

		// In mode 3, each entry's phase becomes its rank, and order is then built by repeatedly
		// picking the lowest unused phase.
		if (mode == 3)
		{
			for (int i = 0; i < entries.length; i++)
			{
				entries[i].setPhase(computeRank(i));
			}

			boolean usedflags[] = new boolean[entries.length];

			for (int i = 0; i < entries.length; i++)
			{
				int bestPlayer = -1;
				int bestRank = 99;

				for (int j = 0; j < entries.length; j++)
				{
					// The strict comparison makes tied ranks list the lower entry index first.
					if (entries[j].getPhase() < bestRank && !usedflags[j])
					{
						bestPlayer = j;
						bestRank = entries[j].getPhase();
					}
				}

				usedflags[bestPlayer] = true;
				order[i] = bestPlayer;
			}
		}
		else if (counter < entries.length)
		{
			// Otherwise order slot k receives the entry whose combo equals k, and k counts up as
			// matches are found, so the list follows race position.
			for (int i = 0; i < entries.length; i++)
			{
				for (int j = 0; j < entries.length; j++)
				{
					if (entries[j].getCombo() == boatCounter)
					{
						order[boatCounter] = j;

						if (boatCounter < order.length)
						{
							boatCounter++;
						}
					}
				}
			}
		}

		try
		{
			if (entries[0].getPhase() < 3)
			{
				showPosition = true;
			}

			ResourceLoader.loadImage(Main.AppRoot.interfacePath + "pattern.png");
			bonus = (byte) (int)(TextWindows.getHeight() * 1.5F);
			textMargin = TextWindows.measureWidth("OO");

			// Example: text height 12 gives bonus 18. An entry still in the race, not in quick
			// mode or mode 4, with four entries, gives 12 + 12 * 8 + 36 + 36 - 12 = 168.
			resultHeight = 0;
			resultHeight += TextWindows.getHeight();//counts for the title

			if( entries[0].locked || entries[0].complete )
			{
				if( mode == 3 )
					resultHeight += bonus * 2 + TextWindows.getHeight() * (3 + lastIndex);
				else
					resultHeight += bonus * 2 + TextWindows.getHeight() * (2 + lastIndex);
			}
			else
			{
				if( mode == 4 )
					resultHeight += TextWindows.getHeight() * (3 + lastIndex);
				else
					resultHeight += TextWindows.getHeight() * (5 + lastIndex);

				if( quickMode )
					resultHeight += bonus * 2 + 1 * TextWindows.getHeight();
				else
				{
					resultHeight += bonus * 2 + 3 * TextWindows.getHeight();
					resultHeight -= TextWindows.getHeight();
					if(Game.screenType != 61455)
						ratingX = Game.screenWidth - (ResourceLoader.scaleWidth(12) << 1) - 5 * (starImages[0].getWidth() + 2);//5 stars
					else
						ratingX = Game.screenWidth - (ResourceLoader.scaleWidth(12) << 1) - 5 * (starImages[0].getWidth() + 2) + (starImages[0].getWidth() >> 1);
				}
			}

			phase = 0;
		}
		catch(Exception exception)
		{
			System.out.println("Error loading result-images");
		}
	}

	/**
	 * Places are 0 to 3, and a complete entry always gets 3. With four entries totalling 50, 40,
	 * 40 and 30, the 40s first drop to 2 because only the 30 is lower, then move up by one for the
	 * tie, giving ranks 0, 1, 1 and 3.
	 */
	private int computeRank(int player)
	{
		if (entries[player].complete)
		{
			return 3;
		}

		int rank = 3;

		for (int checked = 0; checked < entries.length; checked++)
		{
			// Every boat that scored less or is out moves this one up
			if (entries[player].getPatternTotal() > entries[checked].getPatternTotal()
			|| entries[checked].complete) {
				rank--;
			}
		}

		// Tied boats share the best place of the tie
		int sameScore = 0;

		for (int i = 0; i < entries.length; i++)
		{
			if (entries[i].getPatternTotal() == entries[player].getPatternTotal() && !entries[i].complete)
			{
				sameScore++;
			}
		}

		rank -= sameScore - 1;

		return rank;
	}

	/**
	 * Returns false only on the first call while the reveal is still animating, and clears the
	 * flag so that paintResults shows the finished panel from then on.
	 */
	public final boolean consumeFirstFrame()
	{
		if (firstFrame)
		{
			firstFrame = false;
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Draws the centred results frame. Rows appear as the accumulated elapsed time passes each
	 * row's threshold, then the medal, the star fill and the time rows follow. The early returns
	 * are what pace the reveal: a row, a star step or a mode 3 breakdown that is not yet due ends
	 * the frame.
	 */
	public final void paintResults(int elapsedMillis)
	{
		int row = 1;
		int width = Game.screenWidth - (ResourceLoader.scaleWidth(12) << 1);
		if(Game.screenType != 61455)
			width -= 20;
		// The panel is centred both ways, and resultHeight from start sets its height.
		int x = Game.screenWidth - width >> 1;
		int y = Game.screenHeight - resultHeight >> 1;
		Assets.drawPattern();
		Assets.drawFrame(x, y, width, resultHeight);
		TextWindows.setMode((byte) 0);

		// Title...
		AlignedDraw.drawStringWithAlign(Localization.getText(311), 0, y += TextWindows.getHeight() >> 1, 7827456);
		y += TextWindows.getLineSpacing();
		TextWindows.setMode((byte) 0);

		// Mode title between two separators
		Game.graphics.setColor(-16759960);
		y += ResourceLoader.scaleHeight(3);
		AlignedDraw.drawLine(x + textMargin, y, x + width - textMargin, y);
		AlignedDraw.drawStringWithAlign(title, 0, y, 7827456);
		AlignedDraw.drawLine(x + textMargin, y, x + width - textMargin, y);
		y += TextWindows.getHeight() + ResourceLoader.scaleHeight(2);
		y += ResourceLoader.scaleHeight(2);

		// Once firstFrame is false, elapsed jumps past every threshold and starIndex to 5, so all
		// rows and stars appear at once.
		if( !firstFrame )
		{
			// skip the reveal animation
			starIndex = 5;
			elapsed = 11200;

			if( mode == 3 )
			{
				for( int i=0; i < revealed.length; i++)
				{
					revealedRows[i] = false;
					revealed[i] = true;
				}
			}
		}
		else
			elapsed += elapsedMillis;

		switch( mode )
		{
			case 3:
				// Right edge for the score columns, leaving room for the medal and the margin.
				rightEdge = Game.screenWidth - (Game.screenWidth - width) / 2 - Assets.medalWidth - textMargin - 5;
				for( int i=0; i < entries.length; i++)
				{
					// Row n appears once elapsed passes n * 800. The time is counted from the
					// start of the panel, so rows that fell due during a 3000 ms breakdown show up
					// together straight after it.
					if( elapsed <= row * 800)
						return;

					// On a row's first reveal, its breakdown is armed for 3000 ms.
					if( !revealedRows[order[i]] && !revealed[order[i]])
					{
						revealedRows[order[i]] = true;
						revealed[order[i]] = true;
						revealTimer = 3000;
					}

					// Records where the first entry's row is, so that its medal can be drawn next
					// to it.
					if( order[i] == 0 )
					{
						positionY = y + (TextWindows.getHeight() >> 1);
						positionX = Game.screenWidth - (Game.screenWidth - width) / 2 - Assets.medalWidth - textMargin;
					}

					if(revealed[order[i]])
					{
						AlignedDraw.drawString((entries[order[i]].getPhase() + 1) + ". " + Localization.getName(entries[order[i]].missCount), x + textMargin, y, (byte) 0);
						if( entries[order[i]].complete )
							AlignedDraw.drawStringMasked(Localization.getText(231), rightEdge - TextWindows.measureWidth(Localization.getText(231)), y, (byte) 0, 5591040);
						else
						{
							// The bar sits to the left of a column as wide as "100", and the total
							// is right-aligned against rightEdge.
							AlignedDraw.drawStringMasked("|", rightEdge - TextWindows.measureWidth("100") - TextWindows.measureWidth("|"), y, (byte) 0, 5591040);
							AlignedDraw.drawStringMasked("" + entries[order[i]].getPatternTotal(), rightEdge - TextWindows.measureWidth("" + entries[order[i]].getPatternTotal()), y, (byte) 0, 5591040);
						}

						if( entries[order[i]].complete )
						{
							// strike through the entry
							Game.graphics.setColor(-1);
							int lineOffset = 0;

							if(Game.screenType != 61455)
								lineOffset = -2;

							AlignedDraw.drawLine(x + (textMargin >> 1), y + (TextWindows.getHeight() >> 1) + lineOffset, x + width - (textMargin >> 1), y + (TextWindows.getHeight() >> 1) + lineOffset);
							Game.graphics.setColor(-16759960);
						}

						y += TextWindows.getLineSpacing();
					}

					// While the timer is non-negative, the per-round scores cover the space below
					// the row and the frame returns, so no later row is drawn. When the timer runs
					// out, the flag is cleared and the following frames continue.
					if(revealedRows[order[i]])
					{
						if(revealTimer >= 0)
						{
							revealTimer -= elapsedMillis;

							// pattern scores of this boat
							Game.graphics.setColor(-16759960);
							AlignedDraw.fillRect(x + textMargin, y + rowOffset, width - (textMargin << 1), TextWindows.getLineSpacing() * rounds);
							for( int idx=0; idx < rounds; idx++ )
							{
								AlignedDraw.drawString(Localization.getText(47) + " " + (idx + 1), x + textMargin + TextWindows.getTextWidth("0."), y + idx * TextWindows.getHeight(), (byte) 0);

								int patternScore;
								// A round score of -1 shows the same text as a complete entry
								// instead of a number.
								if ((patternScore = entries[order[i]].getPatternScores()[idx]) == -1)
								{
									AlignedDraw.drawStringMasked(Localization.getText(231), rightEdge - TextWindows.measureWidth(Localization.getText(231)), y + idx * TextWindows.getHeight(), (byte) 0, 5591040);
								}
								else
								{
									AlignedDraw.drawStringMasked("+ " + patternScore, rightEdge - TextWindows.measureWidth("+ " + patternScore), y + idx * TextWindows.getHeight(), (byte) 0, 5591040);
								}
							}

							return;
						}

						revealedRows[order[i]] = false;
						return;
					}

					// Once every entry row has been passed, allDone lets the rating and time
					// sections begin.
					row++;
					if(row - 1 == entries.length)
						allDone = true;
				}

				break;
			default:
				for( int i=0; i < entries.length; i++)
				{
					// Outside mode 3, a row appears every 350 ms without a breakdown.
					if( elapsed <= row * 350)
						return;

					if( order[i] == 0 )
					{
						AlignedDraw.drawString((entries[0].getPhase() + 1) + ". " + Localization.getName(entries[0].missCount), x + textMargin, y, (byte) 0);
						positionY = y + (TextWindows.getHeight() >> 1);
						positionX = Game.screenWidth - (Game.screenWidth - width) / 2 - Assets.medalWidth - textMargin;
						Game.graphics.setColor(-256);
					}
					else
					{
						AlignedDraw.drawString((entries[order[i]].getPhase() + 1) + ". " + Localization.getName(entries[order[i]].missCount), x + textMargin, y, (byte) 0);
						Game.graphics.setColor(-1);
					}

					// Locked or complete entries are struck through.
					if( entries[order[i]].locked || entries[order[i]].complete )
						AlignedDraw.drawLine(x + textMargin, y + (TextWindows.getHeight() >> 1), x + width - textMargin, y + (TextWindows.getHeight() >> 1));

					y += TextWindows.getLineSpacing();

					row++;
					if(row - 1 == entries.length)
						allDone = true;
				}

				break;
		}

		scrollX -= elapsedMillis;

		if( scrollX <= -370 )
		{
			scrollX = 370;
		}

		if( !entries[0].locked && !entries[0].complete )//still in game...
		{
			// Quick mode never shows the medal.
			showPosition &= !quickMode;
			if(showPosition)
				Assets.drawMedalWithGlow(entries[0].getPhase(), positionX, positionY - (Assets.medalHeight >> 1), 0);

			// The rating starts one 350 ms step after the last row, and only after a frame in
			// which every row was drawn.
			if(elapsed > row * 350 && allDone)
			{
				if(showPosition)
					Assets.advance(elapsedMillis);

				if( !quickMode )
				{
					Game.graphics.setColor(-16759960);
					AlignedDraw.drawLine(x + textMargin, y + 2, x + width - textMargin, y + 2);
					y += TextWindows.getLineSpacing() >> 1;
					AlignedDraw.drawStringDefault(Localization.getText(59) + ":", x + textMargin, y);
					row++;

					int starX = -1;
					int starHalf = starImages[5].getHeight() >> 1;
					boolean starsDone = true;
					if(starIndex < 5)
						starsDone = false;

					// stars already filled
					for( int idx = 0; idx < MathUtil.min(starIndex, 5); idx++ )
					{
						// A full five-star row is drawn only while boostTimer is positive, which
						// makes it blink.
						if(starsEarned < 5 || starsEarned == 5 && boostTimer > 0)
						{
							// A star with fewer than five levels goes back to the background image
							// once its animation is over.
							int image = starCounts[idx] < 5 ? 0 : 5;
							AlignedDraw.drawImageAligned(starImages[image], ratingX + starX - starImages[image].getWidth() / 2, y + starHalf - starImages[image].getHeight() / 2, 5591040);
							starX += starImages[5].getWidth() + 2;
						}
					}

					// star currently being filled
					if(!starsDone)
					{
						// The fill sound plays once per new star, and only when that star starts
						// above level 0.
						if(starIndex != lastStarIndex)
						{
							lastStarIndex = starIndex;
							if(Game.sound != null && starLevel != 0)
								Game.sound.playSfx(12);
						}
						AlignedDraw.drawImageAligned(starImages[starLevel], ratingX + starX - starImages[starLevel].getWidth() / 2, y + starHalf - starImages[starLevel].getHeight() / 2, 5591040);
						starAnimTimer += elapsedMillis;

						// Every 100 ms the level steps toward starCounts. A full star climbs from
						// 1 to 5 and hands over to the next star. A partial star of 2 climbs to 2,
						// pauses, then drains 1 and 0 before starIndex moves on.
						if(starAnimTimer >= 100)
						{
							starAnimTimer = 0;

							if(starLevel < starCounts[starIndex] && starLevel > 0)
							{
								if(ascending)
								{
									starLevel++;
									return;
								}
								starLevel--;
								return;
							}

							if(starCounts[starIndex] < 5)
							{
								if(starLevel == starCounts[starIndex] && starLevel != 0)
								{
									if(ascending)
									{
										// Starting the timer at -100 makes the pause at the
										// partial level last 200 ms.
										starAnimTimer = -100;
										ascending = false;

										if(Game.sound != null)
										{
											Game.sound.playSfx(9);
											return;
										}
										return;
									}
									starLevel--;
									return;
								}

								if(starLevel != 0)
									return;

								// Empty stars at level 0 are skipped one per tick, with no sound.
								starIndex++;
								ascending = true;
							}
							else
							{
								// After a full star, the next star starts at level 1 if it has any
								// fill; otherwise it starts at level 0.
								starIndex++;

								if(starIndex >= starCounts.length)
									return;

								if(starCounts[starIndex] > 0)
								{
									starLevel = 1;
									ascending = true;
									return;
								}
							}
							starLevel = 0;
						}
						return;
					}

					// After the stars finish, a full rating keeps blinking by cycling boostTimer.
					if (starsEarned == 5)
					{
						boostTimer -= elapsedMillis;
						if( boostTimer < -370)
						{
							boostTimer = 370;
						}
					}
				}
			}

			// A separator one step after the rating, pushed further down when the star row is
			// present.
			if(elapsed > row * 350)
			{
				if(!quickMode)
					y += TextWindows.getLineSpacing() + (TextWindows.getLineSpacing() >> 2);

				Game.graphics.setColor(-16759960);
				AlignedDraw.drawLine(x + textMargin, y + 2, x + width - textMargin, y + 2);
				y += TextWindows.getLineSpacing() >> 1;
				row++;
			}

			if( elapsed > row * 350)
			{
				if( mode != 4 )
				{
					AlignedDraw.drawStringDefault(Localization.getText(307) + ":", x + textMargin, y);
					AlignedDraw.drawStringDefault(Assets.formatTime(playerScore), x + width - textMargin - TextWindows.getTextWidth(Assets.formatTime(playerScore)), y);
					y += TextWindows.getLineSpacing();
					// A second target of -1 or 0 counts as unset; playerScore at or above the
					// target counts as reaching it, and a miss highlights the row and shows the
					// gap.
					if(secondTarget != -1 && secondTarget != 0 && playerScore >= secondTarget)
					{
						AlignedDraw.drawStringDefault(Localization.getText(310), x + textMargin, y);
						AlignedDraw.drawStringDefault(Assets.formatTime(secondTarget), x + width - textMargin - TextWindows.getTextWidth(Assets.formatTime(secondTarget)), y);
					}
					else
					{
						AlignedDraw.fillRect(x + textMargin, y + rowOffset, width - (textMargin << 1), TextWindows.getLineSpacing());
						if(secondTarget != -1 && secondTarget != 0)
						{
							AlignedDraw.drawString(Localization.getText(309) + ":", x + textMargin, y, (byte) 0);
							AlignedDraw.drawString("(-" + Assets.formatTime(secondTarget - playerScore) + ")", x + width - textMargin - TextWindows.measureWidth("(-" + Assets.formatTime(secondTarget - playerScore) + ")"), y, (byte) 0);
						}
						else
						{
							AlignedDraw.drawStringMasked(Localization.getText(309), 0, y, (byte) 0, 7827456);
						}
					}

					y += TextWindows.getLineSpacing();
				}

				AlignedDraw.drawStringDefault(Localization.getText(306) + ":", x + textMargin, y);
				AlignedDraw.drawStringDefault(Assets.formatTime(score), x + width - textMargin - TextWindows.getTextWidth(Assets.formatTime(score)), y);
				y += TextWindows.getLineSpacing();

				// The direction flips by mode: mode 4 reaches the target with a score at or below
				// it, and other modes with a score at or above it.
				if(targetScore != -1 && targetScore != 0 && (mode == 4 || score >= targetScore) && (mode != 4 || score <= targetScore))
				{
					AlignedDraw.drawStringDefault(Localization.getText(310) + ":", x + textMargin, y);
					AlignedDraw.drawStringDefault(Assets.formatTime(targetScore), x + width - textMargin - TextWindows.getTextWidth(Assets.formatTime(targetScore)), y);
				}
				else
				{
					AlignedDraw.fillRect(x + textMargin, y + rowOffset, width - (textMargin << 1), TextWindows.getLineSpacing());
					if(targetScore != -1 && targetScore != 0)
					{
						AlignedDraw.drawString(Localization.getText(309), x + textMargin, y, (byte) 0);
						int difference;
						// The gap is always positive when the target is missed, so the sign comes
						// from the literal "+" or "-" prefix.
						if( mode == 4 )
							difference = score - targetScore;
						else
							difference = targetScore - score;

						if( mode == 4 )
						{
							AlignedDraw.drawString("(+" + Assets.formatTime(difference) + ")", x + width - textMargin - TextWindows.measureWidth("(+" + Assets.formatTime(difference) + ")"), y, (byte) 0);
						}
						else
						{
							AlignedDraw.drawString("(-" + Assets.formatTime(difference) + ")", x + width - textMargin - TextWindows.measureWidth("(-" + Assets.formatTime(difference) + ")"), y, (byte) 0);
						}
					}
					else
						AlignedDraw.drawStringMasked(Localization.getText(309), 0, y, (byte) 0, 7827456);
				}

				// After the full panel has been drawn once, later frames skip the animation.
				firstFrame = false;
				return;
			}
			return;
		}

		// An entry that is out of the race gets a single banner in place of the rating and time
		// rows, with text 231 when complete and 232 otherwise.
		allDone = false;
		showPosition = false;
		Game.graphics.setColor(-16759960);
		AlignedDraw.fillRect(x + textMargin, y + rowOffset, width - (textMargin << 1), TextWindows.getLineSpacing());
		if(entries[0].complete)
		{
			AlignedDraw.drawStringMasked(Localization.getText(231), 0, y, (byte) 0, 7827456);
			return;
		}
		AlignedDraw.drawStringMasked(Localization.getText(232), 0, y, (byte) 0, 7827456);
	}

	/**
	 * reset hides every portrait; paintCharacters draws only the entries made visible here, and
	 * update hides an eliminated entry once it has left the screen.
	 */
	public final void setCharacterVisible(int pl, boolean boolTwo)
	{
		characterVisible[pl] = boolTwo;
	}

	/**
	 * Draws the visible portraits in entry order. Locked or complete entries get both elimination
	 * overlays, each cut to the width grown so far in elimOffsets.
	 */
	public final void paintCharacters()
	{
		for (int i = 0; i < lastIndex + 1; i++)
		{
			if (characterVisible[i])
			{
				AlignedDraw.drawImageAligned(characterImages[i], characterX[i], characterY[i], 5591040);

				if(entries[i].locked || entries[i].complete)
				{
					// elimination overlay grows with elimOffsets
					for (int idx = 0; idx < elimImages.length; idx++)
					{
						// The clip shows only the part of the overlay revealed so far.
						AlignedDraw.setClipAligned(characterX[i], characterY[i], elimOffsets[(i << 1) + idx], elimImages[idx].getHeight());
						AlignedDraw.drawImageAligned(elimImages[idx], characterX[i], characterY[i], 5591040);
						// The full-screen clip is restored after every overlay so that later
						// drawing is not cut off.
						AlignedDraw.setClipAligned(0, 0, Game.screenWidth, Game.screenHeight);
					}
				}
			}
		}
	}

	/**
	 * Draws the boost bar, the boost text, the buoys and the blinking popup text along the bottom
	 * of the screen. On screen type 61455, states 7 and 11 raise the bar or the buoys by 20
	 * pixels.
	 */
	private void paintHud(int offsetX, int offsetY)
	{
		int j = state == 7 ? -20 : 0;

		// Boost bar
		int bX = Game.screenWidth - boostBgImage.getWidth() - 3;
		int bY = Game.screenHeight - 5;
		if(Game.screenType != 61455)
		{
			// Other screen types never take the raised offset.
			j = 0;
			AlignedDraw.drawImageAligned(boostBgImage, bX, bY - boostBgImage.getHeight(), 5591040);
		}
		else
		{
			AlignedDraw.drawImageAligned(boostBgImage, bX, bY + (state == 7 ? -20 : 0) - boostBgImage.getHeight(), 5591040);
		}

		int fgX = 0 + boostOffsetX;
		int fgY = j - boostOffsetY;
		// In state 7 the bar pieces blink with Assets.checkCycle.
		if(state != 7 || !Assets.checkCycle())
		{
			for (int i = 0; i < entries[0].getStreak(); i++)
			{
				// One piece per streak step: the first three use the small image and later ones
				// the large image, each boostSpacing apart.
				if(i < 3)
					AlignedDraw.drawImageAligned(boostFgSmallImage, bX + fgX, bY + fgY - boostFgSmallImage.getHeight(), 5591040);
				else
					AlignedDraw.drawImageAligned(boostFgImage, bX + fgX, bY + fgY - boostFgImage.getHeight(), 5591040);

				fgX += boostSpacing;
			}
		}

		if(entries[0].getStreak() == 5)
		{
			boostActive = true;
			// At a streak of 5, the text is drawn only on the frame where the timer runs out. The
			// timer then restarts at 250, and update counts it down while boostActive is set.
			if(boostTimer <= 0)
			{
				AlignedDraw.drawImageAligned(boostTextImage, bX + boostTextX, bY - boostTextY - boostTextImage.getHeight(), 5591040);
				boostTimer = 250;
			}
		}
		else
			boostActive = false;

		// Buoys
		if( state != 11 || !Assets.checkCycle() )
		{
			int buoyShift = state == 11 ? -20 : 0;
			int buoyX = 10;
			// One buoy per success, laid out left to right with a 2-pixel gap.
			for (int idx = 0; idx < entries[0].getSuccesses(); idx++)
			{
				if(Game.screenType != 61455)
					buoyShift = 0;

				AlignedDraw.drawImageAligned(buoyImage, buoyX, 0 + Game.screenHeight - buoyImage.getHeight() - 5 + buoyShift, 5591040);
				buoyX += buoyImage.getWidth() + 2;
			}

			// The text shows only while the popup timer is non-negative, so it blinks with the
			// cycle set in update. A miss, ok or good result hides it by clearing popupReady.
			if( state != 11 && state != 7 && popupShown && popupReady && popupTimer >= 0 )
			{
				// Lines are packed at two thirds of the text height and sit above the buoy row.
				int lineHeight = (TextWindows.getHeight() << 1) / 3;
				AlignedDraw.drawStringArrayAligned(lines, 10, Game.screenHeight - buoyImage.getHeight() - lineHeight * (lines.length - 1), (byte) 0);
			}
		}
	}

	private void paintRound(int offsetX, int offsetY)
	{
		if( state != 1 || !Assets.checkCycle() )
		{
			AlignedDraw.drawStringDefault(Localization.getText(233), 5, 5);
			// Shows the current stage out of the total number of rounds.
			DigitFont.drawString(entries[0].getStage() + "/" + rounds, 0 + TextWindows.getTextWidth(Localization.getText(233)) + 6, 5);
		}
	}

	private void paintScore(int offsetX, int offsetY)
	{
		if( state != 1 || !Assets.checkCycle() )
		{
			int inset = 0;
			if(Game.screenType != 61455)
				inset = 12;
			// Race position is combo + 1, right-aligned; other screen types move it 12 pixels in
			// from the edge.
			AlignedDraw.drawStringDefault(Localization.getText(234), Game.screenWidth - inset - DigitFont.getNumberWidth(entries[0].getCombo() + 1) - TextWindows.getTextWidth(Localization.getText(234)) - 6, 5);
			DigitFont.drawNumber(entries[0].getCombo() + 1, Game.screenWidth - inset - DigitFont.getNumberWidth(entries[0].getCombo() + 1) - 5, 5);
		}
	}

	public final void paintDisqualified()
	{
		AlignedDraw.drawImageAligned(disqualifiedImage, 0, -15, 16773120);
	}

	/**
	 * Puts the portraits, the popup and the point state back as load left them, without reloading
	 * images, so that a race can be restarted.
	 */
	public final void reset()
	{
		points = 0;
		popupReady = true;
		popupShown = false;
		streak = 1;
		for (int i = 0; i < characterImages.length; i++)
		{
			characterX[i] = Game.screenWidth - characterImages[i].getWidth() - charPadding;
			if(i > 0)
			{
				characterY[i] = i == 1 ? (DigitFont.getHeight() + 10) : characterY[i - 1] + charSpacing + rowGap;
				slides[i] = new RangeAnimator(characterY[i], characterY[i] + 5);
			}
			charStates[i] = 0;
		}
		charTimer = 0;
		if(lastIndex > 0)
		{
			characterY[0] = characterY[lastIndex] + charSpacing + rowGap;
		}
		else//Only one player
		{
			characterY[0] = DigitFont.getHeight() + 10;
		}
		characterX[0] -= charOffset;
		// The first entry's animator is reused; the others are recreated in the loop.
		slides[0].reset(characterY[0], characterY[0] + 5);
		for (int i = 0; i < lastAssigned.length; i++)
		{
			lastAssigned[i] = -1;
		}

		if (characterVisible != null)
		{
			for (int i = 0; i < characterVisible.length; i++)
			{
				characterVisible[i] = false;
			}
		}

		flashTimer = 0;
		if (elimOffsets != null)
		{
			for (int i = 0; i < elimOffsets.length; i++)
			{
				elimOffsets[i] = 0;
			}
		}
	}

	/**
	 * Holds 0 to 5 after start has rated the race.
	 */
	public final int getStarsEarned()
	{
		return starsEarned;
	}

	/**
	 * Advances one frame by delta milliseconds. In order, it moves the popup blink, applies the
	 * latest lastResult of the first entry, slides the praise image, moves or eliminates portraits
	 * (outside modes 1 and 4) and counts down boostTimer.
	 */
	public final void update(int delta)
	{
		boolean aniCreated = false;

		// Update popup
		if (popupShown && popupReady)
		{
			// Faster blinking with a growing streak
			popupDuration = 2500 / MathUtil.min(24, streak > 1 ? streak << 1 : 1);
			// Example: streak 3 gives 2500 / 6 = 416 ms, and a streak of 12 or more is capped at
			// 2500 / 24 = 104 ms. The timer runs from +duration down to -duration.
			popupTimer -= delta;
			if (popupTimer <= -popupDuration)
			{
				popupTimer = popupDuration;
			}
		}

		if (((RaceBoat)entries[0]).lastResult != -1)
		{
			// Any result other than -1 restarts the praise slide, even when the value picks no new
			// image.
			eventType = ((RaceBoat)entries[0]).lastResult;

			switch (eventType)
			{
				case 0:
					// The popup timer starts at 2500 only the first time a popup is shown; later
					// results keep the current cycle.
					popupReady = false;
					if(!popupShown)
					{
						popupTimer = 2500;
						popupShown = true;
					}

					// A miss halves RaceBoat.boostTimer and gives no points.
					RaceBoat.boostTimer = (int) (RaceBoat.boostTimer / 2.0F);
					praiseImage = praiseImages[0];
					break;
				case 1:
					popupReady = false;
					if(!popupShown)
					{
						popupTimer = 2500;
						popupShown = true;
					}
					praiseImage = praiseImages[1];
					points += 4;
					break;
				case 2:
					popupReady = false;
					if(!popupShown)
					{
						popupTimer = 2500;
						popupShown = true;
					}
					praiseImage = praiseImages[2];
					points += 8;
					break;
				case 3:
					// A perfect result leaves popupReady as it was, so the text can keep blinking
					// while the streak grows.
					if(!popupShown)
					{
						popupTimer = 2500;
						popupShown = true;
					}
					praiseImage = praiseImages[3];
					points += 16;
					streak += 1;
					break;
				case 4:
					// Only mode 4 allocates praiseImages[4].
					praiseImage = praiseImages[4];
					break;
				default:
					break;
			}

			praiseDone = false;
			praiseVisible = true;
			popupFinished = false;

			try
			{
				// The slide starts at least 100 pixels off the left edge, ends at least 240 past
				// the right edge and pauses with the image centred. With an image 120 wide, the
				// path is -100 to screenWidth + 240, pausing at (screenWidth - 120) / 2.
				slider.configure(MathUtil.min(-praiseImage.getWidth() >> 1, -100), MathUtil.max(praiseImage.getWidth() >> 1, 240) + Game.screenWidth, Game.screenWidth - praiseImage.getWidth() >> 1);
				praiseX = MathUtil.min(-praiseImage.getWidth() >> 1, -100);
				praiseY = (Game.screenHeight - praiseImage.getHeight()) / 3 - ResourceLoader.scaleHeight(20);
			}
			catch (Exception exception)
			{
				// Used when praiseImage is missing; the fixed values stand for an image 100 wide
				// and 50 high.
				slider.configure(-100, 240 + Game.screenWidth, Game.screenWidth - 100 >> 1);
				praiseX = -100;
				praiseY = (Game.screenHeight - 50) / 3 - 20;
			}
			aniCreated = true;
		}

		// Praise slides in slowly, waits, then leaves fast
		if( RaceBoat.boostTimer > 0 && !aniCreated )
		{
			final ResultScreen rS = this;
			if(!rS.praiseDone)
			{
				// The slide runs in stages: in at half speed until the centre is reached, 400 ms
				// of retreat while waiting, then out at eight times delta.
				if( !rS.slideDone )
				{
					if( rS.popupFinished )
					{
						rS.slider.advance(delta << 3);

						// The slide ends once the left edge has passed the right side of the
						// screen.
						if(rS.slider.getValue() - rS.praiseImage.getWidth() > Game.screenWidth)
						{
							rS.praiseDone = true;
							rS.praiseVisible = false;
						}
					}
					else
					{
						rS.slider.advance(delta >> 1);
					}

					// praiseX still holds the last frame's position here, so the centre check uses
					// the previous frame's value.
					if(!rS.popupFinished && rS.praiseX >= rS.slider.getBase())
					{
						rS.slideDone = true;
						rS.waitTimer = 400;
					}
				}
				else
				{
					if(rS.waitTimer > 0 )
					{
						rS.slider.retreat(delta << 1);
						rS.waitTimer -= delta;
					}
					else
					{
						rS.popupFinished = true;
						rS.slideDone = false;
					}
				}

				// Stops updating once praiseDone is set, so praiseX keeps its last value.
				rS.praiseX = rS.slider.getValue();
			}
		}

		// Modes 1 and 4 show no position column, so the portraits stay where they are.
		if(mode != 1 && mode != 4)
		{
			final ResultScreen rS = this;

			for (int i = 0; i < rS.entries.length; i++)
			{
				// The entry's timer holds the last combo seen. A larger combo means a lower slot
				// and starts a move down; a smaller one starts a move up.
				if (rS.entries[i].getTimer() < rS.entries[i].getCombo())
				{
					rS.charStates[i] = 1;
					rS.entries[i].setTimer(rS.entries[i].getCombo());
					rS.slides[i].reset(rS.characterY[i], rS.targetY[rS.entries[i].getCombo()]);
				}
				else if (rS.entries[i].getTimer() > rS.entries[i].getCombo())
				{
					rS.charStates[i] = 2;
					rS.entries[i].setTimer(rS.entries[i].getCombo());
					rS.slides[i].reset(rS.characterY[i], rS.targetY[rS.entries[i].getCombo()]);
				}

				// Elimination takes over from any move, only once per entry.
				if ((rS.entries[i].complete || rS.entries[i].locked) && rS.charStates[i] != 3)
				{
					rS.charStates[i] = 3;
					// flashTimer is shared, so a second elimination restarts it at 1500 ms for
					// every entry.
					rS.flashTimer = 1500;
					rS.slides[i].reset(rS.characterX[i], Game.screenWidth + 10);//That's off screen
				}

				switch (rS.charStates[i])
				{
				case 1://moving down
					// Moves use sixteen times delta, so a slot change takes only a few frames.
					rS.slides[i].advance(delta << 4);
					rS.characterY[i] = rS.slides[i].getValue();

					// Snaps to the slot once within a pixel, and puts X back at the column, with
					// the first entry's usual offset.
					if(rS.characterY[i] >= rS.targetY[rS.entries[i].getCombo()] - 1)
					{
						rS.characterY[i] = rS.targetY[rS.entries[i].getCombo()];
						rS.characterX[i] = rS.baseX;

						if(i == 0)
							rS.characterX[0] -= rS.charOffset;

						rS.charStates[i] = 0;
					}
					break;
				case 2://moving up
					rS.slides[i].advance(delta << 4);
					rS.characterY[i] = rS.slides[i].getValue();

					if(rS.characterY[i] - 1 <= rS.targetY[rS.entries[i].getCombo()])
					{
						rS.characterY[i] = rS.targetY[rS.entries[i].getCombo()];
						rS.characterX[i] = rS.baseX;
						rS.charStates[i] = 0;

						if(i == 0)
							rS.characterX[0] -= rS.charOffset;
					}
					break;
				case 3://elimination
					// Once the overlays are done and the flash time is over, the portrait slides
					// right and is hidden after passing the screen edge plus 2 pixels.
					if (rS.flashTimer <= 0)
					{
						rS.slides[i].advance(delta << 1);
						rS.characterX[i] = rS.slides[i].getValue();

						if (rS.characterX[i] > Game.screenWidth + 2)
						{
							rS.characterVisible[i] = false;
						}
						break;
					}

					// reveal the elimination overlays one after another
					boolean elimination = true;
					// Overlays grow one at a time, each by delta / 8 per frame, clamped to the
					// image width. With delta 40, each grows 5 pixels per frame, and the second
					// starts only after the first is full.
					for (int idx = 0; idx < rS.elimImages.length; idx++)
					{
						if ((rS.elimOffsets[(i << 1) + idx] < rS.elimImages[idx].getWidth()) && elimination)
						{
							rS.elimOffsets[(i << 1) + idx] += delta >> 3;
							if (rS.elimOffsets[(i << 1) + idx] >= rS.elimImages[idx].getWidth())
							{
								rS.elimOffsets[(i << 1) + idx] = rS.elimImages[idx].getWidth();
								elimination = true;
							}
							else
								elimination = false;
						}
					}

					// The flash time counts down only while every overlay of this entry is fully
					// shown.
					if (elimination)
						rS.flashTimer -= delta;
					break;
				default:
					break;
				}
			}

			rS.charTimer += delta;
			// Every 2500 ms, any move still in progress is restarted from the current Y toward its
			// target slot.
			if(rS.charTimer >= 2500)
			{
				rS.charTimer = 0;

				// restart moves that are still unfinished
				for (int i = 0; i < rS.charStates.length; i++)
				{
					if(rS.charStates[i] != 0 && rS.charStates[i] != 3)
					{
						if (rS.characterY[i] < rS.targetY[rS.entries[i].getCombo()])
						{
							rS.charStates[i] = 1;
							rS.slides[i].reset(rS.characterY[i], rS.targetY[rS.entries[i].getCombo()]);
						}
						else if (rS.characterY[i] > rS.targetY[rS.entries[i].getCombo()])
						{
							rS.charStates[i] = 2;
							rS.slides[i].reset(rS.characterY[i], rS.targetY[rS.entries[i].getCombo()]);
						}
					}
				}
			}
		}

		if( boostActive )
			boostTimer -= delta;
	}

	public final void setRanks(int[] rankTimes)
	{
		ranks = rankTimes;
	}

	/**
	 * Draws the race HUD for the current mode. Modes 0, 2 and 3 show the round, the position, the
	 * bar and the time, plus portraits and praise. Mode 1 adds a medal row; mode 4 shows the
	 * stage, the time left and a medal row.
	 */
	public final void paint()
	{
		TextWindows.setMode((byte) 0);
		switch (mode)
		{
			case 0:
			case 2:
			case 3:
			{
				paintRound(0, 0);
				paintScore(0, 0);
				paintHud(0, 0);
				// On screen type 61455 the time follows the round label; on other types it is
				// centred on its own width.
				int base = 0 + DigitFont.getStringWidth("9/9") + TextWindows.getTextWidth(Localization.getText(233)) + 10;
				if(Game.screenType != 61455)
					base = (Game.screenWidth >> 1) - (TextWindows.getTextWidth(Assets.formatTime(entries[0].getScore())) >> 1);

				// In state 2 the time blinks with Assets.checkCycle.
				if(state != 2 || !Assets.checkCycle())
					AlignedDraw.drawStringDefault(Assets.formatTime(entries[0].getScore()), base, 5);

				paintCharacters();
				paintPraise();
				return;
			}
			case 1:
			{
				paintRound(0, 0);
				paintScore(0, 0);
				paintHud(0, 0);
				final long val = entries[0].getScore();
				int base = 0 + DigitFont.getStringWidth("9/9") + TextWindows.getTextWidth(Localization.getText(233)) + 10;
				if(Game.screenType != 61455)
					base = (Game.screenWidth >> 1) - (TextWindows.getTextWidth(Assets.formatTime(entries[0].getScore())) >> 1);

				AlignedDraw.drawStringDefault(Assets.formatTime(val), base, 5);
				int r = 5 + TextWindows.getHeight();

				// The first threshold the time is below sets the medal and the combo. With ranks
				// {60000, 90000, 120000}, a score of 75000 gives medal and combo 1, and 130000
				// gives combo 3 with no medal.
				for( int i=0; i < 3; i++ )
				{
					if( val < ranks[i] )
					{
						entries[0].setCombo(i);
						Assets.drawMedal(i, base - 2, r, 24, false);
						AlignedDraw.drawStringDefault(Assets.formatTime(ranks[i]), base, r);
						break;
					}
					if( i == 2 )
						entries[0].setCombo(3);
				}

				paintPraise();
				paintCharacters();
				return;
			}
			case 4:
			{
				AlignedDraw.drawStringDefault(Localization.getText(233), 5, 5);
				DigitFont.drawNumber(entries[0].getStage(), 0 + TextWindows.getTextWidth(Localization.getText(233)) + 4, 5);
				paintHud(0, 0);
				paintPraise();
				String time;
				// One second is added to timeLeft before it is formatted.
				DigitFont.drawString(time = Assets.formatSeconds(((RaceBoat) entries[0]).timeLeft + 1000, (byte) 2), Game.screenWidth - DigitFont.getStringWidth(time) - 1, 5);
				int base = 0 + DigitFont.getStringWidth("9/9") + TextWindows.getTextWidth(Localization.getText(233));
				if(Game.screenType != 61455)
					base = (Game.screenWidth >> 1) - (TextWindows.getTextWidth(Assets.formatTime(entries[0].getScore())) >> 1);

				long val;
				AlignedDraw.drawString(Assets.formatTime(val = entries[0].getScore()), base, 5, (byte) 0);
				int r = 5 + TextWindows.getHeight();
				// The indices are mirrored here. With ranks {30000, 60000, 90000}, 10000 gives
				// combo 3 and medal 2, 45000 gives combo 2 and medal 1, and 100000 gives combo 0
				// and medal 0.
				for(int i = 0; i < 3; i++)
				{
					if( val < ranks[i] )
					{
						entries[0].setCombo(3 - i);
						Assets.drawMedal(2 - i, base - 2, r, 24, false);
						AlignedDraw.drawString(Assets.formatTime(ranks[i]), base, r, (byte) 0);
						return;
					}
					if( val >= ranks[2] )
					{
						entries[0].setCombo(0);
						Assets.drawMedal(0, base - 2, r, 24, false);
						AlignedDraw.drawString(Assets.formatTime(ranks[2]), base, r, (byte) 0);
						return;
					}
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * The praise image shows only while the first entry is still racing, RaceBoat.boostTimer is
	 * positive and the slide has not finished.
	 */
	private void paintPraise()
	{
		if(!entries[0].complete && !entries[0].locked && RaceBoat.boostTimer > 0 && praiseVisible)
		{
			AlignedDraw.drawImageAligned(praiseImage, praiseX, praiseY, 5591040);
		}
	}

	/**
	 * Draws portrait type centred on x, y, using anchor 3 (HCENTER | VCENTER). Screen types 983280
	 * and 15732480 rotate it with drawRegion transforms 6 (TRANS_ROT270) and 5 (TRANS_ROT90); the
	 * second also shifts x left by the image height.
	 */
	public final void drawCharacter(int type, int x, int y)
	{
		switch(Game.screenType)
		{
			case 983280:
				Game.graphics.drawRegion(characterImages[type], 0, 0, characterImages[type].getWidth(), characterImages[type].getHeight(), 6, x, y, 3);
				return;
			case 15732480:
				Game.graphics.drawRegion(characterImages[type], 0, 0, characterImages[type].getWidth(), characterImages[type].getHeight(), 5, x - characterImages[type].getHeight(), y, 3);
				return;
			default:
				Game.graphics.drawImage(characterImages[type], x, y - (characterImages[type].getHeight() >> 1), 3);
				return;
		}
	}
}
