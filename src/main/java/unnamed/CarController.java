/*
 * Turns steering input into the kart's steer and drift values each frame. Steering calls forward
 * to the Kart in body2 and set bits in steerFlags; updateWobble then decays steer, adds the held
 * directions, clamps drift and clears the bits. crash starts a respawn countdown during which the
 * model is drawn only in set windows. spawn creates body2 unless centered is set, and the steering
 * methods and updateWobble need it.
 */
package unnamed;

/**
 * Vehicle controller for the kart.
 * Handles steering, respawning after crash, wobble effects.
 */
public final class CarController extends Vehicle {
    public Kart    body2;
    public ContainerNode camera;
    /**
     * Set by resetWheel; the next updateWobble ORs it into bobbingUp and clears it.
     */
    private boolean pendingReset;
    // bit 1: steered left, bit 2: steered right since the last update
    private int     steerFlags;
    private int     cycleTime = 0;
    /**
     * Set to 1750 by crash and lowered by each updateWobble delta until it reaches zero.
     */
    private int     respawnCountdown = 0;
    public  boolean respawning;
    private boolean steeringEnabled = true;

    public CarController(final boolean b) {
        super(true);
        this.respawning = false;
    }

    public CarController() {
        this.respawning = false;
        this.centered = false;
    }

    public final void resetState() {
        super.resetState();
        this.steeringEnabled = true;
        this.respawning = false;
    }

    public final void crash() {
        this.body2.respawn();
        this.respawning = true;
        this.respawnCountdown = 1750;
    }

    public final void spawn(final int n, final InputEvent inputEvent) {
        try {
            super.loadSetup(n);
            this.camera = new ContainerNode();
            this.camera.translate(this.width >> 1, this.height >> 1, (this.depth >> 1) + 20);
            if (!this.centered) {
                this.root.addChild(this.camera);
                this.body2 = new Kart(this.width, this.height, this.depth, 0, 0, 0, this.root, Collision.splineTrack);
                if (inputEvent != null) {
                    this.body2.render(inputEvent);
                }
            }
        } catch (final Exception ex) {
            throw new RuntimeException(ex.toString());
        }
    }

    public final void release() {
        super.release();
        if (this.body2 != null) {
            this.body2.dispose();
            this.body2 = null;
        }
        this.camera = null;
    }

    public final void steerLeft() {
        this.body2.steerRight();
        this.steerFlags |= 1;
    }

    public final void steerRight() {
        this.body2.steerLeft();
        this.steerFlags |= 2;
    }

    public final void resetWheel() {
        Kart.freeze();
        this.pendingReset = true;
    }

    public final void steer(final float n) {
        if (n > 0.1f) {
            this.steerFlags |= 2;
        } else if (n < -0.1f) {
            this.steerFlags |= 1;
        }
        this.body2.steer(n);
    }

    public final void updateWobble(final int deltaTime) {
        // With the countdown at 1750, the model stays visible down to 1400, is hidden until 1050,
        // is visible again down to 700, and is hidden until zero, after which it stays visible.
        if (this.respawning) {
            this.respawnCountdown -= deltaTime;
            if (this.respawnCountdown <= 0) {
                this.respawning = false;
                this.steeringEnabled = true;
            } else {
                // blink while respawning
                this.steeringEnabled = (this.respawnCountdown >= 1400 && this.respawnCountdown <= 1750) || (this.respawnCountdown >= 700 && this.respawnCountdown <= 1050);
            }
        }
        this.cycleTime += deltaTime;
        if (this.cycleTime > 1500) {
            this.cycleTime = 0;
        }
        // Decay moves steer deltaTime/8 toward zero and then keeps 90% of it: steer 100 with delta
        // 40 becomes 95 and then about 85. A small value can cross zero.
        if (this.steer < 0) {
            this.steer += deltaTime >> 3;
            this.steer *= 0.9f;
        } else if (this.steer > 0) {
            this.steer -= deltaTime >> 3;
            this.steer *= 0.9f;
        }
        // Held directions are added after the decay at the full deltaTime, so holding a direction
        // outweighs the decay.
        if ((this.steerFlags & 0x1) != 0x0) {
            this.steer -= deltaTime;
        }
        if ((this.steerFlags & 0x2) != 0x0) {
            this.steer += deltaTime;
        }
        // drift is steer scaled by speedFraction and clamped, so a product of 400 becomes 300.
        this.drift = (int)(this.body2.speedFraction * this.steer);
        if (this.drift > 300) {
            this.drift = 300;
        } else if (this.drift < -300) {
            this.drift = -300;
        }
        // The flags last one update, so input must be applied again every frame.
        this.steerFlags = 0;
        super.updateWobble(deltaTime);
        this.bobbingUp |= this.pendingReset;
        this.pendingReset = false;
        this.wobble = (int)(this.wobble * (this.body2.speedFraction / this.body2.maxTravel));
    }

    public final void renderModel(final SceneUpdater renderContext) {
        super.renderModel(renderContext);
    }

    public final void renderWithEffects(final SceneUpdater renderContext) {
        // A false steeringEnabled skips drawing, which hides the model during the respawn windows.
        if (this.steeringEnabled) {
            super.renderWithEffects(renderContext);
        }
    }
}
