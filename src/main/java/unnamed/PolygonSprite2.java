/*
 * A textured mesh drawn through the micro3d renderPrimitives call from plain int arrays. attach
 * stores the camera-relative pose and the camera's FigureLayout. draw turns that pose into an
 * AffineTrans and submits count primitives with the chosen blend bits. setMeshData swaps in new
 * arrays and recomputes the radius kept in scale.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Texture;

public final class PolygonSprite2 extends DrawableNode implements MeshSource
{
    /**
     * Shared by every instance, so draws must not run at the same time. noData is passed in place
     * of the normal and colour arrays.
     */
    private static Effect3D effect;
    private static AffineTrans affine;
    private static int[] matrixValues;
    private static int[] noData;
    private Texture texture;
    private int[] vertices;
    private int[] texCoords;
    private int count;
    private FigureLayout layout;
    private int blendMode;
    
    public PolygonSprite2(final int count, final byte type) {
        this.count = count;
        this.vertices = new int[count * 12];
        this.texCoords = new int[count * 8];
        // Types 2 and 3 select non-zero blend bits; 0, 1 and any other type leave the blend at 0.
        switch (type) {
            case 0:
                this.blendMode = 0;
                break;
            case 1:
                this.blendMode = 0;
                break;
            case 2:
                this.blendMode = 64;
                break;
            case 3:
                this.blendMode = 96;
                break;
        }
    }
    
    /**
     * Copies the vertex and texture arrays but shares the Texture. The layout is not copied, so
     * the copy needs attach before draw.
     */
    private PolygonSprite2(final PolygonSprite2 other) {
        this.count = other.count;
        this.vertices = new int[12 * this.count];
        this.texCoords = new int[8 * this.count];
        System.arraycopy(other.vertices, 0, this.vertices, 0, other.vertices.length);
        System.arraycopy(other.texCoords, 0, this.texCoords, 0, other.texCoords.length);
        this.texture = other.texture;
        this.blendMode = other.blendMode;
        this.layer2 = other.layer2;
        this.scale = other.scale;
        this.visible = other.visible;
        this.inverse.set(other.inverse);
    }
    
    public final SceneNode copy() {
        return new PolygonSprite2(this);
    }
    
    public final void reset() {
    }
    
    static {
        PolygonSprite2.effect = new Effect3D(null, 0, true, null);
        PolygonSprite2.affine = new AffineTrans();
        PolygonSprite2.matrixValues = new int[12];
        PolygonSprite2.noData = new int[1];
    }
    
    /**
     * Unlike the base attach, there is no visibility test, and the camera must be a
     * PerspectiveView or the cast throws.
     */
    public final void attach(final Camera camera, final SceneUpdater sceneUpdater) {
        if (this.visible) {
            this.pose = camera.inverse.invertInto(this.pose);
            this.pose.multiplyBy(this.inverse);
            sceneUpdater.setSlotItem(this.layer2, this);
            this.layout = ((PerspectiveView)camera).updateMatrix();
        }
    }
    
    public final void link(final Camera camera, final SceneUpdater sceneUpdater) {
        this.attach(camera, sceneUpdater);
    }
    
    /**
     * Requires a prior attach, which supplies layout; count primitives are drawn whatever the
     * current array lengths are.
     */
    public final void draw() {
        this.pose.toArray(PolygonSprite2.matrixValues);
        PolygonSprite2.affine.set(PolygonSprite2.matrixValues);
        this.layout.setAffineTrans(PolygonSprite2.affine);
        Renderer3D.graphics3d.renderPrimitives(this.texture, 0, 0, this.layout, PolygonSprite2.effect, 0x4003000 | this.blendMode, this.count, this.vertices, PolygonSprite2.noData, this.texCoords, PolygonSprite2.noData);
    }
    
    /**
     * Uses only the first texture of the set, and textures must be a TextureSet.
     */
    public final void setTexture(final Menu textures) {
        this.texture = ((TextureSet)textures).getTextures()[0];
    }
    
    /**
     * Stores the given arrays themselves, so later changes by the caller show up in draw. count is
     * not changed, so the arrays must still hold count primitives.
     */
    public final void setMeshData(final int[] vertices, final int[] texCoords) {
        this.vertices = vertices;
        this.texCoords = texCoords;
        this.scale = 0;
        // largest squared distance of a vertex from the origin
        for (int i = 0; i < this.vertices.length; i += 3) {
            // Squares are summed in int, so components larger than about 26754 in size can
            // overflow. Example: a vertex at 3, 4, 0 gives 25 and, if it is the largest, a scale
            // of 5.
            final int lengthSquared = this.vertices[i] * this.vertices[i] + this.vertices[i + 1] * this.vertices[i + 1] + this.vertices[i + 2] * this.vertices[i + 2];
            if (this.scale < lengthSquared) {
                this.scale = lengthSquared;
            }
        }
        this.scale = MathUtil.sqrt((long)this.scale);
    }
}
