/*
 * Keeps a follower scene node trailing a target node and oriented along the line between them.
 * moveTowardTarget and trackWithin move the follower part of the way toward a point offset from
 * the target's forward axis, and both mark the camera dirty. reset then rebuilds the follower's
 * three axes from the target-to-follower direction and an up vector. The scratch vectors are
 * static, so every instance shares them. When the target sits in a separate node tree from the
 * follower, reset deactivates that tree's root.
 */
package unnamed;

/**
 * Chase camera -- follows a target node through the scene.
 */
public final class ChaseCamera implements Switchable {

    private SceneNode target;
    /**
     * Topmost ancestor of the target. It is null when the target is null or when the target and
     * the follower share the same top node.
     */
    private SceneNode root;
    /**
     * Set by both movement methods and cleared by reset. This lets a frozen camera still reorient
     * once after each move.
     */
    private boolean dirty;
    private boolean frozen;
    private SceneNode follower;
    /**
     * Shared scratch vectors, created by the first constructor call. reset replaces them with the
     * vectors its calls return.
     */
    private static Vector3D tmpDelta;
    private static Vector3D tmpPosition;
    private static Vector3D tmpUp;
    private Vector3D up;
    private boolean enabled;
    private int state;

    public ChaseCamera(SceneNode target, SceneNode follower) {
        this(target, follower, null);
    }

    private ChaseCamera(SceneNode target, SceneNode follower, Vector3D up) {
        this.target = target;
        this.follower = follower;
        enabled = true;
        this.up = null;

        if (tmpDelta == null) {
            tmpDelta = new Vector3D();
        }
        if (tmpPosition == null) {
            tmpPosition = new Vector3D();
        }
        if (tmpUp == null) {
            tmpUp = new Vector3D();
        }
        if (target != null) {
            root = target;
            while (root.getParent() != null) {
                root = root.getParent();
            }
        }
        // The follower must be non-null here. Its top ancestor decides whether root is kept.
        SceneNode fr = follower;
        while (fr.getParent() != null) {
            fr = fr.getParent();
        }
        if (fr == root) {
            root = null;
        }
        state = 0;
        dirty = true;
    }

    public final void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public final void moveTowardTarget() {
        dirty = true;
        // The goal is the target position minus a sixth of its forward vector, raised 380 on y.
        // The follower moves a third of the gap, so a gap of 90 on x gives a step of 30, truncated
        // toward zero.
        int x = target.getWorldX() - target.getWorldForwardX() / 6
                - follower.getWorldX();
        int y = target.getWorldY() - target.getWorldForwardY() / 6 + 380
                - follower.getWorldY();
        int z = target.getWorldZ() - target.getWorldForwardZ() / 6
                - follower.getWorldZ();
        int divisor = 3;
        follower.translate(x / divisor, y / divisor, z / divisor);
    }

    public final boolean trackWithin(int range) {
        dirty = true;
        // Unlike moveTowardTarget, the double negation adds a sixth of the forward vector, so this
        // goal lies on the other side of the target.
        int x = target.getWorldX() - -target.getWorldForwardX() / 6
                - follower.getWorldX();
        int y = target.getWorldY() - -target.getWorldForwardY() / 6 + 380
                - follower.getWorldY();
        int z = target.getWorldZ() - -target.getWorldForwardZ() / 6
                - follower.getWorldZ();
        // x and z steps use range / 8, y uses range / 2, each at least 1.
        int x2 = x / MathUtil.max(range >> 3, 1);
        int y2 = y / MathUtil.max(range >> 1, 1);
        int z2 = z / MathUtil.max(range >> 3, 1);
        // Example with range 64: an x gap of 40 gives 40 / 8 = 5, which is inside the band. If all
        // three steps are within -5..5, the follower stays put and true is returned. Otherwise it
        // moves one step and false is returned.
        if (x2 >= -5 && x2 <= 5 && y2 >= -5 && y2 <= 5 && z2 >= -5 && z2 <= 5) {
            return true;
        }
        follower.translate(x2, y2, z2);
        return false;
    }

    public final void setTarget(SceneNode t) {
        target = t;
    }

    public final void reset() {
        // Returns early only when frozen and there has been no move since the last rebuild.
        if (frozen && !dirty) {
            return;
        }
        dirty = false;
        if (enabled && target != null) {
            if (root != null) {
                root.setActive(false);
            }
            // The target point is brought into the follower's parent space so it can be compared
            // with the follower's own point.
            tmpDelta = target.inversePoint(tmpDelta);
            if (follower.getParent() != null) {
                tmpDelta = follower.getParent().getInverseTransform()
                        .inverseTransform(tmpDelta);
            }
            tmpPosition = follower.transformPoint(tmpPosition);
            // Follower minus target gives the axis pointing from the target back to the follower.
            // It is normalized before the cross products.
            tmpPosition.vx -= tmpDelta.vx;
            tmpPosition.vy -= tmpDelta.vy;
            tmpPosition.vz -= tmpDelta.vz;
            tmpPosition.normalize(tmpPosition);
            if (up != null) {
                tmpUp.copyFrom(up);
            } else {
                // Without an up vector, the y axis is used.
                tmpUp.setComponents(0, 4096, 0);
            }
            // Up crossed with the back axis gives the side axis. The third axis is then recomputed
            // so the three stay perpendicular: with a fixed up the back axis is rebuilt, otherwise
            // up is.
            tmpDelta = tmpUp.cross(tmpPosition, tmpDelta);
            tmpDelta.normalize(tmpDelta);
            if (up != null) {
                tmpPosition = tmpDelta.cross(tmpUp, tmpPosition);
            } else {
                tmpUp = tmpPosition.cross(tmpDelta, tmpUp);
            }
            follower.setAxes(tmpDelta, tmpUp, tmpPosition);
        }
    }

    public final boolean isDone() {
        // Reports the flag set by setEnabled, which is true from construction.
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
