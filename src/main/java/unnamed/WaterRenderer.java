package unnamed;

/**
 * Trail of up to 15 quads spawned at a transform's position. Each quad
 * spreads out over time and its vertex colours darken as it ages.
 */
public final class WaterRenderer {
    /** Mesh holding the quads. */
    private DrawableNode terrainMesh;

    /** Quad corner coordinates, 12 values per quad. */
    private int[] vertices;

    /** Age of each quad in updates. */
    private int[] heights;

    /** Vertex colour values, 8 per quad. */
    private int[] colors;

    /** Rolling index into the vertex array (wraps at vertices.length). */
    private int writeIndex = 0;

    private static Vector3D cameraPos;

    private static Vector3D scratchA;

    private static Vector3D scratchB;

    private int maxSway;

    public WaterRenderer() {
        this.terrainMesh = DrawableNode.createMesh(15, (byte)2);
        int ti;
        if ((ti = MeshLoader.lookup(Main.AppRoot.texturePath + "terrain")) != -1) {
            Menu texture = MeshLoader.getModel(ti);
            this.terrainMesh.setTexture(texture);
        }

        this.terrainMesh.setLayer(2);
        // The array holds 8 colour values per quad for 15 quads, 120 in total.
        this.colors = new int[120];

        // Only the even slots of each group of 8 are darkened later; the odd slots keep these
        // starting values.
        for(ti = 0; ti < this.colors.length; ti += 8) {
            this.colors[ti] = 224;
            this.colors[ti + 1] = 224;
            this.colors[ti + 2] = 255;
            this.colors[ti + 3] = 224;
            this.colors[ti + 4] = 255;
            this.colors[ti + 5] = 255;
            this.colors[ti + 6] = 224;
            this.colors[ti + 7] = 255;
        }

        // The array holds 12 ints per quad (x, y, z for 4 corners) for 15 quads, 180 in total.
        this.vertices = new int[180];
        this.heights = new int[15];
        this.maxSway = 10;
        // The vectors are static and shared by every instance; the first constructor call creates
        // them.
        if (cameraPos == null) {
            cameraPos = new Vector3D();
            scratchA = new Vector3D();
            scratchB = new Vector3D();
        }

    }

    /** Disposes the mesh. */
    public final void dispose() {
        this.terrainMesh.reset();
        this.terrainMesh = null;
    }

    /**
     * Spreads and ages the existing quads and, when the intensity exceeds 0.2,
     * spawns a new quad at the transform's translation sized by the intensity.
     */
    public final void updateWaves(Transform3 cam, float intensity) {
        cameraPos = cam.getRow2(cameraPos);
        scratchA.setComponents(0, 0, 0);
        scratchB.copyFrom(cameraPos);
        // This scales by 4096/98304, which is 1/24; for example, 2400 becomes 100. Components must
        // stay below 524288 in magnitude or the shift overflows.
        scratchB.vx = (scratchB.vx << 12) / 98304;
        scratchB.vy = (scratchB.vy << 12) / 98304;
        scratchB.vz = (scratchB.vz << 12) / 98304;

        // The value comes from intensity times maxSway (10); for example, 0.5 gives 5 before
        // clamping.
        int strength = MathUtil.min(3, (int)(intensity * (float)this.maxSway));

        for(int i = 0; i < this.vertices.length; i += 12) {
            // A quad whose first two x values are more than 1000 apart is collapsed: x and z go to
            // 0 and y is kept. Otherwise every corner moves outward by strength in x and z.
            if (MathUtil.abs(this.vertices[i] - this.vertices[i + 3]) > 1000) {
                this.vertices[i] = 0;
                this.vertices[i + 2] = 0;
                this.vertices[i + 3] = 0;
                this.vertices[i + 5] = 0;
                this.vertices[i + 6] = 0;
                this.vertices[i + 8] = 0;
                this.vertices[i + 9] = 0;
                this.vertices[i + 11] = 0;
            } else {
                this.vertices[i] -= strength;
                this.vertices[i + 2] += strength;
                this.vertices[i + 3] += strength;
                this.vertices[i + 5] += strength;
                this.vertices[i + 6] += strength;
                this.vertices[i + 8] -= strength;
                this.vertices[i + 9] -= strength;
                this.vertices[i + 11] -= strength;
            }
        }

        int i;
        for(i = 0; i < this.heights.length; ++i) {
            ++this.heights[i];
        }

        i = 0;

        for(int k = 0; k < this.colors.length; k += 8,
        		++i) {
            int b;
            // The darkening is age/4 capped at 4, times 32, so it ranges from 0 to 128. For
            // example, age 10 gives 64, turning 224 into 160 and 255 into 191.
            if ((b = this.heights[i] / 4) > 4) {
                b = 4;
            }

            b <<= 5;
            this.colors[k] = 224 - b;
            this.colors[k + 2] = 255 - b;
            this.colors[k + 4] = 255 - b;
            this.colors[k + 6] = 224 - b;
        }

        // writeIndex advances even when nothing spawns, so each slot is reused every 15 updates.
        if (intensity > 0.2F) {
            Vector3D t;
            (t = cam.getTranslation()).add(scratchB);

            // The half-size is 50 plus 50 times intensity; for example, 0.6 gives 80, a quad 160
            // wide.
            int half = (int)(intensity * 50.0F) + 50;
            this.vertices[this.writeIndex] = t.vx - half;
            this.vertices[this.writeIndex + 1] = t.vy;
            this.vertices[this.writeIndex + 2] = t.vz + half;
            this.vertices[this.writeIndex + 3] = t.vx + half;
            this.vertices[this.writeIndex + 4] = t.vy;
            this.vertices[this.writeIndex + 5] = t.vz + half;
            this.vertices[this.writeIndex + 6] = t.vx + half;
            this.vertices[this.writeIndex + 7] = t.vy;
            this.vertices[this.writeIndex + 8] = t.vz - half;
            this.vertices[this.writeIndex + 9] = t.vx - half;
            this.vertices[this.writeIndex + 10] = t.vy;
            this.vertices[this.writeIndex + 11] = t.vz - half;
            this.heights[this.writeIndex / 12] = 0;
        }

        this.writeIndex += 12;
        if (this.writeIndex >= this.vertices.length) {
            this.writeIndex = 0;
        }

        ((MeshSource)this.terrainMesh).setMeshData(this.vertices, this.colors);
    }

    /** Moves all quads out of view and updates the mesh. */
    public final void clearWaves() {
        for(int i = 0; i < this.vertices.length; ++i) {
            // Ages are not reset here, so the colours stay at their current darkness.
            this.vertices[i] = -10000;
        }

        ((MeshSource)this.terrainMesh).setMeshData(this.vertices, this.colors);
    }

    /** Adds the mesh to the render context in one of its two ways. */
    public final void draw(SceneUpdater camera, boolean scene) {
        if (scene) {
            camera.attachUnculled(this.terrainMesh);
        } else {
            camera.attach(this.terrainMesh);
        }

    }
}
