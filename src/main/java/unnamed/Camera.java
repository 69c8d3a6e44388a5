/*
 * Keeps a camera's six frustum planes as unit-scaled normals, moves them into world space from the
 * node's transform, and uses them to cull bounds and to project points to screen pixels. setView
 * fills the four side normals from the field of view and derives the two projection divisors.
 * setActive must run, on a dirty node or when forced, before projectToScreen or
 * classifyVisibility, because both read the inverse matrix, the world normals and the plane
 * offsets it writes. The three static vectors are scratch space shared by every camera.
 */
package unnamed;

/**
 * Base camera/view for rendering.
 * Defines the projection frustum and coordinate transforms.
 */
public abstract class Camera extends SceneNode2 {
    private int fov;
    private int near;
    private int far;

    /**
     * Camera-space normals scaled by 4096: index 0 points along -z and index 1 along +z, and
     * indexes 2 to 5 are the side normals that setView sets, leaning toward +x, -x, -y and +y.
     */
    private Vector3D[] frustumCorners;
    private Vector3D[] transformedCorners;
    /**
     * Per-plane offsets, each the dot product of a world normal with a point on that plane, so a
     * position p is on the inner side of plane i when p·n[i] is at least nearDistances[i].
     */
    private int[]     nearDistances;

    /**
     * Written by setActive on each recompute, so values left here by one camera are overwritten by
     * the next.
     */
    private static Vector3D cameraPosition;
    private static Vector3D nearPoint;
    private static Vector3D farPoint;

    protected int screenWidth;
    protected int screenHeight;
    /**
     * sin/cos of half the fov, shifted left 12 bits, and used as the vertical divisor in
     * projectToScreen.
     */
    private int focalLength;
    /**
     * focalLength times width/height, in the same scale; the horizontal divisor.
     */
    private int aspectAdjusted;
    private Transform3 viewInverse;

    protected Camera(final int height, final int width, final int fov,
                     final int near, final int far) {
        this.frustumCorners = new Vector3D[6];
        this.transformedCorners = new Vector3D[6];
        for (int i = this.transformedCorners.length - 1; i >= 0; --i) {
            this.transformedCorners[i] = new Vector3D();
        }
        this.nearDistances = new int[6];
        // The near and far normals do not depend on fov, so they are fixed here; the four side
        // entries are filled by setView.
        this.frustumCorners[0] = new Vector3D(0, 0, -4096);
        this.frustumCorners[1] = new Vector3D(0, 0, 4096);
        this.frustumCorners[2] = new Vector3D();
        this.frustumCorners[3] = new Vector3D();
        this.frustumCorners[4] = new Vector3D();
        this.frustumCorners[5] = new Vector3D();
        // width and height are swapped for one screen orientation
        if (Game.screenType != 61455) {
            this.screenWidth = width;
            this.screenHeight = height;
        } else {
            this.screenWidth = height;
            this.screenHeight = width;
        }
        // setView must follow the screen size assignment, because it divides by screenHeight, and
        // a zero height throws ArithmeticException.
        this.setView(fov, near, far);
        this.initOrientation();
    }

    private void initOrientation() {
        // Reuses an existing matrix and resets it; two screen types then get an angle of -1024 or
        // 1024 on the third axis, and every other type keeps the reset matrix.
        if (this.viewInverse == null) {
            this.viewInverse = new Transform3();
            new Transform3();
        }
        this.viewInverse.reset();
        switch (Game.screenType) {
            case 983280: {
                this.viewInverse.addAngles(0, 0, -1024);
                break;
            }
            case 15732480: {
                this.viewInverse.addAngles(0, 0, 1024);
                break;
            }
        }
    }

    protected Camera(final Camera camera) {
        super(camera);
        this.fov = camera.fov;
        this.near = camera.near;
        this.far = camera.far;
        this.transformedCorners = new Vector3D[camera.transformedCorners.length];
        this.frustumCorners = new Vector3D[camera.frustumCorners.length];
        this.nearDistances = new int[camera.nearDistances.length];
        // The copy gets its own Vector3 objects holding the original camera's values.
        for (int i = camera.transformedCorners.length - 1; i >= 0; --i) {
            this.transformedCorners[i] = new Vector3D();
            this.transformedCorners[i].copyFrom(camera.transformedCorners[i]);
        }
        for (int i = camera.frustumCorners.length - 1; i >= 0; --i) {
            this.frustumCorners[i] = new Vector3D();
            this.frustumCorners[i].copyFrom(camera.frustumCorners[i]);
        }
        System.arraycopy(camera.nearDistances, 0, this.nearDistances, 0, camera.nearDistances.length);
        this.focalLength = camera.focalLength;
        this.aspectAdjusted = camera.aspectAdjusted;
        this.screenWidth = camera.screenWidth;
        this.screenHeight = camera.screenHeight;
        // The orientation matrix is not copied but rebuilt from the current Game.screenType.
        this.initOrientation();
    }

