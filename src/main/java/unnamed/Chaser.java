/*
 * Drives a computer-controlled racer around a spline. Each update copies the physics body's pose
 * into the scene node, adjusts speed and pushes flagged body vertex groups toward the current
 * target point. It advances to later waypoints once the body is within 1000 units of the target in
 * both x and z. Target points are shifted along the track tangent by a random offset. updateTimer
 * re-poses the body on the track after its vertex or grounding condition has held until the timer
 * runs out, and respawnAt places it at the first track point.
 */
package unnamed;

import java.util.Random;

/**
 * NPC racer that follows a track spline.
 * Uses a PhysicsBody for position/orientation.
 */
public final class Chaser {

    private PhysicsBody body;
    private SceneNode scene;
    private Transform3 transform;

    public float maxSpeed;
    public float acceleration;
    public int jitterRange;
    private boolean blocked, reversing = false;

    public float speed;
    /**
     * Static, so one forward direction is shared by every chaser. It is used while the body's turn
     * timer runs.
     */
    public static float forwardX, forwardZ;

    private Spline track;
    private int waypoint, targetWaypoint;
    private boolean lapDone;
    /**
     * Current target point: the track point at waypoint plus a tangent offset.
     */
    private float[] position;
    private float[] tangent;

    private boolean stopped;
    private long timerMillis;

    public Chaser(float x, float y, float mass, float maxSpd, float accel, float jitter,
                  SceneNode node, Spline track) {
        scene = node;
        this.track = track;
        body = new PhysicsBody(x, y, mass, 0.0f, y / 2.0f, 0.0f, 0.35f, 0.75f);
        body.mesh.setDirty(true);
        speed = 0;
        waypoint = 0;
        lapDone = false;
        transform = new Transform3();
        position = new float[3];
        tangent = new float[3];
        // Game.random is shared and is created by the first chaser that finds it null.
        if (Game.random == null) {
            Game.random = new Random();
        }
        stopped = false;
    }

    /**
     * Clears progress and the stopped flag only. The body pose and the target point are left as
     * they are.
     */
    public final void reset() {
        speed = 0;
        waypoint = 0;
        lapDone = false;
        stopped = false;
    }

    /**
     * After this the body, scene, transform and track are null, so no other method may be called.
     */
    public final void dispose() {
        if (body != null) {
            body.release();
            body = null;
        }
        scene = null;
        transform = null;
        track = null;
    }

    public final void applyInput(InputEvent input) {
        body.applyInput(input);
    }

    public final void respawnAt(int dx, int dz, int angle) {
        if (track != null) {
            waypoint = 0;
            lapDone = false;
            transform.reset();
            // The pose is track point 0 rotated by angle about y, then shifted dx along the
            // transform's first row and dz along its third.
            position = track.getPoint(0, position);
            transform.setAngles(0, angle, 0);
            transform.setTranslation((int) position[0], (int) position[1], (int) position[2]);
            transform.translate(0, 0, 0);
            transform.moveAlongRow0(dx);
            transform.moveAlongRow2(dz);
            body.setPose(transform);
            // Copies the body's pose back into the scene node so the node matches the new physics
            // state.
            scene.getTransform().set(body.applyTransform(scene.getTransform()));
            scene.translate(0, 0, 0);
            scene.setActive(true);
        }
    }

    public final float[] transformPoint(float[] dest) {
        return body.transformVertices(dest);
    }

