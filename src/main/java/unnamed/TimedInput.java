package unnamed;

/**
 * Handles a class' timing vars and key events. Has control over a game state's flag and timer
 */
public abstract class TimedInput {
	// flags that manage the current state of the timer
	private long flags;

	/**
	 * Clear all held key bits
	 */
	public final void resetState() {
		state = 0;
	}

	// bits of the keys currently held
	protected int state;

	/**
	 * Respond to a key press
	 */
	public final void keyPressed( int key ) {
		// when debugKeys is set, only the third screen handles key -5
		if ( Game.debugKeys && key == -5 && this != Game.screens[ 2 ] ) return;
		// Some keys share a bit: -2 and 8, -1 and 2, -3 and 4, -4 and 6, -5 and 5. Either key sets
		// it, and the bit is set before onKey runs. Unlisted keys are ignored.
		switch ( key ) {
			case -6:
				state |= 131072;
				onKey( 131072 );
				break;
			case -13:
				state |= 524288;
				onKey( 524288 );
				break;
			case -7:
				state |= 262144;
				onKey( 262144 );
				break;
			case -5:
				state |= 4096;
				onKey( 4096 );
				break;
			case -14:
				state |= 1048576;
				onKey( 1048576 );
				break;
			case -2:
				state |= 65536;
				onKey( 65536 );
				break;
			case -1:
				state |= 32768;
				onKey( 32768 );
				break;
			case 51:// 3
				state |= 8;
				onKey( 8 );
				break;
			case -8:
				state |= 4194304;
				onKey( 4194304 );
				break;
			case -11:
				state |= 2097152;
				onKey( 2097152 );
				break;
			case 48:// 0
				state |= 1;
				onKey( 1 );
				break;
			case -3:
				state |= 8192;
				onKey( 8192 );
				break;
			case 35:// #
				state |= 2048;
				onKey( 2048 );
				break;
			case 56:// 8
				state |= 65536;
				onKey( 65536 );
				break;
			case -10:
				state |= 8388608;
				onKey( 8388608 );
				break;
			case -4:
				state |= 16384;
				onKey( 16384 );
				break;
			case 50:// 2
				state |= 32768;
				onKey( 32768 );
				break;
			case 49:// 1
				state |= 2;
				onKey( 2 );
				break;
			case 57:// 9
				state |= 512;
				onKey( 512 );
				break;
			case 52:// 4
				state |= 8192;
				onKey( 8192 );
				break;
			case 54:// 6
				state |= 16384;
				onKey( 16384 );
				break;
			case 42:// *
				state |= 1024;
				onKey( 1024 );
				break;
			case 55:// 7
				state |= 128;
				onKey( 128 );
				break;
			case 53:// 5
				state |= 4096;
				onKey( 4096 );
				break;
		}
	}

	/**
	 * Respond to a key release
	 */
	public final void keyReleased( int key ) {
		// Releasing either key of a shared pair clears the bit even while the other is still held.
		switch ( key ) {
			case -6:
				state &= ~131072;
				break;
			case -13:
				state &= ~524288;
				break;
			case -7:
				state &= ~262144;
				break;
			case -5:
				state &= ~4096;
				break;
			case -14:
				state &= ~1048576;
				break;
			case -2:
				state &= ~65536;
				break;
			case -1:
				state &= ~32768;
				break;
			case 51:// 3
				state &= ~8;
				break;
			case -8:
				state &= ~4194304;
				break;
			case -11:
				state &= ~2097152;
				break;
			case 48:// 0
				state &= ~1;
				break;
			case -3:
				state &= ~8192;
				break;
			case 35:// #
				state &= ~2048;
				break;
			case 56:// 8
				state &= ~65536;
				break;
			case -10:
				state &= ~8388608;
				break;
			case -4:
				state &= ~16384;
				break;
			case 50:// 2
				state &= ~32768;
				break;
			case 49:// 1
				state &= ~2;
				break;
			case 57:// 9
				state &= ~512;
				break;
			case 52:// 4
				state &= ~8192;
				break;
			case 54:// 6
				state &= ~16384;
				break;
			case 42:// *
				state &= ~1024;
				break;
			case 55:// 7
				state &= ~128;
				break;
			case 53:// 5
				state &= ~4096;
				break;
		}

	}

	/**
	 * Return the current state
	 */
	public abstract int getState();

	/**
	 * Reset to the default state
	 */
	public abstract void reset();

	/**
	 * Handle a pressed key, given its state bit
	 */
	public abstract void onKey( int state );

	/**
	 * Called after flags have been set and cleared
	 */
	public abstract void onFlags( long set, long clear );

	public abstract void onStart();

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onResume();

	/**
	 * Return the current message flags
	 */
	public final long getFlags() {
		return flags;
	}

	/**
	 * Set/clear the flags, and perform event handling as necessary
	 */
	public final void setFlags( long flagset, long flagclear ) {
		// Set is applied before clear, so a bit in both ends up cleared.
		flags |= flagset;
		flags &= ~flagclear;

		// restart the timer and key state when only flag 2 is cleared
		if ( flagclear == 2 ) {
			lastTime = prevTime = System.currentTimeMillis();
			delta = 1;
			state = 0;
		}

		onFlags( flagset, flagclear );
	}

	/**
	 * reset flags
	 */
	public final void clearFlags() {
		flags = 0;
	}

	// times of the current and previous tick
	protected long lastTime, prevTime;

	// total time accumulated for the game
	protected long accumulated;

	// recorded time since the last execution of the timer
	protected long delta;

	/**
	 * Initialize the internal timer by resetting the time elapsed
	 */
	public final void startTimer() {
		// Delta starts at 1, so the first frame never sees a zero step.
		lastTime = prevTime = System.currentTimeMillis();
		accumulated = 0;
		delta = 1;
	}

	/**
	 * Record the current time and compute the time since the previous tick
	 */
	public final void tick() {
		// get the new system time for this tick
		prevTime = lastTime;
		lastTime = System.currentTimeMillis();

		// determine change in time
		delta = lastTime == prevTime ? 1 : lastTime - prevTime;

		// accumulate elapsed time unless flag 2 is set
		if ( ( flags & 2 ) == 0 ) {
			accumulated += delta;
		}

	}
	// TimedInput
}
