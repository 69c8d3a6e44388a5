package unnamed;

/**
 * Links the position of an end node to that of a start node
 */
public final class CameraRig implements Switchable {
	// start and end nodes, and the root of the start node
	private SceneNode start, end, cursor;

	// offset added to the start node's position
	private Vector3D offset;

	// whether the rig is enabled or not
	private boolean enabled;

	/**
	 * Link the two nodes, optionally orienting the end node along a direction
	 */
	public CameraRig( SceneNode start, SceneNode end, Vector3D vec ) {

		// set start and end variables
		this.start = start;
		this.end = end;

		// enable the camera pair
		enabled = start != null && end != null;

		// find the root of the start node
		this.cursor = start;
		while ( cursor != null && cursor.getParent() != null )
			cursor = cursor.getParent();

		// check from the end node
		SceneNode parent = end;
		while ( parent != null && parent.getParent() != null )
			parent = parent.getParent();

		// drop the root if both nodes share it
		if ( parent == cursor ) cursor = null;
		// The direction also serves as the position offset added in reset.
		this.offset = vec;

		Vector3D up = new Vector3D();
		if ( vec != null ) {
			up = new Vector3D( 0, 4096, 0 );
			Vector3D dir = new Vector3D( vec );

			// build the end node's axes from the up axis and the direction
			Vector3D temp = new Vector3D();
			dir.normalize( dir );
			Vector3D off = up.cross( dir, temp );
			// dir becomes the z axis; the other two axes are built from the fixed up vector by
			// cross products.
			if ( end != null ) end.setAxes( off, dir.cross( off, up ), dir );
		}
	}

	/**
	 * Set the end node's axes, and the position offset if one is given
	 */
	public final void apply( Vector3D x, Vector3D y, Vector3D z, Vector3D m ) {
		// A null m keeps the existing offset.
		if ( m != null ) offset = m;
		if ( end != null ) end.setAxes( x, y, z );
	}

	/**
	 * Set the end node's axes, keeping the position offset
	 */
	public final void apply( Vector3D x, Vector3D y, Vector3D z ) {
		apply( x, y, z, null );
	}

	/**
	 * If this rig is enabled, deactivate the start node's root and
	 * move the end node to the start node's position plus the offset
	 */
	public final void reset() {
		if ( enabled ) {
			// deactivate the root of the start node
			if ( cursor != null ) cursor.setActive( false );

			// check for a position offset
			if ( offset == null ) {
				// place the end node
				end.setTranslation( start.getWorldX(), start.getWorldY(), start.getWorldZ() );
			} else end.setTranslation( start.getWorldX() + offset.vx, start.getWorldY() + offset.vy, start.getWorldZ() + offset.vz );
		}
	}

	/**
	 * Return whether or not this rig is enabled
	 */
	public final boolean isDone() {
		// Reports the enabled flag only; nothing ever marks the rig finished.
		return enabled;
	}

	/**
	 * Enable or disable this effect
	 */
	public final void setEnabled( boolean option ) {
		enabled = option;
	}
	// CameraRig
}
