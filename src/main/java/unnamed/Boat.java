/*
 * Keeps a list of typed line segments and turns them into scene objects: either two buoy_time
 * markers joined by a generated ship mesh (once any segment has type 4), or an arrow and a buoy
 * placed at a start point and an end point picked from the segments. Callers add segments one at a
 * time, call build, and then call render, renderArrow, sway and animateBuoy each frame. launch
 * starts a bob-and-swing motion that animateBuoy plays until bobAmount decays to 0.
 * intersectSegment tests a line against the chord between the two extreme endpoints that
 * addSegment tracks.
 */
package unnamed;

public final class Boat {
	public int x;
	public int y;
	public int speed;
	/**
	 * minX/minY and maxX/maxY are two endpoints, not a bounding box: addSegment always updates
	 * each pair together from one segment endpoint.
	 */
	private int minX;
	private int minY;
	private int maxX;
	private int maxY;
	private int flags;
	public Segment[] segments;
	private Vector3D startPoint;
	private Vector3D endPoint;
	private boolean hasStart;
	private boolean flipped;
	private DrawableNode buoyView;
	private DrawableNode arrowView;
	private int swayOffset;
	private boolean leftSide;
	private DrawableNode shipView;
	/**
	 * Static, so shared by every Boat: each build that creates a ship mesh overwrites them, and
	 * reset on any instance clears them.
	 */
	private static int[] shipXs;
	private static int[] shipYs;
	private RangeAnimator bobTimer;
	private RangeAnimator swingTimer;
	/**
	 * Nonzero only while the launch animation is playing; its sign alternates as the bob target
	 * swings past zero.
	 */
	private int bobAmount;
	private int swingAmount;
	private int swingHalf;
	private boolean bobUp;
	private boolean swingDown;
	private boolean swingUp;
	/**
	 * The buoy's axes saved by launch (A is Y, B is X, C is Z) and put back when the bob ends,
	 * which undoes the swing and the random jitter.
	 */
	private Vector3D restPointA;
	private Vector3D restPointB;
	private Vector3D restPointC;
	private boolean shipMode;

	/**
	 * Releases each segment before dropping the array, so the Segment objects lose their
	 * transforms as well.
	 */
	public final void reset() {
		shipXs = null;
		shipYs = null;
		this.shipView = null;
		this.buoyView = null;
		this.arrowView = null;
		this.startPoint = null;
		this.endPoint = null;

		if (this.segments != null) {
			for (int i = 0; i < this.segments.length; i++) {
				if (this.segments[i] != null) {
					this.segments[i].release();
					this.segments[i] = null;
				}
			}

			this.segments = null;
		}

		this.shipMode = false;
		this.restPointA = null;
		this.restPointB = null;
		this.restPointC = null;
	}

	public Boat(int x, boolean leftSide) {
		this.startPoint = new Vector3D();
		this.endPoint = new Vector3D();
		this.x = x;
		this.leftSide = leftSide;
		// Extremes start at the opposite limits so the first segment always sets both.
		this.minX = Integer.MAX_VALUE;
		this.maxX = Integer.MIN_VALUE;
		this.minY = Integer.MAX_VALUE;
		this.maxY = Integer.MIN_VALUE;
		this.swayOffset = 0;
		this.shipMode = false;
		this.bobAmount = 0;
		this.bobTimer = new RangeAnimator(0, 10);
		this.swingTimer = new RangeAnimator(0, 10);
		this.restPointA = new Vector3D();
		this.restPointB = new Vector3D();
		this.restPointC = new Vector3D();
	}

