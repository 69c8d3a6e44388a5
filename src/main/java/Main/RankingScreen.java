/*
 * Shows the standings table after a race. getState builds the data over ten calls, and onStop
 * draws the table and carries out a pending exit each frame. onKey moves on to the next race,
 * leaves to the menu screen or opens a prompt dialog. All data comes from the RaceStandings cell
 * selected in Game.scoreboard: entry 0 of every per-entry array is the player's own slot, and
 * entries 1..n are the opponents from getRoll. reset must be called before the data is loaded
 * again.
 */
package Main;

import unnamed.AlignedDraw;
import unnamed.Assets;
import unnamed.Game;
import unnamed.Localization;
import unnamed.RaceStandings;
import unnamed.ResourceLoader;
import unnamed.SaveStore;
import unnamed.TextBox;
import unnamed.TextWindows;
import unnamed.TimedInput;

public final class RankingScreen extends TimedInput {
   /**
    * Counts down from 10; each getState call handles one value, so loading is spread over ten
    * calls.
    */
   private int step = 10;
   private byte stage;
   private int[] itemIds;
   private boolean finished = false;
   /**
    * Entry indices sorted by ascending rank; onStop draws the rows in this order.
    */
   private int[] order;
   private int[] scores;
   private int[] nameIds;
   /**
    * 1-based rank per entry, with index 0 being the player.
    */
   private int[] ranks;
   private unnamed.MenuScreen promptDialog;
   /**
    * While true, onKey routes keys to promptDialog and onStop renders it.
    */
   private boolean promptActive;
   /**
    * Set by the first fire press on the last race; onStop then either shows hintPanel or leaves to
    * the menu.
    */
   private boolean pendingConfirm;
   private TextBox hintPanel;
   private int frames = 0;

   /**
    * Runs cases 10, 9, 8 and 7 on the first four calls, each relying on arrays built by the case
    * before it, and on the next six calls only collects garbage. It returns the remaining step, 0
    * on the tenth call (when finished is set), or -1 if any step throws, for example when the
    * selected cell is not a RaceStandings.
    */
   public final int getState() {
      try {
         switch(this.step) {
         case 7:
            this.stage = 0;
            // The hint only appears when the player did not finish first.
            if (this.ranks[0] > 1) {
               this.hintPanel = new TextBox();
               this.hintPanel.setText(Localization.getText(273), 4);
            }

            break;
         case 8:
            this.scores = ((RaceStandings)Game.scoreboard.getStage().getSelectedCell()).getPoints();
            // Arrays are one longer than the opponent roll to make room for the player at index 0.
            this.ranks = new int[this.itemIds.length + 1];
            this.order = new int[this.itemIds.length + 1];

            int entry;
            for(entry = 0; entry < this.ranks.length; ++entry) {
               // getRank is taken as 0-based and stored 1-based for display.
               this.ranks[entry] = ((RaceStandings)Game.scoreboard.getStage().getSelectedCell()).getRank(entry) + 1;
               this.order[entry] = entry;
            }

            // selection sort: order lists the entries by ascending rank
            boolean[] used = new boolean[this.ranks.length];

            for(entry = 0; entry < this.order.length; ++entry) {
               int best = -1;
               int bestRank = 99;

               for(int j = 0; j < this.ranks.length; ++j) {
                  // Strict less-than keeps the lower index first on ties; for ranks {3,1,2} the
                  // order becomes {1,2,0}. A rank of 99 or more leaves best at -1, and the
                  // resulting index exception makes getState return -1.
                  if (this.ranks[j] < bestRank && !used[j]) {
                     best = j;
                     bestRank = this.ranks[j];
                  }
               }

               used[best] = true;
               this.order[entry] = best;
            }
            break;
         case 9:
            this.nameIds = new int[this.itemIds.length + 1];
            // The player's slot is the name at index 0, matching rank and score index 0.
            this.nameIds[0] = Game.scoreboard.getSlot();
            int i = 0;

            while(i < this.itemIds.length) {
               this.nameIds[i + 1] = this.itemIds[i];
               ++i;
            }

            // The prompt is only created when more races follow, which is also the only case in
            // which onKey can open it.
            if (!((RaceStandings)Game.scoreboard.getStage().getSelectedCell()).isLastIndex()) {
               this.promptDialog = new unnamed.MenuScreen(true);
            }

            this.promptActive = false;
            break;
         case 10:
            this.pendingConfirm = false;
            this.itemIds = ((RaceStandings)Game.scoreboard.getStage().getSelectedCell()).getRoll();
         }

         System.gc();
         --this.step;
         if (this.step <= 0) {
            // Both inherited timestamps are set to the moment loading ends.
            lastTime = prevTime = System.currentTimeMillis();
            this.finished = true;
            return 0;
         }

         return this.step;

      } catch (Exception e) {
         this.finished = false;
         return -1;
      }
   }

