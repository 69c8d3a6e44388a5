/*
 * Keeps a bounding sphere as an integer centre and radius; mergeFrom grows it in place to cover a
 * second sphere, using MathUtil's integer square root for the distance between centres.
 */
package unnamed;

/**
 * Bounding sphere of a scene node in world space: a centre and a radius.
 */
public final class Bounds {
    public Vector3D position;
    public int margin;

    public Bounds() {
        position = new Vector3D();
        margin = 0;
    }

    public Bounds(Bounds other) {
        position = new Vector3D(other.position);
        margin = other.margin;
    }

    public final void setBounds(int x, int y, int z, int radius) {
        position.setComponents(x, y, z);
        margin = radius;
    }

    /**
     * Grows this sphere so that it also encloses the other one.
     */
    public final void mergeFrom(Bounds other) {
        int dx = other.position.vx - position.vx;
        int dy = other.position.vy - position.vy;
        int dz = other.position.vz - position.vz;
        int d = MathUtil.sqrt((long) dx * dx + (long) dy * dy + (long) dz * dz);
        // The other sphere already lies inside this one, so nothing changes.
        if (d + other.margin <= margin) {
            return;
        }
        if (d + margin <= other.margin) {
            position.copyFrom(other.position);
            margin = other.margin;
            return;
        }
        // The new radius spans both far edges, and the centre moves toward the other sphere by the
        // growth in radius, scaled per axis by dx/d. Example: d=10 with radii 4 and 2 gives radius
        // 8 and a shift of 4, so the centre moves 4/10 of dx. d is never zero here, because equal
        // centres are caught by one of the two checks above.
        int radius = (d + margin + other.margin) >> 1;
        int shift = radius - margin;
        position.vx += (int) ((long) dx * shift / d);
        position.vy += (int) ((long) dy * shift / d);
        position.vz += (int) ((long) dz * shift / d);
        margin = radius;
    }
}
