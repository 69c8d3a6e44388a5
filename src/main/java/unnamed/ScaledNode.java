package unnamed;

/**
 * {@link Model} extension that computes world-space scale and maintains a
 * bounding sphere for frustum culling.
 */
public abstract class ScaledNode extends Model {

    /** Bounding radius before scaling. */
    public int weight;

    /** Creates an empty scaled node. */
    public ScaledNode() {
        weight = 0;
    }

    /**
     * Constructs a copy of the given scaled node and inherits its weight.
     *
     * @param other source node
     */
    public ScaledNode(ScaledNode other) {
        super(other);
        weight = other.weight;
    }

    /**
     * Rebuilds the world matrix, computes scale, and updates the bounding sphere.
     *
     * @param force forces a refresh even when the dirty flag is clear
     */
    public void updateScale(boolean force) {
        if (dirty || force) {
            if (parent != null) {
                matrix = parent.matrix.multiply(local, matrix);
            } else {
                matrix.set(local);
            }

            int scaleRadius = MathUtil.max(MathUtil.max(
                    MathUtil.abs(matrix.scaleX),
                    MathUtil.abs(matrix.scaleY)),
                    MathUtil.abs(matrix.scaleZ));

            // 4.12 fixed-point multiplication for weight radius.
            scaleRadius = scaleRadius * weight >> 12;

            bounds.set(matrix.transX, matrix.transY, matrix.transZ, scaleRadius);

            dirty = false;
            childrenDirty = false;
        }
    }

    /** Appends two spaces per level and a newline to the text. */
    public final String indent(String text, int level) {
        for (int i = 0; i < level; i++) {
            text = text + "  ";
        }
        return text + "\n";
    }

}
