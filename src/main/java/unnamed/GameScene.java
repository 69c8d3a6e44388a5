/*
 * Builds a boat scene with a Walker view on the spline track. Loading sets up the view after the
 * base assets, and rudder updates, resets and unloads go to both the base class and the view.
 */
package unnamed;

public final class GameScene extends Boat {

    public Walker view;

    public GameScene() { cameraBehind = true; }

    //Loads up game environment
    public final void load(int info, Command attach) {
        // An info above 3 loads asset set 4 and picks mesh variant info - 4; for example, info 6
        // gives variant 2.
        super.loadAssets(info > 3 ? 4 : info);
        if (info > 3) { boatMesh.setVariant(info - 4); }
        view = new Walker(boxWidth, boxHeight, boxDepth, 0.0F, 0.0F, 0.0F, super.root, TrackLoader.splineTrack);
        loadParts(false);
        if (attach != null) { view.attach(attach); }
    }

    public final void resetBoat() { super.resetBoat(); view.reset(); }

    public final void updateRudder(int rud) {
        super.updateRudder(rud);
        view.tick(rud);
    }

    public final void unload() {
        super.unload();
        if (view != null) {
            view.dispose();
            view = null;
        }
    }
}