    public final void setActive(final boolean b) {
        // The matrices and planes are rebuilt only when the node is dirty or b forces it; dirty is
        // cleared at the end, so a second call with false does nothing.
        if (this.dirty || b) {
            if (this.parent != null) {
                this.inverse = this.parent.inverse.multiplyInto(this.transform, this.inverse);
            } else {
                this.inverse.set(this.transform);
            }

            // The orientation matrix is left out for the one screen type whose width and height
            // the constructor swaps.
            if (Game.screenType != 61455) {
                this.inverse.multiplyBy(this.viewInverse);
            }

            this.transformedCorners = this.inverse.transformAll(this.frustumCorners, this.transformedCorners);
            Camera.cameraPosition = this.inverse.getTranslation(Camera.cameraPosition);
            // Row 2 of the world matrix is the camera's z axis; scaled by -near and -far and
            // offset by the position, it gives a point on the near plane and one on the far plane.
            Camera.nearPoint = this.inverse.getRow2(Camera.nearPoint);
            Camera.farPoint.copyFrom(Camera.nearPoint);
            Camera.nearPoint.scale(-this.near);
            Camera.farPoint.scale(-this.far);
            Camera.nearPoint.add(Camera.cameraPosition);
            Camera.farPoint.add(Camera.cameraPosition);
            final int[] nearDistances = this.nearDistances;
            // Each offset uses a point that lies on its plane: the near point for plane 0, the far
            // point for plane 1, and the camera position for the four side planes, which all pass
            // through it.
            nearDistances[0] = Camera.nearPoint.dot(this.transformedCorners[0]);
            nearDistances[1] = Camera.farPoint.dot(this.transformedCorners[1]);
            nearDistances[2] = Camera.cameraPosition.dot(this.transformedCorners[2]);
            nearDistances[3] = Camera.cameraPosition.dot(this.transformedCorners[3]);
            nearDistances[4] = Camera.cameraPosition.dot(this.transformedCorners[4]);
            nearDistances[5] = Camera.cameraPosition.dot(this.transformedCorners[5]);
            this.dirty = false;
        }
    }

    public void setView(final int fov, final int near, final int far) {
        this.fov = fov;
        this.near = near;
        this.far = far;
        final int sin = MathUtil.sin(fov >> 1);
        final int cos = MathUtil.cos(fov >> 1);
        this.frustumCorners[2].setComponents(cos, 0, -sin);
        this.frustumCorners[3].setComponents(-cos, 0, -sin);
        this.frustumCorners[4].setComponents(0, -cos, -sin);
        this.frustumCorners[5].setComponents(0, cos, -sin);
        // Example on a 176x220 screen where sin and cos come out equal: focalLength = 4096,
        // (176<<12)/220 = 3276, so aspectAdjusted = 4096*3276>>12 = 3276.
        this.focalLength = (sin << 12) / cos;
        this.aspectAdjusted = this.focalLength * ((this.screenWidth << 12) / this.screenHeight) >> 12;
    }

    public final void setYaw(final int n) {
        this.setView(n, this.near, this.far);
    }

    /**
     * Projects a 3D world point to screen coordinates.
     *
     * @param vector3 the world position to project
     * @return true if point is in front of camera and on screen
     */
    public final boolean projectToScreen(final Vector3D vector3) {
        final Vector3D inverseTransform = this.inverse.inverseTransform(vector3);
        // Points whose view-space z is above -near are rejected.
        if (inverseTransform.vz > -this.near) {
            return false;
        }
        // Both divisors grow with depth, and since vz is at most -near here they are negative for
        // a positive focal factor.
        final int n = this.focalLength * inverseTransform.vz >> 12;
        final int n2 = this.aspectAdjusted * inverseTransform.vz >> 12;
        if (n2 != 0 && n != 0) {
            final int rotation = Game.screenType;
            // Example with screenWidth 176, n2 = -4096 and vx = 1024: (1024<<11)/-4096 = -512,
            // times 176 is -90112, >>12 gives -22, negated 22, plus 88 gives pixel 110.
            inverseTransform.vx = -((inverseTransform.vx << 11) / n2 * this.screenWidth >> 12) + (this.screenWidth >> 1);
            inverseTransform.vy = ((inverseTransform.vy << 11) / n * this.screenHeight >> 12) + (this.screenHeight >> 1);
            // True therefore needs x in [0, screenWidth) and y in [0, screenHeight); the vector
            // keeps the pixel values either way.
            if (inverseTransform.vx < 0 || inverseTransform.vy < 0 || inverseTransform.vx >= this.screenWidth || inverseTransform.vy >= this.screenHeight) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Tests if a bounding volume is visible.
     * Returns 0 (culled), 1 (intersecting), or 2 (fully visible).
     */
    public final byte classifyVisibility(final Bounds bounds) {
        // Planes are tested from 5 down to 0. The result is 0 as soon as the centre lies more than
        // margin outside a plane, and 1 at the first plane whose distance is within margin,
        // without testing the lower-index planes. So a volume straddling plane 5 gets 1 even if
        // plane 0 would cull it. The result is 2 only when every plane has the centre at least
        // margin inside.
        for (int i = 5; i >= 0; --i) {
            final int a;
            if ((a = bounds.position.dot(this.transformedCorners[i]) - this.nearDistances[i]) < -bounds.margin) {
                return 0;
            }
            if (MathUtil.abs(a) < bounds.margin) {
                return 1;
            }
        }
        return 2;
    }

    public final void attach(final Camera camera, final SceneUpdater renderContext) {
    }

    public final void link(final Camera camera, final SceneUpdater renderContext) {
    }

    public static Camera create(final int n, final int n2, final int n3, final int n4, final int n5) {
        return new PerspectiveView(n, n2, n3, n4, 8192);
    }

    static {
        // The scratch vectors must exist before the first setActive, which writes into them.
        Camera.cameraPosition = new Vector3D();
        Camera.nearPoint = new Vector3D();
        Camera.farPoint = new Vector3D();
    }
}
