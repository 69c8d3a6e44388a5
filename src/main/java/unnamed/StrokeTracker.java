package unnamed;

/**
 * Tracks a vehicle's progress along a path of checkpoint coordinates over a
 * number of laps, scores each finished lap and grades the track segments the
 * vehicle passes. The abstract hooks are supplied by subclasses.
 */
public abstract class StrokeTracker {
    /** Score for each grade index. */
    private static int[] scoreTable = { 4, 2, 1, 0 };

    /** The vehicle being tracked. */
    public Vehicle host;

    /** Vehicle position sampled on the last segment test. */
    public Vector3D startPos;

    /** Second position passed to the segment test. */
    public Vector3D endPos;

    /** When true, the run counts as inactive. */
    public boolean locked;

    /** Set when a lap is finished in mode 2. */
    public boolean retried;

    /** Index of the next segment to test. */
    public int cursor;

    /** Result of the last segment test; -1 when no segment matched. */
    public int lastResult;

    private int[] counts;

    /** Set to 2500 when the streak is spent. */
    public int cooldown;

    /** Set to 1000 on a result of 0 while no cooldown is running. */
    public int penalty;

    /**
     * Modes 2, 3 and 4 behave differently: mode 2 sets retried at each lap end, mode 3 keeps
     * per-lap scores, and mode 4 confines segment tests to one section.
     */
    protected int mode;

    /** Per-lap scores; only allocated in mode 3. */
    private int[] patternScores;

    /** Running total of patternScores. */
    private int patternTotal;

    /** All laps are done. */
    protected boolean finished;

    /** Set while the run is complete, finished or locked. */
    protected boolean inactive;

    /** Grade index used to score a finished lap. */
    protected int combo;

    /** Sum of the update deltas while the run is active. */
    protected int score;

    /** Current lap, starting at 1. */
    protected int stage;

    /** Set to 3 when the run fails. */
    private int phase;

    private int timer;

    /** Set once the path of a lap has been covered. */
    protected boolean strokeDone;

    /** Number of results of 0 since the last reset. */
    private int successes;

    /** Index of the next checkpoint in pathPoints. */
    private int pointIndex;

    /** Streak points, capped at 5. */
    private int streak;

    public int strokeCount;

    /** Checkpoint coordinates as consecutive pairs. */
    private int[] pathPoints;

    /** Number of laps. */
    private int pathLength;

    public int missCount;

    protected float offsetX;

    protected float offsetY;

    protected byte sampleTick;

    /** Set after three results of 0. */
    public boolean complete;

    /**
     * pathPoints holds checkpoints as x,y pairs, and pathLength is the lap count, which in mode 3
     * also sizes patternScores. The lap counter starts at 1 and lastResult at -1, meaning nothing
     * has matched yet.
     */
    public StrokeTracker(Vehicle host, int pathLength, int[] pathPoints, int mode) {
        this.host = host;
        this.pathLength = pathLength;
        this.pathPoints = pathPoints;
        this.mode = mode;
        Vector3D start = this.host.pivot.getInverseTranslation();
        Vector3D end = this.host.pivot.getInverseTranslation();
        this.startPos = start;
        this.endPos = end;
        this.counts = new int[4];
        this.lastResult = -1;
        this.stage = 1;
        this.score = 0;
        if (mode == 3) {
            this.patternScores = new int[this.pathLength];
            this.patternTotal = 0;
        }

    }

    public abstract int readInput();

    public abstract int readSensor();

    /** Stores the x and y offsets; the third value is ignored. */
    protected void setOffset(float x, float y, float z) {
        this.offsetX = x;
        this.offsetY = y;
    }