	/**
	 * Deep-copies the segments and both points, but not the views, and it starts with the
	 * animation at rest; other.segments must not be null.
	 */
	private Boat(Boat other) {
		this.x = other.x;
		this.leftSide = other.leftSide;
		this.minX = other.minX;
		this.maxX = other.maxX;
		this.minY = other.minY;
		this.maxY = other.maxY;
		this.flags = other.flags;
		this.segments = new Segment[other.segments.length];

		for (int i = 0; i < other.segments.length; i++) {
			this.segments[i] = other.segments[i].copy();
		}

		this.startPoint = new Vector3D(other.startPoint);
		this.endPoint = new Vector3D(other.endPoint);
		this.y = other.y;
		this.speed = other.speed;
		this.shipMode = other.shipMode;
		this.bobAmount = 0;
		this.bobTimer = new RangeAnimator(0, 10);
		this.swingTimer = new RangeAnimator(0, 10);
		this.restPointA = new Vector3D();
		this.restPointB = new Vector3D();
		this.restPointC = new Vector3D();
	}

	public final boolean isShip() {
		return this.shipMode;
	}

	/**
	 * Unlike the copy constructor, this reuses the existing point objects where present and keeps
	 * this Boat's views, timers and rest axes; zeroing bobAmount stops any running animateBuoy
	 * motion.
	 */
	public final void copyFrom(Boat other) {
		this.x = other.x;
		this.leftSide = other.leftSide;
		this.minX = other.minX;
		this.maxX = other.maxX;
		this.minY = other.minY;
		this.maxY = other.maxY;
		this.flags = other.flags;
		this.segments = new Segment[other.segments.length];

		for (int i = 0; i < other.segments.length; i++) {
			this.segments[i] = other.segments[i].copy();
		}

		if (this.startPoint == null)
			this.startPoint = new Vector3D(other.startPoint);
		else
			this.startPoint.copyFrom(other.startPoint);

		if (this.endPoint == null)
			this.endPoint = new Vector3D(other.endPoint);
		else
			this.endPoint.copyFrom(other.endPoint);

		this.y = other.y;
		this.speed = other.speed;
		this.shipMode = other.shipMode;
		this.bobAmount = 0;
	}

	public final Boat copy() {
		return new Boat(this);
	}

	// Crosses the given line with the line between the extreme points; returns the type of the hit segment,
	// 0 if no segment is hit, 1 for collinear lines and -1 if the lines do not cross.
	public final int intersectSegment(int fromX, int fromY, int toX, int toY) {
		int minX = this.minX;
		int minY = this.minY;
		int maxX = this.maxX;
		int maxY = this.maxY;
		// Parametric crossing: ratioA is the position along the min-to-max chord and ratioB along
		// the given line. Example: chord (0,0)-(10,0) and line (5,-5)-(5,5) give denominator 100,
		// both numerators 50, both ratios 0.5, so the hit is (5,0).
		int denominator = (toY - fromY) * (maxX - minX) - (toX - fromX) * (maxY - minY);
		int numeratorA = (toX - fromX) * (minY - fromY) - (toY - fromY) * (minX - fromX);
		int numeratorB = (maxX - minX) * (minY - fromY) - (maxY - minY) * (minX - fromX);
		// A zero denominator means parallel lines; they count as collinear only when both
		// numerators are also zero.
		if (denominator == 0) {
			if (numeratorA == 0 && numeratorB == 0)
				return 1;

			return -1;
		}

		float ratioA = (float) numeratorA / denominator;
		float ratioB = (float) numeratorB / denominator;
		// Both ratios in [0,1] put the crossing inside both lines, endpoints included.
		if (ratioA >= 0.0F && ratioA <= 1.0F && ratioB >= 0.0F && ratioB <= 1.0F) {
			int hitX = minX + (int) (ratioA * (maxX - minX));
			int hitY = minY + (int) (ratioA * (maxY - minY));

			// Segments are checked in insertion order, and only one coordinate of the hit is
			// compared: segments more than 2 units wide in x test the x range, the rest test the y
			// range. A matching type-0 segment gives hitType 0, so the scan goes on as if it
			// missed.
			for (int i = 0; i < this.segments.length; i++) {
				Segment segment = this.segments[i];
				Transform3 transform = null;
				int hitType;
				check: {
					if (MathUtil.abs(segment.x1 - segment.x2) > 2) {
						if (segment.x1 <= hitX && segment.x2 >= hitX
								|| segment.x1 >= hitX && segment.x2 <= hitX) {
							if (transform != null)
								transform.set(segment.bounds);

							hitType = segment.type;
							break check;
						}
					} else if (segment.y1 <= hitY && segment.y2 >= hitY
							|| segment.y1 >= hitY && segment.y2 <= hitY) {
						if (transform != null)
							transform.set(segment.bounds);

						hitType = segment.type;
						break check;
					}

					if (transform != null)
						transform.set(segment.bounds);

					hitType = 0;
				}

				if (hitType != 0)
					return hitType;
			}

			return 0;
		}

		return -1;
	}

