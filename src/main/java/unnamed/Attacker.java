/*
 * Extends RacerBase and drives the host, cast to Creature, and its model. setGear is a per-step
 * update that sets the model's root height from timer and penaltyTime. updateProgress calls
 * stepControl, adds each step's progress to pendingDamage, and keeps the smallest per-gate total
 * in hitCount. In mode 4 it also counts damage down and sets pace and phase from thresholds. The
 * static globalTimer is shared by every instance: it is set to 3000 whenever stepControl yields a
 * result and is then reduced by progressRate.
 */
package unnamed;

public final class Attacker extends RacerBase {

	public static int globalTimer;
	public int hitCount;
	public int pendingDamage;
	public int damage;
	public int[] thresholds;
	public int skillCount;

	public Attacker(final Creature creature, final int mode, final int[] gates, final int vehicleIdx) {
		super(creature, mode, gates, vehicleIdx);
	}

	public final void resetRun() {
		super.resetRun();
		((Creature)super.host).model.unload();
		Attacker.globalTimer = 0;
		this.pendingDamage = 0;
		this.skillCount = 0;
	}

	public final int getThrottle() {
		// With centerMesh set, off is stage + 1 and t is -1. Example: stage 2 with centerMesh
		// gives cameraBehind + 2 * frameSize - 1, and without it gives cameraBehind + frameSize.
		int off = ((Creature)super.host).model.centerMesh ? (super.stage + 1) : super.stage;
		int t = (off != super.stage) ? -1 : 0;
		return ((Creature)super.host).model.cameraBehind + (off - 1) * ((Creature)super.host).model.getFrameSize() + t;
	}

	public final int getRudder() {
		return ((Creature)super.host).model.getFrameSize();
	}
	
	public final void setCenterMesh(boolean center) {
		((Creature)super.host).model.centerMesh = center;
	}

	public final int getBrake() {
		return ((Creature)super.host).model.getBrake();
	}

	public final void resetFrame() {
		((Creature)super.host).startFade();
	}

	public final void setGear(byte gear) {
		// While the host fades, the timers and drift are zeroed and root is reset, and the method
		// returns before any gear, halt or rudder handling.
		if (((Creature)super.host).fading) {
			super.timer = 0;
			super.penaltyTime = 0;
			((Creature)super.host).model.driftOffset = 0.0f;
			((Creature)super.host).model.root = super.offsetY;
			return;
		}
		if (super.sideKind != gear) {
			super.sideKind = gear;
			super.target.apply(super.pos);
		}
		if (super.halted) {
			this.advance();
		}
		// Each call uses up 50 of timer first, and only then 50 of penaltyTime. Root is raised by
		// offsetX during the timer, and root and drift are halved during the penalty.
		if (super.timer > 0) {
			super.timer -= 50;
			((Creature)super.host).model.root = super.offsetY + super.offsetX;
		}
		else if (super.penaltyTime > 0) {
			super.penaltyTime -= 50;
			((Creature)super.host).model.root = super.offsetY * 0.5f;
			((Creature)super.host).model.driftOffset *= 0.5f;
		}
		else {
			((Creature)super.host).model.root = super.offsetY;
		}
		((Creature)super.host).model.updateRudder(this.isTimerRunning());
	}

	public final void advance() {
		((Creature)super.host).flash();
	}

	public final int getSkillId() {
		return super.lastResult;
	}

	public final void stepControl() {
		super.stepControl();
		if (super.lastResult != -1) {
			Attacker.globalTimer = 3000;
			switch (super.lastResult) {
				case 4: {
					final int playerId = Game.vehicle.player.getStats().id;
					// Result 4 refills damage by 11000, or by 13000 when the player's stats id is
					// 26. Any other result only counts a skill.
					this.damage += 11000 + ((playerId == 26) ? 2000 : 0);
					break;
				}
				default: {
					++this.skillCount;
					break;
				}
			}
		}
	}

	public final void setOffset(final float offsetX, final float offsetY, final float offsetZ) {
		super.setOffset(offsetX, offsetY, offsetZ);
		((Creature)super.host).model.body = offsetZ;
	}

	/**
	 * Sets body through the three-argument overload, then sets center.
	 */
	public final void setOffset(final float offsetX, final float offsetY, final float offsetZ, final float center) {
		this.setOffset(offsetX, offsetY, offsetZ);
		((Creature)super.host).model.center = center;
	}

	public final void updateProgress(final int progressRate) {
		this.stepControl();
		super.updateProgress(progressRate);
		if (!super.gateReached && !super.halted) {
			this.pendingDamage += progressRate;
		}
		if (super.gateReached) {
			// A hitCount of 0 counts as unset, so hitCount keeps the smallest pendingDamage seen
			// at any gate. pendingDamage then restarts from this step's progress.
			if (this.hitCount == 0 || this.pendingDamage < this.hitCount) {
				this.hitCount = this.pendingDamage;
			}
			this.pendingDamage = progressRate;
			super.gateReached = false;
		}
		switch (super.mode) {
			case 4: {
				if (!super.halted) {
					this.damage -= progressRate;
				}
				if (this.damage <= 0) {
					if (super.distance < this.thresholds[0]) {
						super.disqualified = true;
						super.phase = 3;
						super.pace = 3;
					}
					else {
						// Later indices overwrite earlier ones, so pace becomes 2 minus the last
						// matching index. Example: thresholds {100, 200, 300} and distance 250
						// match i = 0 and 1, giving pace 1.
						for (int i = 0; i < this.thresholds.length; ++i) {
							if (super.distance >= this.thresholds[i]) {
								super.pace = 2 - i;
								super.phase = super.pace;
								super.finished = true;
							}
						}
					}
					break;
				}
				// Reaching thresholds[2] while damage remains adds the leftover damage to distance
				// and sets pace and phase to 0. This needs thresholds to have at least three
				// entries.
				if (super.distance >= this.thresholds[2] && !super.finished) {
					super.distance += this.damage;
					super.finished = true;
					super.phase = 0;
					super.pace = 0;
					break;
				}
				break;
			}
		}
		super.host.updateRudder(progressRate);
		if (Attacker.globalTimer > 0) {
			Attacker.globalTimer -= progressRate;
		}
	}
}
