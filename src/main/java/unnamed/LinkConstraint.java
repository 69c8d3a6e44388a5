/*
 * Keeps pairs of particles near a rest distance. pairs is a flat array of data offsets, two per
 * link. computeLengths stores each link's squared rest length from slots 1 to 3, and relax nudges
 * slots 4 to 6 of both ends, each scaled by that end's slot 0. lengths start at zero, so
 * computeLengths must run first or relax pulls every pair together.
 */
package unnamed;

public final class LinkConstraint
{
	private Particles body;
	private int[] pairs;
	private float[] lengths;
	private int count;

	public LinkConstraint(Particles body, int[] pairs) {
		this.body = body;
		this.pairs = pairs;
		// Integer division drops an odd trailing offset.
		this.count = pairs.length / 2;
		this.lengths = new float[this.count];
	}

	public final void computeLengths()
	{
		for (int i = 0; i < this.count; i++) {
			float dx = this.body.data[this.pairs[2 * i] + 1] - this.body.data[this.pairs[2 * i + 1] + 1];
			float dy = this.body.data[this.pairs[2 * i] + 2] - this.body.data[this.pairs[2 * i + 1] + 2];
			float dz = this.body.data[this.pairs[2 * i] + 3] - this.body.data[this.pairs[2 * i + 1] + 3];
			this.lengths[i] = (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
			// The length is kept squared because relax compares it with squared distances and
			// takes no square root.
			this.lengths[i] *= this.lengths[i];
		}
	}

	public final void relax()
	{
		int p = 0;
		for (int i = 0; i < this.count; i++) {
			float dx = this.body.data[this.pairs[p + 1] + 4] - this.body.data[this.pairs[p] + 4];
			float dy = this.body.data[this.pairs[p + 1] + 5] - this.body.data[this.pairs[p] + 5];
			float dz = this.body.data[this.pairs[p + 1] + 6] - this.body.data[this.pairs[p] + 6];
			// s is zero when the squared distance equals the rest value and negative when the pair
			// is too far apart. Example: rest 4, distance squared 12 gives 4/16 - 0.5 = -0.25, and
			// the subtraction and addition below then move both ends toward each other. An end
			// whose slot 0 is zero does not move.
			float s = (this.lengths[i] / (dx * dx + dy * dy + dz * dz + this.lengths[i]) - 0.5F) / ((this.body.data[this.pairs[p]] + this.body.data[this.pairs[p + 1]]) * 0.5F);

			this.body.data[this.pairs[p] + 4] -= s * dx * this.body.data[this.pairs[p]];
			this.body.data[this.pairs[p] + 5] -= s * dy * this.body.data[this.pairs[p]];
			this.body.data[this.pairs[p] + 6] -= s * dz * this.body.data[this.pairs[p]];

			this.body.data[this.pairs[p + 1] + 4] += s * dx * this.body.data[this.pairs[p + 1]];
			this.body.data[this.pairs[p + 1] + 5] += s * dy * this.body.data[this.pairs[p + 1]];
			this.body.data[this.pairs[p + 1] + 6] += s * dz * this.body.data[this.pairs[p + 1]];

			p += 2;
		}
	}
}