	public final Vector3D getStartPoint() {
		return this.startPoint;
	}

	/**
	 * Type 4 switches the Boat to ship mode for good; nothing here clears shipMode again.
	 */
	public final void addSegment(int type, int x1, int y1, int x2, int y2) {
		if (type == 4)
			this.shipMode = true;

		// The array grows by one on each call, and the existing entries are replaced by copies, so
		// this costs time in proportion to the current segment count.
		if (this.segments == null) {
			this.segments = new Segment[1];
			this.segments[0] = new Segment(type, x1, y1, x2, y2);
		} else {
			Segment[] grown = new Segment[this.segments.length + 1];

			for (int i = 0; i < this.segments.length; i++)
				grown[i] = this.segments[i].copy();

			grown[this.segments.length] = new Segment(type, x1, y1, x2, y2);
			this.segments = grown;
		}

		// Segments that are not vertical offer their smaller-x endpoint as the min candidate and
		// their larger-x endpoint as the max candidate; vertical ones compare on y instead.
		// Example: (5,0)-(1,3) offers (1,3) for min and (5,0) for max.
		if (x1 != x2) {
			if (x1 < x2) {
				if (x1 < this.minX) {
					this.minX = x1;
					this.minY = y1;
				}

				if (x2 > this.maxX) {
					this.maxX = x2;
					this.maxY = y2;
				}
				return;
			}

			if (x2 < this.minX) {
				this.minX = x2;
				this.minY = y2;
			}

			if (x1 > this.maxX) {
				this.maxX = x1;
				this.maxY = y1;
			}
		} else if (y1 < y2) {
			if (y1 < this.minY) {
				this.minX = x1;
				this.minY = y1;
			}

			if (y2 > this.maxY) {
				this.maxX = x2;
				this.maxY = y2;
			}
		} else {
			if (y2 < this.minY) {
				this.minX = x2;
				this.minY = y2;
			}

			if (y1 > this.maxY) {
				this.maxX = x1;
				this.maxY = y1;
			}
		}
	}

