/*
 * Progress record for a play session: a slot index into four stored values, hit counters, and the
 * outcome of the last graded attempt, tied to the TurnManager that init loads. recordHit grades
 * the turn manager's active tile, updates that tile's stored bests and the running time total, and
 * sets the early, late and delta fields. It then advances the round and saves the current slot.
 * The clear methods reset those outcome fields one at a time.
 */
package unnamed;

final public class PlayState
{
    public PlayState()
    {
        reset();
    }

    public final void reset()
    {
        this.slot = 0;
        this.attempts = 0;
        this.misses = 0;
        this.perfects = 0;
        this.bestDelay = 0;
        this.track = null;
        this.values = new int[4];
        // lastGrade of -1 means no attempt has been graded yet, and track stays null until init
        // loads it.
        this.dirty = false;

        this.lastDelta = 0;
        this.lastGrade = -1;
        this.wasEarly = false;
        this.wasLate = false;
    }

    public final int currentValue()
    {
        return valueAt(this.slot);
    }

    public final void setCurrentValue(final int value)
    {
        // Unlike valueAt there is no range check, so slot must be 0 to 3 or the write throws.
        this.values[this.slot] = value;
    }

    public final int valueAt(final int index_)
    {
        // A missing array or an out-of-range index yields 0 instead of throwing.
        if ((this.values != null) && (index_ >= 0) && (index_ < this.values.length))
        {
            return this.values[index_];
        }
        return 0;
    }

    public final void selectSlot(final int slot_)
    {
        // Requires init to have run, since reset leaves track null.
        this.slot = slot_;
        this.track.activePlayer=this.slot;
    }

    public final void clearDirty()
    {
        this.dirty = false;
    }

    public final void clearDelta()
    {
        this.lastDelta = 0;
    }

    public final void clearGrade()
    {
        this.lastGrade = -1;
    }

    public final void clearEarly()
    {
        this.wasEarly = false;
    }

    public final void clearLate()
    {
        this.wasLate = false;
    }

    public final boolean isBeyondBest(final Scene scene)
    {
        // Example: a required value of 3 against a slot value of 2 gives true, while equal values
        // give false.
        if (scene.requiredValue > valueAt(this.slot))
        {
            return true;
        }
        return false;
    }

    public final void init()
    {
        // Replaces the track with freshly loaded data, and progress is zeroed before the first
        // advanceRound.
        this.track = DataLoader.loadData();
        Settings.progress = 0;
        this.track.advanceRound();
    }

    public final Entity findSelectedTrack()
    {
        final Entity[] tiles = this.track.tiles;
        // Returns the first Dice flagged finished in tile order, or null when none is flagged.
        for (int i = 0; i < tiles.length; i++)
        {
            if (tiles[i].isDice() && ((Dice) tiles[i]).finished)
            {
                return tiles[i];
            }
        }
        return null;
    }

    public final void recordHit(int grade, final int time, int distance, final int score)
    {
        Entity tile = null;
        // The active tile must be a Dice or a GraphNode, because the casts below assume one of the
        // two. For a Dice on its last frame the caller's grade is replaced by rankOf(0) and
        // finished is cleared; otherwise finished is set.
        if ((tile = this.track.getActiveTile()).isDice())
        {
            if (((Dice) tile).isLastFrame())
            {
                grade = ((Dice) tile).rankOf(0);
                ((Dice) tile).finished = false;
            }
            else
            {
                ((Dice) tile).finished = true;
            }
        }
        this.wasEarly = false;
        this.wasLate = false;
        this.attempts++;
        // Only grade 3 counts as perfect; every other grade is counted as a miss.
        if (grade == 3)
        {
            this.perfects++;
        }
        else
        {
            this.misses++;
        }
        // Compared with the stored bests before they are updated below, so the flags describe this
        // attempt against the earlier record. For index 5 a larger distance is the record;
        // otherwise a smaller one is.
        if (tile.isGraphNode() && grade < 3)
        {
            if (((GraphNode) tile).index == 5)
            {
                this.wasEarly = (((GraphNode) tile).linkC < distance);
            }
            else
            {
                this.wasEarly = (((GraphNode) tile).linkC > distance);
            }
            this.wasLate = (((GraphNode) tile).linkA < score);
        }
        this.lastDelta = 0;
        this.dirty = true;
        // -1 means the tile has no earlier grade.
        final int previousGrade = (tile.isGraphNode() ? ((GraphNode) tile).linkB : ((Dice) tile).lastRoll);
        // A lower grade is the improvement: the delta is credited only when the grade is below 3
        // and below the earlier grade, or there is none. Example: earlier grade 2, new grade 1,
        // table[1] = 30 and table[2] = 10 give a delta of 20 added to the track time.
        if ((tile.isGraphNode() || (tile.isDice() && ((Dice) tile).isLastFrame())) && grade < 3 && (grade < previousGrade || previousGrade == -1))
        {
            final int[] table = tile.isGraphNode() ? ((GraphNode) tile).xCoords : ((Dice) tile).frames;
            this.lastDelta = (previousGrade >= 0 ? table[grade] - table[previousGrade] : table[grade]);
            this.track.addTime(this.lastDelta);
            if (tile.isGraphNode())
            {
                ((GraphNode) tile).linkB = grade;
            }
            else
            {
                ((Dice) tile).lastRoll = grade;
            }
        }
        this.lastGrade = grade;
        if (previousGrade == grade)
        {
            this.lastGrade = grade;
        }
        // -1 marks an unset record: linkD keeps the smallest time, linkC the largest distance for
        // index 5 and otherwise the smallest, and linkA the largest score.
        if (tile.isGraphNode())
        {
            if (time < ((GraphNode) tile).linkD || ((GraphNode) tile).linkD == -1)
            {
                ((GraphNode) tile).linkD = time;
            }
            if (((GraphNode) tile).index == 5)
            {
                if (distance > ((GraphNode) tile).linkC || ((GraphNode) tile).linkC == -1)
                {
                    ((GraphNode) tile).linkC = distance;
                }
            }
            else if (distance < ((GraphNode) tile).linkC || ((GraphNode) tile).linkC == -1)
            {
                ((GraphNode) tile).linkC = distance;
            }
            if (score > ((GraphNode) tile).linkA || ((GraphNode) tile).linkA == -1)
            {
                ((GraphNode) tile).linkA = score;
            }
        }
        // The tile is marked and every field above is updated before the round advances and the
        // slot is saved.
        tile.state = 2;
        this.track.advanceRound();
        SaveData.saveSlot(this.slot);
    }
    public int slot;
    public int attempts;
    public int misses;
    public int perfects;
    public int bestDelay;
    public TurnManager track;
    public int[] values;
    public int lastDelta;
    public int lastGrade;
    public boolean wasEarly;
    public boolean wasLate;
    public boolean dirty;
}
