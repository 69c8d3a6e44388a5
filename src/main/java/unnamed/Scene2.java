/*
 * Abstract scene with render, update and overlay hooks; create returns a new Renderer3D typed as
 * Layer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Scene2 {

	public static Layer create() {
		return new Renderer3D();
	}

	public abstract void render(Graphics g);

	public abstract void update();

	public abstract void renderOverlay(Graphics g);
}
