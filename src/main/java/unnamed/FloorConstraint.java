package unnamed;

public final class FloorConstraint implements Bouncer {
	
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
	
	public final boolean apply(Particle particle, int index) {
		
		if (particle.data[index + 4] > minX && particle.data[index + 4] < maxX && particle.data[index + 6] > minY && particle.data[index + 6] < maxY)
			if (particle.data[index + 5] < damping) {
				
				particle.data[index + 5] += (damping - particle.data[index + 5]) * 0.95F;
				particle.data[index + 7] += (particle.data[index + 4] - particle.data[index + 7]) * particle.pull;
				particle.data[index + 8] += (particle.data[index + 5] - particle.data[index + 8]) * particle.pull;
				particle.data[index + 9] += (particle.data[index + 6] - particle.data[index + 9]) * particle.pull;
				particle.hit[index / 10] = true;
				return true;
			
			} else {
				
				particle.hit[index / 10] = false;
				return false;
			
			}
		
		return false;
	
	}
	
	public final void move(int offsetX, int offsetY) {
		
		minX = originX + offsetX;
		maxX = originMaxX + offsetX;
		minY = originY + offsetY;
		maxY = originMaxY + offsetY;
	
	}
	
	public final int limitValue(int value, int min, int max) {
		
		int result;
		if (value > minX && value < maxX && min > minY && min < maxY && max < damping)
			result = (int)damping;
		else
			result = max;
		
		return result;
	
	}

}
