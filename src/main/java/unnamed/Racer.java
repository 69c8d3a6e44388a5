/*
 * Drives one kart through repeated calls to update. Each update copies the physics body's
 * transform into the camera node and applies speed, steering and drive pushes to the body's sample
 * points. It then advances checkpoints along the SplineTrack, reacts to wall hits and respawns the
 * kart when it stays stuck. Speed is a float this class integrates itself, reaching the
 * PhysicsWorld only through those pushes. Body points are laid out in blocks of ten, with
 * coordinates at offsets 4, 5 and 6 of each block; frozen and updating are static, so they act on
 * every Racer at once.
 */
package unnamed;

public final class Racer {
	public float maxSpeed;
	public float acceleration;
	public float turnRate;
	public float turnAngle;
	private int timer;
	/**
	 * timer counts update calls down; when it reaches zero the stuck check runs and timer reloads
	 * to this value.
	 */
	private int timerReset = 10;

	public static float stepSize = 0.1f;
	
	public float speed;
	public float steerInput;
	private Node camera;
	private PhysicsWorld physics;
	private Matrix matrix;
	private float dirX;
	private float dirY;
	private float dirZ;

	public boolean vibrationEnabled;
	private static float defaultDamping = 0.1f;

	public int lapCount;
	public static boolean updating;

	public boolean lapFinished;
	public SplineTrack track;
	public int checkpointIndex = 0;
	private static boolean frozen;

	/**
	 * This starts at 0, below 2500, so the stuck check runs every frame until a clear check sets
	 * it to 2500.
	 */
	private long penaltyTimer;
	public Vector3 marker;
	public static byte MODE_IDLE = 0;
	public static byte MODE_RUN = 1;
	public static byte MODE_STOP = 2;

	public Racer(int kartType, int carType, int difficultyLevel, int speedBias, int someParam,
			int boostAmount, Node cameraNode, SplineTrack splineTrack) {
		// initialize internal state
		Vector3 unused1;
		unused1 = new Vector3();
		Vector3 unused2 = new Vector3();
		camera = cameraNode;
		// This uses integer division, so carType 5 and someParam 1 pass 3.
		physics = new PhysicsWorld(kartType, carType, difficultyLevel, speedBias,
				(carType / 2) + someParam, boostAmount, stepSize, defaultDamping);
		physics.active = true;
		track = splineTrack;

		steerInput = 0;
		speed = 0;
		dirX = 0;
		dirY = 0;
		dirZ = 0;

		physics.body.solid = true;
		matrix = new Matrix();

		// frozen is static, so constructing any racer unfreezes all of them.
		frozen = false;
		marker = new Vector3();

		checkpointIndex = 0;
		lapFinished = false;

		if (camera != null) {
			camera.prepare();
			camera.refresh();
		}
	}

	public final void release() {
		camera = null;

		if (marker != null) {
			marker = null;
		}

		if (physics != null) {
			physics.release();
			physics = null;
		}

		matrix = null;
	}

	public final void reset() {
		checkpointIndex = 0;
		lapFinished = false;

		frozen = false;
		steerInput = 0;
		speed = 0;
		dirX = 0;
		dirY = 0;
		dirZ = 0;
	}

	public final void applyInput(Command command) {
		physics.applyCommand(command);
	}

	private void accelerate() {
		if (frozen) {
			return;
		}

		// Speed only steps up while a full step fits below maxSpeed. For example, with max 1.0,
		// step 0.1 and speed 0.95, speed stays at 0.95, so it normally stops short of the cap. The
		// clamp below catches the boost increment.
		if (speed < maxSpeed - acceleration) {
			speed += acceleration;
		}

		if (speed > maxSpeed) {
			speed = maxSpeed;
		}
	}

	public final void brake() {
		// Braking takes a quarter step per call, and only while more than a quarter step remains,
		// so it never brings speed to zero or below.
		if (speed > acceleration * 0.25f) {
			speed -= acceleration * 0.25f;
		}
	}

	public final void steerRight() {
		steerInput = turnAngle;
	}

