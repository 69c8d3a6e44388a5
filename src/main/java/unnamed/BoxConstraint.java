package unnamed;

/**
 * If a vertex is in the area between the given bounds, push
 * it out to the closest edge of that area
 */
public final class BoxConstraint implements ActionCallback {
	// bounds of the forbidden area
	private float minX, maxX, minY, maxY, origMinX, origMaxX, origMinY, origMaxY;

	/**
	 * Construct the box from its bounds on the x and z axes, which objects
	 * must stay out of
	 */
	public BoxConstraint( float minX, float maxX, float minY, float maxY ) {
		this.minX = minX;
		this.origMinX = minX;
		this.maxX = maxX;
		this.origMaxX = maxX;
		this.minY = minY;
		this.origMinY = minY;
		this.maxY = maxY;
		this.origMaxY = maxY;

	}

	/**
	 * Test to see if the vertex at the given offset in the mesh is inside
	 * the box. If it is, correct its position by pushing it out along the
	 * closest axis, toward the minimum or maximum of the axis
	 */
	public final boolean canAccept( MeshData temp, int v ) {
		// check whether the vertex lies inside the box
		if ( temp.vertices[ v + 4 ] > minX && temp.vertices[ v + 4 ] < maxX && temp.vertices[ v + 6 ] > minY && temp.vertices[ v + 6 ] < maxY ) {
			// distances to the closest edge on each axis
			float xDiff, yDiff;

			// check for minimum for each axis
			xDiff = Math.min( temp.vertices[ v + 4 ] - minX, maxX - temp.vertices[ v + 4 ] );
			yDiff = Math.min( temp.vertices[ v + 6 ] - minY, maxY - temp.vertices[ v + 6 ] );

			// compare and push out to the closest x or y
			if ( xDiff < yDiff ) {

				// check limits
				if ( temp.vertices[ v + 4 ] - minX < maxX - temp.vertices[ v + 4 ] ) {
					// set coordinate outside the box
					temp.vertices[ v + 4 ] = minX;
				} else temp.vertices[ v + 4 ] = maxX;
			} else {

				// check limits
				if ( temp.vertices[ v + 6 ] - minY < maxY - temp.vertices[ v + 6 ] ) {
					// set coordinate outside the box
					temp.vertices[ v + 6 ] = minY;
				} else temp.vertices[ v + 6 ] = maxY;
			}

			// move the trailing position toward the corrected one
			temp.vertices[ v + 7 ] += ( temp.vertices[ v + 4 ] - temp.vertices[ v + 7 ] ) * temp.offsetY;
			// offsetY sets how far the trailing position follows, with 0 for none and 1 for a full
			// snap.
			temp.vertices[ v + 8 ] += ( temp.vertices[ v + 5 ] - temp.vertices[ v + 8 ] ) * temp.offsetY;
			temp.vertices[ v + 9 ] += ( temp.vertices[ v + 6 ] - temp.vertices[ v + 9 ] ) * temp.offsetY;

			// remember the pushed vertex
			temp.frame = v;
			return false;
		}
		return false;
	}

	/**
	 * Move the collision box by the given offset from its original position
	 */
	public final void notifyChange( int x, int y ) {
		// update new location of the collision box
		minX = origMinX + x;
		maxX = origMaxX + x;
		minY = origMinY + y;
		maxY = origMaxY + y;
	}

	/**
	 * Return the given default height; the box does not change it
	 */
	public final int calculate( int x, int y, int c ) {
		return c;
	}

}
// BoxConstraint
