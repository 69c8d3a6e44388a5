/*
 * Holds one mesh's flat vertex array, ten floats per vertex, with an offset, per-vertex touched
 * flags and a set of distance-constraint behaviours. reset copies each vertex's slots 1–3 into 4–6
 * and 7–9, clears its touched flag, then has every behaviour recompute rest lengths; update
 * relaxes each behaviour once per call. Instances can be chained through next.
 */
package unnamed;

public final class MeshData {
    public MeshData next;
    private DistanceConstraints[] behaviours;
    public float[] vertices;
    public float offsetX;
    public float offsetY;
    public int vertexCount;
    public boolean[] touched;
    public int frame;
    private boolean alive;
    private boolean dirty = false;

    public MeshData(float[] vertices, float offsetX, float offsetY, DistanceConstraints[] behaviours) {
        this.next = null;
        this.behaviours = behaviours;
        this.vertices = vertices;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // Integer division drops a partial vertex, so 25 floats give 2 vertices, and touched gets
        // one flag per vertex.
        vertexCount = vertices.length / 10;
        touched = new boolean[vertexCount];
        alive = true;
    }

    // Each vertex has 10 floats; copies the rest position into both following slots.
    public final void reset() {
        for (int i = 0; i < vertexCount; i++) {
            vertices[i * 10 + 7] = vertices[i * 10 + 1];
            vertices[i * 10 + 4] = vertices[i * 10 + 1];
            vertices[i * 10 + 8] = vertices[i * 10 + 2];
            vertices[i * 10 + 5] = vertices[i * 10 + 2];
            vertices[i * 10 + 9] = vertices[i * 10 + 3];
            vertices[i * 10 + 6] = vertices[i * 10 + 3];
            touched[i] = false;
        }
        // Runs only after every vertex has been restored.
        for (int i = 0; i < behaviours.length; i++) {
            behaviours[i].computeRestLengths();
        }
    }

    public final void update() {
        if (behaviours != null) {
            for (int i = 0; i < behaviours.length; i++) {
                behaviours[i].relax();
            }
        }
    }

    public final boolean isAlive() {
        return alive;
    }

    public final void setDirty(boolean flag) {
        dirty = flag;
    }
}
