/*
 * Keeps a course made of segments. addSegment appends each segment and records the two extreme
 * endpoints. checkHit crosses a line with the line between those endpoints and asks each segment
 * whether the crossing point lies inside it. build must run after the segments are added. It
 * creates a buoy and an arrow, plus a wake strip once a kind-4 segment has been added; otherwise
 * it places the side-specific models at points taken from the kind 0, 1 and 3 segments. The draw
 * methods render those figures, startSway and animateSway rock and bob the buoy, and spin pulses
 * the arrow's scale.
 */
package unnamed;

public final class RaceCourse {

    public int trackId;
    /**
     * Phase advanced by spin; once it passes 0x200 it wraps to 0 and toggles flip.
     */
    private int bobPhase;
    public int originX, originY;
    public Vector3D leftPoint;
    private Vector3D rightPoint;
    public boolean finished;
    private int minX, minY;
    private int maxX, maxY;
    private int pivot;
    public CourseSegment[] segments;
    private Figure2 buoy;
    private Figure2 arrow;
    private Figure2 wake;
    /**
     * These arrays are static, so all instances share them, and reset on any course clears them
     * for every course.
     */
    private static int[] wakeFaces;
    private static int[] wakeVerts;
    /**
     * Chooses between the left and right arrow and buoy models in build.
     */
    private boolean leftSide;
    private boolean rockRight;
    private boolean rockLeft;
    /**
     * Set once the first kind-0 segment has been recorded during build; it is cleared afterwards
     * so that a later build starts over.
     */
    private boolean leftSeen;
    private boolean flip;
    /**
     * swayA drives the buoy's vertical bob and swayB its rocking rotation, and animateSway steps
     * both of them.
     */
    private SmoothValue swayA;
    private SmoothValue swayB;
    /**
     * Current bob target. A nonzero value means a sway is running, and startSway only begins a new
     * one while it is 0.
     */
    private int sway;
    private int swayPhase;
    private int swayRange;
    private int swayTarget;
    private boolean swayUp;
    /**
     * Buoy axes captured by startSway and put back once the bob has decayed to zero.
     */
    private Vector3D savedA;
    private Vector3D savedB;
    private Vector3D savedC;

    /**
     * Drops every figure, vector and segment. leftPoint and rightPoint become null, so a later
     * copyFrom allocates new ones.
     */
    public final void reset() {
        wakeFaces = null;
        wakeVerts = null;
        buoy = null;
        arrow = null;
		wake = null;
        leftPoint = null;
        rightPoint = null;
        if (segments != null) {
            for (int i = 0; i < segments.length; i++) {
                if (segments[i] != null) {
                    segments[i].release();
                    segments[i] = null;
                }
            }
            segments = null;
        }
        finished = false;
		// Vectors
        savedA = null;
        savedB = null;
        savedC = null;
    }

    public RaceCourse(int trackId, boolean leftSide) {
        leftPoint = new Vector3D();
        rightPoint = new Vector3D();
        this.trackId = trackId;
        this.leftSide = leftSide;
        // The bounds start inverted so that the first segment added replaces them.
        minX = Integer.MAX_VALUE;
        maxX = Integer.MIN_VALUE;
        minY = Integer.MAX_VALUE;
        maxY = Integer.MIN_VALUE;
        bobPhase = 0;
        finished = false;
 		// Buoys
        sway = 0;
        swayA = new SmoothValue(0, 10);
        swayB = new SmoothValue(0, 10);
        savedA = new Vector3D();
        savedB = new Vector3D();
        savedC = new Vector3D();
    }

