/*
 * Per-round standings for four players: points build up from finishing places through the fixed
 * table 10, 7, 5, 1, and getRank turns the totals into a position in which tied players share the
 * better place. The class also holds a cursor over a sequence array that wraps to 0, a delay that
 * startRound restores to its starting value, frame arrays, and a bonus value where -1 means none.
 */
package unnamed;

public final class RaceStandings extends Cell {
	/**
	 * Indexed by finishing place 0 to 3; any other place throws.
	 */
	private static int[] pointValues = { 10, 7, 5, 1 };
	private int index;
	private int bonus;
	private int[] altFrames;
	private int initialDelay;
	private int delay;
	private int[] points;
	private int[] frames;
	private int[] sequence;
	private int[] roll;
	private boolean done;

	public RaceStandings(int x, int width, int y, int height, int spacing, int startDelay, int style, int[] frameData, int[] altFrameData, int[] sequenceData, int extra) {
		super(x, y, width, style, height, spacing);
		frames = frameData;
		sequence = sequenceData;
		altFrames = altFrameData;
		delay = startDelay;
		initialDelay = startDelay;
		bonus = -1;
		points = new int[4];
		roll = new int[3];
		// Starts with a fresh zeroed three-entry roll.
		startRound(roll);
	}

	public final void startRound(int[] newRoll) {
		for (int i = 0; i < points.length; i++) {
			points[i] = 0;
		}

		index = 0;
		roll = newRoll;
		delay = initialDelay;
		done = false;
	}

	public final boolean isDone() {
		return done;
	}

	public final void setDone(boolean value) {
		done = value;
	}

	public final void setIndex(int value) {
		index = value;
	}

	public final void nextIndex() {
		index++;
		if (index >= sequence.length) {
			index = 0;
		}
	}

	public final int getSequenceLength() {
		return sequence.length;
	}

	public final int getIndex() {
		return index;
	}

	public final int getCurrentValue() {
		return sequence[index];
	}

	public final boolean isLastIndex() {
		return index == sequence.length - 1;
	}

	public final void setBonus(int value) {
		bonus = value;
	}

	public final int getBonus() {
		return bonus;
	}

	public final int[] getAltFrames() {
		return altFrames;
	}

	public final int getDelay() {
		return delay;
	}

	public final void setDelay(int value) {
		delay = value;
	}

	public final int[] getPoints() {
		return points;
	}

	public final void setPoints(int[] values) {
		for (int i = 0; i < values.length; i++) {
			points[i] = values[i];
		}
	}

	// each entry of places is a finishing position used to look up its point value
	public final void addPoints(int[] places) {
		if (points != null && places != null) {
			for (int i = 0; i < points.length; i++) {
				// places must hold at least four entries, one for each player.
				points[i] += pointValues[places[i]];
			}
		}
	}

	/**
	 * Starts at 3, steps down once for each player with fewer points, then moves up by the number
	 * of other players tied. Example, points {20, 15, 15, 5}: player 1 beats one player and ties
	 * with one, so 2 - 1 = 1; player 2 also gets 1 and player 3 gets 3.
	 */
	public final int getRank(int player) {
		int i = 3;

		int j;
		for (j = 0; j < points.length; j++) {
			if (points[player] > points[j]) {
				i--;
			}
		}

		j = 0;

		for (int k = 0; k < points.length; k++) {
			if (points[k] == points[player]) {
				j++;
			}
		}

		return i - (j - 1);
	}

	public final int[] getFrames() {
		return frames;
	}

	public final boolean hasBonus() {
		return bonus >= 0;
	}

	public final int[] getRoll() {
		return roll;
	}

	public final void setRoll(int[] value) {
		roll = value;
	}
}
