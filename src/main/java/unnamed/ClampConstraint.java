/*
 * Keeps a point stored in a MeshData vertex array out of an axis-aligned rectangle. A point
 * strictly inside is pushed to one chosen edge, and a second triple of values is then eased toward
 * it. The rectangle can be shifted by offsets, which are always applied to the bounds given at
 * construction.
 */
package unnamed;

public final class ClampConstraint implements ActionCallback
{
    private float initMinX;
    private float initMaxX;
    private float initMinY;
    private float initMaxY;
    private float minX;
    private float maxX;
    private float minY;
    private float maxY;
    /**
     * Selects the edge for canAccept: 0 is minX, 1 is maxX, 2 is minY and 3 is maxY. Any other
     * value pushes nothing but still runs the easing.
     */
    private short mode;
    
    public ClampConstraint(final float minX, final float maxX, final float minY, final float maxY, final short mode) {
        this.mode = 0;
        this.minX = minX;
        this.initMinX = minX;
        this.maxX = maxX;
        this.initMaxX = maxX;
        this.minY = minY;
        this.initMinY = minY;
        this.maxY = maxY;
        this.initMaxY = maxY;
        this.mode = mode;
    }
    
    public final boolean canAccept(final MeshData meshData, final int index) {
        // Entries index+4 and index+6 are the x and y that are tested. The bounds are exclusive,
        // so a point lying exactly on an edge is left alone.
        if (meshData.vertices[index + 4] > this.minX && meshData.vertices[index + 4] < this.maxX && meshData.vertices[index + 6] > this.minY && meshData.vertices[index + 6] < this.maxY) {
            switch (this.mode) {
                case 0: {
                    meshData.vertices[index + 4] = this.minX;
                    break;
                }
                case 1: {
                    meshData.vertices[index + 4] = this.maxX;
                    break;
                }
                case 2: {
                    meshData.vertices[index + 6] = this.minY;
                    break;
                }
                case 3: {
                    meshData.vertices[index + 6] = this.maxY;
                    break;
                }
            }
            // Moves entries index+7..9 toward index+4..6 by the factor offsetY. With offsetY 0.25,
            // x 10 and an old value of 2, the new value is 2 + 8 * 0.25 = 4.
            meshData.vertices[index + 7] += (meshData.vertices[index + 4] - meshData.vertices[index + 7]) * meshData.offsetY;
            meshData.vertices[index + 8] += (meshData.vertices[index + 5] - meshData.vertices[index + 8]) * meshData.offsetY;
            meshData.vertices[index + 9] += (meshData.vertices[index + 6] - meshData.vertices[index + 9]) * meshData.offsetY;
            meshData.frame = index;
            return false;
        }
        return false;
    }
    
    /**
     * Offsets apply to the initial bounds rather than adding up: with an initial minX of 0, two
     * calls with dx 5 both leave minX at 5.
     */
    public final void notifyChange(final int dx, final int dy) {
        this.minX = this.initMinX + dx;
        this.maxX = this.initMaxX + dx;
        this.minY = this.initMinY + dy;
        this.maxY = this.initMaxY + dy;
    }
    
    public final int calculate(final int first, final int second, final int value) {
        return value;
    }
}
