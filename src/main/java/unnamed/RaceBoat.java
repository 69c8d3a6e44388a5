/*
 * Race-mode boat logic built on StrokeTracker: it forwards checkpoint, lap and speed data to the
 * host CarController's body2 and keeps lap times, pickups and a countdown. update runs
 * processInput before the inherited update, so a pickup's time bonus is added before the countdown
 * subtracts dt; it then records best laps and, in mode 4, settles the outcome from score and
 * thresholds. setLevel is the per-tick movement step, choosing body2's maximum travel from the
 * respawn, cooldown or penalty state before calling body2.update. boostTimer is static, so all
 * instances share one boost countdown.
 */
package unnamed;

public final class RaceBoat extends StrokeTracker {
    private int bestTime = 0;
    private int lapTime = 0;
    /**
     * Set to 3000 by any pickup and reduced by dt on each update; a value at or below zero means
     * no boost.
     */
    public static int boostTimer = 0;

    public int itemCount; 

    /**
     * Needs at least three entries, since update reads index 2 directly.
     */
    public int[] thresholds;

    public int timeLeft;

    public RaceBoat(CarController ctlr, int level, int[] zoneData, int threshold) {
        super(ctlr, level, zoneData, threshold);
    }


    public final void resetStage() {
        super.resetStage();
        ((CarController)host).body2.reset();
        boostTimer = 0;
        lapTime = 0;
        itemCount = 0;
    }


    public final int readInput() {
        // Example: stage 2 with the lap flag set and checkpoint 3 of 10 give phase 3, correction
        // -1 and 3 + 2*10 - 1 = 22; without the flag the result is 3 + 10 = 13, a running
        // checkpoint count across laps.
        int phase = ((CarController)host).body2.isLapCompleted() ? (stage + 1) : stage;
        int correction = 0;

        if (phase != stage) {
            correction = -1;
        }

        int base = ((CarController)host).body2.getCheckpoint();
        int mult = ((CarController)host).body2.getCheckpointCount();

        return base + (phase - 1) * mult + correction;
    }


    public final int readSensor() {
        return ((CarController)host).body2.getCheckpointCount();
    }


    /**
     * Whatever the flag, clears body2's lap-completed flag, so readInput stops counting the extra
     * lap.
     */
    public final void setActive(boolean _flag) {
        ((CarController)host).body2.setLapCompleted(false);
       
    }

  
    public final int readState() {
        return ((CarController)host).body2.getCheckpointDistance();
    }

  
	public final int getBestTime(){
		return bestTime;
	}


	public final void resetWorld() {
		((CarController)host).crash();
	}


    public final void update(int dt) {
        processInput();
        super.update(dt);

        if (!strokeDone && !inactive) {
           
            lapTime += dt;
        }

        if (strokeDone) {
            if (bestTime == 0 || lapTime < bestTime) {
                bestTime = lapTime;
            }
            // Restarts at dt rather than zero, so the frame that closed the lap counts toward the
            // next one.
            lapTime = dt;
            strokeDone = false;
        }

        switch (mode) {
        case 4: {
            if (!inactive) {
                timeLeft -= dt;
            }


            if (timeLeft <= 0) {
                if (score < thresholds[0]) {
                    complete = true;
                    setPhase(3);
                    combo = 3;
                } else {
                    // Every threshold reached overwrites combo, so the last match wins: with
                    // thresholds {100, 200, 300} and score 250, combo becomes 2 and then 1.
                    for (int i = 0; i < thresholds.length; i++) {
                        if (score >= thresholds[i]) {
                            combo = 2 - i;
                            setPhase(combo);
                            finished = true;
                        }
                    }
                }
            } else {
                // Reaching thresholds[2] before time runs out ends the race at once and adds the
                // remaining time to the score; the finished flag limits this to one run.
                if (score >= thresholds[2] && !finished) {
                    score += timeLeft;
                    finished = true;

                    setPhase(0);
                    combo = 0;
                }
            }
            break;
        }
        }

        host.updateWobble(dt);
       
        if (boostTimer > 0) {
            boostTimer -= dt;
        }
    }


    public final int getPickupType() {
        return lastResult;
    }


    public final void processInput() {
        super.processInput();
      
        
        // A lastResult of -1 skips the boost and every pickup effect.
        if (lastResult == -1) return;

        boostTimer = 3000;

        switch (lastResult) {
        case 4: { 
            // time pickup: adds 11 seconds, 2 more when the id is 26
            int penalty = 0;
            if (Game.scoreboard.getStage().getSelectedTarget().getIndex() == 26) {
                penalty = 2000; 
            }
            timeLeft += 11000 + penalty;
            break;
        }
        default:
            itemCount++;
        }
    }

    public final void setOffset(float ox, float oy, float oz) {
        super.setOffset(ox, oy, oz);
        ((CarController)host).body2.travelStep = oz;
    }


    public final void setTransform(float ox, float oy, float oz, float s) {
        // Goes through this class's setOffset, so body2's travelStep is set as well.
        setOffset(ox, oy, oz);
        ((CarController)host).body2.baseSpeed = s;
    }


    public final void advance() {
        ((CarController)host).resetWheel();
    }

  
    public final void setLevel(byte tick) {
        // A respawn clears cooldown and penalty and returns before body2.update runs.
        if (((CarController)host).respawning) {
            cooldown = 0;
            penalty = 0;
            ((CarController)host).body2.speedFraction = 0;
            ((CarController)host).body2.maxTravel = offsetY;
            return;
        }

        // endPos is copied from startPos once for each new tick value; repeated calls with the
        // same tick skip the copy.
        if (this.sampleTick != tick) {
            this.sampleTick = tick;
            endPos.copyFrom(startPos);
        }

        if (inactive) {
            advance();
        }

        // cooldown and penalty drop by 50 per call, so a value of 200 lasts four calls; cooldown
        // is checked first and wins when both are set.
        if (cooldown > 0) {
            cooldown -= 50;
            ((CarController)host).body2.maxTravel = offsetY + offsetX;
        } else if (penalty > 0) {
            // speedFraction is halved on every call made while penalty remains, so two calls take
            // 1.0 to 0.25.
            penalty -= 50;
            ((CarController)host).body2.maxTravel = offsetY * 0.5f;
            ((CarController)host).body2.speedFraction *= 0.5f;
        } else {
            ((CarController)host).body2.maxTravel = offsetY;
        }

        ((CarController)host).body2.update(hasCooldown());
    }
}
