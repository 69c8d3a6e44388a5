/*
 * Results screen shown after a race. advance builds its data over ten calls, drawScoreboard paints
 * the standings and carries out the confirm step, and handleKey leads to the race screen, the next
 * race or the first screen. The player is entry 0 of the positions, points and labels arrays, with
 * the opponents after it, and rankOrder lists entry indices from best place to worst. While the
 * race is not complete, a ChoiceDialog offers retry or quit. Once it is complete, a confirm press
 * sets awaitingConfirm and drawing then moves on to the race screen, through an InfoPopup when the
 * player did not finish first.
 */
package unnamed;

public final class ScoreScreen extends GameScreen {
	
	
	private int scrollOffset = 0;
	
	public ScoreScreen() {
		this.countdown = 10;
	}
	
	/**
	 * Advances loading progress by one step (10 steps total).
	 * Returns remaining steps, 0 when done, or -1 on error.
	 */
	public final int advance() {
		// Only steps 10 to 7 do work; steps 6 to 1 just collect garbage and count down, so a
		// caller sees 9, 8 and so on down to 0. If a step throws, the count is not decremented,
		// ready is cleared and -1 returned, so the next call repeats that step.
		try {
			switch (this.countdown) {
			case 10: {
				this.awaitingConfirm = false;
				this.scores = Globals.player.championship.opponents();
				break;
			}
			case 9: {
				// One slot more than the opponents, so the player's character id can take slot 0.
				this.labels = new int[this.scores.length + 1];
				this.labels[0] = Globals.player.characterId;
				for(int i = 0; i < this.scores.length; i++) {
					this.labels[i + 1] = this.scores[i];
				}
				if(!((Race) Globals.player.championship.currentRace()).isComplete()) {
					this.transition = new ChoiceDialog(true);
				}
				this.transitioning = false;
				break;
			}
			case 8: {
				this.points = ((Race) Globals.player.championship.currentRace()).points;
				this.positions = new int[this.scores.length + 1];
				this.rankOrder = new int[this.scores.length + 1];
				for(int i = 0; i < this.positions.length; i++) {
					// positionOf counts from zero; adding 1 gives the shown place starting at 1.
					this.positions[i] = ((Race) Globals.player.championship.currentRace()).positionOf(i) + 1;
					this.rankOrder[i] = i;
				}
				// order the entries by finishing position
				boolean[] used = new boolean[this.positions.length];
				// Selection sort: each pass picks the unused entry with the lowest place, and the
				// strict comparison keeps the lower index on ties; only places below 99, the start
				// value, can be picked. E.g. places [3, 1, 2] give rankOrder [1, 2, 0].
				for(int i = 0; i < this.rankOrder.length; i++) {
					int minPos = 99;
					int best = -1;
					for(int j = 0; j < this.positions.length; j++) {
						if(this.positions[j] < minPos && !used[j]) {
							minPos = this.positions[j];
							best = j;
						}
					}
					used[best] = true;
					this.rankOrder[i] = best;
				}
				break;
			}
			case 7: {
				this.highlightColor = 2;
				// The popup is created only when the player did not finish first.
				if(this.positions[0] > 1) {
					this.prompt = new InfoPopup();
					this.prompt.show(Texts.get(255), 4);
				}
				break;
			}
			default:
				break;
		}
			System.gc();
			this.countdown = this.countdown - 1;
			if(this.countdown <= 0) {
				long now = System.currentTimeMillis();
				this.lastTime = now;
				this.startTime = now;
				this.ready = true;
				return 0;
			} else {
				return this.countdown;
			}
		} catch (Exception e) {
			this.ready = false;
			return -1;
		}
	}
	
	public final void reset() {
		this.countdown = 10;
		this.ready = false;
		this.scores = null;
		this.points = null;
		this.rankOrder = null;
		if(this.prompt != null) {
			this.prompt.dispose();
			this.prompt = null;
		}
		this.labels = null;
		this.positions = null;

		if(this.transition != null) {
			this.transition.dispose();
			this.transition = null;
		}
	}
	
	public final void handleKey(int key) {
		if(this.transitioning) {
			// While the dialog is open it takes every key; its choice acts only once it reports
			// done.
			if(this.transition.handleKey(key)) {
				// Retry resets the current race, puts the race screen in state 3 on that race's
				// track, marks the race unfinished and restarts progress for the player's
				// character before switching.
				if(this.transition.retrySelected) {
					((Race) Globals.player.championship.currentRace()).reset(new int[3]);
					((RaceScreen)Globals.screens[3]).state = 3;
					RaceScreen.currentTrack = Globals.player.championship.currentRace().track;
					((Race) Globals.player.championship.currentRace()).finished = false;
					Progress.restart(Globals.player.characterId);
					Globals.screenManager.setScreen(Globals.screens[3]);
				} else if(this.transition.quitSelected) {
					Globals.screenManager.setScreen(Globals.screens[0]);
				}
				this.transitioning = false;
			}
			return;
		}
		if((key & Globals.keyFire) != 0 || (key & Globals.keyLeftSoft) != 0) {
			if(((Race) Globals.player.championship.currentRace()).isComplete()) {
				// The first confirm only sets awaitingConfirm, which drawScoreboard acts on; a
				// later press with a popup switches screens only once the popup confirms.
				if(!this.awaitingConfirm) {
					this.awaitingConfirm = true;
				} else if(this.prompt != null) {
					if(!this.prompt.confirm()) {
						return;
					}
					((RaceScreen)Globals.screens[3]).state = 3;
					Globals.screenManager.setScreen(Globals.screens[3]);
					return;
				} else {
					((RaceScreen)Globals.screens[3]).state = 3;
					Globals.screenManager.setScreen(Globals.screens[3]);
				}
			} else {
				((Race) Globals.player.championship.currentRace()).nextRace();
				// When the race is not complete, nextRace has just been called and screen 2
				// follows.
				Globals.screenManager.setScreen(Globals.screens[2]);
			}
		}
		// The right soft key opens the retry-or-quit dialog, which is created only for races that
		// are not complete.
		if(!((Race) Globals.player.championship.currentRace()).isComplete() && (key & Globals.keyRightSoft) != 0) {
			this.transitioning = true;
		}
	}
	
