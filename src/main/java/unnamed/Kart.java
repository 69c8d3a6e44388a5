/*
 * Drives one kart as a pinned PhysicsBody whose mesh holds particles ten floats apart, with each
 * particle's position at offsets +4..+6. Each update copies the body's pose to the scene node and
 * adjusts speedFraction for boost, auto-acceleration and decay. While the mesh reports touches, it
 * pushes the particles to steer and drive. It then advances checkpoint progress along the track
 * Spline, reacts to a non-negative mesh.frame, and puts the kart back on the track when its
 * recovery countdown runs out. frozen is static, so freeze() stops auto-acceleration for every
 * kart until a constructor or reset clears it.
 */
package unnamed;

public final class Kart {

    /**
     * The constructor does not assign maxTravel, travelStep or baseSpeed; its integer arguments go
     * only to PhysicsBody.
     */
    public float maxTravel;
    public float travelStep;
    public float baseSpeed;
    /**
     * Turn strength used by steerLeft and steerRight. update sets it to baseSpeed, or 1.75 times
     * that while boosting, so it is zero before the first update.
     */
    private float speedLimit;
    /**
     * Counts updates down to the next periodic recovery check and is refilled from respawnDelay.
     */
    private int respawnTimer;
    private int respawnDelay = 10;

    private static float stiffness = 0.1f;

    /**
     * Forward speed; getSpeed reports it times 500, so 0.2 reads as 100.
     */
    public float speedFraction;
    private float steerInput;

    private SceneNode physics;

    private PhysicsBody body;

    private Transform3 transform;

    /**
     * Drive vector kept between updates and recomputed only while particle 2 or 3 is touched.
     */
    private float normalX, normalY, normalZ;

    public boolean vibrateEnabled;
    private static float dampingFactor = 0.1f;
    public static boolean autoAccelerate;
    private boolean lapCompleted;

    private Spline track;
    private int checkpoint = 0;
    private static boolean frozen;

    /**
     * Countdown in steps of 50 toward repositioning the kart; 2500 is its full value.
     */
    private long recoveryTimer;
    private Vector3D cameraTarget;

    private static byte MODE_NONE = 0, MODE_ACTIVE = 1, MODE_PAUSED = 2;

    private boolean boosting;

    public Kart(int maxSpeed, int travelStep, int baseSpeed, int colorIndex, int _length,
            int _height, SceneNode physics, Spline track) {
        new Vector3D();
        new Vector3D();
        this.physics = physics;
        // travelStep / 2 is integer division here, so 5 gives 2.
        body = new PhysicsBody(maxSpeed, travelStep, baseSpeed, 0.0f, travelStep / 2, 0.0f,
                stiffness, dampingFactor);
        body.pinned = true;
        this.track = track;
        steerInput = 0;
        speedFraction = 0;
        normalX = normalY = normalZ = 0;
        body.mesh.setDirty(true);
        transform = new Transform3();
        frozen = false;
        cameraTarget = new Vector3D();
        checkpoint = 0;
        lapCompleted = false;
        if (physics != null) {
            physics.translate(0, 0, 0);
            physics.setActive(true);
        }
        boosting = false;
    }

    public final void dispose() {
        physics = null;
        cameraTarget = null;
        if (body != null) {
            body.release();
            body = null;
        }
        transform = null;
    }

    public final void reset() {
        checkpoint = 0;
        lapCompleted = false;
        frozen = false;
        steerInput = 0;
        speedFraction = 0;
        normalX = normalY = normalZ = 0;
    }

    public final void render(InputEvent event) {
        body.applyInput(event);
    }

    public final void brake() {
        // Removes a quarter of travelStep only while the speed is above that amount, so braking
        // never takes a positive speed to zero. With travelStep 0.04, a speed of 0.011 drops to
        // 0.001 and 0.008 stays as it is.
        if (speedFraction > travelStep * 0.25f) {
            speedFraction -= (travelStep * 0.25f);
        }
    }

    public final void steerRight() {
        steerInput = speedLimit;
    }

    public final void steerLeft() {
        steerInput = -speedLimit;
    }

    public final void steer(float value) {
        // The value is clamped to -1..1 and its sign flipped. With baseSpeed 2, an input of 0.5
        // gives -1, or -1.75 if the previous update was boosting.
        if (value > 1.0f) {
            value = 1.0f;
        }
        if (value < -1.0f) {
            value = -1.0f;
        }
        steerInput = baseSpeed * -value;
        if (boosting) {
            steerInput *= 1.75f;
        }
    }

