/*
 * Adds a bounding radius to scene nodes and refreshes the world transform and bounds when the node
 * is dirty or the refresh is forced.
 */
package unnamed;

public abstract class SceneNode2 extends SceneNode
{
    protected int scale;
    
    public SceneNode2() {
        this.scale = 0;
    }
    
    public SceneNode2(final SceneNode2 sceneNode2) {
        super(sceneNode2);
        this.scale = sceneNode2.scale;
    }
    
    public void setActive(final boolean force) {
        if (!this.dirty && !force) {
            return;
        }
        if (this.parent != null) {
            this.inverse = this.parent.inverse.multiplyInto(this.transform, this.inverse);
        }
        else {
            this.inverse.set(this.transform);
        }
        // The radius is the largest absolute axis scale times scale, shifted down 12 bits: an axis
        // scale of 8192 and a scale of 100 give 819200 >> 12 = 200.
        final int scale = MathUtil.max(MathUtil.max(MathUtil.abs(this.inverse.getScaleX()), MathUtil.abs(this.inverse.getScaleY())), MathUtil.abs(this.inverse.getScaleZ())) * this.scale >> 12;
        this.material.setBounds(this.inverse.getTx(), this.inverse.getTy(), this.inverse.getTz(), scale);
        this.dirty = false;
        this.needsUpdate = false;
    }
    
    /**
     * Appends two spaces per depth after s, then a newline: s "a" with depth 2 gives "a" followed
     * by four spaces and a newline.
     */
    protected final String describe(String s, final int depth) {
        for (int i = 0; i < depth; ++i) {
            s = new StringBuffer().append(s).append("  ").toString();
        }
        return new StringBuffer().append(s).append("\n").toString();
    }
}
