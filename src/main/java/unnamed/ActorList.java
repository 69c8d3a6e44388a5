/*
 * Keeps a list of Figure2 entries in an array that grows only as needed: updateAll ticks each live
 * entry, endUpdateAll renders each one, and clear resets count but keeps the array, so later adds
 * reuse its slots.
 */
package unnamed;

public final class ActorList {

	public Figure2[] actors;
	public int count;

	public ActorList() {
		this.actors = null;
		this.count = 0;
	}

	public final void add(final Figure2 actor) {
		if (this.actors == null) {
			this.actors = new Figure2[1];
			this.actors[0] = actor;
			this.count = 1;
		}
		else if (this.count == this.actors.length) {
			final Figure2[] array = new Figure2[this.actors.length + 1];
			System.arraycopy(this.actors, 0, array, 0, this.actors.length);
			array[this.actors.length] = actor;
			this.actors = array;
			++this.count;
		}
		else {
			this.actors[this.count] = actor;
			++this.count;
		}
	}

	public final void clear() {
		this.count = 0;
	}

	public final void updateAll(final long timeDelta) {
		for (int i = 0; i < this.count; ++i) {
			this.actors[i].tick(timeDelta);
		}
	}

	public final void endUpdateAll() {
		for (int i = 0; i < this.count; ++i) {
			this.actors[i].render();
		}
	}
}
