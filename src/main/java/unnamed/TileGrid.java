/*
 * Organises a world into width × height square cells of 4096 units. A coordinate maps to a cell as
 * (v + 2048) >> 12, so cell i covers i*4096 − 2048 up to i*4096 + 2047. render attaches the nodes
 * and boats of a square window of cells around a point derived from the camera. sampleHeight folds
 * one cell's callbacks into a value for a point. setBounds, nextCell and isDone walk a rectangle
 * of cells in row-major order and must be called in that order.
 */
package unnamed;

public final class TileGrid {
	private int width;
	private int height;
	private SceneNode[] cells;
	private SceneNode focusA;
	private SceneNode focusB;
	private int focusX;
	private int focusY;
	private Vector3D center;
	private ActionCallback[][] layers;
	private int[] layerIndex;
	private int minX;
	private int minY;
	private int maxX;
	private int maxY;
	private int curX;
	private int curY;
	public boolean[] visited;
	private SceneNode[] cellsB;
	public boolean dirty;

	public TileGrid(SceneNode[] cells, SceneNode[] cellsB, int[] layerIndex, ActionCallback[][] layers, int width, int height) {
		this.cells = cells;
		this.cellsB = cellsB;
		this.layerIndex = layerIndex;
		this.layers = layers;
		this.curY = this.curX = this.maxY = this.maxX = this.minY = this.minX = 0;
		this.width = width;
		this.height = height;
		this.visited = new boolean[width * height];

		for(int i = 0; i < this.visited.length; ++i) {
			this.visited[i] = true;
		}

		this.center = new Vector3D();
		this.dirty = false;
	}

	public final void render(Camera camera, SceneUpdater scene, int[][] cellCourses, Boat[] courses, Vector3D position, boolean paused) {
		this.center = camera.inversePoint(this.center);
		// The window spans 2 × Game.difficulty + 1 cells per axis, starting difficulty cells
		// before the centre cell; for example, difficulty 1 gives 3×3. Cells outside the grid are
		// skipped.
		int n = (this.center.vx + 2048 >> '\f') - Game.difficulty;
		int m = (this.center.vz + 2048 >> '\f') - Game.difficulty;

		for(int i = n; i <= n + 2 * Game.difficulty; ++i) {
			for(int j = m; j <= m + 2 * Game.difficulty; ++j) {
				if(i >= 0 && i < this.width && j >= 0 && j < this.height) {
					int k = i + j * this.width;
					if(this.cells[k] != null) {
						scene.attachUnculled(this.cells[k]);
						// The focus cell also draws focusA, plus focusB when a switch is pending
						// and sounds are loaded; the same condition adds the cell's node from
						// cellsB.
						if(i == this.focusX && j == this.focusY) {
							if(Game.pendingSwitch && Game.soundsLoaded) {
								scene.attachUnculled(this.focusB);
							}

							scene.attachUnculled(this.focusA);
						}

						if(Game.pendingSwitch && Game.soundsLoaded) {
							scene.attachUnculled(this.cellsB[k]);
						}
					}

					if(this.dirty) {
						if(cellCourses != null && cellCourses[k] != null) {
							for(int l = 0; l < cellCourses[k].length; ++l) {
								// While dirty, only boats on the side of x = 100 chosen by
								// Game.altLane are processed, plus every ship; otherwise every
								// boat listed for the cell is processed.
								if(Game.altLane && courses[cellCourses[k][l]].x > 100 ||
								   !Game.altLane && courses[cellCourses[k][l]].x < 100 ||
								   courses[cellCourses[k][l]].isShip()) {
									// A boat launches only when the position lies within 540 units
									// of its start point on both x and z. The argument is (540 −
									// MathUtil.distance) >> 1, since the shift binds after the
									// subtraction.
									if(!paused && position != null) {
										int i1 = MathUtil.abs(position.vx - courses[cellCourses[k][l]].getStartPoint().vx);
										if(i1 < 540) {
											int i2 = MathUtil.abs(position.vz - courses[cellCourses[k][l]].getStartPoint().vz);
											if(i2 < 540) {
												courses[cellCourses[k][l]].launch(540 - MathUtil.distance(i1,
																								 i2) >> 1);
											}
										}
									}

									courses[cellCourses[k][l]].render(scene);
									if(!paused) {
										courses[cellCourses[k][l]].animateBuoy(50);
									}
								}
							}
						}
					} else if(cellCourses != null && cellCourses[k] != null) {
						for(int i2 = 0; i2 < cellCourses[k].length; ++i2) {
							if(!paused && position != null) {
								int i3 = MathUtil.abs(position.vx -
													  courses[cellCourses[k][i2]].getStartPoint().vx);
								if(i3 < 540) {
									int i4 = MathUtil.abs(position.vz -
													  courses[cellCourses[k][i2]].getStartPoint().vz);
									if(i4 < 540) {
										courses[cellCourses[k][i2]].launch(540 - MathUtil.distance(i3,
																						 i4) >> 1);
									}
								}
							}

							courses[cellCourses[k][i2]].render(scene);
							if(!paused) {
								courses[cellCourses[k][i2]].animateBuoy(50);
							}
						}
					}
				}
			}
		}

	}

