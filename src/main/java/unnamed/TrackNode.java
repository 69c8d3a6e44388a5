/*
 * A Cell that also holds a tile size, an index, coordinate arrays with a point count, and entry
 * and exit coordinates that stay -1 until they are set. isEntered looks only at entryY, so it
 * turns true once entryY is set to 0 or more. The coordinate arrays are kept and returned by
 * reference, so callers share them.
 */
package unnamed;

public final class TrackNode extends Cell {
	private int tileSize;
	private int entryX;
	private int entryY;
	private int exitX;
	private int exitY;
	private int[] xCoords;
	private int[] yCoords;
	private int pointCount;
	private int index;

	public TrackNode(int x, int y, int z, int width, int height, int tileSize, int kind, int[] xCoords, int[] yCoords, int pointCount, int index) {
		// The superclass receives z before y, in that order.
		super(x, z, y, kind, width, height);
		this.tileSize = tileSize;
		this.entryX = -1;
		this.entryY = -1;
		this.exitX = -1;
		this.exitY = -1;
		this.xCoords = xCoords;
		this.yCoords = yCoords;
		this.pointCount = pointCount;
		this.index = index;
	}

	public final int getIndex() {
		return this.index;
	}

	public final int getTileSize() {
		return this.tileSize;
	}

	public final void setEntryX(int entryX) {
		this.entryX = entryX;
	}

	public final int getEntryX() {
		return this.entryX;
	}

	public final void setEntryY(int entryY) {
		this.entryY = entryY;
	}

	public final int getEntryY() {
		return this.entryY;
	}

	public final void setExitX(int exitX) {
		this.exitX = exitX;
	}

	public final int getExitX() {
		return this.exitX;
	}

	public final void setExitY(int exitY) {
		this.exitY = exitY;
	}

	public final int getExitY() {
		return this.exitY;
	}

	public final int[] getXCoords() {
		return this.xCoords;
	}

	public final int[] getYCoords() {
		return this.yCoords;
	}

	public final int getPointCount() {
		return this.pointCount;
	}

	public final boolean isEntered() {
		if (this.entryY >= 0) {
			return true;
		}

		return false;
	}
}
