/*
 * Base for a boat: loadSetup reads a per-level text file for a mesh name and bounding box, builds
 * a root node holding a body with the model and a pivot at the box center, and loads two water
 * overlay meshes. loadParts must come after it, since it reads the level that loadSetup stores and
 * adds equipment meshes to the body. On each frame updateWobble and updateDepth change the pose
 * and water state, and renderModel or renderWithEffects pass the nodes to a SceneUpdater. release
 * drops the node references and disposes the wake renderer.
 */
package unnamed;

import java.io.InputStream;

public abstract class Vehicle {
	private int parseState;
	public ContainerNode root;
	public ContainerNode body;
	public ContainerNode pivot;
	private DrawableNode mainMesh;
	protected SceneNode model;
	protected int width;
	protected int height;
	protected int depth;
	/**
	 * Created only while Game.sensorEnabled is set.
	 */
	private WaterRenderer wake;
	private DrawableNode waterMeshes[];
	/**
	 * 0 or 1, set by updateDepth; selects which water mesh renderWithEffects draws.
	 */
	private int depthLevel;
	private Transform3 savedTransform;
	protected int steer;
	/**
	 * First body angle applied by renderWithEffects; updateWobble keeps it between -45 and 10.
	 */
	protected int wobble;
	protected int drift;
	protected boolean bobbingUp;
	private int levelIndex;
	protected boolean flipped;
	protected boolean centered;
	private static Class classRef;

	public Vehicle(boolean centered) {
		this.centered = centered;
	}

	public Vehicle() {
	}

	public final void setVisible(boolean visible) {
		if (waterMeshes != null) {
			for (int i = 0; i < waterMeshes.length; i++) {
				waterMeshes[i].setFlag(visible);
			}
		}

		if (mainMesh != null) {
			mainMesh.setFlag(visible);
		}
	}


	public void resetState() {
		steer = 0;
		wobble = 0;
		drift = 0;
		bobbingUp = false;

		// Same condition under which initWake creates the wake.
		if (Game.sensorEnabled) {
			wake.clearWaves();
		}

		depthLevel = 0;
		body.setAngles(0, 0, 0);
		body.translate(0, 0, 0);
		body.setActive(false);
		setVisible(false);
	}


