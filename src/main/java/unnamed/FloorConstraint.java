/*
 * Keeps particles above a flat floor at height damping across an x/z rectangle, which notifyChange
 * can shift. canAccept corrects one particle and calculate clamps one height.
 */
package unnamed;

public final class FloorConstraint implements ActionCallback {
	
	private float damping;
	private float originX;
	private float originMaxX;
	private float originY;
	private float originMaxY;
	private float minX;
	private float maxX;
	private float minY;
	private float maxY;
	
	public FloorConstraint(float xa, float xb, float ya, float yb, float newDamping) {
		
		minX = xa;
		originX = xa;
		maxX = xb;
		originMaxX = xb;
		minY = ya;
		originY = ya;
		maxY = yb;
		originMaxY = yb;
		damping = newDamping;
	
	}
	
	/**
	 * index is where the particle starts in vertices, at ten floats per particle: 4 to 6 hold the
	 * position and 7 to 9 the previous one. Outside the rectangle, touched is left unchanged.
	 */
	public final boolean canAccept(MeshData particle, int index) {
		
		if (particle.vertices[index + 4] > minX && particle.vertices[index + 4] < maxX && particle.vertices[index + 6] > minY && particle.vertices[index + 6] < maxY)
			if (particle.vertices[index + 5] < damping) {
				
				// The particle is lifted 95% of the way to the floor, so a y of -10 with the floor
				// at 0 becomes -0.5.
				particle.vertices[index + 5] += (damping - particle.vertices[index + 5]) * 0.95F;
				// Pulling the previous position toward the current one by offsetX shortens the
				// next Verlet move, which acts as friction.
				particle.vertices[index + 7] += (particle.vertices[index + 4] - particle.vertices[index + 7]) * particle.offsetX;
				particle.vertices[index + 8] += (particle.vertices[index + 5] - particle.vertices[index + 8]) * particle.offsetX;
				particle.vertices[index + 9] += (particle.vertices[index + 6] - particle.vertices[index + 9]) * particle.offsetX;
				particle.touched[index / 10] = true;
				return true;
			
			} else {
				
				particle.touched[index / 10] = false;
				return false;
			
			}
		
		return false;
	
	}
	
	public final void notifyChange(int offsetX, int offsetY) {
		
		// Offsets are added to the bounds set at construction, so repeated calls don't add up.
		minX = originX + offsetX;
		maxX = originMaxX + offsetX;
		minY = originY + offsetY;
		maxY = originMaxY + offsetY;
	
	}
	
	/**
	 * Gives the floor height, cut to an int, when (value, min) lies inside the rectangle and max
	 * is below the floor; otherwise it gives max.
	 */
	public final int calculate(int value, int min, int max) {
		
		int result;
		if (value > minX && value < maxX && min > minY && min < maxY && max < damping)
			result = (int)damping;
		else
			result = max;
		
		return result;
	
	}

}
