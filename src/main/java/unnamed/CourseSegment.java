package unnamed;

public final class CourseSegment {

    public int kind;
    public int x1, y1;
    public int x2, y2;
    public Transform3 hitShape;
    private Vector3D matX, AXB;
    private Vector3D matY;

    //Builds the segment's frame: one axis along the segment, one pointing up, and their cross product
    public CourseSegment(int type, int cX, int cY, int cX2, int cY2) {
        kind = type;
        x1 = cX;
        y1 = cY;
        x2 = cX2;
        y2 = cY2;
        hitShape = new Transform3();
        matX = new Vector3D(cX - cX2, 0, cY - cY2);
        matY = new Vector3D();
        AXB = new Vector3D();
        matY = matX.normalize(matY);
        matX.setComponents(0, 0x1000, 0);
        AXB = matY.cross(matX, AXB);
        hitShape.setRows(matY, matX, AXB);
        hitShape.setTranslation(cX, 0, cY);
    }

    private CourseSegment(CourseSegment cs) {
        kind = cs.kind;
        x1 = cs.x1;
        y1 = cs.y1;
        x2 = cs.x2;
        y2 = cs.y2;
        hitShape = new Transform3(cs.hitShape);
    }

	// Returns the copy of the current course segment
    public final CourseSegment copy() {
        return new CourseSegment(this);
    }

	// Discard
    public final void release() {
		// Vectors
        matX = null;
		matY = null;
		AXB = null;
		// Transform3
        hitShape = null;
    }

	//Returns this segment's kind if the point lies within its extent, else 0
    public final int hitTest(int hX, int hY, Transform3 matrix) {
        if (MathUtil.abs(x1 - x2) > 2) {
            if ((x1 <= hX && x2 >= hX) || (x1 >= hX && x2 <= hX)) {
                if (null != matrix) {
                    matrix.set(hitShape);
                }
                return kind;
            }
        } else {
            if ((y1 <= hY && y2 >= hY) || (y1 >= hY && y2 <= hY)) {
                if (null != matrix) {
                    matrix.set(hitShape);
                }
                return kind;
            }
        }
        if (null != matrix) {
            matrix.set(hitShape);
        }
        return 0;
    }

    public final int hitTest(int hX, int hY) {
        return hitTest(hX, hY, null);
    }
	
}