	// Copies another Race Course (trackId, leftSide, bounds, segments, etc.)
    private RaceCourse(RaceCourse raceCourse) {
        trackId = raceCourse.trackId;
        leftSide = raceCourse.leftSide;
        minX = raceCourse.minX;
        maxX = raceCourse.maxX;
        minY = raceCourse.minY;
        maxY = raceCourse.maxY;
        pivot = raceCourse.pivot;
        // Needs a source with segments already added. Each segment is copied, while the figures
        // stay null, so draw renders nothing on the copy until build runs on it.
        segments = new CourseSegment[raceCourse.segments.length];
        for (int i = 0; i < raceCourse.segments.length; i++) {
            segments[i] = raceCourse.segments[i].copy();
        }
        leftPoint = new Vector3D(raceCourse.leftPoint);
        rightPoint = new Vector3D(raceCourse.rightPoint);
        originX = raceCourse.originX;
        originY = raceCourse.originY;
        finished = raceCourse.finished;
        // The sway state is not copied; the copy starts at rest with new smoothers and new saved
        // axes.
        sway = 0;
        swayA = new SmoothValue(0, 10);
        swayB = new SmoothValue(0, 10);
        savedA = new Vector3D();
        savedB = new Vector3D();
        savedC = new Vector3D();
    }

    //Copies the state of another Race Course into this one
    public final void copyFrom(RaceCourse other) {
        // Unlike the copy constructor, this reuses the existing point vectors when they exist and
        // leaves the figures, smoothers and saved axes alone. Only sway is zeroed, which stops any
        // bob in progress.
        trackId = other.trackId;
        leftSide = other.leftSide;
        minX = other.minX;
        maxX = other.maxX;
        minY = other.minY;
        maxY = other.maxY;
        pivot = other.pivot;
        // Replaces the segment array with fresh copies of the other course's segments.
        segments = new CourseSegment[other.segments.length];
        for (int i = 0; i < other.segments.length; i++) {
            segments[i] = other.segments[i].copy();
        }
        if (leftPoint == null) {
            leftPoint = new Vector3D(other.leftPoint);
        } else {
            leftPoint.set(other.leftPoint);
        }
        if (rightPoint == null) {
            rightPoint = new Vector3D(other.rightPoint);
        } else {
            rightPoint.set(other.rightPoint);
        }
        originX = other.originX;
        originY = other.originY;
        finished = other.finished;
        sway = 0;
    }

    public final RaceCourse copy() { return new RaceCourse(this); }

    //Sets the origin of the course
    public final void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    //Tests the line (cX,cY)-(cZ,cW) against the course line; returns the hit segment's kind, 0, 1 or -1
    public final int checkHit(int cX, int cY, int cZ, int cW) { return checkHit(cX, cY, cZ, cW, null); }