	public final void steerLeft() {
		steerInput = -turnAngle;
	}

	public final int getSpeed() {
		// The value is scaled and truncated for display, so 0.2 becomes 100.
		return (int) (speed * 500);
	}

	public final void update(boolean boosted) {
		camera.transform.set(physics.getTransform(camera.transform));
		camera.setPosition(0, 0, 0);
		camera.update(true);
		// 0.00024414062 is 1/4096; it converts the camera's fixed-point direction to plain units.
		Walker.directionX = camera.getDirectionX() * 0.00024414062f;
		Walker.directionY = camera.getDirectionY() * 0.00024414062f;

		if (boosted) {
			// The boost is added before accelerate, whose clamp caps it at maxSpeed only when
			// updating is set.
			speed += 0.0085f;

			turnAngle = turnRate * 1.75f;
		} else {
			turnAngle = turnRate;
		}

		if (updating) {
			accelerate();
		}

		// The drive direction runs from the point at offset 4 to the one at 34 and is scaled to
		// length speed. With neither contact set, the previous direction is kept, but no push uses
		// it.
		if (physics.body.contacts[2] || physics.body.contacts[3]) {
			dirX = physics.body.points[34] - physics.body.points[4];
			dirY = physics.body.points[35] - physics.body.points[5];
			dirZ = physics.body.points[36] - physics.body.points[6];
			float normalizedDir = speed / (float) Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
			dirX *= normalizedDir;
			dirY *= normalizedDir;
			dirZ *= normalizedDir;
		}

		if (physics.body.contacts[0] || physics.body.contacts[1] || physics.body.contacts[2] || physics.body.contacts[3]) {
			float leftX = physics.body.points[14] - physics.body.points[4];
			float leftY = physics.body.points[15] - physics.body.points[5];
			float leftZ = physics.body.points[16] - physics.body.points[6];
			// The lateral vector runs from offset 4 to 14, scaled to length 7.5. Steering moves
			// the first two blocks against it by 15% of steerInput and the blocks at 24 and 34
			// along it by 85%.
			float normalizedLeft = 7.5f / (float) Math.sqrt(leftX * leftX + leftY * leftY + leftZ * leftZ);
			leftX *= normalizedLeft;
			leftY *= normalizedLeft;
			leftZ *= normalizedLeft;
			float frontTurn = steerInput * 0.15f;
			float rearTurn = steerInput * 0.85f;
			physics.body.points[4] -= frontTurn * leftX;
			physics.body.points[5] -= frontTurn * leftY;
			physics.body.points[6] -= frontTurn * leftZ;
			physics.body.points[14] -= frontTurn * leftX;
			physics.body.points[15] -= frontTurn * leftY;
			physics.body.points[16] -= frontTurn * leftZ;
			physics.body.points[24] += rearTurn * leftX;
			physics.body.points[25] += rearTurn * leftY;
			physics.body.points[26] += rearTurn * leftZ;
			physics.body.points[34] += rearTurn * leftX;
			physics.body.points[35] += rearTurn * leftY;
			physics.body.points[36] += rearTurn * leftZ;
		}

		if (physics.body.contacts[2]) {
			// contacts[2] and contacts[3] each push their own block by 50 times the drive vector.
			physics.body.points[24] += 50 * dirX;
			physics.body.points[25] += 50 * dirY;
			physics.body.points[26] += 50 * dirZ;
		}

		if (physics.body.contacts[3]) {
			physics.body.points[34] += 50 * dirX;
			physics.body.points[35] += 50 * dirY;
			physics.body.points[36] += 50 * dirZ;
		}

		if (speed != 0) {
			// Speed decays 2% per frame after the pushes, so it coasts down when not accelerating.
			speed *= 0.98f;
		}

		// Steering lasts one frame, so steerLeft or steerRight must be called again every frame.
		steerInput = 0;

		// waypoint tracking
		if (track != null && checkpointIndex < track.pointCount) {
			// A checkpoint counts when the body is within 1500 of it on every axis. Reaching the
			// last one wraps to 0 and raises lapFinished, which only reset and the constructor
			// clear.
			if (Math.abs((int) physics.body.points[4] - track.getCoordinate(checkpointIndex, 0)) < 1500
					&& Math.abs((int) physics.body.points[5] - track.getCoordinate(checkpointIndex, 1)) < 1500
					&& Math.abs((int) physics.body.points[6] - track.getCoordinate(checkpointIndex, 2)) < 1500) {
				checkpointIndex++;
				if (checkpointIndex == track.pointCount) {
					checkpointIndex = 0;
					lapFinished = true;
				}
			}
		}

		// wall collision
		if (physics.body.hitIndex >= 0) {
			if (vibrationEnabled) {
				Game.display.vibrate(100);
			}

			// Each hit frame cuts speed by a quarter.
			speed *= 0.75f;

			if (physics.body.hitIndex == 0 || physics.body.hitIndex == 30 || physics.body.hitIndex == 40
					|| physics.body.hitIndex == 70) {
				// The marker's x and z come from the hit block, with z lowered by 15. Its y is the
				// average of two block heights, with >>1 rounding down.
				marker.x = (int) physics.body.points[physics.body.hitIndex + 4];
				marker.y = ((int) physics.body.points[5]
						+ (int) physics.body.points[45]) >> 1;
				marker.z = (int) physics.body.points[physics.body.hitIndex + 6] - 15;
			} else if (physics.body.hitIndex == 10 || physics.body.hitIndex == 20 || physics.body.hitIndex == 50
					|| physics.body.hitIndex == 60) {
				marker.x = (int) physics.body.points[physics.body.hitIndex + 4];
				marker.y = ((int) physics.body.points[15]
						+ (int) physics.body.points[65]) >> 1;
				marker.z = (int) physics.body.points[physics.body.hitIndex + 6] - 15;
			}
		}

		timer--;
		// The stuck check runs on every tenth frame, on any hit frame, or every frame once the
		// penalty countdown has started.
		if (timer <= 0 || physics.body.hitIndex >= 0 || penaltyTimer < 2500) {
			timer = timerReset;
		} else {
			return;
		}

		// The kart counts as stuck when the offset-45 point is less than 20 above offset 5, or
		// when isStuck is true; each stuck check takes 50. From 2500, the first gated check drops
		// it to 2450, and after that it is checked every frame. So the 51st consecutive stuck
		// check reaches -50 and respawns.
		if (physics.body.points[45] < physics.body.points[5] + 20 || physics.isStuck()) {
			penaltyTimer -= 50;

			if (penaltyTimer < 0) {
				if (track != null) {
					// Index 0 wraps to the last checkpoint, so the kart restarts on the segment
					// leading to its next target.
					int prevCheckpoint = checkpointIndex - 1;
					if (prevCheckpoint < 0) {
						prevCheckpoint = track.pointCount - 1;
					}
					float[] prevPos = new float[3];
					prevPos[0] = track.getCoordinate(prevCheckpoint, 0);
					prevPos[1] = track.getCoordinate(prevCheckpoint, 1);
					prevPos[2] = track.getCoordinate(prevCheckpoint, 2);

					float[] nextPos = new float[3];
					nextPos[0] = track.getCoordinate(checkpointIndex, 0);
					nextPos[1] = track.getCoordinate(checkpointIndex, 1);
					nextPos[2] = track.getCoordinate(checkpointIndex, 2);

					float deltaX = nextPos[0] - prevPos[0];
					float deltaY = nextPos[1] - prevPos[1];
					float deltaZ = nextPos[2] - prevPos[2];

					float lengthSq = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
					// The segment direction is scaled to length 4096, matching the -4096 entry.
					// The body is placed at the previous checkpoint, offset 50 in y, facing along
					// the segment.
					float scale = 4096f / (float) Math.sqrt(lengthSq);

					float dirX = deltaX * scale;
					float dirY = deltaY * scale;
					float dirZ = deltaZ * scale;

					matrix.set((int) dirZ, 0, (int) dirX, (int) prevPos[0], 0, -4096, -(int) dirY,
							-((int) prevPos[1] + 50), (int) dirX, 0, -(int) dirZ, -(int) prevPos[2]);

					// penaltyTimer stays negative here, so if the kart is still stuck next frame
					// it respawns again. respawn resets it to 2500 instead.
					physics.setTransform(matrix);

					camera.transform.set(physics.getTransform(camera.transform));
					camera.setPosition(0, 0, 0);
					camera.update(true);
				}
			}
		} else {
			penaltyTimer = 2500;
		}
	}

