/*
 * A typed line from (x1,y1) to (x2,y2) in the ground plane. bounds has rows set to the unit
 * direction from end to start, the up vector (0,4096,0) and their cross product, and it is
 * translated to (x1,0,y1). copy carries over only the type, the coordinates and a copy of bounds;
 * release clears every vector reference.
 */
package unnamed;

public final class Segment {
	public int type;
	public int x1;
	public int y1;
	public int x2;
	public int y2;
	public Transform3 bounds;
	private Vector3D startVertex;
	private Vector3D endVertex;
	private Vector3D normalVertex;

	public Segment(int type, int x1, int y1, int x2, int y2) {
		this.type = type;
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.bounds = new Transform3();
		this.startVertex = new Vector3D(x1 - x2, 0, y1 - y2);
		this.endVertex = new Vector3D();
		this.normalVertex = new Vector3D();
		this.endVertex = this.startVertex.normalize(this.endVertex);
		this.startVertex.setComponents(0, 4096, 0);
		this.normalVertex = this.endVertex.cross(this.startVertex, this.normalVertex);
		this.bounds.setRows(this.endVertex, this.startVertex, this.normalVertex);
		this.bounds.setTranslation(x1, 0, y1);
	}

	private Segment(Segment other) {
		this.type = other.type;
		this.x1 = other.x1;
		this.y1 = other.y1;
		this.x2 = other.x2;
		this.y2 = other.y2;
		this.bounds = new Transform3(other.bounds);
	}

	public final Segment copy() {
		return new Segment(this);
	}

	public final void release() {
		this.startVertex = null;
		this.endVertex = null;
		this.normalVertex = null;
		this.bounds = null;
	}
}