    public final int getLapCount() {
        return 0;
    }

    public final int getSpeed() {
        return (int) (speedFraction * 500);
    }

    public final void update(boolean b) {
        boosting = b;
        // The scene node takes the body's pose first, so the particle changes made below show on
        // the node only after the next update.
        physics.getTransform().set(body.applyTransform(physics.getTransform()));
        physics.translate(0, 0, 0);
        physics.setActive(true);

        // The node's forward axis is 4096-based fixed point; scaling turns it into floats shared
        // through Chaser's static fields.
        Chaser.forwardX = physics.getForwardX() * (1f / 4096);
        Chaser.forwardZ = physics.getForwardZ() * (1f / 4096);
        if (b) {
            speedFraction += 0.0085f;
            speedLimit = baseSpeed * 1.75f;
        } else {
            speedLimit = baseSpeed;
        }
        // Adds travelStep only while the result cannot pass maxTravel - travelStep, then clamps.
        // With maxTravel 1 and a step of 0.05, a speed of 0.96 gets nothing and a boosted 1.02 is
        // cut to 1. Without autoAccelerate there is no cap.
        if (autoAccelerate && !frozen) {
            if (speedFraction < maxTravel - travelStep) {
                speedFraction += travelStep;
            }
            if (speedFraction > maxTravel) {
                speedFraction = maxTravel;
            }
        }

        // The drive direction runs from particle 0 (offset 4) to particle 3 (offset 34) and is
        // rescaled to length speedFraction: a 200-unit span at speed 0.5 gives a vector of length
        // 0.5. That vector is later added 50 times over to touched particles 2 and 3.
        if (body.mesh.touched[2] || body.mesh.touched[3]) {
            normalX = body.mesh.vertices[34] - body.mesh.vertices[4];
            normalY = body.mesh.vertices[35] - body.mesh.vertices[5];
            normalZ = body.mesh.vertices[36] - body.mesh.vertices[6];
            float reta = (float) Math.sqrt(normalX * normalX + normalY * normalY + normalZ * normalZ);
            float sr = speedFraction / reta;
            normalX *= sr;
            normalY *= sr;
            normalZ *= sr;
        }

        // Steering twists the body. A 7.5-unit axis from particle 0 to particle 1 moves particles
        // 0 and 1 by -0.15 × steerInput along it and particles 2 and 3 by +0.85 × steerInput. With
        // steerInput 2, that is -2.25 and +12.75 units.
        if (body.mesh.touched[0] || body.mesh.touched[1] || body.mesh.touched[2] || body.mesh.touched[3]) {
            float x = (body.mesh.vertices[14] - body.mesh.vertices[4]);
            float y = (body.mesh.vertices[15] - body.mesh.vertices[5]);
            float z = (body.mesh.vertices[16] - body.mesh.vertices[6]);
            float retb = (float) Math.sqrt(x * x + y * y + z * z);
            float ps = 2.5f * 3f / retb;
            x *= ps;
            y *= ps;
            z *= ps;
            final float TRACTION = 0.15f,
                    SLIP = 0.85f;
            float tx = steerInput * TRACTION;
            float my = steerInput * SLIP;
            body.mesh.vertices[4] -= tx * x;
            body.mesh.vertices[5] -= tx * y;
            body.mesh.vertices[6] -= tx * z;
            body.mesh.vertices[14] -= tx * x;
            body.mesh.vertices[15] -= tx * y;
            body.mesh.vertices[16] -= tx * z;
            body.mesh.vertices[24] += my * x;
            body.mesh.vertices[25] += my * y;
            body.mesh.vertices[26] += my * z;
            body.mesh.vertices[34] += my * x;
            body.mesh.vertices[35] += my * y;
            body.mesh.vertices[36] += my * z;
        }

        if (body.mesh.touched[2]) {
            body.mesh.vertices[24] += (50 * normalX);
            body.mesh.vertices[25] += (50 * normalY);
            body.mesh.vertices[26] += (50 * normalZ);
        }

        if (body.mesh.touched[3]) {
            body.mesh.vertices[34] += (50 * normalX);
            body.mesh.vertices[35] += (50 * normalY);
            body.mesh.vertices[36] += (50 * normalZ);
        }

        // Speed decays by 2% every update, and steering must be set again before each update.
        if (speedFraction != 0) {
            speedFraction *= 0.98f;
        }
        steerInput = 0;

        // Progress counts when particle 0 is within 1500 units of the next track point on every
        // axis, which is a box test. Passing the last point wraps to 0 and sets lapCompleted,
        // which stays set until setLapCompleted or reset.
        if (track != null) {
            if (checkpoint < track.getPointCount()) {
                if (Math.abs((int) body.mesh.vertices[4] - track.getCoordinate(checkpoint, 0)) < 1500
                        && Math.abs((int) body.mesh.vertices[5] - track.getCoordinate(checkpoint, 1)) < 1500
                        && Math.abs((int) body.mesh.vertices[6] - track.getCoordinate(checkpoint, 2)) < 1500) {
                    checkpoint++;
                    if (checkpoint == track.getPointCount()) {
                        checkpoint = 0;
                        lapCompleted = true;
                    }
                }
            }
        }

        // A non-negative mesh.frame is used as a particle base offset from 0 to 70. It vibrates if
        // enabled and cuts speed by a quarter. It also aims cameraTarget at that particle's x and
        // z (z less 15), with y halfway between two fixed particles' y values; for example, 100
        // and 140 give 120.
        if (body.mesh.frame >= 0) {
            if (vibrateEnabled) {
                Game.display.vibrate(100);
            }
            speedFraction *= 0.75f;
            if (body.mesh.frame == 0 || body.mesh.frame == 30
                    || body.mesh.frame == 40 || body.mesh.frame == 70) {
                cameraTarget.vx = (int) body.mesh.vertices[body.mesh.frame + 4];
                cameraTarget.vy = ((int) body.mesh.vertices[5]
                        + (int) body.mesh.vertices[45]) >> 1;
                cameraTarget.vz = (int) body.mesh.vertices[body.mesh.frame + 6] - (15);
            } else if (body.mesh.frame == 10 || body.mesh.frame == 20
                    || body.mesh.frame == 50 || body.mesh.frame == 60) {
                cameraTarget.vx = (int) body.mesh.vertices[body.mesh.frame + 4];
                cameraTarget.vy = ((int) body.mesh.vertices[15]
                        + (int) body.mesh.vertices[65]) >> 1;
                cameraTarget.vz = (int) body.mesh.vertices[body.mesh.frame + 6] - (15);
            }
        }

        // The recovery block runs after respawnDelay updates, on any contact, or on every update
        // once recoveryTimer is below 2500. While particle 4 (offset 45) sits less than 20 above
        // particle 0, or the body is grounded, the timer loses 50; otherwise it refills. From
        // 2500, it takes 51 such updates in a row before the kart is put back.
        respawnTimer--;
        if (respawnTimer <= 0 || body.mesh.frame >= 0 || recoveryTimer < 2500) {
            respawnTimer = respawnDelay;
            if (body.mesh.vertices[45] < body.mesh.vertices[5] + 20 || body.isGrounded()) {
                recoveryTimer -= 50;
                if (recoveryTimer < 0 && track != null) {
                    // Put the kart back on the track, facing from the previous checkpoint to the current one
                    int iIndex;
                    // Checkpoint 0 takes the last track point as its predecessor.
                    if ((iIndex = checkpoint - 1) < 0) {
                        iIndex = track.getPointCount() - 1;
                    }
                    float dfx1 = track.getCoordinate(iIndex, 0),
                            dfy1 = track.getCoordinate(iIndex, 1),
                            dfz1 = track.getCoordinate(iIndex, 2),
                            dfx2 = track.getCoordinate(checkpoint, 0),
                            dfy2 = track.getCoordinate(checkpoint, 1),
                            dfz2 = track.getCoordinate(checkpoint, 2),
                            ddx = (dfx2 - dfx1),
                            ddy = (dfy2 - dfy1),
                            ddz = (dfz2 - dfz1);
                    // The direction is scaled to length 4096, so (0,0,0) to (0,0,300) becomes
                    // (0,0,4096). The pose's translation comes from the previous point, with its y
                    // offset by 50.
                    float pf = 4096.0f / (float) Math.sqrt(ddx * ddx + ddy * ddy + ddz * ddz);
                    ddx *= pf;
                    ddy *= pf;
                    ddz *= pf;
                    transform.setElements((int) (ddz), 0, (int) ddx, (int) dfx1,
                            0, -4096, -(int) ddy, -((int) dfy1 + 50),
                            (int) ddx, 0, -(int) ddz, -(int) dfz1);
                    body.setPose(transform);
                    physics.getTransform().set(body.applyTransform(physics.getTransform()));
                    physics.translate(0, 0, 0);
                    physics.setActive(true);
                }
            } else {
                recoveryTimer = 2500;
            }
        }
    }

