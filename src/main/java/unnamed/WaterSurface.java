/*
 * Draws up to fifteen square ripple patches on one textured mesh, each a quad of four x,y,z
 * vertices with eight color entries. Every update call grows each quad outward by a
 * speed-dependent step, darkens patches by age, and, when velocity is above 0.2, places a new quad
 * at the current position in the next slot of the ring. The three static vectors are created by
 * the first instance and shared by all instances as scratch space. dispose releases the mesh, so
 * update, reset and render must not be called after it.
 */
package unnamed;

// Animates a ring of fading ripple patches around the vehicle using a mesh
// whose triangles are updated on the fly for water motion effects.
public final class WaterSurface {

	private int speed;
	private int[] vertices;
	private int[] ages;
	private int[] colors;
	private Figure2 mesh;
	private int wavePos;
	private static Vector3D transform;
	private static Vector3D origin;
	private static Vector3D tempTransform;

	public WaterSurface() {
		this.speed = 10;
		this.mesh = Figure2.createFigure(15, (byte) 2);
		int textureIndex;
		if ((textureIndex = ModelLoader.indexOf(new StringBuffer().append(TrackLoader2.texturePath).append("terrain").toString())) != -1) {
			this.mesh.setTextures(ModelLoader.loadTextures(textureIndex));
		}
		((Figure2) this.mesh).index = 2;
		this.colors = new int[120];
		// Every patch gets the same eight starting entries; update later rewrites only the even
		// positions.
		for (int i = 0; i < this.colors.length; i += 8) {
			this.colors[i] = 224;
			this.colors[i + 1] = 224;
			this.colors[i + 2] = 255;
			this.colors[i + 3] = 224;
			this.colors[i + 4] = 255;
			this.colors[i + 5] = 255;
			this.colors[i + 6] = 224;
			this.colors[i + 7] = 255;
		}
		// 15 patches times 4 vertices times 3 coordinates.
		this.vertices = new int[180];
		this.ages = new int[15];
		if (transform == null) {
			transform = new Vector3D();
			origin = new Vector3D();
			tempTransform = new Vector3D();
		}
	}

	public final void dispose() {
		this.mesh.release();
		this.mesh = null;
	}

	// Animates and updates the visible water patches around the vehicle.
	public final void update(Matrix matrix, float velocity) {
		transform = matrix.getPosition(transform);
		origin.setComponents(0, 0, 0);
		tempTransform.set(transform);
		tempTransform.divide(98304);
		// Velocity times 10, truncated and capped at 3, e.g. velocity 0.25 gives a step of 2.
		int step = MathUtil.min(3, (int) (velocity * this.speed));

		int i;
		for (i = 0; i < this.vertices.length; i += 12) {
			// A quad whose first two vertices are more than 1000 apart in x has its x and z
			// collapsed to 0; otherwise each corner moves away from the centre by step in x and z.
			if (MathUtil.abs(this.vertices[i] - this.vertices[i + 3]) > 1000) {
				this.vertices[i] = 0;
				this.vertices[i + 2] = 0;
				this.vertices[i + 3] = 0;
				this.vertices[i + 5] = 0;
				this.vertices[i + 6] = 0;
				this.vertices[i + 8] = 0;
				this.vertices[i + 9] = 0;
				this.vertices[i + 11] = 0;
			} else {
				this.vertices[i] -= step;
				this.vertices[i + 2] += step;
				this.vertices[i + 3] += step;
				this.vertices[i + 5] += step;
				this.vertices[i + 6] += step;
				this.vertices[i + 8] -= step;
				this.vertices[i + 9] -= step;
				this.vertices[i + 11] -= step;
			}
		}

		for (i = 0; i < this.ages.length; ++i) {
			++this.ages[i];
		}

		int patch = 0;
		int spare = 0;
		for (i = 0; i < this.colors.length; i += 8) {
			int fade;
			// Fade grows by one every four updates and stops at 4, so shades drop by 32 per stage,
			// reaching 96 and 127 after 16 updates.
			if ((fade = this.ages[patch] / 4) > 4) {
				fade = 4;
			}
			int shade = fade << 5;
			this.colors[i + 0] = 224 - shade;
			this.colors[i + 2] = 255 - shade;
			this.colors[i + 4] = 255 - shade;
			this.colors[i + 6] = 224 - shade;
			++patch;
		}

		if (velocity > 0.2F) {
			Vector3D center;
			(center = matrix.getTranslation()).add(tempTransform);
			// Half-width is 50 plus 50 per unit of velocity, e.g. velocity 1 gives a 200-wide
			// square.
			int halfSize = 50 + (int) (velocity * 50.0F);
			this.vertices[this.wavePos] = center.x - halfSize;
			this.vertices[this.wavePos + 1] = center.y;
			this.vertices[this.wavePos + 2] = center.z + halfSize;
			this.vertices[this.wavePos + 3] = center.x + halfSize;
			this.vertices[this.wavePos + 4] = center.y;
			this.vertices[this.wavePos + 5] = center.z + halfSize;
			this.vertices[this.wavePos + 6] = center.x + halfSize;
			this.vertices[this.wavePos + 7] = center.y;
			this.vertices[this.wavePos + 8] = center.z - halfSize;
			this.vertices[this.wavePos + 9] = center.x - halfSize;
			this.vertices[this.wavePos + 10] = center.y;
			this.vertices[this.wavePos + 11] = center.z - halfSize;
			// Resetting the age restores full brightness for the newly placed patch.
			this.ages[this.wavePos / 12] = 0;
		}

		// The ring slot advances on every call, even when no patch was placed.
		this.wavePos += 12;
		if (this.wavePos >= this.vertices.length) {
			this.wavePos = 0;
		}
		((TexturedFigure) this.mesh).setIndices(this.vertices, this.colors);
	}

	// Clears all generated ripple geometry and moves the water patches out of the
	// visible scene.
	public final void reset() {
		for (int i = 0; i < this.vertices.length; ++i) {
			this.vertices[i] = -10000;
		}
		((TexturedFigure) this.mesh).setIndices(this.vertices, this.colors);
	}

	public final void render(Scene3 scene, boolean detach) {
		if (detach) {
			scene.detachFigure(this.mesh);
			return;
		}
		scene.attachFigure(this.mesh);
	}
}