   /**
    * Returns to step 10 and releases both dialogs, so the next getState sequence rebuilds
    * everything from the current cell.
    */
   public final void reset() {
      this.step = 10;
      this.finished = false;
      this.itemIds = null;
      this.scores = null;
      this.order = null;
      if (this.hintPanel != null) {
         this.hintPanel.release();
         this.hintPanel = null;
      }

      this.nameIds = null;
      this.ranks = null;
      if (this.promptDialog != null) {
         this.promptDialog.release();
         this.promptDialog = null;
      }

   }

   public final void onKey(int key) {
      if (this.promptActive) {
         // When handleKey returns true the dialog closes. If back is pending, the race round is
         // restarted with a fresh three-element array, marked not done and saved, and the menu
         // screen opens at the current level. If a submenu is open, screen 0 opens instead.
         if (this.promptDialog.handleKey(key)) {
            if (this.promptDialog.isBackPending()) {
               ((RaceStandings)Game.scoreboard.getStage().getSelectedCell()).startRound(new int[3]);
               ((MenuScreen)Game.screens[3]).stage = 3;
               MenuScreen.selectedIndex = Game.scoreboard.getStage().getSelectedCell().getLevel();
               ((RaceStandings)Game.scoreboard.getStage().getSelectedCell()).setDone(false);
               SaveStore.saveSlot(Game.scoreboard.getSlot());
               Game.inputHandler.setScreen(Game.screens[3]);
            } else if (this.promptDialog.isSubmenuOpen()) {
               Game.inputHandler.setScreen(Game.screens[0]);
            }

            this.promptActive = false;
         }
      } else {
         // On a race that is not the last, fire advances the index and goes to screen 2. On the
         // last race, the first press only sets pendingConfirm, and later presses step the hint
         // panel or go to the menu.
         if ((key & Game.keyFire) != 0) {
            if (((RaceStandings)Game.scoreboard.getStage().getSelectedCell()).isLastIndex()) {
               if (!this.pendingConfirm) {
                  this.pendingConfirm = true;
               } else {
                  if (this.hintPanel != null) {
                     if (this.hintPanel.advance()) {
                        ((MenuScreen)Game.screens[3]).stage = 3;
                        Game.inputHandler.setScreen(Game.screens[3]);
                     }

                     // While a hint panel exists, the menu is entered only once advance reports
                     // that the panel has finished.
                     return;
                  }

                  ((MenuScreen)Game.screens[3]).stage = 3;
                  Game.inputHandler.setScreen(Game.screens[3]);
               }
            } else {
               ((RaceStandings)Game.scoreboard.getStage().getSelectedCell()).nextIndex();
               Game.inputHandler.setScreen(Game.screens[2]);
            }
         }

         // This check runs after a fire press may have called nextIndex, so it sees the advanced
         // index.
         if (!((RaceStandings)Game.scoreboard.getStage().getSelectedCell()).isLastIndex()) {
            if ((key & Game.keyBack) != 0) {
               this.promptActive = true;
            }
         }

      }
   }

   public final void onPause() {
      // delta is the inherited frame time.
      Assets.advance((int)delta);
   }

