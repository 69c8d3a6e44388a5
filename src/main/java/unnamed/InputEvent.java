package unnamed;

import java.util.Vector;

/**
 * The physics world of a race: steps the bodies that joined (PhysicsBody.applyInput) in 50 ms
 * steps, colliding their particles with the shapes of the grid cells they cover and with each
 * other.
 */
public final class InputEvent {
	private static final float GRAVITY = 4.0f;
	private static final int ITERATIONS = 4;

	/** The PhysicsBody objects in the world. */
	Vector bodies;
	private TileGrid grid;
	private boolean running;
	private float[] pose = new float[12];

	public InputEvent() {
		bodies = new Vector();
	}

	public final void setWorld(TileGrid grid) {
		this.grid = grid;
	}

	public final void start() {
		running = true;
	}

	public final void release() {
		running = false;
		bodies.removeAllElements();
		grid = null;
	}

	/** Advances the world by ms, one step per 50 ms. */
	public final void update(long ms) {
		for (; running && ms >= 50; ms -= 50) {
			for (int b = 0; b < bodies.size(); b++) {
				MeshData mesh = ((PhysicsBody) bodies.elementAt(b)).mesh;
				float[] v = mesh.vertices;
				mesh.frame = -1;
				for (int k = 0; k < mesh.vertexCount * 10; k += 10) {
					// Verlet: the move since the previous step carries on, gravity pulls down
					for (int a = 4; a < 7; a++) {
						float p = v[k + a];
						v[k + a] += p - v[k + a + 3];
						v[k + a + 3] = p;
					}
					v[k + 5] -= GRAVITY;
					mesh.touched[k / 10] = false;
				}
			}
			for (int b = 0; b < bodies.size(); b++) {
				// contacts, then the box is made rigid, then the contacts again so that no particle
				// ends the step inside a shape
				PhysicsBody body = (PhysicsBody) bodies.elementAt(b);
				collide(body.mesh);
				for (int i = 0; i < ITERATIONS; i++) {
					body.mesh.update();
				}
				collide(body.mesh);
			}
			for (int b = 0; b < bodies.size(); b++) {
				for (int c = 0; c < bodies.size(); c++) {
					if (b != c) {
						push((PhysicsBody) bodies.elementAt(b), (PhysicsBody) bodies.elementAt(c));
					}
				}
			}
		}
	}

	/** Every particle against the shapes of the cells the body covers. */
	private void collide(MeshData mesh) {
		if (grid == null) {
			return;
		}
		float[] v = mesh.vertices;
		float minX = v[4], maxX = v[4], minZ = v[6], maxZ = v[6];
		for (int k = 10; k < mesh.vertexCount * 10; k += 10) {
			minX = Math.min(minX, v[k + 4]);
			maxX = Math.max(maxX, v[k + 4]);
			minZ = Math.min(minZ, v[k + 6]);
			maxZ = Math.max(maxZ, v[k + 6]);
		}
		grid.setBounds((int) (minX + maxX) >> 1, (int) (minZ + maxZ) >> 1, (int) Math.max(maxX - minX, maxZ - minZ) / 2 + 1);
		while (!grid.isDone()) {
			ActionCallback[] shapes = grid.nextCell();
			for (int s = 0; s < shapes.length; s++) {
				for (int k = 0; k < mesh.vertexCount * 10; k += 10) {
					shapes[s].canAccept(mesh, k);
				}
			}
		}
	}

	/**
	 * Pushes the particles of a out of b's box (in b's horizontal frame) along the shortest way.
	 * When b is pinned, a gets turnTimer steps; when a is pinned, all of b moves instead.
	 */
	private void push(PhysicsBody a, PhysicsBody b) {
		float[] m = b.transformVertices(pose);
		float[] r = b.mesh.vertices;
		float[] v = a.mesh.vertices;
		for (int k = 0; k < a.mesh.vertexCount * 10; k += 10) {
			float dx = v[k + 4] - m[9], dy = v[k + 5] - m[10], dz = v[k + 6] - m[11];
			float lx = dx * m[0] + dy * m[1] + dz * m[2];
			float ly = dx * m[3] + dy * m[4] + dz * m[5];
			float lz = dx * m[6] + dy * m[7] + dz * m[8];
			// r[1..3] is b's first corner, r[61..63] the opposite one
			if (lx > r[1] && lx < r[61] && ly > r[2] - 20 && ly < r[62] && lz > r[3] && lz < r[63]) {
				float px = lx - r[1] < r[61] - lx ? r[1] - lx : r[61] - lx;
				float pz = lz - r[3] < r[63] - lz ? r[3] - lz : r[63] - lz;
				if (Math.abs(px) < Math.abs(pz)) {
					pz = 0;
				} else {
					px = 0;
				}
				float wx = px * m[0] + pz * m[6], wz = px * m[2] + pz * m[8];
				if (a.pinned && !b.pinned) {
					for (int j = 0; j < b.mesh.vertexCount * 10; j += 10) {
						r[j + 4] -= wx;
						r[j + 6] -= wz;
					}
					b.turnTimer = 10;
				} else {
					v[k + 4] += wx;
					v[k + 6] += wz;
					if (b.pinned && !a.pinned) {
						a.turnTimer = 10;
					}
				}
			}
		}
	}
}
