/*
 * Abstract base that combines frame timing with a held-button bitmask. `start` initialises the
 * clock, and each `tick` measures the milliseconds since the previous tick, adding them to
 * `accumulated` unless flag bit 2 is set. `applyFlags` edits `flags`, restarts the clock when only
 * bit 2 is cancelled, and then calls the subclass hook `onElapsed`. `pressKey` and `releaseKey`
 * turn key codes into `Game` button bits in `inputFlags`, and only presses are reported through
 * `handleInput`.
 */
package unnamed;

public abstract class Stopwatch {
   /**
    * State bitmask; bit 2 pauses accumulation of elapsed time.
    */
   public long flags;
   /**
    * One bit per currently held button, set by `pressKey` and cleared by `releaseKey` or
    * `clearInputFlags`.
    */
   public int inputFlags;
   /**
    * Timestamp of the most recent tick or restart, in milliseconds.
    */
   public long startTime;
   public long lastTime;
   /**
    * Sum of tick deltas taken while bit 2 of `flags` was clear.
    */
   public long accumulated;
   public long delta;

   public abstract int update();

   public abstract void reset();

   public abstract void handleInput(int input);

   public abstract void onElapsed(long flagsSet, long flagsCancelled);

   public abstract void finish();

   public abstract void paint();

   public abstract void hide();

   public final void clearInputFlags() {
      this.inputFlags = 0;
   }

   /**
    * Several codes share one button, for example -1 and 50 both set `buttonSelect`, and -3 and 52
    * both set `buttonLeft`. Code -9 and any unlisted code change nothing.
    */
   public final void pressKey(int scanCode) {
         switch(scanCode) {
         case -11:
            this.inputFlags |= 2097152;
            this.handleInput(2097152);
            return;
         // Reaches the `break` after notifying, so its effect matches the other cases.
         case -10:
            this.inputFlags |= 8388608;
            this.handleInput(8388608);
         case -9:
         default:
            break;
         case -8:
            this.inputFlags |= 4194304;
            this.handleInput(4194304);
            return;
         case -7:
            this.inputFlags |= Game.buttonK;
            this.handleInput(Game.buttonK);
            return;
         case -6:
            this.inputFlags |= Game.buttonJ;
            this.handleInput(Game.buttonJ);
            return;
         case -5:
            this.inputFlags |= Game.buttonUp;
            this.handleInput(Game.buttonUp);
            return;
         case -4:
            this.inputFlags |= Game.buttonRight;
            this.handleInput(Game.buttonRight);
            return;
         case -3:
            this.inputFlags |= Game.buttonLeft;
            this.handleInput(Game.buttonLeft);
            return;
         case -2:
            this.inputFlags |= Game.buttonDown;
            this.handleInput(Game.buttonDown);
            return;
         case -1:
            this.inputFlags |= Game.buttonSelect;
            this.handleInput(Game.buttonSelect);
            return;
         case 35:
            this.inputFlags |= Game.buttonG;
            this.handleInput(Game.buttonG);
            return;
         case 42:
            this.inputFlags |= Game.buttonF;
            this.handleInput(Game.buttonF);
            return;
         case 48:
            this.inputFlags |= Game.buttonA;
            this.handleInput(Game.buttonA);
            return;
         case 49:
            this.inputFlags |= Game.buttonB;
            this.handleInput(Game.buttonB);
            return;
         case 50:
            this.inputFlags |= Game.buttonSelect;
            this.handleInput(Game.buttonSelect);
            return;
         case 51:
            this.inputFlags |= Game.buttonC;
            this.handleInput(Game.buttonC);
            return;
         case 52:
            this.inputFlags |= Game.buttonLeft;
            this.handleInput(Game.buttonLeft);
            return;
         case 53:
            this.inputFlags |= Game.buttonUp;
            this.handleInput(Game.buttonUp);
            return;
         case 54:
            this.inputFlags |= Game.buttonRight;
            this.handleInput(Game.buttonRight);
            return;
         case 55:
            this.inputFlags |= Game.buttonD;
            this.handleInput(Game.buttonD);
            return;
         case 56:
            this.inputFlags |= Game.buttonDown;
            this.handleInput(Game.buttonDown);
            return;
         case 57:
            this.inputFlags |= Game.buttonE;
            this.handleInput(Game.buttonE);
            return;
         case -999:
            this.inputFlags |= Game.buttonH;
            this.handleInput(Game.buttonH);
            return;
         case -666:
            this.inputFlags |= Game.buttonI;
            this.handleInput(Game.buttonI);
         }
   }

