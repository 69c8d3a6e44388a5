/*
 * Holds the roll state for a Cell. advance steps a frame sequence cyclically, and four faceTotals
 * are fed by addFaces through the faceCounts weight table or overwritten by setTotals. rankOf
 * places one total among the four. reset clears the totals, frame position and finished flag,
 * swaps in the given tally and restores rollCount to the constructor's value.
 */
package unnamed;

public final class Dice extends Cell {

	public static final int[] faceCounts;
	public int frameIndex;
	public int lastRoll;
	public int[] frames;
	private int initialRollCount;
	public int rollCount;
	public int[] faceTotals;
	public int[] extraFrames;
	private int[] sequence;
	public int[] tally;
	public boolean finished;
	
	public Dice(final int posX, final int posY, final int posZ, final int width, final int height, final int rolls, final int speedX, final int[] extraFrames, final int[] frames, final int[] sequence, final int speedY) {
		super(posX, posZ, posY, speedX, width, height);
		this.extraFrames = extraFrames;
		this.sequence = sequence;
		this.frames = frames;
		this.rollCount = rolls;
		this.initialRollCount = rolls;
		this.lastRoll = -1;
		this.faceTotals = new int[4];
		this.tally = new int[3];
		this.reset(this.tally);
	}

	public final void reset(final int[] tally) {
		for (int i = 0; i < this.faceTotals.length; ++i) {
			this.faceTotals[i] = 0;
		}
		this.frameIndex = 0;
		this.tally = tally;
		this.rollCount = this.initialRollCount;
		this.finished = false;
	}

	public final void advance() {
		++this.frameIndex;
		// Wraps to the first frame after the last one, so getFrame stays inside sequence.
		if (this.frameIndex >= this.sequence.length) {
			this.frameIndex = 0;
		}
	}

	// Rank 0 is the highest total; equal totals share the better rank
	public final int rankOf(final int index) {
		// Example: totals {5, 9, 5, 2}. For index 0, rank drops once (5 > 2) to 2, and two equal
		// totals give 2 - 1 = 1. Index 1 beats three totals and gets 0.
		int rank = 3;
		for (int i = 0; i < this.faceTotals.length; ++i) {
			if (this.faceTotals[index] > this.faceTotals[i]) {
				--rank;
			}
		}
		int ties = 0;
		for (int i = 0; i < this.faceTotals.length; ++i) {
			if (this.faceTotals[i] == this.faceTotals[index]) {
				++ties;
			}
		}
		final int n = rank - (ties - 1);
		return n;
	}

	public final int getFrameCount() {
		return this.sequence.length;
	}

	public final int getFrame() {
		return this.sequence[this.frameIndex];
	}

	public final boolean isLastFrame() {
		if (this.frameIndex == this.sequence.length - 1) {
			return true;
		}
		return false;
	}

	public final void setTotals(final int[] totals) {
		// Copies totals.length entries, so an input longer than four throws.
		for (int i = 0; i < totals.length; ++i) {
			this.faceTotals[i] = totals[i];
		}
	}

	public final void addFaces(final int[] frames) {
		if (this.faceTotals != null && frames != null) {
			for (int i = 0; i < this.faceTotals.length; ++i) {
				// Each frames[i] must be an index from 0 to 3 into faceCounts, and frames needs at
				// least four entries.
				this.faceTotals[i] += Dice.faceCounts[frames[i]];
			}
		}
	}

	public final boolean hasRoll() {
		if (this.lastRoll >= 0) {
			return true;
		}
		return false;
	}
	
	static {
		faceCounts = new int[] { 10, 7, 5, 1 };
	}
}