	//Intersects the line with the course line and tests the crossing point against the segments
    private int checkHit(int x1, int y1, int x2, int y2, Matrix matrix) {
        // The course line runs between the two extreme endpoints recorded by addSegment.
        int ax = minX;
        int ay = minY;
        int bx = maxX;
        int by = maxY;
        // c is the cross product of the two direction vectors, and 0 means the lines are parallel.
        // cA and cB are the numerators of the crossing parameters: cA along the course line and cB
        // along the tested line.
        int c = ((y2 - y1) * (bx - ax)) - ((x2 - x1) * (by - ay));
        int cA = ((x2 - x1) * (ay - y1)) - ((y2 - y1) * (ax - x1));
        int cB = ((bx - ax) * (ay - y1)) - ((by - ay) * (ax - x1));
        // For parallel lines, both numerators being zero means the lines are collinear and the
        // result is 1; otherwise the result is -1.
        if (0 == c) {
            if (0 == cA && 0 == cB) {
                return 1;
            }
            return -1;
        }
        float hA = (float) cA / c;
        float hB = (float) cB / c;
        // A parameter outside 0..1 puts the crossing beyond one of the two lines; for example, hA
        // = 1.5 lies past the far end of the course.
        if (hA < 0 || hA > 1 || hB < 0 || hB > 1) { return -1; }
        // Crossing point on the course line. For a course from (0,0) to (100,0) with hA 0.25 the
        // point is (25,0). The float-to-int cast truncates toward zero.
        int hcX = (int) (hA * (bx - ax));
        int hX = ax + hcX;
        int hcY = (int) (hA * (by - ay));
        int hY = ay + hcY;
        int result = 0;
        // Segments are tried in insertion order and the first nonzero kind is returned. A kind-0
        // segment gives the same 0 as no segment claiming the point.
        for (int i = 0; i < segments.length; i++) {
            if (null != matrix) {
                result = segments[i].hitTest(hX, hY, matrix);
            } else {
                result = segments[i].hitTest(hX, hY);
            }
            if (result != 0) { return result; }
        }
        return 0;
    }

//Appends a Course Segment and widens the course bounds
    public final void addSegment(int type, int x1, int y1, int x2, int y2) {
        // A kind-4 segment sets finished, which switches build, draw, drawArrow and spin to their
        // finished behaviour.
        if (type == 4) { finished = true; }
        if (segments == null) {
            segments = new CourseSegment[1];
            segments[0] = new CourseSegment(type, x1, y1, x2, y2);
        } else {
            // The array grows by one on each call, and every earlier segment is copied into the
            // new array.
            CourseSegment[] grown = new CourseSegment[segments.length + 1];
            for (int j = 0; j < segments.length; j++) {
                grown[j] = segments[j].copy();
            }
            grown[segments.length] = new CourseSegment(type, x1, y1, x2, y2);
            segments = grown;
        }
        // A segment with different x values widens the bounds by x; a vertical one widens them by
        // y. The min and max are stored as whole endpoints. For example, adding (5,2)-(1,7) and
        // then (3,0)-(9,4) gives min (1,7) and max (9,4).
        if (x1 != x2) {
            if (x1 < x2) {
                if (x1 < minX) {
                    minX = x1;
                    minY = y1;
                }
                if (x2 > maxX) {
                    maxX = x2;
                    maxY = y2;
                }
            } else {
                if (x2 < minX) {
                    minX = x2;
                    minY = y2;
                }
                if (x1 > maxX) {
                    maxX = x1;
                    maxY = y1;
                }
            }
        } else {
            if (y1 < y2) {
                if (y1 < minY) {
                    minX = x1;
                    minY = y1;
                }
                if (y2 > maxY) {
                    maxX = x2;
                    maxY = y2;
                }
            } else {
                if (y2 < minY) {
                    minX = x2;
                    minY = y2;
                }
                if (y1 > maxY) {
                    maxX = x1;
                    maxY = y1;
                }
            }
        }
    }

//Creates and places the buoy and arrow figures for the course
    public final void build() {
        // A finished course uses the loaded buoy_time model for both figures when one exists, and
        // otherwise creates both from that path. The arrow sits at the first segment's first
        // endpoint and the buoy at its second.
        if (finished) {
            int ships;
            SpriteSheet shipSprites;
            // The ships texture is looked up among loaded textures first, and loaded from the
            // texture path only when findTexture returns -1.
            ships = ModelLoader.findTexture(new StringBuffer().append(TrackLoader2.texturePath).append("ships").toString());
            if (ships != -1) {
                shipSprites = ModelLoader.getTexture(ships);
            } else {
                shipSprites = SpriteSheet.load(new String[]{
                    new StringBuffer().append(TrackLoader2.texturePath).append("ships").toString()
                });
            }
            int buoyID;
            buoyID = ModelLoader.findModel(new StringBuffer().append(TrackLoader2.modelPath).append("buoy_time").toString());
            if (buoyID != -1) {
                buoy = ModelLoader.getModel(buoyID);
                arrow = ModelLoader.getModel(buoyID);
            } else {
                arrow = Figure2.createText(new StringBuffer().append(TrackLoader2.modelPath).append("buoy_time").toString(), 500);
                arrow.setTextures(shipSprites);
                buoy = Figure2.createText(new StringBuffer().append(TrackLoader2.modelPath).append("buoy_time").toString(), 500);
                buoy.setTextures(shipSprites);
            }
            arrow.setPosition(segments[0].x1, 0, segments[0].y1);
            buoy.setPosition(segments[0].x2, 0, segments[0].y2);
            buoy.index = 3;
            arrow.index = 3;
            // The wake strip is built only while wake is null, so repeated builds keep the first
            // one until reset clears it.
            if (wake == null) {
                wake = Figure2.createFigure(1, (byte) 2);
                int shipIndex = ModelLoader.findTexture(new StringBuffer().append(TrackLoader2.texturePath).append("ships").toString());
                if (shipIndex != -1) {
                    wake.setTextures(ModelLoader.getTexture(shipIndex));
                } else {
                    SpriteSheet sheet = SpriteSheet.load(new String[]{
                        new StringBuffer().append(TrackLoader2.texturePath).append("ships").toString()
                    });
                    wake.setTextures(sheet);
                }
                wake.index = 3;
                wakeFaces = new int[8];
                wakeFaces[0] = 99;
                wakeFaces[1] = 45;
                wakeFaces[2] = 100;
                wakeFaces[3] = 45;
                wakeFaces[4] = 100;
                wakeFaces[5] = 46;
                wakeFaces[6] = 99;
                wakeFaces[7] = 46;
                // Four (x, y, z) vertices relative to the buoy: two at the buoy at heights 0 and
                // 30, and two offset by the arrow-minus-buoy vector at heights 30 and 0. Together
                // they span a 30-high strip toward the arrow once moved to the buoy's position.
                wakeVerts = new int[12];
                wakeVerts[0] = 0;
                wakeVerts[1] = 0;
                wakeVerts[2] = 0;
                wakeVerts[3] = 0;
                wakeVerts[4] = 30;
                wakeVerts[5] = 0;
                wakeVerts[6] = arrow.getX() - buoy.getX();
                wakeVerts[7] = 30;
                wakeVerts[8] = arrow.getZ() - buoy.getZ();
                wakeVerts[9] = wakeVerts[6];
                wakeVerts[10] = 0;
                wakeVerts[11] = wakeVerts[8];
                ((MeshFigure) wake).setIndices(wakeVerts, wakeFaces);
                wake.moveTo(buoy.getPosition());
            }
        } else {
            // Endpoint values for kinds that have no segment stay at 0 and can still match each
            // other in the comparisons below.
            int leftX1 = 0;
            int leftX2 = 0;
            int rightX1 = 0;
            int rightX2 = 0;
            int leftX3 = 0;
            int leftY3 = 0;
            int rightX3 = 0;
            int rightY3 = 0;
            int otherLeftX2 = 0;
            int otherLeftY2 = 0;
            int otherRightX2 = 0;
            int otherRightY2 = 0;
            // The first kind-0 segment fills leftX1 and leftX2, and each later one overwrites
            // rightX1 and rightX2. For kinds 1 and 3 the last segment found wins.
            for (int i = 0; i < segments.length; i++) {
                if (segments[i].kind == 0) {
                    if (!leftSeen) {
                        leftSeen = true;
                        leftX1 = segments[i].x1;
                        leftX2 = segments[i].x2;
                    } else {
                        rightX1 = segments[i].x1;
                        rightX2 = segments[i].x2;
                    }
                } else if (segments[i].kind == 1) {
                    otherLeftX2 = segments[i].x1;
                    otherLeftY2 = segments[i].y1;
                    otherRightX2 = segments[i].x2;
                    otherRightY2 = segments[i].y2;
                } else if (segments[i].kind == 3) {
                    leftX3 = segments[i].x1;
                    leftY3 = segments[i].y1;
                    rightX3 = segments[i].x2;
                    rightY3 = segments[i].y2;
                }
            }
            leftSeen = false;
            // leftPoint takes the kind-3 segment's first endpoint if its x equals any kind-0
            // endpoint x, and otherwise its second. For example, with kind-0 x values 10 and 50
            // and a kind-3 segment from x 50 to 80, leftPoint gets the x-50 end. Only x and z are
            // set.
            if (leftX3 == leftX1 || leftX3 == leftX2 || leftX3 == rightX1 || leftX3 == rightX2) {
                leftPoint.x = leftX3;
                leftPoint.z = leftY3;
            } else {
                leftPoint.x = rightX3;
                leftPoint.z = rightY3;
            }
            // rightPoint is chosen the same way from the kind-1 segment's endpoints.
            if (otherLeftX2 == leftX1 || otherLeftX2 == leftX2 || otherLeftX2 == rightX1 || otherLeftX2 == rightX2) {
                rightPoint.x = otherLeftX2;
                rightPoint.z = otherLeftY2;
            } else {
                rightPoint.x = otherRightX2;
                rightPoint.z = otherRightY2;
            }
            int shipIndex;
            SpriteSheet shipSheet;
            shipIndex = ModelLoader.findTexture(new StringBuffer().append(TrackLoader2.texturePath).append("ships").toString());
            if (shipIndex != -1) {
                shipSheet = ModelLoader.getTexture(shipIndex);
            } else {
                shipSheet = SpriteSheet.load(new String[]{
                    new StringBuffer().append(TrackLoader2.texturePath).append("ships").toString()
                });
            }
			// Arrow
            if (leftSide) {
				arrow = Figure2.createText(new StringBuffer().append(TrackLoader2.modelPath).append("arrow_l").toString(), 500);
				arrow.setPosition(leftPoint.x, leftPoint.y + 220, leftPoint.z);
				arrow.setTextures(shipSheet);
				arrow.index = 3;
				int buoyIndex;
				buoyIndex = ModelLoader.findModel(new StringBuffer().append(TrackLoader2.modelPath).append("buoy_l").toString());
				if (buoyIndex != -1) {
					buoy = ModelLoader.getModel(buoyIndex);
				} else {
					buoy = Figure2.createText(new StringBuffer().append(TrackLoader2.modelPath).append("buoy_l").toString(), 100);
					buoy.setTextures(shipSheet);
				}
			} else {
				arrow = Figure2.createText(new StringBuffer().append(TrackLoader2.modelPath).append("arrow_r").toString(), 500);
				arrow.setPosition(leftPoint.x, leftPoint.y + 220, leftPoint.z);
				arrow.setTextures(shipSheet);
				arrow.index = 3;
				int buoyIndex;
				buoyIndex = ModelLoader.findModel(new StringBuffer().append(TrackLoader2.modelPath).append("buoy_r").toString());
				if (buoyIndex != -1) {
					buoy = ModelLoader.getModel(buoyIndex);
				} else {
					buoy = Figure2.createText(new StringBuffer().append(TrackLoader2.modelPath).append("buoy_r").toString(), 100);
					buoy.setTextures(shipSheet);
                }
			} 
            // Camera2 is created and applied while the buoy sits at rightPoint. Only after that is
            // the arrow lowered by 250 and the buoy moved to leftPoint.
            buoy.moveTo(rightPoint);
            Camera2 cameras = new Camera2(buoy, arrow);
            cameras.applyTransform();
            arrow.translateY(-250);
            buoy.moveTo(leftPoint);
            buoy.index = 3;
        }
    }

