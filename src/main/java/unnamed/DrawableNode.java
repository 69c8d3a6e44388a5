/*
 * Base for scene nodes that can be drawn. attach or link computes the node's pose relative to the
 * camera and files the node into a layer slot of the SceneUpdater, and draw renders it afterwards.
 * Static factories pick the concrete drawable.
 */
package unnamed;

public abstract class DrawableNode extends SceneNode2
{
    protected int layer2;
    protected Transform3 pose;
    
    public DrawableNode() {
        this.pose = new Transform3();
        this.layer2 = 0;
    }
    
    public DrawableNode(final DrawableNode drawableNode) {
        super(drawableNode);
        this.pose = new Transform3();
        this.layer2 = drawableNode.layer2;
    }
    
    public final void setLayer(final int layer2) {
        this.layer2 = layer2;
    }
    
    /**
     * Skips the node when it is hidden, or when the camera classifies its material as anything
     * other than 1 or 2.
     */
    public void attach(final Camera camera, final SceneUpdater sceneUpdater) {
        if (!this.visible) {
            return;
        }
        final byte visibility;
        if ((visibility = camera.classifyVisibility(this.material)) != 2 && visibility != 1) {
            return;
        }
        // The pose is the inverse of camera.inverse multiplied by this node's inverse field. It is
        // recomputed into the same Transform3 each time.
        this.pose = camera.inverse.invertInto(this.pose);
        this.pose.multiplyBy(this.inverse);
        sceneUpdater.setSlotItem(this.layer2, this);
    }
    
    /**
     * Same as attach but without the camera visibility test, so every visible node gets a slot.
     */
    public void link(final Camera camera, final SceneUpdater sceneUpdater) {
        if (!this.visible) {
            return;
        }
        this.pose = camera.inverse.invertInto(this.pose);
        this.pose.multiplyBy(this.inverse);
        sceneUpdater.setSlotItem(this.layer2, this);
    }
    
    public void update(final long time) {
    }
    
    public abstract void draw();
    
    public static DrawableNode loadFromFile(final String path, final int flags) {
        return new AnimatedFigure(path, flags);
    }
    
    public static DrawableNode createFill(final int x, final int y, final int width, final int v, final int height, final int u, final byte b) {
        return new PolygonSprite(x, 224, width, 255, height, 1, (byte)2);
    }
    
    public static DrawableNode createMesh(final int count, final byte type) {
        return new PolygonSprite2(count, (byte)2);
    }
    
    public abstract void setTexture(final Menu textures);
    
    public abstract void reset();
}
