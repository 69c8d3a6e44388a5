/*
 * Loads a MascotCapsule figure and its action table from one base file name, places the figure
 * relative to the camera and advances its animation from elapsed time. attach or link must run
 * before draw: they build the camera-relative pose, queue the node in its layer slot and fetch the
 * layout that draw uses, and layout starts out null. All instances share one Effect3D, one
 * AffineTrans and one matrix buffer, so draw calls must not overlap. update picks the frame that
 * draw then poses.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;

// an animated MascotCapsule figure

public final class AnimatedFigure extends DrawableNode {
	private static Effect3D effect;
	private static AffineTrans transform3;
	private static int[] matrixBuffer;
	private Figure figure;
	private ActionTable actionTable;
	private int totalFrames;
	private int baseFrame, endFrame;
	private int currentFrame;
	private long startTime;
	private boolean playing;
	private byte loopMode;
	private FigureLayout layout;

	static {
		effect = new Effect3D(null, 0, true, null);
		transform3 = new AffineTrans();
		matrixBuffer = new int[12];
	}

	public AnimatedFigure(String filename, int scale) {
		this.scale = scale;
		try {
			// A missing or unreadable .mbac file leaves figure null, while a missing .mtra file
			// only turns animation off.
			figure = new Figure(ResourceLoader.loadBytes(filename + ".mbac"));
		} catch (Exception ex) {
			figure = null;
		}
		try {
			actionTable = new ActionTable(ResourceLoader.loadBytes(filename + ".mtra"));
			this.playing = true;
			this.loopMode = 2;
			// Action table frame counts are 16.16 fixed point. The shift keeps whole frames, and
			// draw shifts back by 16 when posing.
			this.totalFrames = actionTable.getNumFrames(0) >> 16;
			this.currentFrame = 0;
			this.baseFrame = 0;
			this.endFrame = totalFrames;
			this.startTime = -1;
		} catch (Exception ex) {
			actionTable = null;
			this.playing = false;
		}
		
		this.layout = null;
	}
	
	/**
	 * The copy shares the loaded figure and action table with the source. currentFrame starts
	 * again at zero, and layout stays null until the copy is attached.
	 */
	private AnimatedFigure(AnimatedFigure source) {
		super(source);
		this.scale = source.scale;
		this.figure = source.figure;
		this.actionTable = source.actionTable;
		this.layer2 = source.layer2;
		this.visible = source.visible;
		this.layout = null;
		this.playing = source.playing;
		this.loopMode = source.loopMode;
		this.totalFrames = source.totalFrames;
		this.baseFrame = source.baseFrame;
		this.endFrame = source.endFrame;
		this.startTime = source.startTime;
	}

	// clones this instance
	public final SceneNode copy() {
		return new AnimatedFigure(this);
	}
	
	// queues this figure for drawing when the camera sees it
	public final void attach(Camera camera, SceneUpdater target) {
		byte classification;
		if (visible) {
			classification = camera.classifyVisibility(material);
			// Only classifications 1 and 2 are queued; any other value skips the node for this
			// frame.
			if (classification == 2 || classification == 1) {
				pose = camera.inverse.invertInto(pose);
				pose.multiplyBy(inverse);
				target.setSlotItem(this.layer2, this);
				layout = ((PerspectiveView)camera).updateMatrix();
			}
		}
	}
	
	public final void link(Camera viewScope, SceneUpdater mgr) {
		if (visible) {
			pose = viewScope.inverse.invertInto(pose);
			pose.multiplyBy(inverse);
			mgr.setSlotItem(this.layer2, this);
			layout = ((PerspectiveView)viewScope).updateMatrix();
		}
	}
	
	// renders the figure using MascotCapsule
	public final void draw() {
		pose.toArray(matrixBuffer);
		transform3.set(matrixBuffer);
		layout.setAffineTrans(transform3);
		if (actionTable != null)
			figure.setPosture(actionTable, 0, currentFrame << 16);
		Renderer3D.graphics3d.renderFigure(figure, 0, 0, layout, effect);
	}

	public final void update(long epoch) {
		if (playing) {
			if (startTime == -1)
				startTime = epoch;
			// layer is the time per frame. With layer 100, epoch 350 past startTime and baseFrame
			// 0, the frame is 3.
			currentFrame = baseFrame + (int) ((epoch - startTime) / layer);
			if (currentFrame > endFrame) {
				// Loop mode 2 goes back to baseFrame and resets startTime to epoch. Other modes
				// stop on endFrame and clear startTime, so the next play starts timing afresh.
				if (loopMode == 2) {
					this.currentFrame = baseFrame;
					startTime = epoch - (currentFrame - baseFrame) * layer;
					return;
				}
				playing = false;
				currentFrame = endFrame;
				startTime = -1;
			}
		}
	}
	
	public final void setOpacity(short keys) {
		// Values below 1 become 1, which keeps the division in update from dividing by zero.
		this.layer = (keys > 0) ? keys : 1;
	}
	
	public final void setFlag(boolean fStop) {
		this.playing = !fStop;
	}
	
	public final boolean isTransparent() {
		if (totalFrames > 0)
			return true;
		return false;
	}
	
	public final void setDepth(int sourceRow) {
		// Frames outside 0..totalFrames fall back to 0. Playback stops so that update keeps the
		// chosen frame.
		currentFrame = (sourceRow < 0 || sourceRow > totalFrames) ? 0 : sourceRow;
		playing = false;
	}
	
	public final void setTexture(Menu source) {
		figure.setTexture(((TextureSet) source).getTextures());
	}
	
	public final void reset() {
		if (figure != null) {
			figure.dispose();
			figure = null;
		}
	}
}
