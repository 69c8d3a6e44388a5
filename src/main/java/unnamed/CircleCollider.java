/*
 * Moves a vertex stored in a MeshData buffer onto the edge of a circle. This happens only when the
 * vertex lies inside a bounding box and on the wrong side of the circle. The constructor stores
 * each bound and the center twice, once as a base copy. notifyChange rebuilds the live values from
 * the base copy plus an offset, and canAccept tests against the live values.
 */
package unnamed;

public final class CircleCollider
implements ActionCallback {
private float radius;
private float baseCenterX;
private float baseCenterY;
private float centerX;
private float centerY;
private float baseMinX;
private float baseMaxX;
private float baseMinY;
private float baseMaxY;
private float minX;
private float maxX;
private float minY;
private float maxY;
/**
 * When true, points closer than radius are pushed out to the circle; when false, points farther
 * than radius are pulled in to it.
 */
private boolean inside;



public CircleCollider(float _minX, float _maxX, float _minY, float _maxY, float _radius, float _x, float _y, boolean _inside) {
    minX = _minX;
    baseMinX = _minX;
    maxX = _maxX;
    baseMaxX = _maxX;
    minY = _minY;
    baseMinY = _minY;
    maxY = _maxY;
    baseMaxY = _maxY;
    radius = _radius;
    centerX = _x;
    baseCenterX = _x;
    centerY = _y;
    baseCenterY = _y;
    inside = _inside;
}



public final boolean canAccept(MeshData vertData, int primIndex) {
    // The values at offsets 4 and 6 are compared with the X and Y bounds, and the comparison is
    // strict, so a point lying on the box edge is ignored.
    if (!(vertData.vertices[4 + primIndex] > minX && vertData.vertices[4 + primIndex] < maxX && vertData.vertices[6 + primIndex] > minY && vertData.vertices[6 + primIndex] < maxY)) {
        return false;
    }
    float dx = vertData.vertices[4 + primIndex] - centerX;
    float dy = vertData.vertices[6 + primIndex] - centerY;
    float dist = (float) Math.sqrt(dx * dx + dy * dy);
    if (dist < radius && inside || dist > radius && !inside) {
        // Each coordinate gains (radius - dist) times its unit offset. With center (0,0), radius
        // 10, inside true and a point at (3,4), dist is 5, so x gains 5*3/5 = 3 and y gains 5*4/5
        // = 4, landing on (6,8) at distance 10.
        vertData.vertices[4 + primIndex] += ((radius - dist) * dx) / dist;
        vertData.vertices[6 + primIndex] += ((radius - dist) * dy) / dist;
        // Offsets 7, 8 and 9 are then pulled toward the new 4, 5 and 6 by the fraction offsetY,
        // and frame records the moved primitive.
        vertData.vertices[7 + primIndex] += (vertData.vertices[4 + primIndex] - vertData.vertices[7 + primIndex]) * vertData.offsetY;
        vertData.vertices[8 + primIndex] += (vertData.vertices[5 + primIndex] - vertData.vertices[8 + primIndex]) * vertData.offsetY;
        vertData.vertices[9 + primIndex] += (vertData.vertices[6 + primIndex] - vertData.vertices[9 + primIndex]) * vertData.offsetY;
        vertData.frame = primIndex;
    }
    // Returns false whether or not the vertex was moved.
    return false;
}



public final void notifyChange(int deltaX, int deltaY) {
    // Each call replaces the previous offset instead of adding to it, because the live values are
    // always rebuilt from the base ones.
    minX = baseMinX + (float) deltaX;
    maxX = baseMaxX + (float) deltaX;
    centerX = baseCenterX + (float) deltaX;
    minY = baseMinY + (float) deltaY;
    maxY = baseMaxY + (float) deltaY;

    centerY = baseCenterY + (float) deltaY;
}



public final int calculate(int param1, int param2, int param3) {
    return param3;
}
}
