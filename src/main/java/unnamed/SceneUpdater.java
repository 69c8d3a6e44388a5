/*
 * Queues scene nodes for drawing from a camera and flushes per-slot sprite lists on each tick.
 * setRoot must run first, because attach and attachUnculled do nothing while no camera is set.
 * tick updates each slot, resets its sprites, updates the layer listener for flagged slots and
 * then empties the slot, so items added with setSlotItem last a single tick.
 */
package unnamed;

public final class SceneUpdater {
	private Camera entry = null;
	private SceneNode root;
	private SpriteList[] slots = new SpriteList[1];
	private boolean[] slotFlags;
	private Layer listener;

	public SceneUpdater(Layer listener) {
		this.slots[0] = new SpriteList();
		(this.slotFlags = new boolean[1])[0] = true;
		this.listener = listener;
	}

	public final void setRoot(Camera entry) {
		this.entry = entry;
		// Walks parent links up to the topmost ancestor of the camera; the loop has no body.
		for (root = this.entry; root.getParent() != null; root = root.getParent());
	}

	/**
	 * Both attach variants deactivate the node and the scene root first; they differ only in
	 * calling attach or link on the node.
	 */
	public final void attach(SceneNode n) {
		if (n != null && slots != null && this.entry != null) {
			n.setActive(false);
			if (root != null) {
				root.setActive(false);
			} else {
				this.entry.setActive(false);
			}

			n.attach(this.entry, this);
		}
	}

	public final void attachUnculled(SceneNode n) {
		if (n != null && slots != null && this.entry != null) {
			n.setActive(false);
			if (root != null) {
				root.setActive(false);
			} else {
				this.entry.setActive(false);
			}

			n.link(this.entry, this);
		}
	}

	public final void tick(long dt) {
		for (int i = 0; i < slots.length; i++) {
			slots[i].update(dt);
			slots[i].resetAll();
			if (slotFlags[i]) {
				listener.update();
			}
			slots[i].clear();
		}
	}

	public final void addSlot(boolean active) {
		SpriteList[] n = new SpriteList[slots.length + 1];
		System.arraycopy(slots, 0, n, 0, slots.length);
		n[slots.length] = new SpriteList();
		slots = n;
		boolean[] m = new boolean[slotFlags.length + 1];
		System.arraycopy(slotFlags, 0, m, 0, slotFlags.length);
		// New slots start with the given flag, so the listener is updated for them only when active.
		m[slotFlags.length] = active;
		slotFlags = m;
	}

	public final void setSlotItem(int slot, DrawableNode node) {
		slots[slot].add(node);
	}
}
