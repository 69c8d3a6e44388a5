/*
 * Records the outcome of one play on the stage's selected cell. apply counts the attempt and
 * compares the result index with the best index stored in the cell. It pays any money difference
 * through the StageController, keeps per-cell extreme coordinates, sets the cell to state 2,
 * refreshes the stage and saves the current slot. Callers read the flags, last reward and last
 * index after apply and clear them themselves. A stage must first be set by setStage or loadStage,
 * because setSlot, apply and findActiveCell use it without a null check.
 */
package unnamed;

public final class Battler {
    private int slot;
    private int attempts;
    private int misses;
    private int specials;
    private int threshold;
    private StageController stage;
    private int[] values;
    private boolean active;
    private int lastReward;
    private int lastIndex;
    private boolean flagUp;
    private boolean flagDown;
    
    public Battler() {
        reset();
    }
    
    /**
     * Puts every field back to its start state. values gets a fresh four-entry array and lastIndex
     * uses -1 for no result yet. The stage is dropped, so setStage or loadStage must run again
     * before any call that uses the stage.
     */
    public final void reset() {
        this.slot = 0;
        this.attempts = 0;
        this.misses = 0;
        this.specials = 0;
        this.threshold = 0;
        this.stage = null;
        this.values = new int[4];
        this.active = false;
        this.lastReward = 0;
        this.lastIndex = -1;
        this.flagUp = false;
        this.flagDown = false;
    }
    
    public final void setStage(StageController stage) {
        this.stage = stage;
    }
    
    public final StageController getStage() {
        return this.stage;
    }
    
    /**
     * Keeps the caller's array reference, so later writes through setCurrentValue also show up in
     * that array.
     */
    public final void setValues(int[] values) {
        this.values = values;
    }
    
    public final int getCurrentValue() {
        return getValue(this.slot);
    }
    
    /**
     * Unlike getValue there is no bounds or null check here, so slot must index into values.
     */
    public final void setCurrentValue(int value) {
        this.values[this.slot] = value;
    }
    
    /**
     * A null array or an index outside the array reads as 0 instead of throwing.
     */
    public final int getValue(int index) {
        return this.values != null && index >= 0 && index < this.values.length ? this.values[index] : 0;
    }
    
    /**
     * Also tells the stage which index is active, so a stage must already be set.
     */
    public final void setSlot(int slot) {
        this.slot = slot;
        this.stage.setActiveIndex(this.slot);
    }
    
    public final int getSlot() {
        return this.slot;
    }
    
    public final boolean isActive() {
        return this.active;
    }
    
    public final void setActive(boolean active) {
        this.active = active;
    }
    
    public final void deactivate() {
        this.active = false;
    }
    
