/*
 * Pushes a particle that lies strictly inside an X/Z rectangle out through whichever side is
 * nearest. Afterwards it damps slots 7 to 9 toward the position and records the particle in
 * lastIndex, as the other rectangle constraint does. setOffset shifts the box from its stored base
 * bounds.
 */
package unnamed;

public final class RectConstraint implements Constraint {
	
	private float baseMinX, baseMaxX, baseMinZ, baseMaxZ;
	private float minX, maxX, minZ, maxZ;
	
	public RectConstraint(float minX, float maxX, float minZ, float maxZ) {
		this.baseMinX = this.minX = minX;
		this.baseMaxX = this.maxX = maxX;
		this.baseMinZ = this.minZ = minZ;
		this.baseMaxZ = this.maxZ = maxZ;
	}
	
	public final boolean apply(Particles particles, int offset) {

		// Example: box 0..10 on both axes, x = 2 and z = 5. The X distance is min(2, 8) = 2 and
		// the Z distance is min(5, 5) = 5, so X wins and x is set to 0. An equal distance on both
		// axes picks Z, and an equal distance within one axis picks the high side.
		if (particles.data[offset + 4] > this.minX && particles.data[offset + 4] < this.maxX && particles.data[offset + 6] > this.minZ && particles.data[offset + 6] < this.maxZ) {
			/* 1st closest side? X - else Z */
			if (Math.min(particles.data[offset+4]-this.minX, this.maxX-particles.data[offset+4]) < Math.min(particles.data[offset+6]-this.minZ, this.maxZ-particles.data[offset+6])) {
				/* 1st case: we got X */
				if (particles.data[offset+4]-this.minX < this.maxX-particles.data[offset+4]) {
					/* lowX */
					particles.data[offset+4] = this.minX;
				} else {
					/* highX */
					particles.data[offset+4] = this.maxX;
				}
			} else {
				/* 2nd case: we got Z */
				if (particles.data[offset+6]-this.minZ < this.maxZ-particles.data[offset+6]) {
					/* low */
					particles.data[offset+6] = this.minZ;
				} else {
					/* high */
					particles.data[offset+6] = this.maxZ;
				}
			}
			particles.data[offset+7] += (particles.data[offset+4]-particles.data[offset+7]) * particles.damping;
			particles.data[offset+8] += (particles.data[offset+5]-particles.data[offset+8]) * particles.damping;
			// Slot 8 moves toward slot 5, which neither branch changes.
			particles.data[offset+9] += (particles.data[offset+6]-particles.data[offset+9]) * particles.damping;
			particles.lastIndex = offset;
			// The result is false in both paths, so a hit is visible only through lastIndex.
			return false;
		}
		return false;
	}

	@Override
	public final void setOffset(int offsetX, int offsetZ) {
		// Offsets are always added to the base bounds, so each call replaces the previous shift.
		this.minX = this.baseMinX + offsetX;
		this.maxX = this.baseMaxX + offsetX;
		this.minZ = this.baseMinZ + offsetZ;
		this.maxZ = this.baseMaxZ + offsetZ;
	}

	@Override
	public final int limitValue(int basePosition, int fixedPosition, int value) {
		// The value passes through unchanged.
		return value;
	}
}