    /**
     * Advances to the next checkpoint when the vehicle is near the current one,
     * handles the end of a lap and accumulates the delta while active.
     */
    public void update(int delta) {
        // Checkpoint i is stored at pathPoints[2i] and [2i+1]; it counts as reached when both
        // pivot values are strictly within 2000 of it. For example, pointIndex 3 compares against
        // entries 6 and 7.
        if (Math.abs(this.host.pivot.getWorldX() - this.pathPoints[2 * this.pointIndex]) < 2000
                && Math.abs(this.host.pivot.getWorldZ() - this.pathPoints[2 * this.pointIndex + 1]) < 2000) {
            this.pointIndex++;
            // A lap ends once the index passes the last pair. With 8 entries (4 checkpoints), this
            // happens when pointIndex reaches 4.
            if (2 * this.pointIndex >= this.pathPoints.length) {
                this.strokeDone = true;
                if (this.mode == 3) {
                    // The lap score is looked up by grade index, so combo must stay within 0..3 or
                    // the lookup throws. For example, combo 1 adds 2.
                    this.patternTotal = this.patternTotal + scoreTable[this.combo];
                    // stage counts from 1, so lap N is stored in slot N-1.
                    this.patternScores[this.stage - 1] = scoreTable[this.combo];
                }

                // On the last lap neither stage nor pointIndex is changed; the run only becomes
                // finished.
                if (this.stage >= this.pathLength) {
                    this.finished = true;
                } else
                    switch (this.mode) {
                        case 2:
                            this.retried = true;
                            ++this.stage;
                            this.setActive(false);
                            // Later laps restart at checkpoint 1, not 0, the same as after
                            // resetStage.
                            this.pointIndex = 1;
                            break;
                        default:
                            this.pointIndex = 1;
                            ++this.stage;
                            this.setActive(false);
                    }
            }
        }

        // inactive is rebuilt on every update, so a value set anywhere else lasts only until the
        // next call. The score grows only while the run is active.
        this.inactive = this.complete || this.finished || this.locked;
        if (!this.inactive) {
            this.score = this.score + delta;
        }

    }

    /** Returns whether the run is complete, finished or locked. */
    public final boolean isInactive() {
        return this.inactive;
    }

    /** Returns the per-lap scores (only allocated in mode 3). */
    public final int[] getPatternScores() {
        return this.patternScores;
    }

    /** Overwrites one per-lap score with the score of a grade index. */
    public final void setPatternScore(int lap, int grade) {
        // Only the upper bounds are checked, so callers must pass non-negative values. This is
        // only usable in mode 3, where patternScores exists.
        if (lap < this.patternScores.length && grade < scoreTable.length) {
            this.patternScores[lap] = scoreTable[grade];
        }

    }

    /** Recomputes patternTotal by summing patternScores. */
    public final void recomputeTotal() {
        // After a failure in mode 3 the remaining slots hold -1, and those are summed too. For
        // example, laps scored 4 and 2 plus three -1 slots give 3.
        this.patternTotal = 0;

        for (int i = 0; i < this.patternScores.length; ++i) {
            this.patternTotal += this.patternScores[i];
        }

    }

    /** Returns the running total of the lap scores. */
    public final int getPatternTotal() {
        return this.patternTotal;
    }

    /** Resets the run state, counters and flags. */
    public void resetStage() {
        // cooldown, penalty, combo, phase, timer and patternScores are left as they are.
        this.cursor = 0;
        this.pointIndex = 1;
        this.lastResult = -1;
        this.successes = 0;
        this.streak = 0;

        for (int i = 0; i < this.counts.length; ++i) {
            this.counts[i] = 0;
        }

        this.patternTotal = 0;
        this.stage = 1;
        this.finished = false;
        this.complete = false;
        this.locked = false;
        this.inactive = false;
        this.score = 0;
        this.host.pivot.translate(0, 0, 0);
        this.host.pivot.setActive(false);
        // Both positions are resampled so the next segment test starts from the current pose.
        this.startPos = this.host.pivot.inversePoint(this.startPos);
        this.endPos = this.host.pivot.inversePoint(this.endPos);
    }

    /** Returns the current lap. */
    public final int getStage() {
        return this.stage;
    }

    /** Returns the grade index. */
    public final int getCombo() {
        return this.combo;
    }

    public final int getPhase() {
        return this.phase;
    }

    /** Sets the grade index. */
    public final void setCombo(int combo) {
        this.combo = combo;
    }