    /**
     * Takes the play's result index plus three measured coordinates; result 3 counts as a special
     * and any other result as a miss. Example: a TrackNode whose stored best (entry Y) is 2 gets
     * result 0, which pays amounts[0] - amounts[2] and stores 0; a later result 1 pays nothing
     * because 1 is not below 0.
     */
    public final void apply(int resultIndex, int exitY, int exitX, int entryX) {
        int bonus;
        RaceStandings rs;
        Cell cell = this.stage.getSelectedCell();
        
        // A RaceStandings cell on its last index has the result replaced by its rank 0 and its
        // done mark cleared; otherwise it is marked done, which is what findActiveCell looks for.
        if (cell.isKindOne()) {
            rs = (RaceStandings)cell;
            if (rs.isLastIndex()) {
                resultIndex = ((RaceStandings)cell).getRank(0);
                rs.setDone(false);
            } else {
                rs.setDone(true);
            }
        }
        
        // Both flags are cleared on every call, so they describe only the latest play.
        this.flagUp = false;
        this.flagDown = false;
        ++this.attempts;
        
        if (resultIndex == 3) {
            ++this.specials;
        } else {
            ++this.misses;
        }
        
        // A flag turns on when a new coordinate beats the stored one in the same direction the
        // update below uses, so it signals a new record. For exitX on a tile size of 4 a larger
        // value beats the stored one; on other tiles a smaller one does.
        if (cell.isEmpty() && resultIndex < 3) {
            if (((TrackNode)cell).getTileSize() == 4) {
                this.flagUp = ((TrackNode)cell).getExitX() < exitX;
            } else {
                this.flagUp = ((TrackNode)cell).getExitX() > exitX;
            }
            
            this.flagDown = ((TrackNode)cell).getEntryX() < entryX;
        }
        
        this.lastReward = 0;
        this.active = true;
        
        // bonus is the best result index stored in the cell so far, with -1 meaning none yet.
        if (cell.isEmpty()) {
            bonus = ((TrackNode)cell).getEntryY();
        } else {
            bonus = ((RaceStandings)cell).getBonus();
        }
        
        // Pays only on a TrackNode or a RaceStandings on its last index, and only for a
        // non-special result that is lower than the stored best or when no best is stored.
        if ((cell.isEmpty() || cell.isKindOne() && ((RaceStandings)cell).isLastIndex()) && resultIndex < 3 && (resultIndex < bonus || bonus == -1)) {
            int[] amounts;
            if (cell.isEmpty()) {
                amounts = ((TrackNode)cell).getXCoords();
            } else {
                amounts = ((RaceStandings)cell).getAltFrames();
            }
            
            // With a previous best the payout is the difference between the two amounts, otherwise
            // the full amount, so amounts needs entries for indices 0 to 2.
            this.lastReward = bonus >= 0 ? amounts[resultIndex] - amounts[bonus] : amounts[resultIndex];
            this.stage.addMoney(this.lastReward);
            
            if (cell.isEmpty()) {
                ((TrackNode)cell).setEntryY(resultIndex);
            } else {
                ((RaceStandings)cell).setBonus(resultIndex);
            }
        }
        
        this.lastIndex = resultIndex;
        
        if (bonus == resultIndex) {
            this.lastIndex = resultIndex;
        }
        
        // Keeps per-cell extremes: the smallest exitY, the largest entryX, and for exitX the
        // largest on tile size 4 or else the smallest. A stored -1 is always replaced.
        if (cell.isEmpty()) {
            if (exitY < ((TrackNode)cell).getExitY() || ((TrackNode)cell).getExitY() == -1) {
                ((TrackNode)cell).setExitY(exitY);
            }
            
            if (((TrackNode)cell).getTileSize() == 4) {
                if (exitX > ((TrackNode)cell).getExitX() || ((TrackNode)cell).getExitX() == -1) {
                    ((TrackNode)cell).setExitX(exitX);
                }
            } else if (exitX < ((TrackNode)cell).getExitX() || ((TrackNode)cell).getExitX() == -1) {
                ((TrackNode)cell).setExitX(exitX);
            }
            
            if (entryX > ((TrackNode)cell).getEntryX() || ((TrackNode)cell).getEntryX() == -1) {
                ((TrackNode)cell).setEntryX(entryX);
            }
        }
        
        // The save runs only after all cell and counter updates above.
        cell.setState(2);
        this.stage.update();
        SaveStore.saveSlot(this.slot);
    }
    
    /**
     * Returns the first RaceStandings cell that apply marked done, or null if none is.
     */
    public final Cell findActiveCell() {
        Cell[] cells = this.stage.getCells();
        
        for (int i = 0; i < cells.length; ++i) {
            if (cells[i].isKindOne() && ((RaceStandings)cells[i]).isDone()) {
                return cells[i];
            }
        }
        
        return null;
    }
    
    public final int getReward() {
        return this.lastReward;
    }
    
    public final void clearReward() {
        this.lastReward = 0;
    }
    
    public final int getLastIndex() {
        return this.lastIndex;
    }
    
    public final void resetIndex() {
        this.lastIndex = -1;
    }
    
    public final boolean isFlagUp() {
        return this.flagUp;
    }
    
    public final void clearFlagUp() {
        this.flagUp = false;
    }
    
    public final boolean isFlagDown() {
        return this.flagDown;
    }
    
    public final void clearFlagDown() {
        this.flagDown = false;
    }
    
    public final void setLimit(int limit) {
        this.threshold = limit;
    }
    
    public final int getLimit() {
        return this.threshold;
    }
    
    public final void setAttempts(int attempts) {
        this.attempts = attempts;
    }
    
    public final int getAttempts() {
        return this.attempts;
    }
    
    public final void setMisses(int misses) {
        this.misses = misses;
    }
    
    public final int getMisses() {
        return this.misses;
    }
    
    public final void setSpecials(int specials) {
        this.specials = specials;
    }
    
    public final int getSpecials() {
        return this.specials;
    }
    
    /**
     * An item stays locked while its threshold exceeds the current slot's value; an equal value
     * unlocks it.
     */
    public final boolean isLocked(Item item) {
        return item.getThreshold() > this.getValue(this.slot);
    }
    
    /**
     * Replaces the stage with one newly parsed from the data resource, resets the menu selection
     * to 0 and refreshes the new stage.
     */
    public final void loadStage() {
        this.stage = DataLoader.load();
        Main.MenuScreen.selectedIndex = 0;
        this.stage.update();
    }
}