	public final void onShow() {}
	
	public final void onTick(long tick, long gameTick) {}
	
	public final void onExit() {
		Ui.animate((int)this.elapsed);
	}
	
	public final void drawScoreboard() {
		if(!this.ready) return;
		// The panel is inset by scale(12) on each side. Its height holds one header row in font 0,
		// plus a font-1 row for each entry and three more. It is centred in the screen minus an
		// 18-pixel strip.
		int width = Globals.screenWidth - (Layout.scale(12) << 1);
		int xOff = Globals.screenWidth - width >> 1;
		int height = TextRenderer.rowHeight(0) + (this.scores.length + 4) * TextRenderer.rowHeight(1);
		int yOff = Globals.screenHeight - 18 - height >> 1;
		// The width of "OO" serves as the inner margin of the divider lines and of the name
		// column.
		int border = TextRenderer.textWidth("OO", (byte)1);
		Ui.drawBackground();
		Ui.drawTitleBar();
		Ui.drawPanel(xOff, yOff, width, height);
		TextRenderer.setFont((byte)0);
		int y;
		if(((Race) Globals.player.championship.currentRace()).isComplete()) {
			TextRenderer.drawText(Texts.get(253), Globals.screenWidth >> 1, y = yOff + (TextRenderer.fontHeight(0) >> 1) + this.scrollOffset, 8);
			Ui.drawSoftKeys(Texts.get(42), "");
		} else {
			TextRenderer.drawText(Texts.get(252), Globals.screenWidth >> 1, y = yOff + (TextRenderer.fontHeight(0) >> 1) + this.scrollOffset, 8);
			Ui.drawSoftKeys(Texts.get(42), Texts.get(40));
		}
		y += TextRenderer.fontHeight();
		TextRenderer.setFont((byte)1);
		Globals.graphics.setColor(-16759960);
		Globals.graphics.drawLine(xOff + border, y + 2, xOff + width - border, y + 2);
		TextRenderer.drawText(Texts.get(81), Globals.screenWidth >> 1, y += TextRenderer.fontHeight() >> 1, 8);
		y += TextRenderer.fontHeight();
		Globals.graphics.drawLine(xOff + border, y + 2, xOff + width - border, y + 2);
		y += TextRenderer.fontHeight() >> 1;
		byte scoreType = 1;
		// Right edge of the score column; the "|" divider sits one "100" width to its left,
		// leaving room for three digits.
		int scoreX = Globals.screenWidth - (Globals.screenWidth - width) / 2 - Ui.sideMargin - border - 5;
		for(int i = 0; i < this.rankOrder.length; i++) {
			// entry 0 is the player and gets the highlight color
			if(this.rankOrder[i] == 0) {
				TextRenderer.drawText(new StringBuffer().append(this.positions[this.rankOrder[i]])
						.append(". ").append(Texts.characterName(this.labels[this.rankOrder[i]])).toString(), 
						xOff + border, y, this.highlightColor);
				TextRenderer.drawText("|", scoreX - TextRenderer.textWidth("100"), y, this.highlightColor, 2);
				TextRenderer.drawText(new StringBuffer().append("").append(this.points[this.rankOrder[i]]).toString(), scoreX, y, this.highlightColor, 2);
			} else {
				TextRenderer.drawText(new StringBuffer().append(this.positions[this.rankOrder[i]])
						.append(". ").append(Texts.characterName(this.labels[this.rankOrder[i]])).toString(), 
						xOff + border, y, scoreType);
				TextRenderer.drawText("|", scoreX - TextRenderer.textWidth("100"), y, scoreType, 2);
				TextRenderer.drawText(new StringBuffer().append("").append(this.points[this.rankOrder[i]]).toString(), scoreX, y, scoreType, 2);
			}
			y += TextRenderer.fontHeight();
		}
		if(this.transitioning) {
			this.transition.draw();
		}
		// With a popup, the switch waits until update reports it finished; without one, the switch
		// happens on this draw and flags the final stage when the race's stage is 3.
		if(this.awaitingConfirm) {
			if(this.prompt != null) {
				Ui.dimScreen();
				if(this.prompt.update((int) this.elapsed)) {
					((RaceScreen)Globals.screens[3]).state = 3;
					Globals.screenManager.setScreen(Globals.screens[3]);
					return;
				}
			} else {
				if(((Race) Globals.player.championship.currentRace()).stage == 3) {
					((RaceScreen)Globals.screens[3]).finalStage = true;
				}
				((RaceScreen)Globals.screens[3]).fromResults = true;
				this.awaitingConfirm = false;
				((RaceScreen)Globals.screens[3]).state = 3;
				Globals.screenManager.setScreen(Globals.screens[3]);
			}
		}
	}



	private int[] scores;
	private int[] points;
	private int[] positions;
	private int[] rankOrder;
	private int[] labels;
	/**
	 * Steps left for advance; 10 means nothing is loaded yet.
	 */
	private int countdown;
	private boolean ready;
	private ChoiceDialog transition;
	private boolean transitioning;
	/**
	 * Style of the player's row, set to 2 in step 7.
	 */
	private byte highlightColor;
	private InfoPopup prompt;
	private boolean awaitingConfirm;

}