	public final void build() {
		if (this.shipMode) {
			int modelIndex;
			Menu model;
			// The "ships" texture comes from the MeshLoader cache when it is registered there;
			// otherwise it is created, and only the created buoy_time meshes below get it applied.
			if ((modelIndex = MeshLoader.lookup(Main.AppRoot.texturePath + "ships")) != -1) {
				model = MeshLoader.getModel(modelIndex);
			} else {
				model = Menu.create(new String[]{Main.AppRoot.texturePath + "ships"});
			}

			int spriteIndex;
			if ((spriteIndex = MeshLoader.find(Main.AppRoot.meshPath + "buoy_time")) != -1) {
				this.buoyView = MeshLoader.getMesh(spriteIndex);
				this.arrowView = MeshLoader.getMesh(spriteIndex);
			} else {
				this.arrowView = DrawableNode.loadFromFile(Main.AppRoot.meshPath + "buoy_time", 500);
				this.arrowView.setTexture(model);
				this.buoyView = DrawableNode.loadFromFile(Main.AppRoot.meshPath + "buoy_time", 500);
				this.buoyView.setTexture(model);
			}

			// The markers sit at the two endpoints of the first segment, so ship mode needs at
			// least one segment.
			this.arrowView.translate(this.segments[0].x1, 0, this.segments[0].y1);
			this.buoyView.translate(this.segments[0].x2, 0, this.segments[0].y2);
			this.buoyView.setLayer(3);
			this.arrowView.setLayer(3);
			// The ship mesh is built only once per Boat; later builds reuse it, along with the
			// offsets computed on that first build.
			if (this.shipView == null) {
				this.shipView = DrawableNode.createMesh(1, (byte) 2);
				int shipModelIndex;
				if ((shipModelIndex = MeshLoader.lookup(Main.AppRoot.texturePath + "ships")) != -1)
					this.shipView.setTexture(MeshLoader.getModel(shipModelIndex));
				else {
					Menu shipModel = Menu.create(new String[]{Main.AppRoot.texturePath + "ships"});
					this.shipView.setTexture(shipModel);
				}

				this.shipView.setLayer(3);
				shipXs = new int[8];
				shipXs[0] = 99;
				shipXs[1] = 45;
				shipXs[2] = 100;
				shipXs[3] = 45;
				shipXs[4] = 100;
				shipXs[5] = 46;
				shipXs[6] = 99;
				shipXs[7] = 46;
				// Four points of three values: (0,0,0), (0,30,0), (dx,30,dz) and (dx,0,dz), where
				// dx and dz are the arrow position minus the buoy position, so the mesh spans from
				// the buoy to the arrow and is anchored at the buoy.
				shipYs = new int[12];
				shipYs[0] = 0;
				shipYs[1] = 0;
				shipYs[2] = 0;
				shipYs[3] = 0;
				shipYs[4] = 30;
				shipYs[5] = 0;
				shipYs[6] = this.arrowView.getLocalX() - this.buoyView.getLocalX();
				shipYs[7] = 30;
				shipYs[8] = this.arrowView.getLocalZ() - this.buoyView.getLocalZ();
				shipYs[9] = shipYs[6];
				shipYs[10] = 0;
				shipYs[11] = shipYs[8];
				((MeshSource) this.shipView).setMeshData(shipYs, shipXs);
				this.shipView.setTranslation(this.buoyView.getTranslation());
			}

			return;
		}

		// Segment types that are missing leave these values at 0.
		int firstGateX1 = 0;
		int firstGateX2 = 0;
		int secondGateX1 = 0;
		int secondGateX2 = 0;
		int startX1 = 0;
		int startY1 = 0;
		int startX2 = 0;
		int startY2 = 0;
		int endX1 = 0;
		int endY1 = 0;
		int endX2 = 0;
		int endY2 = 0;

		// The first type-0 segment fills the first gate and any later type-0 segment overwrites
		// the second; for types 1 and 3 the last one wins. hasStart serves only as a first-seen
		// flag for this loop.
		for (int i = 0; i < this.segments.length; i++) {
			if (this.segments[i].type == 0) {
				if (!this.hasStart) {
					this.hasStart = true;
					firstGateX1 = this.segments[i].x1;
					firstGateX2 = this.segments[i].x2;
				} else {
					secondGateX1 = this.segments[i].x1;
					secondGateX2 = this.segments[i].x2;
				}
			} else if (this.segments[i].type == 1) {
				endX1 = this.segments[i].x1;
				endY1 = this.segments[i].y1;
				endX2 = this.segments[i].x2;
				endY2 = this.segments[i].y2;
			} else if (this.segments[i].type == 3) {
				startX1 = this.segments[i].x1;
				startY1 = this.segments[i].y1;
				startX2 = this.segments[i].x2;
				startY2 = this.segments[i].y2;
			}
		}

		this.hasStart = false;
		// The endpoint of the start segment that touches a gate is chosen by x alone. Example:
		// with gate x values 100 and 200, the segment (100,50)-(300,80) gives (100,50) because x1
		// matches, and (300,80)-(100,50) also gives (100,50) because x1 matches nothing.
		if (startX1 != firstGateX1 && startX1 != firstGateX2 && startX1 != secondGateX1 && startX1 != secondGateX2) {
			this.startPoint.vx = startX2;
			this.startPoint.vz = startY2;
		} else {
			this.startPoint.vx = startX1;
			this.startPoint.vz = startY1;
		}

		if (endX1 != firstGateX1 && endX1 != firstGateX2 && endX1 != secondGateX1 && endX1 != secondGateX2) {
			this.endPoint.vx = endX2;
			this.endPoint.vz = endY2;
		} else {
			this.endPoint.vx = endX1;
			this.endPoint.vz = endY1;
		}

		int modelIndex;
		Menu model;
		if ((modelIndex = MeshLoader.lookup(Main.AppRoot.texturePath + "ships")) != -1) {
			model = MeshLoader.getModel(modelIndex);
		} else {
			model = Menu.create(new String[]{Main.AppRoot.texturePath + "ships"});
		}

		// leftSide picks between the _l and _r arrow and buoy assets; the arrow floats 220 above
		// the start point.
		if (this.leftSide) {
			this.arrowView = DrawableNode.loadFromFile(Main.AppRoot.meshPath + "arrow_l", 500);
			this.arrowView.translate(this.startPoint.vx, this.startPoint.vy + 220, this.startPoint.vz);
			this.arrowView.setTexture(model);
			this.arrowView.setLayer(3);
			int spriteIndex;
			if ((spriteIndex = MeshLoader.find(Main.AppRoot.meshPath + "buoy_l")) != -1) {
				this.buoyView = MeshLoader.getMesh(spriteIndex);
			} else {
				this.buoyView = DrawableNode.loadFromFile(Main.AppRoot.meshPath + "buoy_l", 100);
				this.buoyView.setTexture(model);
			}
		} else {
			this.arrowView = DrawableNode.loadFromFile(Main.AppRoot.meshPath + "arrow_r", 500);
			this.arrowView.translate(this.startPoint.vx, this.startPoint.vy + 220, this.startPoint.vz);
			this.arrowView.setTexture(model);
			this.arrowView.setLayer(3);
			int spriteIndex;
			if ((spriteIndex = MeshLoader.find(Main.AppRoot.meshPath + "buoy_r")) != -1) {
				this.buoyView = MeshLoader.getMesh(spriteIndex);
			} else {
				this.buoyView = DrawableNode.loadFromFile(Main.AppRoot.meshPath + "buoy_r", 100);
				this.buoyView.setTexture(model);
			}
		}

		// buoyView is at endPoint only while the ChaseCamera built from it and arrowView is reset,
		// and it ends at startPoint, so reordering these lines changes what that reset sees.
		this.buoyView.setTranslation(this.endPoint);
		new ChaseCamera(this.buoyView, this.arrowView).reset();
		this.arrowView.rotate(-250);
		this.buoyView.setTranslation(this.startPoint);
		this.buoyView.setLayer(3);
	}