	/**
	 * This is the same placement as the stuck respawn in update, but it always runs when a track
	 * is set and also reloads penaltyTimer.
	 */
	public final void respawn() {
		if (track != null) {
			int prevCheckpoint = checkpointIndex - 1;
			if (prevCheckpoint < 0) {
				prevCheckpoint = track.pointCount - 1;
			}
			float[] prevPos = new float[3];
			prevPos[0] = track.getCoordinate(prevCheckpoint, 0);
			prevPos[1] = track.getCoordinate(prevCheckpoint, 1);
			prevPos[2] = track.getCoordinate(prevCheckpoint, 2);

			float[] nextPos = new float[3];
			nextPos[0] = track.getCoordinate(checkpointIndex, 0);
			nextPos[1] = track.getCoordinate(checkpointIndex, 1);
			nextPos[2] = track.getCoordinate(checkpointIndex, 2);

			float deltaX = nextPos[0] - prevPos[0];
			float deltaY = nextPos[1] - prevPos[1];
			float deltaZ = nextPos[2] - prevPos[2];

			float lengthSq = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
			float scale = 4096f / (float) Math.sqrt(lengthSq);

			float dirX = deltaX * scale;
			float dirY = deltaY * scale;
			float dirZ = deltaZ * scale;

			matrix.set((int) dirZ, 0, (int) dirX, (int) prevPos[0], 0, -4096, -(int) dirY,
					-((int) prevPos[1] + 50), (int) dirX, 0, -(int) dirZ, -(int) prevPos[2]);

			physics.setTransform(matrix);

			camera.transform.set(physics.getTransform(camera.transform));
			camera.setPosition(0, 0, 0);
			camera.update(true);
			penaltyTimer = 2500;
		}
	}

