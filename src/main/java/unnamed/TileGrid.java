package unnamed;

public final class TileGrid {
	private int width;
	private int height;
	private Model[] cells;
	private Model focusA;
	private Model focusB;
	private int focusX;
	private int focusY;
	private Vector3D center;
	private Bouncer[][] layers;
	private int[] layerIndex;
	private int minX;
	private int minY;
	private int maxX;
	private int maxY;
	private int curX;
	private int curY;
	public boolean[] visited;
	private Model[] cellsB;
	public boolean dirty;

	public TileGrid(Model[] cells, Model[] cellsB, int[] layerIndex, Bouncer[][] layers, int width, int height) {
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

	public final void render(Camera camera, Scene3 scene, int[][] cellCourses, RaceCourse[] courses, Vector3D position, boolean paused) {
		this.center = camera.worldPoint(this.center);
		int n = (this.center.x + 2048 >> '\f') - Game.difficulty;
		int m = (this.center.z + 2048 >> '\f') - Game.difficulty;

		for(int i = n; i <= n + 2 * Game.difficulty; ++i) {
			for(int j = m; j <= m + 2 * Game.difficulty; ++j) {
				if(i >= 0 && i < this.width && j >= 0 && j < this.height) {
					int k = i + j * this.width;
					if(this.cells[k] != null) {
						scene.detachNode(this.cells[k]);
						if(i == this.focusX && j == this.focusY) {
							if(Game.pendingSwitch && Game.soundsLoaded) {
								scene.detachNode(this.focusB);
							}

							scene.detachNode(this.focusA);
						}

						if(Game.pendingSwitch && Game.soundsLoaded) {
							scene.detachNode(this.cellsB[k]);
						}
					}

					if(this.dirty) {
						if(cellCourses != null && cellCourses[k] != null) {
							for(int l = 0; l < cellCourses[k].length; ++l) {
								if(Game.running && courses[cellCourses[k][l]].trackId > 100 ||
								   !Game.running && courses[cellCourses[k][l]].trackId < 100 ||
								   courses[cellCourses[k][l]].fd) {
									if(!paused && position != null) {
										int i1 = MathUtil.abs(position.x - courses[cellCourses[k][l]].leftPoint.x);
										if(i1 < 540) {
											int i2 = MathUtil.abs(position.z - courses[cellCourses[k][l]].leftPoint.z);
											if(i2 < 540) {
												courses[cellCourses[k][l]].startSway(540 - MathUtil.distance(i1,
																								 i2) >> 1);
											}
										}
									}

									courses[cellCourses[k][l]].draw(scene);
									if(!paused) {
										courses[cellCourses[k][l]].animateSway(50);
									}
								}
							}
						}
					} else if(cellCourses != null && cellCourses[k] != null) {
						for(int i2 = 0; i2 < cellCourses[k].length; ++i2) {
							if(!paused && position != null) {
								int i3 = MathUtil.abs(position.x -
													  courses[cellCourses[k][i2]].leftPoint.x);
								if(i3 < 540) {
									int i4 = MathUtil.abs(position.z -
													  courses[cellCourses[k][i2]].leftPoint.z);
									if(i4 < 540) {
										courses[cellCourses[k][i2]].startSway(540 - MathUtil.distance(i3,
																						 i4) >> 1);
									}
								}
							}

							courses[cellCourses[k][i2]].draw(scene);
							if(!paused) {
								courses[cellCourses[k][i2]].animateSway(50);
							}
						}
					}
				}
			}
		}

	}

	public final void render(Camera camera, Scene3 scene, int[][] cellCourses, RaceCourse[] courses, boolean paused) {
		this.render(camera, scene, cellCourses, courses, null, paused);
	}

	public final void setFocus(Model focusA, Model focusB, int focusX, int focusY) {
		this.focusA = focusA;
		this.focusB = focusB;
		this.focusX = focusX;
		this.focusY = focusY;
	}

	public final int sampleHeight(int x, int z) {
		try {
			int i = Integer.MIN_VALUE;
			int j = x + 2048 >> '\f';
			int k = z + 2048 >> '\f';
			Bouncer[] bouncers = this.layers[this.layerIndex[j + k * this.width]];

			for(int m = 0; m < bouncers.length; ++m) {
				bouncers[m].move(j << '\f', k << '\f');
				i = bouncers[m].limitValue(x, z, i);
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

	public final Bouncer[] nextCell() {
		Bouncer[] bouncers = this.layers[this.layerIndex[this.curX + this.curY * this.width]];

		for(int i = 0; i < bouncers.length; ++i) {
			bouncers[i].move(this.curX << '\f', this.curY << '\f');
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