	public final void render(Camera camera, SceneUpdater scene, int[][] cellCourses, Boat[] courses, boolean paused) {
		this.render(camera, scene, cellCourses, courses, null, paused);
	}

	public final void setFocus(SceneNode focusA, SceneNode focusB, int focusX, int focusY) {
		this.focusA = focusA;
		this.focusB = focusB;
		this.focusX = focusX;
		this.focusY = focusY;
	}

	/**
	 * Folds the cell's callbacks starting from Integer.MIN_VALUE, telling each one the cell origin
	 * before it calculates. An empty list returns Integer.MIN_VALUE, and any exception, such as a
	 * point outside the grid, returns 0.
	 */
	public final int sampleHeight(int x, int z) {
		try {
			int i = Integer.MIN_VALUE;
			int j = x + 2048 >> '\f';
			int k = z + 2048 >> '\f';
			ActionCallback[] bouncers = this.layers[this.layerIndex[j + k * this.width]];

			for(int m = 0; m < bouncers.length; ++m) {
				bouncers[m].notifyChange(j << '\f', k << '\f');
				i = bouncers[m].calculate(x, z, i);
			}

			return i;
		} catch(Exception e) {
			return 0;
		}
	}

	public final void setBounds(int x, int z, int radius) {
		this.minX = x - radius + 2048 >> '\f';
		this.minY = z - radius + 2048 >> '\f';
		this.maxX = x + radius + 2048 >> '\f';
		this.maxY = z + radius + 2048 >> '\f';
		this.minX = Math.max(Math.min(this.minX, this.width - 1), 0);
		this.minY = Math.max(Math.min(this.minY, this.height - 1), 0);
		this.maxX = Math.max(Math.min(this.maxX, this.width - 1), 0);
		this.maxY = Math.max(Math.min(this.maxY, this.height - 1), 0);
		this.curX = this.minX;
		this.curY = this.minY;
	}

	/**
	 * Returns the current cell's callbacks after telling them its origin, then advances the
	 * cursor. At the end of a row it wraps to minX on the next row; on the last row, curX passes
	 * maxX, so isDone turns true. Example: range 0..1 × 0..1 visits (0,0), (1,0), (0,1), (1,1),
	 * then stops.
	 */
	public final ActionCallback[] nextCell() {
		ActionCallback[] bouncers = this.layers[this.layerIndex[this.curX + this.curY * this.width]];

		for(int i = 0; i < bouncers.length; ++i) {
			bouncers[i].notifyChange(this.curX << '\f', this.curY << '\f');
		}

		if(this.curX == this.maxX && this.curY < this.maxY) {
			this.curX = this.minX;
			++this.curY;
		} else {
			++this.curX;
		}

		return bouncers;
	}

	public final boolean isDone() {
		if(this.curX > this.maxX && this.curY >= this.maxY) {
			return true;
		} else {
			return false;
		}
	}
}