    /**
     * Navigate along the spline track.
     *
     * @param player player position; waypoints close to it get only a small offset
     * @param boost  when true, adds extra speed while not stopped
     */
    public final void update(Vector3D player, boolean boost) {
        // The scene node is synced before this update's changes, so the node shows the pose from
        // the previous update's movement.
        scene.getTransform().set(body.applyTransform(scene.getTransform()));
        scene.translate(0, 0, 0);
        scene.setActive(true);

        if (track != null && body.mesh.isAlive()) {
            // Example with maxSpeed 10 and acceleration 1: from 9, boost gives 9.5, acceleration
            // gives 10.5, and the clamp below brings it back to 10. Once stopped, speed only
            // decays by 2 percent each update.
            if (boost && !stopped) {
                speed += 0.5f;
            }

            if (speed < maxSpeed && !stopped) {
                speed += acceleration;
            } else if (stopped) {
                speed *= 0.98f;
            } else {
                speed = maxSpeed;
            }
            if (speed > maxSpeed) {
                speed = maxSpeed;
            }

            // Turn timer: either steer directly toward the waypoint or follow the forward vector.
            float dirX, dirY, dirZ;

            // When the turn timer is 1, nextInt(100) > 50 selects steering toward the waypoint
            // with 49 in 100 odds. Either branch below then takes the timer to 0. reversing keeps
            // its value until the next such draw.
            if (body.turnTimer == 1) {
                reversing = Game.random.nextInt(100) > 50;
                if (reversing) {
                    body.turnTimer = 1;
                }
            }

            if (body.turnTimer > 0 && !reversing) {
                dirX = speed * forwardX;
                dirY = 0;
                dirZ = speed * forwardZ;
                body.turnTimer--;
            } else {
                // Direction from the body's reference vertex to the target point, scaled so its
                // length equals speed.
                dirX = position[0] - body.mesh.vertices[4];
                dirY = position[1] - body.mesh.vertices[5];
                dirZ = position[2] - body.mesh.vertices[6];
                float mag = (float) Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
                float s = speed / mag;
                dirX *= s;
                dirY *= s;
                dirZ *= s;
                if (body.turnTimer > 0) {
                    body.turnTimer--;
                }
            }

            // Add the movement to each enabled axis
            if (body.mesh.touched[2]) {
                body.mesh.vertices[24] += dirX;
                body.mesh.vertices[25] += dirY;
                body.mesh.vertices[26] += dirZ;
            }
            if (body.mesh.touched[3]) {
                body.mesh.vertices[34] += dirX;
                body.mesh.vertices[35] += dirY;
                body.mesh.vertices[36] += dirZ;
            }

            // Waypoint arrival check
            if (Math.abs((int) body.mesh.vertices[4] - position[0]) < 1000
                    && Math.abs((int) body.mesh.vertices[6] - position[2]) < 1000) {
                // Skips every consecutive waypoint that also lies within the box. Past the last
                // point it wraps to 0 and marks the lap done. blocked is recomputed for each
                // waypoint, and the last one checked wins.
                while (Math.abs((int) body.mesh.vertices[4] - position[0]) < 1000
                        && Math.abs((int) body.mesh.vertices[6] - position[2]) < 1000) {
                    waypoint++;
                    if (waypoint >= track.getPointCount()) {
                        lapDone = true;
                        waypoint = 0;
                    }
                    position = track.getPoint(waypoint, position);

                    // Wide offset unless the player is close to this waypoint
                    if (player != null
                            && MathUtil.abs((int) position[0] - player.vx) < 100
                            && MathUtil.abs((int) position[1] - player.vy) < 100
                            && MathUtil.abs((int) position[2] - player.vz) < 100) {
                        blocked = false;
                    } else {
                        blocked = true;
                    }
                }

                tangent = track.getTangentDirection(waypoint, tangent);
                // Example with jitterRange 40 while blocked: 20 minus 0..39 gives -19..20.
                // Otherwise 5 minus 0..9 gives -4..5. A zero becomes 1, so the point always moves
                // along the tangent. jitterRange must be positive for nextInt.
                int offset;
                if (blocked) {
                    offset = (jitterRange >> 1) - Game.random.nextInt(jitterRange);
                } else {
                    offset = 5 - Game.random.nextInt(10);
                }
                if (offset == 0) {
                    offset = 1;
                }
                position[0] = position[0] + offset * tangent[0];
                position[1] = position[1] + offset * tangent[1];
                position[2] = position[2] + offset * tangent[2];
            }

            // Slow down while a turn direction is set
            if (body.mesh.frame >= 0) {
                // Applied after the movement, so it shrinks the next update's step. It compounds:
                // 10 becomes 7.225 after two updates.
                speed *= 0.85f;
            }
        }
    }

    public final void updateTimer(int dt) {
        // timerMillis starts at 0 and is refilled to 2500 only by the else branch. The full 2500
        // ms countdown therefore runs only after a call where the condition was false. Once the
        // timer runs out, every further qualifying call re-poses the body.
        if (body.mesh.vertices[45] < body.mesh.vertices[5] + 20.0f || body.isGrounded()) {
            timerMillis -= dt;
            if (timerMillis < 0) {
                // Previous waypoint, wrapping from 0 to the last point, so the body is placed on
                // the segment leading to the current waypoint.
                targetWaypoint = waypoint - 1;
                if (targetWaypoint < 0) {
                    targetWaypoint = track.getPointCount() - 1;
                }
                float ax = track.getCoordinate(targetWaypoint, 0);
                float ay = track.getCoordinate(targetWaypoint, 1);
                float az = track.getCoordinate(targetWaypoint, 2);
                float bx = track.getCoordinate(waypoint, 0);
                float by = track.getCoordinate(waypoint, 1);
                float bz = track.getCoordinate(waypoint, 2);
                float cx = bx - ax;
                float cy = by - ay;
                float cz = bz - az;
                int scale = 4096;
                // Scales the segment direction to length 4096. For example, (3, 0, 4) has length 5
                // and becomes (2457.6, 0, 3276.8) before the int casts in setElements.
                float s = scale / (float) Math.sqrt(cx * cx + cy * cy + cz * cz);
                cx *= s;
                cy *= s;
                cz *= s;
                // Rotation terms come from the scaled direction and translation terms from the
                // previous waypoint, with 50 added to its y before negation.
                transform.setElements((int) cz, 0, (int) cx, (int) ax, 0, -scale,
                        -(int) cy, -((int) ay + 50), (int) cx, 0, -(int) cz, -(int) az);
                body.setPose(transform);
                scene.getTransform().set(body.applyTransform(scene.getTransform()));
                scene.translate(0, 0, 0);
                scene.setActive(true);
            }
        } else {
            timerMillis = 2500;
        }
    }

    public final int getDistanceToTarget() {
        // Larger of the x and z gaps to the target point; gaps of 300 and 800 give 800.
        return Math.max(
                Math.abs((int) body.mesh.vertices[4] - (int) position[0]),
                Math.abs((int) body.mesh.vertices[6] - (int) position[2]));
    }

    public final int getWaypointCount() {
        return track.getPointCount();
    }

    public final int getWaypoint() {
        return waypoint;
    }

    public final boolean isLapDone() {
        return lapDone;
    }

    public final void setLapDone(boolean v) {
        lapDone = v;
    }

    public final void halt() {
        // Only reset clears this flag.
        stopped = true;
    }
}