   public final void onStop() {
      // Nothing is drawn until getState has finished, since the arrays read below are built there.
      if (this.finished) {
         // The frame width is the screen minus twice the scaled 12-pixel margin, and 20 less
         // unless screenType is 61455. On a 240-wide screen where scaleWidth(12) is 12, that gives
         // 216 or 196, and left is then 12 or 22.
         int width = Game.screenWidth - (ResourceLoader.scaleWidth(12) << 1);
         if (Game.screenType != 61455) {
            width = Game.screenWidth - (ResourceLoader.scaleWidth(12) << 1) - 20;
         }

         int left = Game.screenWidth - width >> 1;
         // The height allows one line for the title plus n+4 more for the header and rows; the
         // subtractions happen before the shift, so top = (screenHeight - 20 - height) / 2.
         int height = TextWindows.getMaxLines() + (this.itemIds.length + 4) * TextWindows.getMaxLines();
         int top = Game.screenHeight - 20 - height >> 1;
         int margin = TextWindows.measureWidth("OO");
         Assets.drawBackground();
         Assets.drawTopBar();
         Assets.drawFrame(left, top, width, height);
         TextWindows.setMode((byte)0);
         int y;
         // The back label is only offered when more races follow, matching the back handling in
         // onKey.
         if (((RaceStandings)Game.scoreboard.getStage().getSelectedCell()).isLastIndex()) {
            y = top + (TextWindows.getHeight() >> 1);
            AlignedDraw.drawStringWithAlign(Localization.getText(308), 0, y, 7827456);
            Assets.drawConfirmBar(Localization.getText(25), (String)null);
         } else {
            y = top + (TextWindows.getHeight() >> 1);
            AlignedDraw.drawStringWithAlign(Localization.getText(311), 0, y, 7827456);
            Assets.drawConfirmBar(Localization.getText(25), Localization.getText(24));
         }

         y += TextWindows.getLineSpacing();
         TextWindows.setMode((byte)0);
         Game.graphics.setColor(-16759960);
         AlignedDraw.drawLine(left + margin, y + 2, left + width - margin, y + 2);
         y += TextWindows.getLineSpacing() >> 1;
         AlignedDraw.drawStringWithAlign(Localization.getText(60), 0, y, 7827456);
         y += TextWindows.getLineSpacing();
         AlignedDraw.drawLine(left + margin, y + 2, left + width - margin, y + 2);
         y += TextWindows.getLineSpacing() >> 1;
         // Scores are right-aligned to the frame's right edge less the medal width, the margin and
         // 5 pixels; the bar sits one three-digit width further left.
         int scoreRight = Game.screenWidth - ((Game.screenWidth - width) / 2) - Assets.medalWidth - margin - 5;

         for(int row = 0; row < this.order.length; ++row) {
            // Row r shows entry order[r], so rank, name and score are all looked up through the
            // same index.
            AlignedDraw.drawString(this.ranks[this.order[row]] + ". " + Localization.getName(this.nameIds[this.order[row]]), left + margin, y, (byte)0);
            AlignedDraw.drawString("|", scoreRight - TextWindows.getTextWidth("100") - TextWindows.measureWidth("|"), y, (byte)0);
            AlignedDraw.drawString("" + this.scores[this.order[row]], scoreRight - TextWindows.measureWidth("" + this.scores[this.order[row]]), y, (byte)0);
            y += TextWindows.getLineSpacing();
         }

         if (this.promptActive) {
            this.promptDialog.render();
         }

         // Carries out the exit chosen on the last race; with no hint panel, this runs on the
         // first frame after the press.
         if (this.pendingConfirm) {
            if (this.hintPanel != null) {
               Assets.drawPattern();
               // When draw returns true the panel has finished, and the screen leaves to the menu
               // without drawing further.
               if (this.hintPanel.draw((int)delta)) {
                  ((MenuScreen)Game.screens[3]).stage = 3;
                  Game.inputHandler.setScreen(Game.screens[3]);
                  return;
               }
            } else {
               // Level 3 also requests confirmation on the menu screen.
               if (((RaceStandings)Game.scoreboard.getStage().getSelectedCell()).getLevel() == 3) {
                  ((MenuScreen)Game.screens[3]).requestConfirm(true);
               }

               ((MenuScreen)Game.screens[3]).requestSkip(true);
               this.pendingConfirm = false;
               ((MenuScreen)Game.screens[3]).stage = 3;
               Game.inputHandler.setScreen(Game.screens[3]);
            }
         }

      }
   }

   public final void onStart() {
   }

   public final void onResume() {
   }

   public final void onFlags(long var1, long var3) {
   }
}
