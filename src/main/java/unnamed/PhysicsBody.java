package unnamed;

/**
 * A boat body: a box of eight particles in a MeshData, held rigid by distance constraints between
 * every pair. Each particle has 10 floats: weight, rest x/y/z (local), position x/y/z and previous
 * position x/y/z (world). In the local frame x points left, y up and z forward; particles 0..3 are
 * the bottom (0 at the origin corner, 1 along x, 2 along x and z, 3 along z) and 4..7 lie above
 * them. The box spans (0..w, 0..h, 0..d) like the boat's mesh; the offset is a point of the body
 * (getPosition).
 */
public final class PhysicsBody {
	// velocity kept per floor contact is 1 - FRICTION (two contact passes a step), on wall contact
	// 1 - GRIP
	private static final float FRICTION = 0.05f;
	private static final float GRIP = 0.5f;

	public MeshData mesh;
	/** The player's body: others give way to it and get turnTimer steps of being pushed along. */
	public boolean pinned;
	public int turnTimer;
	private InputEvent world;
	private float ox, oy, oz;
	private float[] pose;
	private Vector3D row0, row1, row2;

	public PhysicsBody(float w, float h, float d, float ox, float oy, float oz, float bottomWeight, float topWeight) {
		this.ox = ox;
		this.oy = oy;
		this.oz = oz;
		float[] v = new float[80];
		for (int i = 0; i < 8; i++) {
			v[i * 10] = i < 4 ? bottomWeight : topWeight;
			v[i * 10 + 1] = i == 1 || i == 2 || i == 5 || i == 6 ? w : 0;
			v[i * 10 + 2] = i < 4 ? 0 : h;
			v[i * 10 + 3] = i == 2 || i == 3 || i == 6 || i == 7 ? d : 0;
		}
		int[] pairs = new int[56];
		for (int i = 0, k = 0; i < 8; i++) {
			for (int j = i + 1; j < 8; j++) {
				// each pair is followed by its mirror image (particle i ^ 1 across the boat), so the
				// relaxation favours no side and does not turn the boat by itself
				int mi = Math.min(i ^ 1, j ^ 1), mj = Math.max(i ^ 1, j ^ 1);
				if (mi * 8 + mj >= i * 8 + j) {
					pairs[k++] = i * 10;
					pairs[k++] = j * 10;
					if (mi != i) {
						pairs[k++] = mi * 10;
						pairs[k++] = mj * 10;
					}
				}
			}
		}
		DistanceConstraints[] links = new DistanceConstraints[1];
		mesh = new MeshData(v, FRICTION, GRIP, links);
		links[0] = new DistanceConstraints(mesh, pairs);
		mesh.reset();
		mesh.frame = -1;
		pose = new float[12];
		row0 = new Vector3D();
		row1 = new Vector3D();
		row2 = new Vector3D();
	}

	/** Joins the world, which then steps this body. */
	public final void applyInput(InputEvent world) {
		this.world = world;
		world.bodies.addElement(this);
	}

	public final void release() {
		if (world != null) {
			world.bodies.removeElement(this);
			world = null;
		}
		mesh = null;
	}

	/** Puts the body at rest in the pose t (rows = local axes, translation = origin). */
	public final void setPose(Transform3 t) {
		t.getRow0(row0);
		t.getRow1(row1);
		t.getRow2(row2);
		Vector3D o = t.getTranslation();
		float[] v = mesh.vertices;
		for (int k = 0; k < 80; k += 10) {
			v[k + 4] = v[k + 7] = o.vx + (row0.vx * v[k + 1] + row1.vx * v[k + 2] + row2.vx * v[k + 3]) / 4096f;
			v[k + 5] = v[k + 8] = o.vy + (row0.vy * v[k + 1] + row1.vy * v[k + 2] + row2.vy * v[k + 3]) / 4096f;
			v[k + 6] = v[k + 9] = o.vz + (row0.vz * v[k + 1] + row1.vz * v[k + 2] + row2.vz * v[k + 3]) / 4096f;
			mesh.touched[k / 10] = false;
		}
		mesh.frame = -1;
		turnTimer = 0;
	}

	/** Reads the pose into t and returns it. */
	public final Transform3 applyTransform(Transform3 t) {
		transformVertices(pose);
		row0.setComponents((int) (pose[0] * 4096), (int) (pose[1] * 4096), (int) (pose[2] * 4096));
		row1.setComponents((int) (pose[3] * 4096), (int) (pose[4] * 4096), (int) (pose[5] * 4096));
		row2.setComponents((int) (pose[6] * 4096), (int) (pose[7] * 4096), (int) (pose[8] * 4096));
		t.setRows(row0, row1, row2);
		t.setTranslation((int) pose[9], (int) pose[10], (int) pose[11]);
		return t;
	}

	/**
	 * Fills m with the pose: local x, y and z axes (unit length) at 0..8, origin at 9..11.
	 */
	public final float[] transformVertices(float[] m) {
		float[] v = mesh.vertices;
		float cx = 0, cy = 0, cz = 0;
		for (int a = 0; a < 3; a++) {
			// y: top minus bottom, z: front minus rear
			m[3 + a] = v[44 + a] + v[54 + a] + v[64 + a] + v[74 + a] - v[4 + a] - v[14 + a] - v[24 + a] - v[34 + a];
			m[6 + a] = v[24 + a] + v[34 + a] + v[64 + a] + v[74 + a] - v[4 + a] - v[14 + a] - v[44 + a] - v[54 + a];
		}
		float len = (float) Math.sqrt(m[6] * m[6] + m[7] * m[7] + m[8] * m[8]);
		m[6] /= len;
		m[7] /= len;
		m[8] /= len;
		// x = y cross z, then y = z cross x
		m[0] = m[4] * m[8] - m[5] * m[7];
		m[1] = m[5] * m[6] - m[3] * m[8];
		m[2] = m[3] * m[7] - m[4] * m[6];
		len = (float) Math.sqrt(m[0] * m[0] + m[1] * m[1] + m[2] * m[2]);
		m[0] /= len;
		m[1] /= len;
		m[2] /= len;
		m[3] = m[7] * m[2] - m[8] * m[1];
		m[4] = m[8] * m[0] - m[6] * m[2];
		m[5] = m[6] * m[1] - m[7] * m[0];
		for (int k = 0; k < 80; k += 10) {
			cx += v[k + 4] - m[0] * v[k + 1] - m[3] * v[k + 2] - m[6] * v[k + 3];
			cy += v[k + 5] - m[1] * v[k + 1] - m[4] * v[k + 2] - m[7] * v[k + 3];
			cz += v[k + 6] - m[2] * v[k + 1] - m[5] * v[k + 2] - m[8] * v[k + 3];
		}
		m[9] = cx / 8;
		m[10] = cy / 8;
		m[11] = cz / 8;
		return m;
	}

	/** The offset point given to the constructor, in the local frame. */
	public final Vector3D getPosition() {
		return new Vector3D((int) ox, (int) oy, (int) oz);
	}

	/** Stuck: pressed against a wall in the last step and hardly moving. */
	public final boolean isGrounded() {
		float[] v = mesh.vertices;
		return mesh.frame >= 0 && Math.abs(v[4] - v[7]) + Math.abs(v[6] - v[9]) < 1.0f;
	}
}
