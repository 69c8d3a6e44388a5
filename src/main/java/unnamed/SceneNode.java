/*
 * Base type for scene-graph nodes. Each node keeps a local transform, a second transform named
 * inverse, a Bounds, and parent and sibling links. Every mutator changes transform, sets dirty on
 * this node and calls markDirty, which sets needsUpdate on the node and on each ancestor. Getters
 * named World read inverse and the others read transform. Subclasses supply attach, link,
 * setActive, copy and describe.
 */
package unnamed;

public abstract class SceneNode {
    protected short layer = 32;
    protected ContainerNode parent = null;
    protected SceneNode sibling;
    protected boolean visible;
    protected boolean dirty;
    protected boolean needsUpdate;
    protected Transform3 transform;
    protected Transform3 inverse;
    protected Bounds material;

    SceneNode() {
        // New nodes start visible, with both update flags set, layer 32 and no parent.
        visible = true;
        transform = new Transform3();
        inverse = new Transform3();
        material = new Bounds();
        dirty = true;
        needsUpdate = true;
    }

    SceneNode(SceneNode other) {
        // Copies visibility, the local transform and the bounds, but starts a fresh inverse
        // transform with no parent or sibling; both update flags start true.
        visible = other.visible;
        transform = new Transform3(other.transform);
        inverse = new Transform3();
        material = new Bounds(other.material);
        dirty = true;
        needsUpdate = true;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final ContainerNode getParent() {
        return parent;
    }

    abstract void attach(Camera camera, SceneUpdater updater);

    abstract void link(Camera camera, SceneUpdater updater);

    public abstract void setActive(boolean flag);

    public abstract SceneNode copy();

    // Flags this node and all its ancestors for update.
    protected final void markDirty() {
        // The walk sets needsUpdate on every ancestor up to the root, even ones already flagged,
        // so each call costs the node's depth; dirty stays on this node only.
        SceneNode node = this;
        while (true) {
            node.needsUpdate = true;
            if (node.parent == null) {
                return;
            }
            node = node.parent;
        }
    }

    public String toString() {
        // Starts the description with an empty prefix at indent 0.
        return describe("", 0);
    }

    protected abstract String describe(String prefix, int indent);

    public final void translate(int dx, int dy, int dz) {
        // Each mutator follows this pattern: change transform, set dirty, then propagate
        // needsUpdate.
        transform.translate(dx, dy, dz);
        dirty = true;
        markDirty();
    }

    public final void translate(Vector3D offset) {
        transform.translate(offset);
        dirty = true;
        markDirty();
    }

    public final void setTranslation(int dx, int dy, int dz) {
        transform.setTranslation(dx, dy, dz);
        dirty = true;
        markDirty();
    }

    public final void setTranslation(Vector3D offset) {
        transform.setTranslation(offset);
        dirty = true;
        markDirty();
    }

    public final void moveAlongRow2(int i) {
        transform.moveAlongRow2(i);
        dirty = true;
        markDirty();
    }

    public final void moveAlongRow0(int i) {
        transform.moveAlongRow0(i);
        dirty = true;
        markDirty();
    }

    public final Vector3D transformPoint(Vector3D out) {
        // Returns the local translation from transform, not a transformed point; inversePoint
        // reads the same value from inverse.
        return transform.getTranslation(out);
    }

    public final Vector3D inversePoint(Vector3D out) {
        return inverse.getTranslation(out);
    }

    public final Vector3D getTranslation() {
        return transform.getTranslation();
    }

    public final Vector3D getInverseTranslation() {
        return inverse.getTranslation();
    }

    public final int getLocalX() {
        return transform.getTx();
    }

    public final int getWorldX() {
        return inverse.getTx();
    }

    public final int getWorldY() {
        return inverse.getTy();
    }

    public final int getLocalZ() {
        return transform.getTz();
    }

    public final int getWorldZ() {
        return inverse.getTz();
    }

    public final int getForwardX() {
        // Each Forward component reads row 2 of its transform, the same row that getAxisZ returns.
        return transform.getM20();
    }

    public final int getForwardY() {
        return transform.getM21();
    }

    public final int getForwardZ() {
        return transform.getM22();
    }

    public final int getWorldForwardX() {
        return inverse.getM20();
    }

    public final int getWorldForwardY() {
        return inverse.getM21();
    }

    public final int getWorldForwardZ() {
        return inverse.getM22();
    }

    public final Vector3D getAxisZ(Vector3D out) {
        return transform.getRow2(out);
    }

    public final Vector3D getAxisZ() {
        return transform.getRow2();
    }

    public final Vector3D getAxisY(Vector3D out) {
        return transform.getRow1(out);
    }

    public final Vector3D getAxisX(Vector3D out) {
        return transform.getRow0(out);
    }

    public final Vector3D getAxisX() {
        return transform.getRow0();
    }

    public final void setLayer(short priority) {
        // Sets the order on both transforms but, unlike the mutators, sets no dirty flag and
        // leaves the layer field unchanged.
        transform.setOrder(priority);
        inverse.setOrder(priority);
    }

    public final void rotate(int yaw, int pitch, int roll) {
        transform.setTranslation(yaw, pitch, roll);
        dirty = true;
        markDirty();
    }

    public final void rotate(int angle) {
        transform.rotateAboutAxis0(angle);
        dirty = true;
        markDirty();
    }

    public final void rotateAboutAxis1(int angle) {
        transform.rotateAboutAxis1(angle);
        dirty = true;
        markDirty();
    }

    public final void setAngles(int yaw, int pitch, int roll) {
        transform.setAngles(yaw, pitch, roll);
        dirty = true;
        markDirty();
    }

    public final int getRollAngle() {
        // Roll, pitch and yaw read the X, Y and Z angles of the local transform.
        return transform.getAngleX();
    }

    public final int getPitchAngle() {
        return transform.getAngleY();
    }

    public final int getYawAngle() {
        return transform.getAngleZ();
    }

    public final void setScale(int sx, int sy, int sz) {
        transform.setScale(sx, sy, sz);
        dirty = true;
        markDirty();
    }

    public final Transform3 getTransform() {
        // The returned object is the node's own, so changing it directly sets neither dirty nor
        // needsUpdate.
        return transform;
    }

    public final Transform3 getInverseTransform() {
        return inverse;
    }

    public final void setTransform(Transform3 source) {
        transform.set(source);
        dirty = true;
        markDirty();
    }

    public final void setAxes(Vector3D row0, Vector3D row1, Vector3D row2) {
        transform.setRows(row0, row1, row2);
        dirty = true;
        markDirty();
    }

    /**
     * These default hooks do nothing and report the node as not transparent; subclasses may
     * override them.
     */
    public void setOpacity(short alpha) {
    }

    public void setFlag(boolean flag) {
    }

    public void setDepth(int depth) {
    }

    public boolean isTransparent() {
        return false;
    }
}
