/*
 * Pushes a particle out of an X/Z rectangle onto one side fixed at construction, whenever its
 * position (data slots offset+4 and offset+6) lies strictly inside the rectangle. After the push,
 * slots 7 to 9 move part of the way toward slots 4 to 6 by particles.damping, and lastIndex
 * records the particle. setOffset always rebuilds the bounds from the stored base values, so
 * repeated calls replace the shift rather than add to it.
 */
package unnamed;

public final class EdgeConstraint implements Constraint {
	
	private short side = 0;
	private float baseMinX, baseMaxX, baseMinZ, baseMaxZ;
	private float minX, maxX, minZ, maxZ;
	
	public EdgeConstraint(float minX, float maxX, float minZ, float maxZ, short side) {
		this.baseMinX = this.minX = minX;
		this.baseMaxX = this.maxX = maxX;
		this.baseMinZ = this.minZ = minZ;
		this.baseMaxZ = this.maxZ = maxZ;
		this.side = side;
	}
	
	@Override
	public final boolean apply(Particles particles, int offset) {
		if (particles.data[offset + 4] > this.minX && particles.data[offset + 4] < this.maxX && particles.data[offset + 6] > this.minZ && particles.data[offset + 6] < this.maxZ) {
			// Side 0 pins x to minX, 1 pins x to maxX, 2 pins z to minZ and 3 pins z to maxZ; any
			// other value moves nothing but still runs the damping below.
			switch (this.side) {
				case 0: {
					particles.data[offset+4] = this.minX;
					break;
				}
				case 1: {
					particles.data[offset+4] = this.maxX;
					break;
				}
				case 2: {
					particles.data[offset+6] = this.minZ;
					break;
				}
				case 3: {
					particles.data[offset+6] = this.maxZ;
					break;
				}
			}
			// Example: damping 0.5, x now 10 and slot 7 at 6 gives 6 + (10 - 6) * 0.5 = 8.
			particles.data[offset+7] += (particles.data[offset+4]-particles.data[offset+7]) * particles.damping;
			particles.data[offset+8] += (particles.data[offset+5]-particles.data[offset+8]) * particles.damping;
			particles.data[offset+9] += (particles.data[offset+6]-particles.data[offset+9]) * particles.damping;
			particles.lastIndex = offset;
			// The result is false whether or not the particle was pushed, so a hit shows only in
			// lastIndex.
			return false;
		}
		return false;
	}

	@Override
	public final void setOffset(int offsetX, int offsetZ) {
		this.minX = this.baseMinX + offsetX;
		this.maxX = this.baseMaxX + offsetX;
		this.minZ = this.baseMinZ + offsetZ;
		this.maxZ = this.baseMaxZ + offsetZ;
	}
	
	@Override
	public final int limitValue(int basePosition, int fixedPosition, int value) {
		return value;
	}
	
}
