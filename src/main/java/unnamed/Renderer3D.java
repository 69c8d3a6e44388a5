/*
 * Layer that binds the shared static Graphics3D to the target Graphics in paint, flushes queued 3D
 * drawing in update and releases the binding in paintOverlay. A frame therefore needs paint, then
 * update, then paintOverlay.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.Graphics3D;

import javax.microedition.lcdui.Graphics;

public final class Renderer3D extends Layer {
    public static Graphics3D graphics3d;
    
    /**
     * Each new instance replaces the static graphics3d that all instances share.
     */
    public Renderer3D() {
        graphics3d = new Graphics3D();
    }
    
    public final void paint(Graphics g) {
        try {
            graphics3d.bind(g);
        }  catch (Exception ex) {
            graphics3d.release(g);
        }
    }
    
    public final void update() {
        try {
            graphics3d.flush();
        } catch (Exception ex) {
        }
    }
    
    public final void paintOverlay(Graphics g) {
        try {
            graphics3d.release(g);
        } catch (Exception ex) {
        }
    }
}