    /**
     * Same track repositioning as in update, available on demand; it also refills recoveryTimer to
     * 2500. checkpoint stays below the point count because update wraps it.
     */
    public final void respawn() {
        if (track != null) {
            int iIndex;
                    if ((iIndex = checkpoint - 1) < 0) {
                        iIndex = track.getPointCount() - 1;
                    }
                    float dfx1 = track.getCoordinate(iIndex, 0),
                            dfy1 = track.getCoordinate(iIndex, 1),
                            dfz1 = track.getCoordinate(iIndex, 2),
                            dfx2 = track.getCoordinate(checkpoint, 0),
                            dfy2 = track.getCoordinate(checkpoint, 1),
                            dfz2 = track.getCoordinate(checkpoint, 2),
                            ddx = (dfx2 - dfx1),
                            ddy = (dfy2 - dfy1),
                            ddz = (dfz2 - dfz1);
                    float pf = 4096.0f / (float) Math.sqrt(ddx * ddx + ddy * ddy + ddz * ddz);
                    ddx *= pf;
                    ddy *= pf;
                    ddz *= pf;
                    transform.setElements((int) (ddz), 0, (int) ddx, (int) dfx1,
                            0, -4096, -(int) ddy, -((int) dfy1 + 50),
                            (int) ddx, 0, -(int) ddz, -(int) dfz1);
                    body.setPose(transform);
                    physics.getTransform().set(body.applyTransform(physics.getTransform()));
                    physics.translate(0, 0, 0);
                    physics.setActive(true);
            recoveryTimer = 2500;
        }
    }

