/*
 * A Vehicle that also owns a Chaser, built in open from the setup's dimensions and spline track;
 * resetState, updateWobble and release forward to it after the base class work.
 */
package unnamed;

public final class GameScreen extends Vehicle {
	public Chaser gameView;

	public GameScreen() {
		super.flipped = true;
	}

	/**
	 * Setups above 3 load setup 4 and use the excess as the model depth; setup 6 loads 4 with
	 * depth 2. gameView stays null until this runs.
	 */
	public final void open(int setup, InputEvent input) {
		super.loadSetup(setup > 3 ? 4 : setup);

		if (setup > 3)
			super.model.setDepth(setup - 4);

		this.gameView = new Chaser(super.width, super.height, super.depth, 0.0F, 0.0F, 0.0F, super.root,
				 Collision.splineTrack);
		super.loadParts(false);

		if (input != null)
			this.gameView.applyInput(input);
	}

	public final void resetState() {
		super.resetState();
		this.gameView.reset();
	}

	public final void updateWobble(int delta) {
		super.updateWobble(delta);
		this.gameView.updateTimer(delta);
	}

	public final void release() {
		super.release();

		if (this.gameView != null) {
			this.gameView.dispose();
			this.gameView = null;
		}
	}
}
