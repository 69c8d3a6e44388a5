package unnamed;

/**
 * Vehicle variant that layers steering input, a shadow node and blink
 * visibility on top of the base {@link Boat} physics.
 */
public final class Creature extends Boat {

    /** Wrap limit of the cycle timer in milliseconds. */
    public static final int FLASH_DURATION = 1500;
    /** Starting value of the fade timer in milliseconds. */
    public static final int FLASH_END_MS = 1750;
    /** Start of the second visible blink window in milliseconds. */
    public static final int FLASH_START_MS = 700;
    /** End of the second visible blink window in milliseconds. */
    public static final int FLASH_END_OFFSET_MS = 1050;
    /** Start of the first visible blink window in milliseconds. */
    public static final int FLASH_SHOW_START_MS = 1400;
    /** End of the first visible blink window in milliseconds. */
    public static final int FLASH_SHOW_END_MS = 1750;

    /** Primary racing model. */
    public Racer model;

    /** Shadow node group, or {@code null} after unloading. */
    public NodeGroup shadow;

    private int cycleTime = 0;
    private int fadeTimer = 0;
    private boolean visible = true;

    /** True while the blink sequence runs. */
    public boolean fading;
    private int actionMask;
    private boolean pendingFlash;

    public Creature(boolean useLod) {
        super(useLod);
        fading = false;
    }

    public Creature() {
        fading = false;
        lodEnabled = false;
    }

    /** Resets model-level state and visibility. */
    public final void resetBoat() {
        super.resetBoat();
        visible = true;
        fading = false;
    }

    /** Kicks off the blink effect. */
    public final void startFade() {
        model.respawn();
        fading = true;
        fadeTimer = FLASH_END_MS;
    }

    /**
     * Initializes the racer model at the current position.
     *
     * @param pattern asset index passed to the base class
     * @param input   physics input, or {@code null}
     */
    public final void setup(int pattern, Input input) {
        try {
            super.loadAssets(pattern);

            // The shadow sits at half the vehicle coordinates, raised by 20.
            shadow = new NodeGroup();
            shadow.setPosition(posX >> 1, posY >> 1, 20 + (posZ >> 1));

            // No model in center-mesh mode.
            if (!centerMesh) {
                root.attachNode(shadow);
                model = new Racer(posX, posY, posZ, 0, 0, 0, root, TrackLoader.splineTrack);
                if (input != null) {
                    model.applyInput(input);
                }
            }
        } catch (Exception e) {
            // Setup errors are passed on to the caller.
            throw new RuntimeException(e);
        }
    }

    public final void unload() {
        super.unload();
        if (model != null) {
            model.release();
            model = null;
        }
        shadow = null;
    }

    public final void stopAction() {
        model.brake();
    }

    public final void startTurnLeft() {
        model.steerRight();
        actionMask |= 1;
    }

    public final void startTurnRight() {
        model.steerLeft();
        actionMask |= 2;
    }

    public final void flash() {
        Racer.freeze();
        // Consumed by the next updateRudder call.
        pendingFlash = true;
    }

    public final void updateRudder(int dt) {
        cycleTime += dt;
        if (cycleTime > FLASH_DURATION) {
            cycleTime = 0;
        }

        // Blink visibility toggling.
        if (fading) {
            fadeTimer -= dt;
            if (fadeTimer <= 0) {
                fading = false;
                visible = true;
            } else {
                // Visible only inside the blink windows.
                visible = (fadeTimer >= FLASH_SHOW_START_MS && fadeTimer <= FLASH_SHOW_END_MS)
                        || (fadeTimer >= FLASH_START_MS && fadeTimer <= FLASH_END_OFFSET_MS);
            }
        }

        // Decay drift angle toward center.
        if (driftOffset < 0) {
            driftOffset += dt >> 3;
            driftOffset = (int) (driftOffset * 0.9f);
        } else if (driftOffset > 0) {
            driftOffset -= dt >> 3;
            driftOffset = (int) (driftOffset * 0.9f);
        }

        // Apply steering input.
        if ((actionMask & 1) != 0) {
            driftOffset -= dt;
        }
        if ((actionMask & 2) != 0) {
            driftOffset += dt;
        }

        // Drift angle scaled by speed, clamped to +-300.
        steerTarget = (int) (model.speed * driftOffset);
        if (steerTarget > 300) {
            steerTarget = 300;
        } else if (steerTarget < -300) {
            steerTarget = -300;
        }

        actionMask = 0;
        super.updateRudder(dt);

        // Fold in a pending flash request.
        rudderReturning |= pendingFlash;
        pendingFlash = false;

        // Scale rotation amplitude with speed ratio.
        rudderAngle = (int) (rudderAngle * (model.speed / model.maxSpeed));
    }

    /** Renders only when currently visible (respects blink visibility). */
    public final void render(Scene3 scene3) {
        if (visible) {
            super.render(scene3);
        }
    }

    public final void renderWithSprite(Scene3 scene3) {
        super.renderWithSprite(scene3);
    }

}
