package unnamed;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Texture;

/** Figure2 that draws textured primitives through the native renderer. */
public final class TexturedFigure extends Figure2 {

    // --- Static rendering resources (shared across all instances) ---
    public static Effect3D effect = new Effect3D(null, 0, true, null); // shared render effect
    private static AffineTrans affine = new AffineTrans();             // reusable affine transform scratch
    private static int[] affineBuffer = new int[12];                   // affine matrix element buffer (12 ints)
    private static int[] unusedBuffer = new int[1];                    // placeholder array for renderPrimitives

    // --- Instance state ---
    private FigureLayout figure;         // layout taken from the camera for the affine transform
    private Texture texture;             // texture map reference
    private int[] vertexIndices;         // vertex data (12 ints per primitive)
    private int[] normalIndices;         // per-primitive data (8 ints per primitive)
    private int polygonCount;            // number of primitives in this figure
    private int renderFlags;             // render mode flags (0, 64 or 96 based on type)

    // --- Constructors ---

    /**
     * Constructs a TexturedFigure with the specified primitive capacity.
     *
     * @param count primitive count
     * @param type  primitive type selector (0, 1, 2, 3)
     */
    public TexturedFigure(int count, byte type) {
        polygonCount = count;
        vertexIndices = new int[12 * count];
        normalIndices = new int[8 * count];

        switch (type) {
            case 0:
                renderFlags = 0;
                break;
            case 1:
                renderFlags = 0;
                break;
            case 2:
                renderFlags = 64;
                break;
            case 3:
                renderFlags = 96;
                break;
        }
    }

    /** Copy constructor for Model.copy(). */
    private TexturedFigure(TexturedFigure other) {
        polygonCount = other.polygonCount;
        vertexIndices = new int[12 * polygonCount];
        normalIndices = new int[8 * polygonCount];
        System.arraycopy(other.vertexIndices, 0, vertexIndices, 0, other.vertexIndices.length);
        System.arraycopy(other.normalIndices, 0, normalIndices, 0, other.normalIndices.length);
        texture = other.texture;
        renderFlags = other.renderFlags;
        super.index = other.index;
        weight = other.weight;
        visible = other.visible;
        matrix.set(other.matrix);
    }

    // --- Model lifecycle ---

    /** {@inheritDoc} */
    public final Model copy() {
        return new TexturedFigure(this);
    }

    /** {@inheritDoc} */
    public final void release() {
    }

    // --- Rendering pipeline ---

    /** {@inheritDoc} */
    public final void prepare(Camera camera, Scene3 scene) {
        if (visible) {
            super.transform = camera.matrix.reuse(super.transform);
            super.transform.multiplyBy(matrix);
            scene.addActor(super.index, this);
            figure = ((PerspectiveCamera) camera).figureLayout;
        }
    }

    /** {@inheritDoc} */
    public final void prepareLate(Camera camera, Scene3 scene) {
        prepare(camera, scene);
    }

    /** {@inheritDoc} */
    public final void render() {
        super.transform.fillAffine(affineBuffer);
        affine.set(affineBuffer);
        figure.setAffineTrans(affine);
        Renderer3D.renderer3d.renderPrimitives(
                texture, 0, 0, figure, effect,
                0x4003000 | renderFlags,
                polygonCount, vertexIndices, unusedBuffer, normalIndices, unusedBuffer);
    }

    // --- Initialization ---

    /** {@inheritDoc} */
    public final void setTextures(SpriteSheet spriteSheet) {
        texture = ((TextureSet) spriteSheet).getTextures()[0];
    }

    // --- Model setup & queries ---

    /**
     * Sets the index data and computes the weight.
     *
     * @param vertexIdx vertex data (12 ints per primitive)
     * @param normalIdx per-primitive data (8 ints per primitive)
     */
    public final void setIndices(int[] vertexIdx, int[] normalIdx) {
        vertexIndices = vertexIdx;
        normalIndices = normalIdx;
        weight = 0;
        for (int i = 0; i < vertexIndices.length; i += 3) {
            int distSq = vertexIndices[i] * vertexIndices[i]
                    + vertexIndices[i + 1] * vertexIndices[i + 1]
                    + vertexIndices[i + 2] * vertexIndices[i + 2];
            if (weight < distSq) {
                weight = distSq;
            }
        }
        weight = MathUtil.sqrt((long) weight);
    }
}
