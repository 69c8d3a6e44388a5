package unnamed;

/**
 * Scene graph node that can render itself and keep a per-frame transform.
 */
public abstract class Figure2 extends ScaledNode {

    /** Render slot assigned by the scene manager. */
    public int index;

    /** World transform referenced by the render stage. */
    public Matrix transform = new Matrix();

    /** Activity flag; not set by this class. */
    public boolean active;

    /** Creates a figure assigned to slot 0. */
    public Figure2() {
        index = 0;
    }

    /**
     * Constructs a copy of the given figure.
     *
     * @param other source node
     */
    public Figure2(Figure2 other) {
        super(other);
        index = other.index;
    }

    /** Frustum test and scene submission when visible. */
    public void prepare(Camera camera, Scene3 scene) {
        if (visible) {
            byte visibility = camera.classify(bounds);
            if (visibility == 2 || visibility == 1) {
                transform = camera.matrix.reuse(transform);
                transform.multiplyBy(matrix);
                scene.addActor(index, this);
            }
        }
    }

    /** Scene submission when visible, without frustum test. */
    public void prepareLate(Camera camera, Scene3 scene) {
        if (visible) {
            transform = camera.matrix.reuse(transform);
            transform.multiplyBy(matrix);
            scene.addActor(index, this);
        }
    }

    /** Renders the scene graph node in the 3D scene. */
    public abstract void render();

    /** Per-tick update hook (no-op by default). */
    public void tick(long timeMs) {
    }

    /** Creates a text-rendering actor node. */
    public static Figure2 createText(String text, int fontId) {
        return new TextActor(text, fontId);
    }

    /** Creates a sprite actor node. */
    public static Figure2 createSprite(
            int spriteId, int mode, int width, int height,
            int srcU, int srcV, byte moveMode) {
        return new SpriteActor(spriteId, mode, width, height,
                srcU, srcV, moveMode);
    }

    /** Creates a mesh actor node from a model resource name. */
    public static Figure2 createFromName(String meshName) {
        return new MeshActor(meshName);
    }

    /** Creates a TexturedFigure-backed figure primitive node. */
    public static Figure2 createFigure(int polyCount, byte figureType) {
        return new TexturedFigure(polyCount, figureType);
    }

    /** Assigns textures from a SpriteSheet. */
    public abstract void setTextures(SpriteSheet spriteSheet);

    /** Releases the model state held by the actor implementation. */
    public abstract void release();
}
