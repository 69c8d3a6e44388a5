package unnamed;

import java.util.Vector;

/**
 * A set of camera controllers and of nodes that are brought up to date together.
 */
public final class Scene3D {
    private Vector controllers;
    private Vector nodes;

    public Scene3D() {
        controllers = new Vector();
        nodes = new Vector();
    }

    public final void addNode(SceneNode node) {
        nodes.addElement(node);
    }

    public final void setCamera(Switchable controller) {
        controllers.addElement(controller);
    }

    /**
     * The controllers move and aim their nodes first; then each node recomputes its world
     * transform (forced when flag is true).
     */
    public final void setActive(boolean flag) {
        for (int i = 0; i < controllers.size(); i++) {
            ((Switchable) controllers.elementAt(i)).reset();
        }
        for (int i = 0; i < nodes.size(); i++) {
            ((SceneNode) nodes.elementAt(i)).setActive(flag);
        }
    }
}