    public final float[] transform(float[] v) {
        return body.transformVertices(v);
    }

    public final Vector3D getCamera() {
        return body.getPosition();
    }

    /**
     * Builds a pose rotated about y by the height argument at (x, y, z), then moved _length along
     * its first row axis and _height along its third; the scene node is left inactive.
     */
    public final void placeAt(int x, int y, int z, int height,
            int _length, int _height) {
        Transform3 transform2 = new Transform3();
        transform2.reset();
        transform2.setAngles(0, height, 0);
        transform2.setTranslation(x, y, z);
        transform2.translate(0, 0, 0);
        transform2.moveAlongRow0(_length);
        transform2.moveAlongRow2(_height);
        body.setPose(transform2);
        physics.getTransform().set(body.applyTransform(physics.getTransform()));
        physics.translate(0, 0, 0);
        physics.setActive(false);
    }

    /**
     * Same as placeAt but without the row offsets.
     */
    public final void resetPosition(int x, int y, int z, int height) {
        Transform3 transform2 = new Transform3();
        transform2.reset();
        transform2.setAngles(0, height, 0);
        transform2.setTranslation(x, y, z);
        body.setPose(transform2);
        physics.getTransform().set(body.applyTransform(physics.getTransform()));
        physics.translate(0, 0, 0);
        physics.setActive(false);
    }

    public final int getCheckpoint() {
        return checkpoint;
    }

    public final int getCheckpointCount() {
        return track.getPointCount();
    }

    public final boolean isLapCompleted() {
        return lapCompleted;
    }

    public final void setLapCompleted(boolean b) {
        lapCompleted = b;
    }

    /**
     * Returns the larger of the x and z gaps from particle 0 to the next checkpoint, ignoring y;
     * gaps of 300 and 1200 give 1200.
     */
    public final int getCheckpointDistance() {
        int cpx = Math.abs((int) body.mesh.vertices[4] - (int) track.getCoordinate(checkpoint, 0)),
                cpz = Math.abs((int) body.mesh.vertices[6] - (int) track.getCoordinate(checkpoint, 2));
        return Math.max(cpx, cpz);
    }

    public static void freeze() {
        frozen = true;
    }
}