   /**
    * Clears the bit that `pressKey` set for the same code, without calling `handleInput`. Because
    * codes share bits, releasing -1 clears `buttonSelect` even while 50 is still held.
    */
   public final void releaseKey(int scanCode) {
         switch(scanCode) {
         case -11:
            // -2097153 equals ~2097152, so only the bit set by press code -11 is removed. Likewise
            // -8388609 and -4194305 below remove the bits for codes -10 and -8.
            this.inputFlags &= -2097153;
            return;
         case -10:
            this.inputFlags &= -8388609;
         case -9:
         default:
            break;
         case -8:
            this.inputFlags &= -4194305;
            return;
         case -7:
            this.inputFlags &= ~Game.buttonK;
            return;
         case -6:
            this.inputFlags &= ~Game.buttonJ;
            return;
         case -5:
            this.inputFlags &= ~Game.buttonUp;
            return;
         case -4:
            this.inputFlags &= ~Game.buttonRight;
            return;
         case -3:
            this.inputFlags &= ~Game.buttonLeft;
            return;
         case -2:
            this.inputFlags &= ~Game.buttonDown;
            return;
         case -1:
            this.inputFlags &= ~Game.buttonSelect;
            return;
         case 35:
            this.inputFlags &= ~Game.buttonG;
            return;
         case 42:
            this.inputFlags &= ~Game.buttonF;
            return;
         case 48:
            this.inputFlags &= ~Game.buttonA;
            return;
         case 49:
            this.inputFlags &= ~Game.buttonB;
            return;
         case 50:
            this.inputFlags &= ~Game.buttonSelect;
            return;
         case 51:
            this.inputFlags &= ~Game.buttonC;
            return;
         case 52:
            this.inputFlags &= ~Game.buttonLeft;
            return;
         case 53:
            this.inputFlags &= ~Game.buttonUp;
            return;
         case 54:
            this.inputFlags &= ~Game.buttonRight;
            return;
         case 55:
            this.inputFlags &= ~Game.buttonD;
            return;
         case 56:
            this.inputFlags &= ~Game.buttonDown;
            return;
         case 57:
            this.inputFlags &= ~Game.buttonE;
            return;
         case -999:
            this.inputFlags &= ~Game.buttonH;
            return;
         case -666:
            this.inputFlags &= ~Game.buttonI;
         }
   }

   /**
    * Setting comes before clearing, so a bit named in both arguments ends up cleared.
    */
   public final void applyFlags(long flagsSet, long flagsCancelled) {
      this.flags |= flagsSet;
      this.flags &= ~flagsCancelled;
      // Only a cancel mask of exactly 2 restarts the clock, so the next `tick` does not count the
      // paused span. Cancelling bit 2 together with other bits skips this restart.
      if(flagsCancelled==2L) {
         this.lastTime = this.startTime = System.currentTimeMillis();
         this.delta = 1L;
      }

      this.onElapsed(flagsSet, flagsCancelled);
   }

   public final void resetFlags() {
      this.flags = 0L;
   }

   /**
    * Delta starts at 1 rather than 0, the same floor that `tick` uses.
    */
   public final void start() {
      this.startTime = this.lastTime = System.currentTimeMillis();
      this.accumulated = 0L;
      this.delta = 1L;
   }

   /**
    * Example: if the previous tick was at 1000 and now is 1016, `delta` is 16. If both ticks fall
    * in the same millisecond, `delta` is 1.
    */
   public final void tick() {
      this.lastTime = this.startTime;
      this.startTime = System.currentTimeMillis();
      this.delta = this.startTime==this.lastTime?1L:this.startTime-this.lastTime;

      // time only accumulates while flag bit 2 is clear
      if((this.flags & 2L)==0L) {
         this.accumulated += this.delta;
      }
   }
}
