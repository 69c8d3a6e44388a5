package unnamed;

/**
 * Lap and gate tracker of an AI boat: the StrokeTracker over the boat's Chaser, as RaceBoat is
 * over the player's Kart.
 */
public final class AiCar extends StrokeTracker {

    public AiCar(GameScreen opponent, int laps, int[] checkPoints, int mode) {
        super(opponent, laps, checkPoints, mode);
    }

    /** Top speed, aim jitter and acceleration of the Chaser; level is the course's AI strength. */
    public final void setSkill(float maxSpeed, float jitter, float accel, int level) {
        setOffset(0.0f, maxSpeed, 0.0f);
        ((GameScreen) host).gameView.maxSpeed = maxSpeed;
        ((GameScreen) host).gameView.jitterRange = (int) jitter;
        ((GameScreen) host).gameView.acceleration = accel;
    }

    public final void resetStage() {
        super.resetStage();
        ((GameScreen) host).gameView.reset();
    }

    /** Waypoints passed: the current one plus one lap of waypoints per finished lap. */
    public final int readInput() {
        int phase = ((GameScreen) host).gameView.isLapDone() ? (stage + 1) : stage;
        int correction = 0;

        if (phase != stage) {
            correction = -1;
        }

        return ((GameScreen) host).gameView.getWaypoint() + (phase - 1) * ((GameScreen) host).gameView.getWaypointCount() + correction;
    }

    public final int readSensor() {
        return ((GameScreen) host).gameView.getWaypointCount();
    }

    public final void setActive(boolean flag) {
        ((GameScreen) host).gameView.setLapDone(false);
    }

    public final int readState() {
        return ((GameScreen) host).gameView.getDistanceToTarget();
    }

    public final void advance() {
        ((GameScreen) host).gameView.halt();
    }

    public final void update(int dt) {
        processInput();
        super.update(dt);
        host.updateWobble(dt);
    }

    /** One 50 ms step: speed limits from boost and penalty, then the Chaser steers. */
    public final void setLevel(byte tick) {
        if (this.sampleTick != tick) {
            this.sampleTick = tick;
            endPos.copyFrom(startPos);
        }

        if (inactive) {
            advance();
        }

        if (cooldown > 0) {
            cooldown -= 50;
            ((GameScreen) host).gameView.maxSpeed = offsetY + offsetX;
        } else if (penalty > 0) {
            penalty -= 50;
            ((GameScreen) host).gameView.maxSpeed = offsetY * 0.5f;
            ((GameScreen) host).gameView.speed *= 0.5f;
        } else {
            ((GameScreen) host).gameView.maxSpeed = offsetY;
        }

        ((GameScreen) host).gameView.update(null, hasCooldown());
    }
}
