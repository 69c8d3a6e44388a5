package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Drawable element with a base pass, an overlay pass and a per-tick update.
 */
public abstract class Layer {
    /** Draws the base part of this element. */
    public abstract void paint(Graphics g);

    /** Draws the overlay part of this element. */
    public abstract void paintOverlay(Graphics g);

    /** Per-tick update. */
    public abstract void update();
}