	/**
	 * Reads one byte at a time. At the start of a line, characters collect into a key until it
	 * equals MESH=, TEXTURE0=, BBOX= or ANIM=, and the rest of the line then goes to that value;
	 * each line break returns to key mode. Bytes are cast straight to char, so only single-byte
	 * text is read as written.
	 */
	protected final void loadSetup(int param1) {
		parseState = 0;
		InputStream iStream = null;

		try {
			final char delimLine = '\n';
			final char delimCarriage = '\r';

			iStream = (classRef == null
					? (classRef = classForName("java.lang.Class"))
					: classRef)
					.getResourceAsStream("/data/boat/boat_" + param1 + "_setup.txt");

			String tokenBuffer = "";
			String meshPath = "";
			String texPath = "";
			String rawValue = "";
			String animName = "";
			int[] bboxParams = new int[3];
			int bboxIdx = 0;

			while (iStream.available() > 0) {
				char token = (char) iStream.read();

				if (token == delimLine || token == delimCarriage) {
					parseState = 0;
					tokenBuffer = "";
					continue;
				}

				switch (parseState) {
				case 0:
					tokenBuffer += token;

					if (tokenBuffer.equals("MESH=")) {
						parseState = 1;
					}

					if (tokenBuffer.equals("TEXTURE0=")) {
						parseState = 2;
					}

					if (tokenBuffer.equals("BBOX=")) {
						parseState = 3;
					}

					if (tokenBuffer.equals("ANIM=")) {
						parseState = 4;
					}

					break;
				case 1:
					meshPath += token;
					break;
				case 2:
					texPath += token;
					break;
				case 3:
					// A comma or semicolon closes each number, at most three: "BBOX=40,20,80;"
					// gives width 40, height 20 and depth 80, but without the final separator the
					// last number stays in rawValue and depth remains 0.
					if ((token == ',' || token == ';') && bboxIdx < 3) {
						bboxParams[bboxIdx++] = Integer.parseInt(rawValue);
						rawValue = "";
					} else {
						rawValue += token;
					}
					break;
				case 4:
					animName += token;
					break;
				}
			}

			width = bboxParams[0];
			height = bboxParams[1];
			depth = bboxParams[2];
			root = new ContainerNode();
			body = new ContainerNode();

			if (!centered) {
				body.setTranslation(width >> 1, 0, 0);
			}

			root.addChild(body);

			String meshFilePath = Main.AppRoot.meshPath + meshPath;

			// The loader is searched by name without the .m3g extension.
			if (meshFilePath.endsWith(".m3g")) {
				meshFilePath = meshFilePath.substring(0, meshFilePath.length() - 4);
			}

			int meshIdx = MeshLoader.find(meshFilePath);

			if (meshIdx != -1) {
				model = MeshLoader.getMesh(meshIdx);
			}

			if (centered) {
				// Centered models are shifted by half the height and half the depth, the same
				// offset getCenterOffset returns and loadParts applies to equipment.
				model.setTranslation(0, -(height >> 1), -(depth >> 1));
			}
			body.addChild(model);

			pivot = new ContainerNode();
			// Example: a 40 by 20 by 80 box puts the pivot at (20, 10, 40) relative to root.
			pivot.setTranslation(width >> 1, height >> 1, depth >> 1);
			root.addChild(pivot);

			((DrawableNode) model).setLayer(3);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (iStream != null) {
				try {
					iStream.close();
				} catch (Exception ex) {
				}
			}
		}
		levelIndex = param1;
		this.savedTransform = new Transform3();
		this.initWake();
		this.waterMeshes = new DrawableNode[2];

		// Water meshes "water1" and "water2" come from the loader cache or from file, and both
		// take the shared "terrain" texture; the first is drawn at opacity 200 and the second at
		// 100.
		for (int i = 0; i < this.waterMeshes.length; i++) {
			int mesh;

			String meshName = Main.AppRoot.meshPath + "water" + (i + 1);

			if ((mesh = MeshLoader.find(meshName)) != -1) {
				this.waterMeshes[i] = MeshLoader.getMesh(mesh);
			} else {
				this.waterMeshes[i] = DrawableNode.loadFromFile(meshName,
						1500);
			}

			int model;

			String modelName = Main.AppRoot.texturePath
					+ "terrain";

			if ((model = MeshLoader.lookup(modelName)) != -1) {
				this.waterMeshes[i].setTexture(MeshLoader.getModel(model));
			} else {
				Menu terrainTexture = Menu.create(new String[] { Main.AppRoot.texturePath + "terrain" });
				this.waterMeshes[i].setTexture(terrainTexture);
			}

			this.waterMeshes[i].setLayer(2);
			this.waterMeshes[i].setOpacity((short) (i == 0 ? 200 : 100));
			this.waterMeshes[i].setLayer((short) 3);
		}
	}

	public final void initWake() {
		if (Game.sensorEnabled && this.wake == null) {
			this.wake = new WaterRenderer();
		}
	}

	/**
	 * Also clears the water meshes, so rendering needs a fresh loadSetup afterwards.
	 */
	protected void release() {
		this.savedTransform = null;
		this.root = null;
		this.body = null;
		this.pivot = null;
		this.model = null;
		this.mainMesh = null;
		if (wake != null) {
			wake.dispose();
			wake = null;
		}

		if (this.waterMeshes != null) {
			for (int i = 0; i < this.waterMeshes.length; i++) {
				this.waterMeshes[i] = null;
			}

			this.waterMeshes = null;
		}
	}

	public final void loadParts(boolean flag) {
		String labels[];
		int i;

		// levelIndex comes from loadSetup, so this must run after it; each part goes under body,
		// and the last transparent part becomes mainMesh, which setVisible toggles.
		if ((labels = EquipMenu.buildExtraLabels(levelIndex, false, flag)) != null) {
			for (i = 0; i < labels.length; i++) {
				String path = Main.AppRoot.meshPath + labels[i];
				DrawableNode part;
				int mesh;

				mesh = MeshLoader.find(path);

				(part = MeshLoader.getMesh(mesh)).setAngles(0, 0, 0);
				part.setTranslation(0, 0, 0);
				part.setVisible(true);

				if (part.isTransparent()) {
					mainMesh = part;
				}

				part.setLayer(3);

				if (centered) {
					Vector3D out = new Vector3D();

					// Centered parts copy the body's transform and take the center offset mapped
					// through it, matching the model's shift in loadSetup.
					part.setTransform(body.getTransform());
					part.setTranslation(body
							.getTransform()
							.transform(getCenterOffset(), out));
				}

				body.addChild(part);
			}
		}
	}


