/*
 * Tracks one stage's progress, best score, completion counters and locked flag. It consults the
 * global scoreboard to open cells and to decide whether the next stage can be unlocked. advance
 * opens the cells of the next group before counting it, and canUnlockNext compares progress with
 * the length of the requirements array.
 */
package unnamed;

public final class LevelProgress
{
    private int stageId;
    private int bestScore;
    private int progress;
    private int[] requirements;
    private int[] rewards;
    private boolean locked;
    private int total;
    private int done;
    
    static {
        final int[] sizes = { 5, 5, 6, 6 };
    }
    
    public LevelProgress(final int stageId, final int spare, final int spareLimit, final int[] rewards, final int[] requirements) {
        this.stageId = stageId;
        this.rewards = rewards;
        this.requirements = requirements;
        this.total = 0;
        this.done = 0;
        this.bestScore = 0;
        this.progress = 0;
    }
    
    public final int getStageId() {
        return this.stageId;
    }
    
    public final void setLocked(final boolean locked) {
        this.locked = locked;
    }
    
    public final boolean isLocked() {
        return this.locked;
    }
    
    public final int getProgress() {
        return this.progress;
    }
    
    public final void setProgress(final int progress) {
        this.progress = progress;
    }
    
    public final void setBestScore(final int bestScore) {
        this.bestScore = bestScore;
    }
    
    public final int getBestScore() {
        return this.bestScore;
    }
    
    public final void setTotal(final int total) {
        this.total = total;
    }
    
    public final void setDone(final int done) {
        this.done = done;
    }
    
    /**
     * Integer percentage truncated toward zero: done 3 of total 8 gives 37. With total 0, the
     * float division gives NaN for done 0, which casts to 0, or infinity for a positive done,
     * which casts to Integer.MAX_VALUE.
     */
    public final int getPercent() {
        return (int)((float)this.done / this.total * 100.0f);
    }
    
    public final int[] getRequirements() {
        return this.requirements;
    }
    
    /**
     * Sets to state 1 the cells of this stage whose group equals progress + 1. With progress 0
     * that is group 1, after which progress becomes 1, so repeated calls open the groups in order.
     */
    public final void advance() {
        final Cell[] cells = Game.scoreboard.getStage().getCells();
        for (int i = 0; i < cells.length; ++i) {
            if (cells[i].getGroup() == this.progress + 1 && cells[i].getLevel() == this.stageId) {
                cells[i].setState(1);
            }
        }
        ++this.progress;
    }
    
    public final int[] getRewards() {
        return this.rewards;
    }
    
    public final boolean canUnlockNext() {
        // When stage 3 is the only one of stages 0 to 3 locked, the result depends on every
        // kind-one cell outside level 3 having its bonus. Such cells must be RaceStandings.
        if (!Game.scoreboard.getStage().getRow(0).locked && !Game.scoreboard.getStage().getRow(1).locked && !Game.scoreboard.getStage().getRow(2).locked && Game.scoreboard.getStage().getRow(3).locked) {
            final Cell[] cells = Game.scoreboard.getStage().getCells();
            for (int i = 0; i < cells.length; ++i) {
                if (cells[i].isKindOne() && cells[i].getLevel() != 3 && !((RaceStandings)cells[i]).hasBonus()) {
                    return false;
                }
            }
            return true;
        }
        // Outside the case above, stage 3 always yields false, and the row stageId + 1 is never
        // read for it.
        if (this.stageId == 3) {
            return false;
        }
        // Otherwise every requirement must be done and the next stage's locked flag must be set.
        return this.progress >= this.requirements.length && Game.scoreboard.getStage().getRow(this.stageId + 1).locked;
    }
    
    /**
     * True only when the selected cell's value is 42 and it has its bonus. Whenever the value is
     * 42, the cast requires the selected cell to be a RaceStandings.
     */
    public static boolean isFinalStageReady() {
        return Game.scoreboard.getStage().getSelectedCell().getValue() == 42 && ((RaceStandings)Game.scoreboard.getStage().getSelectedCell()).hasBonus();
    }
}
