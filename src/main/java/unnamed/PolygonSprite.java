/*
 * Draws a textured batch of primitives through the MascotCapsule micro3d renderer. vertexData
 * holds 8-int records: two color words, a zero, the u0, v0, u1 and v1 texture coordinates, and a
 * zero. It starts as one shared record, and getIndices switches it to one record per primitive
 * with an editable color array. attach must run before draw, because it builds the pose and
 * fetches the figure layout that draw uses.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Texture;

public final class PolygonSprite extends DrawableNode implements IndexSource {
    private FigureLayout layout;
    /**
     * These statics are shared by every instance and reused on each draw, so draws must not run
     * concurrently.
     */
    private static Effect3D effect = new Effect3D(null, 0, true, null);
    private static AffineTrans transform2 = new AffineTrans();
    private static int[] scratch = new int[12];
    private Texture texture;
    private int[] vertexIndices;
    private int[] vertexData;
    private static int[] emptyBuffer;
    private int vertexCount;
    private int[] colors;
    private int renderFlags;

    public PolygonSprite(int u0, int v0, int u1, int v1, int colorA, int vertexCount, byte mode) {
        this.vertexData = new int[8];
        this.vertexData[1] = colorA;
        this.vertexData[0] = colorA;
        this.vertexData[2] = 0;
        this.vertexData[3] = u0;
        this.vertexData[4] = v0;
        this.vertexData[5] = u1;
        this.vertexData[6] = v1;
        this.vertexData[7] = 0;
        this.vertexCount = vertexCount;
        vertexIndices = new int[vertexCount * 3];
        if (emptyBuffer == null) {
            emptyBuffer = new int[1];
        }
        layout = null;
        scale = colorA << 1;
        colors = null;
        // Modes 0–3 map to flag values 0, 16, 64 and 96; any other mode leaves renderFlags at its
        // default 0.
        switch (mode) {
            case 0:
                renderFlags = 0;
                return;
            case 1:
                renderFlags = 16;
                return;
            case 2:
                renderFlags = 64;
                return;
            case 3:
                renderFlags = 96;
                break;
        }
    }

    private PolygonSprite(PolygonSprite other) {
        // vertexData is shared with the source, not copied, while indices and any per-primitive
        // colors get fresh copies; layout stays null until attach.
        vertexData = other.vertexData;
        vertexCount = other.vertexCount;
        vertexIndices = new int[3 * vertexCount];
        System.arraycopy(other.vertexIndices, 0, vertexIndices, 0, vertexIndices.length);
        layout = null;
        scale = other.scale;
        visible = other.visible;
        texture = other.texture;
        renderFlags = other.renderFlags;
        layer2 = other.layer2;
        inverse.set(other.inverse);
        if (other.colors != null) {
            colors = new int[vertexCount];
            System.arraycopy(other.colors, 0, colors, 0, colors.length);
        }
    }

    public final SceneNode copy() {
        return new PolygonSprite(this);
    }

    public final void reset() {
        vertexIndices = null;
        vertexData = null;
        texture = null;
    }

    public final void attach(Camera camera, SceneUpdater updater) {
        if (visible) {
            // Builds pose from camera.inverse via invertInto, reusing the pose object, then
            // multiplies in this node's inverse transform.
            pose = camera.inverse.invertInto(pose);
            pose.multiplyBy(inverse);
            updater.setSlotItem(layer2, this);
            // The camera must be a PerspectiveView, or the cast fails.
            layout = ((PerspectiveView) camera).updateMatrix();
        }
    }

    public final void link(Camera camera, SceneUpdater updater) {
        attach(camera, updater);
    }

    public final void draw() {
        // pose is flattened into the 12-int scratch array and loaded into the shared AffineTrans
        // before the layout receives it.
        pose.toArray(scratch);
        transform2.set(scratch);
        layout.setAffineTrans(transform2);
        if (colors == null) {
            // Shared-color path: flag 4096 is ORed in and vertexData is the single 8-int record;
            // the per-primitive path below uses 8192 instead.
            Renderer3D.graphics3d.renderPrimitives(texture, 0, 0, layout, effect, 83886080 | renderFlags | 4096, vertexCount, vertexIndices, emptyBuffer, vertexData, emptyBuffer);
            return;
        }
        // Copy per-primitive colors into the expanded vertex data
        int i = 0;
        int i1 = 0;
        // Record n of 8 ints gets colors[n] in both color slots, so primitive 2 writes
        // vertexData[16] and vertexData[17].
        while (i1 < vertexCount) {
            vertexData[i] = colors[i1];
            vertexData[i + 1] = colors[i1];
            i1++;
            i += 8;
        }
        Renderer3D.graphics3d.renderPrimitives(texture, 0, 0, layout, effect, 83886080 | renderFlags | 8192, vertexCount, vertexIndices, emptyBuffer, vertexData, emptyBuffer);
    }

    public final void setTexture(Menu source) {
        texture = ((TextureSet) source).getTextures()[0];
    }

    // On first call, switches from one shared color to one color per primitive.
    public final int[] getIndices() {
        // Each primitive starts with vertexData[0] as its color, and each expanded record repeats
        // the shared texture coordinates.
        if (colors == null) {
            colors = new int[vertexCount];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = vertexData[0];
            }
            int[] expanded = new int[8 * vertexCount];
            for (int i = 0; i < expanded.length; i += 8) {
                expanded[i] = vertexData[0];
                expanded[i + 1] = vertexData[0];
                expanded[i + 2] = 0;
                expanded[i + 3] = vertexData[3];
                expanded[i + 4] = vertexData[4];
                expanded[i + 5] = vertexData[5];
                expanded[i + 6] = vertexData[6];
                expanded[i + 7] = 0;
            }
            // Later calls skip the expansion and return the same colors array, so caller edits to
            // it show up on the next draw.
            vertexData = expanded;
        }
        return colors;
    }
}