	/**
	 * Example: height 20 and depth 80 give (0, -10, -40).
	 */
	public final Vector3D getCenterOffset() {
		return new Vector3D(0, -(this.height >> 1),
				-(this.depth >> 1));
	}

	public final int getDrift() {
		return drift;
	}

	public final void setDrift(int i) {
		drift = i;
	}

	public final int getWobble() {
		return wobble;
	}

	public final void setWobble(int i) {
		wobble = i;
	}

	/**
	 * Returns the same field as getDrift.
	 */
	public final int getDriftAmount() {
		return drift;
	}

	public final void updateDepth(float frac) {
		// Below 0.3 the opacity-200 water mesh is chosen; otherwise the opacity-100 one.
		depthLevel = frac < 0.3F ? 0 : 1;

		if (Game.sensorEnabled) {
			this.wake.updateWaves(body.getInverseTransform(), frac);
		}
	}

	public void renderModel(SceneUpdater formatter) {


		formatter.attach(body);
		// Water mesh 0 follows the body: it is placed at the body's center offset moved a further
		// 25 along -y, for example (0, -35, -40) for height 20 and depth 80.
		waterMeshes[0].setTransform(body.getInverseTransform());


		Vector3D offset = new Vector3D(0, (-this.height >> 1) - 25,
				-this.depth >> 1);
		Vector3D shadowXform = new Vector3D();
		Vector3D shadowPos = body.getTransform().transform(offset, shadowXform);
		waterMeshes[0].setTranslation(shadowPos);


		formatter.attach(this.waterMeshes[0]);
	}

	public void renderWithEffects(SceneUpdater param1) {
		try {
			// Water is drawn only where the track height sampled at the body's world x and z is 0.
			if (Collision.track.sampleHeight(
					body.getWorldX(),
					body.getWorldZ()) == 0) {
				waterMeshes[depthLevel].setTransform(body.getInverseTransform());
				waterMeshes[depthLevel].translate(0, -20, 0);
				// Keeps only the mesh's middle angle and clears the other two.
				waterMeshes[depthLevel].setAngles(0, waterMeshes[depthLevel].getRollAngle(), 0);
				param1.attach(waterMeshes[depthLevel]);
			}

			// Flipped bodies go through attach, all others through attachUnculled.
			if (wobble == 0 && drift == 0) {
				if (flipped) {
					param1.attach(body);
				} else {
					param1.attachUnculled(body);
				}
			} else {
				// With nonzero wobble or drift, the body is tilted and lowered by 10 only for the
				// attach call, then its saved transform is restored and raised by 10.
				savedTransform = body.getTransform();
				body.setAngles(wobble, 0, drift);
				body.translate(0, -10, 0);

				if (flipped) {
					param1.attach(body);
				} else {
					param1.attachUnculled(body);
				}

				body.setTransform(savedTransform);
				body.translate(0, 10, 0);
			}

			if (Game.sensorEnabled && wake != null){
				wake.draw(param1, !flipped);
			}
			return;
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}

	}

	public void updateWobble(int param1) {
		// Wobble swings between -45 and 10 and reverses at each limit; param1 40 gives steps of 0
		// to 9, and frames under 8 ms give steps of 0.
		int spread = Game.random.nextInt(MathUtil.max(param1 >> 2, 1));

		if (bobbingUp) {
			wobble += spread;
			if (wobble > 10) {
				wobble = 10;
				bobbingUp = false;
			}
		} else {
			wobble -= spread;
			if (wobble < -45) {
				wobble = -45;
				bobbingUp = true;
			}
		}
	}

	/**
	 * Same conversion as in the language table: ClassNotFoundException becomes an unchecked
	 * NoClassDefFoundError.
	 */
	private static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