	public final float[] transformVertices(float[] vertices) {
		float[] aVec = null;
		aVec = physics.transformPoints(vertices);
		return aVec;
	}

	public final Vector3 getPosition() {
		return physics.getPosition();
	}

	/**
	 * Applied in order: yaw, then translate, then roll and pitch. Unlike update, the camera update
	 * here gets false.
	 */
	public final void placeWithRoll(int x, int y, int z, int yaw, int roll, int pitch) {
		Matrix m = new Matrix();
		m.identity();
		m.rotate(0, yaw, 0);
		m.translate(x, y, z);
		m.offset(0, 0, 0);
		m.rotateZ(roll);
		m.rotateX(pitch);
		physics.setTransform(m);
		camera.transform.set(physics.getTransform(camera.transform));
		camera.setPosition(0, 0, 0);
		camera.update(false);
	}

	public final void placeAt(int x, int y, int z, int yaw) {
		Matrix m = new Matrix();
		m.identity();
		m.rotate(0, yaw, 0);
		m.translate(x, y, z);
		physics.setTransform(m);
		camera.transform.set(physics.getTransform(camera.transform));
		camera.setPosition(0, 0, 0);
		camera.update(false);
	}

	public final int getCheckpointCount() {
		return track.pointCount;
	}

	public final int getDistanceToCheckpoint() {
		// Returns the larger of the x and z gaps, ignoring y; gaps of 300 and -800 give 800.
		return Math.max(Math.abs((int) physics.body.points[4] - (int) track.getCoordinate(checkpointIndex, 0)),
				Math.abs((int) physics.body.points[6] - (int) track.getCoordinate(checkpointIndex, 2)));
	}

	/**
	 * frozen is static, so this stops acceleration on every racer until a constructor or reset
	 * clears it.
	 */
	public static void freeze() {
		frozen = true;
	}
}
