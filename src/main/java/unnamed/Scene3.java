/*
 * Groups Figure2 actors into indexed ActorLists, each with a flag saying whether it triggers the
 * Scene2 update, and attaches or detaches models under a cursor Camera. updateScene ticks, renders
 * and then clears every list, so actors must be added again before each update. setCursor must be
 * called first, or attachNode and detachNode do nothing.
 */
package unnamed;

public final class Scene3 {

	private Camera cursor;
	private Model root;
	private ActorList[] actorLists;
	private boolean[] listActive;
	private Scene2 camera;

	public Scene3(final Scene2 camera) {
		this.cursor = null;
		(this.actorLists = new ActorList[1])[0] = new ActorList();
		(this.listActive = new boolean[1])[0] = true;
		this.camera = camera;
	}

	public final void setCursor(final Camera cursor) {
		this.cursor = cursor;
		// root is the top ancestor of the cursor and is deactivated before every attach or detach.
		this.root = this.cursor;
		while (this.root.parent != null) {
			this.root = this.root.parent;
		}
	}

	public final void attachNode(final Model model) {
		if (model != null && this.actorLists != null && this.cursor != null) {
			model.setActive(false);
			if (this.root != null) {
				this.root.setActive(false);
			}
			else {
				this.cursor.setActive(false);
			}
			model.attach(this.cursor, this);
		}
	}

	public final void detachNode(final Model node) {
		if (node != null && this.actorLists != null && this.cursor != null) {
			node.setActive(false);
			if (this.root != null) {
				this.root.setActive(false);
			}
			else {
				this.cursor.setActive(false);
			}
			node.detach(this.cursor, this);
		}
	}

	public final void updateScene(final long timeDelta) {
		for (int i = 0; i < this.actorLists.length; ++i) {
			this.actorLists[i].updateAll(timeDelta);
			this.actorLists[i].endUpdateAll();
			// The camera updates once per active list, so two active lists update it twice in one
			// updateScene.
			if (this.listActive[i]) {
				this.camera.update();
			}
			this.actorLists[i].clear();
		}
	}

	public final void addActorList(final boolean isActive) {
		ActorList[] array = new ActorList[this.actorLists.length + 1];
		System.arraycopy(this.actorLists, 0, array, 0, this.actorLists.length);
		// The new list's index equals the old length; pass that index to addActor.
		array[this.actorLists.length] = new ActorList();
		this.actorLists = array;
		boolean[] array2 = new boolean[this.listActive.length + 1];
		System.arraycopy(this.listActive, 0, array2, 0, this.listActive.length);
		array2[this.listActive.length] = isActive;
		this.listActive = array2;
	}

	public final void addActor(final int listIndex, final Figure2 actor) {
		this.actorLists[listIndex].add(actor);
	}
}