	/**
	 * Draws nothing before build. In ship mode the arrow and the ship mesh are attached here;
	 * otherwise the arrow goes through renderArrow.
	 */
	public final void render(SceneUpdater context) {
		if (this.buoyView != null) {
			context.attach(this.buoyView);
			if (this.shipMode) {
				context.attach(this.arrowView);
				context.attachUnculled(this.shipView);
			}
		}
	}

	public final void renderArrow(SceneUpdater context) {
		if (this.arrowView != null && !this.shipMode)
			context.attach(this.arrowView);
	}

	/**
	 * swayOffset wraps to 0 once it passes 512, dropping any overshoot, and each wrap flips the
	 * sign, so the arrow scale alternates between growing above 4096 and shrinking below it.
	 */
	public final void sway(int delta) {
		if (this.shipMode) {
			return;
		}
		this.swayOffset += delta;
		if (this.swayOffset > 512) {
			this.swayOffset = 0;
			this.flipped = !this.flipped;
		}

		int amount = MathUtil.sin(this.swayOffset) >> 1;
		if (!this.flipped)
			amount = -amount;

		this.arrowView.setScale(amount + 4096, amount + 4096, amount + 4096);
	}

	/**
	 * Swing runs in three phases: toward -swingAmount, then toward 2*swingAmount, then toward
	 * -(swingAmount + swingHalf) with swingHalf = 0.75*swingAmount, after which swingAmount
	 * shrinks to swingHalf. Example: 20 swings to -20, 40, -35, then 15 swings to 30, -26, and so
	 * on until truncation reaches 0.
	 */
	public final void animateBuoy(int delta) {
		if (this.bobAmount != 0) {
			if (this.swingAmount != 0) {
				this.swingTimer.advance(200);
				if (this.swingDown) {
					if (this.swingTimer.getValue() >= this.swingAmount << 1) {
						this.swingHalf = (int) ((float) this.swingAmount * 0.75F);
						this.swingTimer.reset(this.swingTimer.getValue(), -this.swingAmount - this.swingHalf);
						this.swingDown = false;
					}
				} else if (this.swingUp && this.swingTimer.getValue() <= -this.swingAmount) {
					this.swingUp = false;
					this.swingTimer.reset(this.swingTimer.getValue(), this.swingAmount << 1);
					this.swingDown = true;
				} else if (this.swingTimer.getValue() <= -this.swingAmount - this.swingHalf) {
					this.swingAmount = this.swingHalf;
					this.swingTimer.reset(this.swingTimer.getValue(), this.swingAmount << 1);
					this.swingDown = true;
				}

				this.buoyView.setAngles(this.swingTimer.getValue(), 0, this.swingTimer.getValue() >> 1);
			}

			// Each time the bob target is reached, the new target is minus two thirds of it, with
			// truncation toward zero. Example: 20 leads to -13, 8, -5, 3, -2, 1, 0, and at 0 the
			// animation stops.
			if (this.bobUp) {
				this.bobTimer.advance(100);
				if (this.bobTimer.getValue() <= this.bobAmount) {
					this.bobAmount = -((this.bobAmount << 1) / 3);
					this.bobTimer.reset(this.bobTimer.getValue(), this.bobAmount);
					if (this.bobTimer.getValue() < this.bobAmount)
						this.bobUp = false;
					else
						this.bobUp = true;
				}
			} else {
				this.bobTimer.advance(100);
				if (this.bobTimer.getValue() >= this.bobAmount) {
					this.bobAmount = -((this.bobAmount << 1) / 3);
					this.bobTimer.reset(this.bobTimer.getValue(), this.bobAmount);
					if (this.bobTimer.getValue() < this.bobAmount)
						this.bobUp = false;
					else
						this.bobUp = true;
				}
			}

			// The random tilt lies between -24 and 25 each frame and stacks on the swing angles
			// until the rest axes are put back.
			this.buoyView.rotateAboutAxis1(25 - Game.random.nextInt(50));
			this.buoyView.setTranslation(this.buoyView.getTransform().getTx(), this.bobTimer.getValue(),
					this.buoyView.getTransform().getTz());
			// Runs only on the frame where the bob decays to 0, restoring the axes saved by
			// launch.
			if (this.bobAmount == 0)
				this.buoyView.setAxes(this.restPointB, this.restPointA, this.restPointC);
		}
	}

	/**
	 * Ignored while an animation is already playing. Example: force 30 gives bobAmount max(10, 6)
	 * = 10 and swingAmount 15.
	 */
	public final void launch(int force) {
		if (this.bobAmount == 0) {
			this.restPointA = this.buoyView.getAxisY(this.restPointA);
			this.restPointB = this.buoyView.getAxisX(this.restPointB);
			this.restPointC = this.buoyView.getAxisZ(this.restPointC);
			this.bobAmount = MathUtil.max(10, force / 5);
			this.bobTimer.reset(0, this.bobAmount);
			this.bobUp = false;
			this.swingAmount = force >> 1;
			this.swingDown = false;
			this.swingUp = true;
			this.swingTimer.reset(0, -this.swingAmount);
		}
	}
}
