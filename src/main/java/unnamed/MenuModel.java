/*
 * Holds a tree of Message nodes in Vectors, with a cursor (current) and the list it moves in
 * (activeList, where null means the root list). addNodes builds the tree and links each child back
 * to its parent through next. The move methods walk the cursor, and getIndex, getCount and getNode
 * read whichever list is active. Counts use Vector capacity rather than size, so they rely on
 * addNodes trimming each list after every add.
 */
package unnamed;

import java.util.Vector;

public final class MenuModel {
	
	private Vector root = null, activeList;
	private Message current = null;
	
	public MenuModel() {
		
	}
	
	public final void clear() {
		this.root = null;
		if (this.current != null) {
			this.current.clear();
			this.current = null;
		}
		this.activeList = null;
	}
	
	/* Adds nodes below the item reached by following indexPath from the root (or as the root list if indexPath is null). */
	public final void addNodes(int id, int indexPath[], Message[] nodes) {
		Vector list = null;
		Message node = null;
		// A null path replaces the whole root list and drops any tree built before.
		if (indexPath == null) {
			this.root = new Vector(nodes.length);
			list = this.root;
		} else {
			list = this.root;
			// Each index picks a child in the current list, and a node with no child list gets one
			// sized for the incoming nodes.
			for (int i = 0; i < indexPath.length; i++) {
				node = (Message)list.elementAt(indexPath[i]);
				if (node.items == null) {
					node = (Message)list.elementAt(indexPath[i]);
					node.items = new Vector(nodes.length);
				}
				list = node.items;
			}
		}
		for (int i = 0; i < nodes.length; i++) {
			list.addElement(nodes[i]);
			// The parent link stays null for nodes added to the root list.
			nodes[i].next = node;
			nodes[i].baseIndex = id;
			// Trimming keeps capacity equal to size, which the capacity-based counts and
			// wrap-around depend on.
			list.trimToSize();
		}
		// The cursor returns to the first root entry after every call, even when nodes were added
		// deeper; activeList is left as it was.
		this.current = (Message)this.root.elementAt(0);
	}
	
	/**
	 * A node with children opens its list and selects the first child; otherwise the call falls
	 * through to nextLine on the current node.
	 */
	public final void moveIn() {
		if (this.current != null && this.current.items != null) {
			this.activeList = this.current.items;
			this.current = (Message)this.current.items.elementAt(0);
		} else if (this.current != null) {
			this.current.nextLine();
		}
	}
	
	/**
	 * Requires a non-null cursor. The active list becomes the grandparent's children, or null (the
	 * root list) when the parent sits at the top.
	 */
	public final void moveOut() {
		if (this.current.next != null) {
			this.current = this.current.next;
			if (this.current.next != null) {
				this.activeList = this.current.next.items;
			} else {
				this.activeList = null;
			}
		}
	}
	
	public final void moveUp() {
		Vector list;
		if ((list = this.activeList) == null) {
			list = this.root;
		}
		int currentIndex = list.indexOf(this.current);
		// Wraps from the first entry to the last: with 5 entries, index 0 goes to 4.
		if (--currentIndex < 0) {
			currentIndex = list.capacity() - 1;
		}
		this.current = (Message)list.elementAt(currentIndex);
	}
	
	public final void moveDown() {
		Vector list;
		if ((list = this.activeList) == null) {
			list = this.root;
		}
		int currentIndex = list.indexOf(this.current);
		// Wraps from the last entry back to 0.
		if (++currentIndex >= list.capacity()) {
			currentIndex = 0;
		}
		this.current = (Message)list.elementAt(currentIndex);
	}
	
	public final void activateCurrent() {
		if (this.current != null) {
			this.current.nextLine();
		}
	}
	
	public final void selectCurrent() {
		if (this.current != null) {
			this.current.previousLine();
		}
	}
	
	public final int getIndex() {
		Vector list;
		if ((list = this.activeList) == null) {
			list = this.root;
		}
		return list.indexOf(this.current);
	}
	
	public final int getCurrentId() {
		return this.current.baseIndex;
	}
	
	public final int getCount() {
		Vector list;
		if ((list = this.activeList) == null) {
			list = this.root;
		}
		return list.capacity();
	}
	
	public final Message getNode(int index) {
		Vector list;
		if ((list = this.activeList) == null) {
			list = this.root;
		}
		return (Message)list.elementAt(index);
	}
	
	public final boolean isLeaf() {
		if (this.current.name == null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Recurses into each node's children, indenting one space per level and putting "--> " before
	 * the current node's line.
	 */
	private String buildString(Vector l, int level) {
		String result = "";
		if (l != null) {
			for (int i = 0; i < l.capacity(); i++) {
				String oft = new String("");
				for (int j = 0; j < level; j++) {
					oft = oft + " ";
				}
				String pre = new String("");
				if (this.current == (Message)l.elementAt(i)) {
					pre = "--> ";
				}
				result += new String(pre + oft + ((Message)l.elementAt(i)).name + " (" + ((Message)l.elementAt(i)).getCurrentLine() + ")\n");
				result += this.buildString(((Message)l.elementAt(i)).items, level + 1);
			}
		}
		return result;
	}
    
	public final String toString() {
		return this.buildString(this.root, 0);
	}
	
}
