package unnamed;

// holds a path with positions, tangents, lengths and section indices

public final class PathData {
	public MeshData node;
	public float[] positions;
	public float[] tangents;
	public float[] lengths;
	public int[] indices;

	public PathData(MeshData so, float[] pos, float[] dirPos, int[] sectionIds) {
		this.node = so;
		positions = pos;
		tangents = dirPos;
		indices = sectionIds;
		// One length slot per tangent entry, all zero until filled. The other arrays are kept by
		// reference.
		lengths = new float[tangents.length];
	}

}