    public final void draw(Graphics3D2 g3d) {
        // Nothing is drawn until build has set buoy. The arrow and wake are drawn here only on
        // finished courses, and drawArrow covers the arrow in the other case.
        if (buoy != null) {
            g3d.draw(buoy);
            if (finished) {
                g3d.draw(arrow);
                g3d.drawMesh(wake);
            }
        }
    }

    public final void drawArrow(Graphics3D2 g3d) { if (arrow != null && !finished) { g3d.draw(arrow); } }

    //Buoy animation
    public final void animateSway(int a) {
        // Runs only while sway is nonzero, that is after startSway. The step a is multiplied by 4
        // for rocking and by 2 for bobbing.
        if (0 != sway) {
            // swayB first swings to -swayRange, then to twice swayRange, then to -(swayRange plus
            // 0.75 of it). After that swayRange shrinks to that 0.75 share and the cycle repeats.
            // With swayRange 40 the targets are -40, 80 and -70, after which the range is 30 and
            // the next target is 60.
            if (0 != swayRange) {
                swayB.advance(a << 2);
                if (rockRight) {
                    if (swayB.value >= swayRange << 1) {
                        swayTarget = (int) (swayRange * 0.75f);
                        swayB.setRange(swayB.value, -swayRange - swayTarget);
                        rockRight = false;
                    }
                } else if (rockLeft && swayB.value <= -swayRange) {
                    rockLeft = false;
                    swayB.setRange(swayB.value, swayRange << 1);
                    rockRight = true;
                } else if (swayB.value <= -swayRange - swayTarget) {
                    swayRange = swayTarget;
                    swayB.setRange(swayB.value, swayRange << 1);
                    rockRight = true;
                }
                buoy.setRotation(swayB.value, 0, swayB.value >> 1);
            }
            // Each time swayA passes its target, the target flips sign and shrinks to two thirds
            // with integer division: 30, -20, 13, -8, 5, -3, 2, -1, 0. Reaching 0 ends the
            // animation.
            if (swayUp) {
                swayA.advance(a << 1);
                if (swayA.value <= sway) {
                    sway = -(sway * 2) / 3;
                    swayA.setRange(swayA.value, sway);
                    if (swayA.value < sway) {
                        swayUp = false;
                    } else {
                        swayUp = true;
                    }
                }
            } else {
                swayA.advance(a << 1);
                if (swayA.value >= sway) {
                    sway = -(sway * 2) / 3;
                    swayA.setRange(swayA.value, sway);
                    if (swayA.value < sway) {
                        swayUp = false;
                    } else {
                        swayUp = true;
                    }
                }
            }
            // Adds a random yaw change around zero whose size is bounded by about a/2.
            buoy.turn((a >> 1) - Game.random.nextInt(a));
            // Only the height changes; x and z are kept from the buoy's current transform.
            buoy.setPosition(buoy.transform.tx, swayA.value, buoy.transform.tz);
            if (0 == sway) {
                // Once the bob has settled, the buoy's orientation returns to the axes saved by
                // startSway.
                buoy.setOrientation(savedB, savedA, savedC);
            }
        }
    }

