/*
 * Builds six terrain sprite layers. Each frame, updateLayers spaces them along the line from a
 * point ahead of the camera to a point toward targetPosition, then fades them by where the first
 * layer falls on screen. Layers reach a scene only through addLayersTo on a Scene3. After release
 * nulls the vectors and layers, updateLayers and updateTarget can no longer be called.
 */
package unnamed;

public final class TerrainBackdrop {

	private Figure2[] layers;
	private Vector3D cameraVec;
	private Vector3D originVec;
	private Vector3D targetVec;
	private Vector3D tmpVec;
	private int[] layerSizes;
	private int[] layerOpacities;

	public TerrainBackdrop(int type) {
		// Each layer's offset past the target point is divided by its size, so larger sizes keep a
		// layer closer. layerOpacities holds the full opacity of each layer before the edge fade
		// scales it.
		this.layerSizes = new int[] { 4096000, 1024000, 454656, 409600, 135168, 90112 };
		this.layerOpacities = new int[] { 128, 64, 32, 64, 320, 96 };
		this.layers = new Figure2[6];
		this.cameraVec = new Vector3D();
		this.originVec = new Vector3D();
		this.targetVec = new Vector3D();
		this.tmpVec = new Vector3D();
		for (int i = 0; i < this.layers.length; ++i) {
			switch (i) {
				case 0: {
					this.layers[i] = Figure2.createSprite(0, 224, 32, 255, 128, 1, (byte) 2);
					break;
				}
				case 1: {
					this.layers[i] = Figure2.createSprite(32, 224, 64, 255, 64, 1, (byte) 2);
					break;
				}
				case 2: {
					this.layers[i] = Figure2.createSprite(0, 224, 32, 255, 32, 1, (byte) 2);
					break;
				}
				case 3: {
					this.layers[i] = Figure2.createSprite(32, 224, 64, 255, 64, 1, (byte) 2);
					break;
				}
				case 4: {
					this.layers[i] = Figure2.createSprite(64, 224, 96, 255, 320, 1, (byte) 2);
					break;
				}
				case 5: {
					this.layers[i] = Figure2.createSprite(0, 224, 32, 255, 96, 1, (byte) 2);
					break;
				}
			}
			this.layers[i].setTextures(ModelLoader.load(ModelLoader.load(new StringBuffer().append(TrackLoader2.texturePath).append("terrain").toString())));
			((Figure2) this.layers[i]).index = 3;
		}
	}
	
	public final void updateLayers(final Camera camera, final Vector3D targetPosition, final int scale, final int screenWidth, final int screenHeight) {
		this.originVec.set(camera.getPosition());
		// Direction components are scaled by scale / 4096. cameraVec is origin plus the view
		// direction, and targetVec is origin plus targetPosition.
		this.cameraVec.setComponents(this.originVec.x + camera.getDirX() * scale / 4096, this.originVec.y + camera.getDirY() * scale / 4096, this.originVec.z + camera.getDirZ() * scale / 4096);
		this.targetVec.setComponents(this.originVec.x + targetPosition.x * scale / 4096, this.originVec.y + targetPosition.y * scale / 4096, this.originVec.z + targetPosition.z * scale / 4096);
		this.tmpVec = this.targetVec.minus(this.cameraVec, this.tmpVec);
		// The length is taken before normalizing. Example: length 1000 gives tmpSize 100000, and
		// layer 5 (size 90112) moves about 45 times farther along the line than layer 0 (size
		// 4096000).
		int tmpSize = this.tmpVec.length() * 100;
		this.tmpVec.normalize();
		
		for (int i = 0; i < this.layers.length; ++i) {
			this.layers[i].setPosition(this.targetVec.x + this.tmpVec.x * tmpSize / this.layerSizes[i], this.targetVec.y + this.tmpVec.y * tmpSize / this.layerSizes[i], this.targetVec.z + this.tmpVec.z * tmpSize / this.layerSizes[i]);
		}
		
		int edgeFade = 0;
		this.targetVec.set(this.layers[0].getPosition());
		// The test below compares targetVec's x and y against the screen bounds, so it relies on
		// this call to project the first layer's position in place.
		camera.isOnScreen(this.targetVec);
		// Fade the layers out as the first layer moves away from the horizontal screen center
		if (this.targetVec.z < 0 && this.targetVec.x > -20 && this.targetVec.x < screenWidth + 20 && this.targetVec.y > -20 && this.targetVec.y < screenHeight) {
			int screenCenter;
			// The fade starts from screenWidth >> 1, is shifted by 12, divided by the center and
			// scaled by 1.3, then clamped against 4096. If the first layer fails the test,
			// edgeFade stays 0 and every layer's opacity becomes 0.
			edgeFade = MathUtil.clamp((int) ((float) ((screenCenter = screenWidth >> 1) - MathUtil.sine(this.targetVec.x + 20 - screenCenter) << 12) / screenCenter * 1.3f), 4096);
		}
		float opacityScale = edgeFade / 4096.0f;
		
		for (int i = 0; i < this.layers.length; ++i) {
			// Writes go straight into the array that getOpacities returns, which needs every layer
			// to be a ScaledFigure.
			final int[] opacities = ((ScaledFigure)this.layers[i]).getOpacities();
			for (int j = 0; j < opacities.length; ++j) {
				opacities[j] = (int) (this.layerOpacities[i] * opacityScale);
			}
		}
	}
	
	public final void addLayersTo(Scene3 scene) {
		if (this.layers != null) {
			for (int i = 0; i < this.layers.length; ++i) {
				if (this.layers[i] != null) {
					scene.attachNode(this.layers[i]);
				}
			}
		}
	}
	
	public final void updateTarget(Camera camera, int screenWidth, int screenHeight) {
		// Refreshes the projected first-layer position in targetVec, as updateLayers does, without
		// moving layers or changing opacities.
		this.targetVec.set(this.layers[0].getPosition());
		camera.isOnScreen(this.targetVec);
	}
	
	public final void release() {
		this.layers = null;
		this.cameraVec = null;
		this.originVec = null;
		this.targetVec = null;
		this.tmpVec = null;
	}
}
