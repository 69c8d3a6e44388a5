package unnamed;

/**
 * If the object crosses over the given plane, push it out
 */
public final class PlaneConstraint implements ActionCallback {
	// bounds of the valid area and 3-d plane coordinates
	private float minX, maxX, minY, maxY, origMinX, origMaxX, origMinY, origMaxY, pointX, pointY, pointZ, slopeX, slopeZ, offset, normalX, normalY, normalZ;

	/**
	 * Construct a collision plane from the 3-d coordinates of three points, and an
	 * (x, z) range that limits it
	 */
	public PlaneConstraint( float minX, float maxX, float minY, float maxY, float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3 ) {
		this.minX = minX;
		this.origMinX = minX;
		this.maxX = maxX;
		this.origMaxX = maxX;
		this.minY = minY;
		this.origMinY = minY;
		this.maxY = maxY;
		this.origMaxY = maxY;
		this.pointX = x1;
		this.pointY = y1;
		this.pointZ = z1;

		// define the normal vector
		this.normalX = ( y2 - y1 ) * ( z3 - z1 ) - ( z2 - z1 ) * ( y3 - y1 );
		this.normalY = ( z2 - z1 ) * ( x3 - x1 ) - ( x2 - x1 ) * ( z3 - z1 );
		this.normalZ = ( x2 - x1 ) * ( y3 - y1 ) - ( y2 - y1 ) * ( x3 - x1 );

		// normalize the normal vector
		float normal = ( float ) Math.sqrt( this.normalX * this.normalX + this.normalY * this.normalY + this.normalZ * this.normalZ );
		this.normalX /= normal;
		this.normalY /= normal;
		this.normalZ /= normal;

		// define a shortcut value to the plane equation (y = -Oy - x * m - z * m)
		this.offset = ( - this.normalX * x1 - this.normalY * y1 - this.normalZ * z1 ) / this.normalY;
		this.slopeX = this.normalX / this.normalY;
		this.slopeZ = this.normalZ / this.normalY;
	}

	/**
	 * Test to see if the vertex at the given offset in the mesh is below
	 * the plane. If it is, correct its position by pushing it out
	 * in the direction of the normal
	 */
	public final boolean canAccept( MeshData temp, int v ) {
		float dist;

		// check the vertex's x and z coordinates
		if ( temp.vertices[ v + 4 ] > minX && temp.vertices[ v + 4 ] < maxX && temp.vertices[ v + 6 ] > minY && temp.vertices[ v + 6 ] < maxY ) {
			// if the vertex is within the rectangular area, check the point against the plane

			// if the point is below the plane, update the point to be above the plane
			if ( ( dist = slopeX * temp.vertices[ v + 4 ] + temp.vertices[ v + 5 ] + slopeZ * temp.vertices[ v + 6 ] + offset ) < 0 ) {
				// update that object's coordinates
				temp.vertices[ v + 4 ] += dist * normalX;
				temp.vertices[ v + 5 ] += dist * normalY;
				temp.vertices[ v + 6 ] += dist * normalZ;

				// move the trailing position toward the corrected one
				temp.vertices[ v + 7 ] += ( temp.vertices[ v + 4 ] - temp.vertices[ v + 7 ] ) * temp.offsetX;
				temp.vertices[ v + 8 ] += ( temp.vertices[ v + 5 ] - temp.vertices[ v + 8 ] ) * temp.offsetX;
				temp.vertices[ v + 9 ] += ( temp.vertices[ v + 6 ] - temp.vertices[ v + 9 ] ) * temp.offsetX;

				// mark the vertex as touching the plane
				temp.touched[ v / 10 ] = true;
				return true;
			}

			// clear touched flag if above the plane
			temp.touched[ v / 10 ] = false;
		}

		return false;
	}

	/**
	 * Move the collision plane by the given offset from its original position
	 */
	public final void notifyChange( int x, int y ) {
		// update new location of the collision box
		minX = origMinX + x;
		maxX = origMaxX + x;
		minY = origMinY + y;
		maxY = origMaxY + y;
		// The first point is moved by (x, 0, y); the normal and slopes are unchanged.
		offset = ( - this.normalX * ( pointX + x ) - this.normalY * pointY - this.normalZ * ( pointZ + y ) ) / this.normalY;
	}

	/**
	 * Get the y value of the plane at the given x, z position, or the
	 * given default outside the area
	 */
	public final int calculate( int x, int y, int c ) {
		// Bounds are truncated to int, and the comparisons are strict, so points on the edge get
		// the default c.
		if ( x > ( int ) minX && x < ( int ) maxX && y > ( int ) minY && y < ( int ) maxY ) {
			// For the level plane at y = 5 this returns 5.
			return ( int ) ( -slopeX * x - slopeZ * y - offset );
		}
		return c;
	}
}
// PlaneConstraint
