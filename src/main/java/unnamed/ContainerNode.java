/*
 * Groups scene nodes under one parent, as a singly linked list threaded through each child's
 * sibling field. Culling, transform updates, depth and text dumps are passed down the tree through
 * this list. setActive updates the children before the parent, so the parent's bounds can absorb
 * each child's finished material. Copying clones every child through that child's own copy method.
 */
package unnamed;

public class ContainerNode extends SceneNode {


/**
 * Head of the child list; addChild prepends, so the list runs newest first.
 */
protected SceneNode children;



public ContainerNode() {
    this.children = null;
}



private ContainerNode(ContainerNode original) {
    super(original);
    // Because addChild prepends, the copies come out reversed: children A then B become B' then
    // A'.
    for (SceneNode node = original.children; node != null; node = node.sibling) {
        addChild(node.copy());
    }

}



public final SceneNode copy() {
    return new ContainerNode(this);
}



public final void addChild(SceneNode node) {
    if (node != null) {
        node.parent = this;
        node.sibling = children;
        children = node;
    }
}



public final void attach(Camera camera, SceneUpdater updater) {
    if (visible) {
        // Result 2 hands every child to link, which in this class recurses without testing
        // visibility again. Result 1 makes each child run its own test through attach. Any other
        // result skips the whole subtree.
        switch (camera.classifyVisibility(material)) {
        case 2:
            for (SceneNode node = children; node != null; node = node.sibling) {
                node.link(camera, updater);
            }
            break;

        case 1:
            for (SceneNode node = children; node != null; node = node.sibling) {
                node.attach(camera, updater);
            }
            break;
        }
    }
}


public final void link(Camera camera, SceneUpdater updater) {
    if (visible) {
        for (SceneNode node = children; node != null; node = node.sibling) {
            node.link(camera, updater);
        }
    }
}


public void setActive(boolean parentDirty) {
    if (needsUpdate || parentDirty) {
        // The combined matrix is recomputed only when this node or an ancestor changed; a node
        // without a parent takes its own transform as is.
        if (dirty || parentDirty) {
            if (parent != null) {
                inverse = parent.inverse.multiplyInto(transform, inverse);
            } else {
                inverse.set(transform);
            }
        }
        // Children are updated before the bounds are built, because mergeFrom reads each child's
        // material.
        for (SceneNode node = children; node != null; node = node.sibling) {
            node.setActive(dirty || parentDirty);
        }
        // Bounds start from this node's translation with a zero fourth value and then grow by
        // merging in each child's material.
        material.setBounds(inverse.getTx(), inverse.getTy(), inverse.getTz(), 0);
        for (SceneNode node = children; node != null; node = node.sibling) {
            material.mergeFrom(node.material);
        }
        needsUpdate = false;
        dirty = false;
    }
}


protected final String describe(String buffer, int indent) {
    // Two spaces per indent level precede this node's row, and the children are written one level
    // deeper.
    for (int i = 0; i < indent; i++) {
        buffer = new StringBuffer().append(buffer).append("  ").toString();
    }
    buffer = new StringBuffer().append(buffer).append(" |\t")
    .append(material.position.vx).append("\t\t")
    .append(material.position.vy).append("\t\t")
    .append(material.position.vz).append("\t\t")
    .append(material.margin).append("\n").toString();
    indent++;
    for (SceneNode node = children; node != null; node = node.sibling) {
        buffer = node.describe(buffer, indent);
    }

    return buffer;
}


public final void setDepth(int depth) {
    // Only the children receive the depth; this node keeps its own.
    for (SceneNode node = children; node != null; node = node.sibling) {
        node.setDepth(depth);
    }
}


}
