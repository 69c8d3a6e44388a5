/*
 * Clamps a vertex in a MeshData buffer against one diagonal of an axis-aligned box, using the
 * coordinates at offsets 4 and 6. A vertex is tested only while it lies strictly inside the box.
 * side selects which diagonal is used and which side of it triggers a move. notifyChange shifts
 * the box by an offset from its base corners; the gradients stay valid because a shift leaves dx
 * and dy unchanged.
 */
package unnamed;

public final class LineCollider
implements ActionCallback {
private float baseMinX;
private float baseMaxX;
private float baseMinY;
private float baseMaxY;
private float minX;
private float maxX;
private float minY;
private float maxY;
private float dx;
private float dy;
/**
 * slope is dx/dy and invSlope is dy/dx. invSlope is the gradient of the rising diagonal, and slope
 * is the gradient perpendicular to the falling one.
 */
private float slope;
private float invSlope;
/**
 * Selects the branch in canAccept; values other than 0 to 3 leave every vertex untouched.
 */
private short side;



public LineCollider(float _minX, float _maxX, float _minY, float _maxY, short _side) {
    minX = _minX;
    baseMinX = _minX;
    minY = _minY;
    baseMinY = _minY;
    maxX = _maxX;
    baseMaxX = _maxX;
    maxY = _maxY;
    baseMaxY = _maxY;

    dx = maxX - minX;
    dy = maxY - minY;


    slope = dx / dy;
    invSlope = dy / dx;
    side = _side;
}



public final boolean canAccept(MeshData vertData, int primIndex) {
    if (!(vertData.vertices[4 + primIndex] > minX && vertData.vertices[4 + primIndex] < maxX && vertData.vertices[6 + primIndex] > minY && vertData.vertices[6 + primIndex] < maxY)) {
        return false;
    }
    switch (side) {
    // Cases 0 and 3 use the falling diagonal through (minX, maxY) and (maxX, minY). newX is where
    // that diagonal meets the line of gradient slope through the vertex, and newY is the
    // diagonal's height at the vertex's own x. Case 0 writes them when newX is below the vertex's
    // x; case 3 writes them when it is above.
    case 0:
        float px = vertData.vertices[4 + primIndex];
        float py = vertData.vertices[6 + primIndex];
        float err = py - slope * px - (minY + invSlope * maxX);
        float slopeErr = -invSlope - slope;
        float newX = err / slopeErr;
        float newY = -invSlope * px + minY + invSlope * maxX;
        if (newX < px) {
            vertData.vertices[4 + primIndex] = newX;
            vertData.vertices[6 + primIndex] = newY;
            vertData.frame = primIndex;
        }
        break;

    // Cases 1 and 2 use the rising diagonal through (minX, minY) and (maxX, maxY), meeting it
    // along gradient -slope. In a 0..10 box the vertex (6,2) gives err2 8, newX2 4 and newY2 6.
    // Case 1 writes (4,6) because 4 < 6, while case 2 leaves the vertex unchanged.
    case 1:
        float px2 = vertData.vertices[4 + primIndex];
        float py2 = vertData.vertices[6 + primIndex];
        float err2 = py2 + slope * px2 - (minY - invSlope * minX);
        float slopeErr2 = invSlope + slope;
        float newX2 = err2 / slopeErr2;
        float newY2 = invSlope * px2 + minY - invSlope * minX;
        if (newX2 < px2) {
            vertData.vertices[4 + primIndex] = newX2;
            vertData.vertices[6 + primIndex] = newY2;
            vertData.frame = primIndex;
        }
        break;

    case 2:
        float px3 = vertData.vertices[4 + primIndex];
        float py3 = vertData.vertices[6 + primIndex];
        float err3 = py3 + slope * px3 - (minY - invSlope * minX);
        float slopeErr3 = invSlope + slope;
        float newX3 = err3 / slopeErr3;
        float newY3 = invSlope * px3 + minY - invSlope * minX;
        if (newX3 > px3) {
            vertData.vertices[4 + primIndex] = newX3;
            vertData.vertices[6 + primIndex] = newY3;
            vertData.frame = primIndex;
        }
        break;

    case 3:
        float px4 = vertData.vertices[4 + primIndex];
        float py4 = vertData.vertices[6 + primIndex];
        float err4 = py4 - slope * px4 - (minY + invSlope * maxX);
        float slopeErr4 = -invSlope - slope;
        float newX4 = err4 / slopeErr4;
        float newY4 = -invSlope * px4 + minY + invSlope * maxX;
        if (newX4 > px4) {
            vertData.vertices[4 + primIndex] = newX4;
            vertData.vertices[6 + primIndex] = newY4;
            vertData.frame = primIndex;
        }
        break;
    }
    // Always false, moved or not; frame records the last primitive that was moved.
    return false;
}


public final void notifyChange(int deltaX, int deltaY) {
    // Only the box moves. The offset replaces any earlier one, because the base corners are reused
    // on every call.
    minX = baseMinX + (float) deltaX;
    maxX = baseMaxX + (float) deltaX;
    minY = baseMinY + (float) deltaY;
    maxY = baseMaxY + (float) deltaY;
}


public final int calculate(int param1, int param2, int param3) {
    return param3;
}
}
