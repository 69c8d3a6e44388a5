package unnamed;

/** In-stage objective tracker for race and checkpoint progress. */
public final class StageTracker {

    // ---------------------------------------------------------------
    //  Public progress-tracking fields
    // ---------------------------------------------------------------

    /** Stage flag read through the scene graph by {@link #isCleared()}. */
    public boolean locked;

    /** Total count used as the base of {@link #percent()}. */
    public int total;

    /** Count done, relative to {@link #total}. */
    public int done;

    /** Lap counter, reset by the constructor. */
    public int lapCount;

    /** Number of segments advanced so far. */
    public int passed;

    /** Stage index matched against entity kinds. */
    public int stageId;

    /** Per-segment table; its length is the number of segments. */
    public int[] targets;

    /** Per-segment counts passed to the constructor. */
    public int[] counts;

    static {
        int[] values = {5, 5, 6, 6};
    }

    // ---------------------------------------------------------------
    //  Utilities
    // ---------------------------------------------------------------

    /** Constructs a progress tracker for the specified stage. */
    public StageTracker(int stageId0, int laps, int checkpoints,
            int[] checkpointsPerLap, int[] lapTable) {
        stageId = stageId0;

        counts = checkpointsPerLap;
        targets = lapTable;
        total = 0;
        done = 0;
        lapCount = 0;
        passed = 0;
    }

    /** Returns {@link #done} as a percentage of {@link #total}. */
    public final int percent() {
        return (int) ((done / (float) total) * 100.0f);
    }

    /** Activates the entities of the next segment and advances to it. */
    public final void advance() {
        Entity[] entities = Game.vehicle.sceneGraph.entities;
        for (int i = 0; i < entities.length; i++) {
            if (entities[i].level == passed + 1 && entities[i].kind == stageId) {
                entities[i].state = 1;
            }
        }
        passed++;
    }

    /** Returns whether the stage is fully cleared. */
    public final boolean isCleared() {
        if (Game.vehicle.sceneGraph.getStage(0).locked
                || Game.vehicle.sceneGraph.getStage(1).locked
                || Game.vehicle.sceneGraph.getStage(2).locked
                || !Game.vehicle.sceneGraph.getStage(3).locked) {

            if (stageId == 3) {
                return false;
            }

            if (passed < targets.length) {
                return false;
            }

            if (!Game.vehicle.sceneGraph.getStage(stageId + 1).locked) {
                return false;
            }
            return true;
        }

        Entity[] entities = Game.vehicle.sceneGraph.entities;
        for (int i = 0; i < entities.length; i++) {
            if (entities[i].isAlive()
                    && entities[i].kind != 3
                    && !((Dice) entities[i]).hasRoll()) {
                return false;
            }
        }
        return true;
    }

    /** Returns whether the current entity is of type 42 and has rolled. */
    public static boolean isBossStage() {
        if (Game.vehicle.sceneGraph.getCurrent().type == 42
                && ((Dice) Game.vehicle.sceneGraph.getCurrent()).hasRoll()) {
            return true;
        }
        return false;
    }
}
