/*
 * Tracks one racer's run over a course. updateProgress walks through gate coordinates and stages,
 * and stepControl reacts to checkpoint crossings by changing energy, streak and disqualification.
 * In mode 3, per-stage scores are kept in stageValues and summed into total. Subclasses supply the
 * control methods, and setEngine(false) is called whenever a new stage begins. The constructor
 * leaves gateIndex at 0, while resetRun sets it to 1.
 */
package unnamed;

public abstract class RacerBase {
	public Boat host;
	public int frameCount;
	public int gateCount;
	/**
	 * Holds x,z pairs: gate n sits at gates[2n] and gates[2n+1], so a 6-element array holds three
	 * gates.
	 */
	public int[] gates;
	public int gateIndex;
	public boolean finished;
	public boolean halted;
	public int stageCount;
	public int stage;
	public int pace;
	public int phase;
	public int timeLimit;
	public int distance;
	public boolean gateReached;
	public int routeIndex;
	public int lastResult;
	public int energy;
	public int streak;
	public int[] history;
	public Vector3D pos;
	public Vector3D target;
	public int timer;
	public int penaltyTime;
	public int mode;
	public int[] stageValues;
	public int total;
	/**
	 * Points per stage in mode 3, indexed by pace, so pace must stay within 0..3 wherever it is
	 * used here.
	 */
	public static final int[] scoreTable = {4, 2, 1, 0};
	public boolean aborted;
	public boolean restart;
	public float offsetX;
	public float offsetY;
	public byte sideKind;
	public boolean disqualified;

	public abstract int getThrottle();
	public abstract int getRudder();
	public abstract void setEngine(boolean enabled);
	public abstract int getBrake();
	public abstract void setGear(byte gear);
	public abstract void advance();

	public RacerBase(Boat boat, int stages, int[] gateData, int style) {
		host = boat;
		stageCount = stages;
		gates = gateData;
		mode = style;
		pos = host.center.copyPosition();
		target = host.center.copyPosition();
		history = new int[4];
		lastResult = -1;
		stage = 1;
		distance = 0;
		if (mode == 3) {
			stageValues = new int[stageCount];
			total = 0;
		}
	}

	public void setOffset(float ox, float oy, float unused) {
		offsetX = ox;
		offsetY = oy;
	}

	public void updateProgress(int elapsed) {
		// A gate counts as reached when the host centre is within 2000 units of it on both x and
		// z.
		if (Math.abs(host.center.getX() - gates[2 * gateIndex]) < 2000
				&& Math.abs(host.center.getZ() - gates[2 * gateIndex + 1]) < 2000) {
			++gateIndex;
			// The stage ends once gateIndex runs past the last pair; with 6 entries this happens
			// when gateIndex reaches 3.
			if (2 * gateIndex >= gates.length) {
				gateReached = true;
				if (mode == 3) {
					total += scoreTable[pace];
					stageValues[stage - 1] = scoreTable[pace];
				}
				if (stage >= stageCount) {
					finished = true;
				} else {
					switch (mode) {
						case 2: {
							restart = true;
							++stage;
							setEngine(false);
							gateIndex = 1;
							break;
						}
						default: {
							gateIndex = 1;
							++stage;
							setEngine(false);
						}
					}
				}
			}
		}
		// distance grows by elapsed only while the racer is neither disqualified, finished nor
		// aborted.
		halted = disqualified || finished || aborted;
		if (!halted) {
			distance += elapsed;
		}
	}

	public final void setStageValue(int stage, int gateType) {
		// Only indices below each array's length are written; any other call changes nothing.
		if (stage < stageValues.length && gateType < scoreTable.length) {
			stageValues[stage] = scoreTable[gateType];
		}
	}

	public final void computeTotal() {
		// Rebuilds total from stageValues, which is allocated only when mode is 3.
		total = 0;
		for (int i = 0; i < stageValues.length; ++i) {
			total += stageValues[i];
		}
	}

	public void resetRun() {
		routeIndex = 0;
		gateIndex = 1;
		lastResult = -1;
		streak = 0;
		energy = 0;
		for (int i = 0; i < history.length; ++i) {
			history[i] = 0;
		}
		total = 0;
		stage = 1;
		finished = false;
		disqualified = false;
		aborted = false;
		halted = false;
		distance = 0;
		host.center.set(0, 0, 0);
		host.center.setActive(false);
		pos = host.center.copyPositionTo(pos);
		target = host.center.copyPositionTo(target);
	}

	public final void incrementTick() {
		++pace;
	}

	public final boolean hasEnergy() {
		// stepControl caps energy at 5, so a boost needs a full bar and useBoost empties it.
		return energy >= 5;
	}

	public final void useBoost() {
		energy -= 5;
		timer = 2500;
	}

	public final boolean isTimerRunning() {
		return timer > 0;
	}

	public void stepControl() {
		pos = host.transformPoint(pos);
		switch (mode) {
			case 4: {
				// In mode 4 the checkpoint index is shifted by Game.frameCount while the game runs
				// and the shifted index is inside the array; otherwise routeIndex is used as it
				// is.
				if (Game.running && routeIndex + Game.frameCount < TrackLoader.checkPoints.length) {
					lastResult = TrackLoader.checkPoints[routeIndex + Game.frameCount].checkCrossing(pos.x, pos.z, target.x, target.z);
					break;
				}
				lastResult = TrackLoader.checkPoints[routeIndex].checkCrossing(pos.x, pos.z, target.x, target.z);
				break;
			}
			default: {
				lastResult = TrackLoader.checkPoints[routeIndex].checkCrossing(pos.x, pos.z, target.x, target.z);
			}
		}
		// Any result other than -1 counts as a crossing and advances routeIndex, which wraps to 0
		// after Game.frameCount - 1 in mode 4 and after the last checkpoint otherwise.
		if (lastResult != -1) {
			++routeIndex;
			if (mode == 4) {
				if (routeIndex > Game.frameCount - 1) {
					routeIndex = 0;
				}
			} else if (routeIndex > TrackLoader.checkPoints.length - 1) {
				routeIndex = 0;
			}
			switch (lastResult) {
				case 0: {
					energy = 0;
					++streak;
					// Only resetRun lowers streak in this class, so the third result 0 since a
					// reset disqualifies; in mode 3 it also marks the current and all later stages
					// -1.
					if (streak >= 3) {
						disqualified = true;
						if (mode == 3) {
							total = -1;
							for (int i = stage - 1; i < stageCount; ++i) {
								stageValues[i] = -1;
							}
						}
						phase = 3;
					}
					// The 1000 penalty is set only when no boost timer is running.
					if (timer > 0) break;
					penaltyTime = 1000;
					return;
				}
				case 2: {
					++energy;
					if (energy > 5) {
						energy = 5;
						return;
					}
					break;
				}
				case 3: {
					// Example: energy 4 plus 2 gives 6, which is clamped to 5.
					energy += 2;
					if (energy > 5) {
						energy = 5;
					}
				}
			}
		}
	}
}