	//Saves the buoy's orientation and starts the sway
    public final void startSway(int a) {
        // Ignored while a sway is running. The bob target is max(10, a/5), so a = 100 gives 20,
        // and the rock range is a/2, which is 50 for the same a.
        if (0 == sway) {
            // Each getAxis call is given a saved vector to fill, and its result is stored back
            // into that field.
            savedA = buoy.getAxisY(savedA);
            savedB = buoy.getAxisX(savedB);
            savedC = buoy.getAxisZ(savedC);
            sway = MathUtil.max(10, a / 5);
            swayA.setRange(swayPhase, sway);
            swayUp = false;
            swayRange = a >> 1;
            rockRight = false;
            rockLeft = true;
            // Rocking begins toward -swayRange with rockLeft set, which is the first leg that
            // animateSway handles.
            swayB.setRange(0, -swayRange);
        }
    }

	//Pulses the scale of the arrow
    public final void spin(int a) {
        // Finished courses skip the pulse; otherwise arrow must already have been created by
        // build.
        if (finished) {
            return;
        }
        // Each pulse runs the sine over phase 0 to 0x200. Alternate pulses negate the offset
        // through flip, so the arrow grows on one pulse and shrinks on the next.
        bobPhase += a;
        if (bobPhase > 0x200) {
            bobPhase = 0;
            flip = !flip;
        }
        int off = MathUtil.sin(bobPhase) >> 1;
        if (!flip) {
            off = -off;
        }
        // All three axes get 0x1000 plus the same offset, so the arrow scales uniformly.
        arrow.setScale(0x1000 + off, 0x1000 + off, 0x1000 + off);
    }
	
}