    public final void setPhase(int phase) {
        this.phase = phase;
    }

    /** True once all laps are done. */
    public final boolean isFinished() {
        return this.finished;
    }

    /** Returns the accumulated delta. */
    public final int getScore() {
        return this.score;
    }

    /** Increments the grade index. */
    public final void incrementCombo() {
        ++this.combo;
    }

    public final void setTimer(int timer) {
        this.timer = timer;
    }

    public final int getTimer() {
        return this.timer;
    }

    /** True when the streak has reached 5. */
    public final boolean isStreakFull() {
        return this.streak >= 5;
    }

    /** Consumes 5 streak points and starts the 2500 cooldown. */
    public final void spendStreak() {
        // Callers should check isStreakFull first; otherwise the streak drops below 0.
        this.streak -= 5;
        this.cooldown = 2500;
    }

    /** Returns whether the cooldown is still running. */
    public final boolean hasCooldown() {
        return this.cooldown > 0;
    }

    /** Tests the current segment against the vehicle position and applies the result. */
    public void processInput() {
        // Only startPos is refreshed here; this method leaves endPos unchanged.
        this.startPos = this.host.pivot.inversePoint(this.startPos);
        switch (this.mode) {
            case 4:
                // In mode 4 with looping on, the tested segment is offset by sectionLength, but
                // only while that index stays inside the table.
                if (Game.altLane
                        && this.cursor + Game.finishIndex < Collision.checkPoints.length) {
                    this.lastResult = Collision.checkPoints[this.cursor + Game.finishIndex].intersectSegment(this.startPos.vx,
                            this.startPos.vz, this.endPos.vx, this.endPos.vz);
                } else {
                    this.lastResult = Collision.checkPoints[this.cursor].intersectSegment(this.startPos.vx, this.startPos.vz,
                            this.endPos.vx, this.endPos.vz);
                }
                break;
            default:
                this.lastResult = Collision.checkPoints[this.cursor].intersectSegment(this.startPos.vx, this.startPos.vz,
                        this.endPos.vx, this.endPos.vz);
        }

        // A result of -1 leaves the cursor and every counter unchanged.
        if (this.lastResult != -1) {
            ++this.cursor;
            if (this.mode == 4) {
                // Mode 4 wraps within the first sectionLength segments, while the other modes wrap
                // over the whole table. For example, with sectionLength 5, cursor 4 becomes 5 and
                // then 0.
                if (this.cursor > Game.finishIndex - 1) {
                    this.cursor = 0;
                }
            } else if (this.cursor > Collision.checkPoints.length - 1) {
                this.cursor = 0;
            }

            switch (this.lastResult) {
                case 0:
                    // A result of 0 clears the streak. The third such result since the last reset
                    // completes the run and sets phase 3.
                    this.streak = 0;
                    ++this.successes;
                    if (this.successes >= 3) {
                        this.complete = true;
                        if (this.mode == 3) {
                            // In mode 3 the total and every lap from the current one onward are
                            // set to -1.
                            this.patternTotal = -1;

                            for (int lap = this.stage - 1; lap < this.pathLength; ++lap) {
                                this.patternScores[lap] = -1;
                            }
                        }

                        this.phase = 3;
                    }

                    if (this.cooldown <= 0) {
                        this.penalty = 1000;
                    }
                    break;
                case 2:
                    // A result of 2 adds 1 and a result of 3 adds 2, both capped at 5; any other
                    // result only moves the cursor. For example, streak 4 plus a result of 3 gives
                    // 5.
                    ++this.streak;
                    if (this.streak > 5) {
                        this.streak = 5;
                        return;
                    }
                    break;
                case 3:
                    this.streak += 2;
                    if (this.streak > 5) {
                        this.streak = 5;
                    }
            }
        }

    }

    public final int getStreak() {
        return this.streak;
    }

    public final int getSuccesses() {
        return this.successes;
    }

    public abstract void setActive(boolean active);

    public abstract int readState();

    public abstract void setLevel(byte level);

    public abstract void advance();
}
