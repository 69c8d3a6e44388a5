package unnamed;

import java.util.Vector;

/**
 * A traversable set of linked structs used for defining navigable menu options
 * Takes in an n-dimensional set of nodes, each linked to an id.
 * Supports traversing up and down the tree, and value modification
 * for each node (including leaf nodes)
 */
public final class TreeNavigator {
	// dynamic arrays for nodes
	private Vector roots = null, levelNodes;

	// currently selected node
	private OptionSelector current = null;

	/**
	 * Free up space for node storage
	 */
	public final void clear() {
		roots = null;
		// Releases the selected node before the reference is dropped.
		if ( current != null ) {
			current.release();
			current = null;
		}
		levelNodes = null;
	}

	/**
	 * Add a series of nodes to navigation tree under a parent index
	 */
	public final void addNodes ( int id, int[] parents, OptionSelector[] nodes ) {
		// normal nodes, for root options
		Vector array;

		// pointer to parent node, for hierarchy
		OptionSelector parent = null;

		// construct node list
		if ( parents == null ) {
			array = new Vector( nodes.length );
			this.roots = array;
		} else {
			array = this.roots;
			for ( int e = 0; e < parents.length; ++e ) {
				parent = ( OptionSelector ) array.elementAt( parents[ e ] );
				// Child lists are created lazily, sized for this batch.
				if ( ( ( OptionSelector ) array.elementAt( parents[ e ] ) ).entries == null ) ( ( OptionSelector ) array.elementAt( parents[ e ] ) ).entries = new Vector( nodes.length );
				array = ( ( OptionSelector ) array.elementAt( parents[ e ] ) ).entries;
			}
		}

		// set node values
		for ( int i = 0; i < nodes.length; i++ ) {
			// update the node array
			array.addElement( nodes[ i ] );

			// set the node properties
			nodes[ i ].next = parent;
			nodes[ i ].flags = id;

			// trim array as last operation
			array.trimToSize();
		}

		// set the current node as the first item
		current = ( OptionSelector ) roots.elementAt( 0 );
		levelNodes = null;
	}

	/**
	 * Navigate to the first child of the selected node in the node tree
	 */
	public final void descend() {
		// check to see if there are children for the node
		if ( current != null && current.entries != null ) {
			// move the pointer to the selected child node
			levelNodes = current.entries;
			// Descending always lands on the first child.
			current = ( OptionSelector ) current.entries.elementAt( 0 );
		}
		// otherwise if this is a leaf node, try to change the value of the item
		else if ( current != null ) current.nextItem();
	}

	/**
	 * Navigate to the parent of the selected node in the node tree
	 */
	public final void ascend() {
		// check that there are parents if the menu is not already at the top
		if ( current.next != null ) {
			// current node is the parent and we move up one parent
			current = current.next;

			// make sure the navigation proceeds if there are no more parents, root node
			if ( current.next != null ) {
				// The new level is the grandparent's child list. A null level means the new
				// current node is a root, and the lookups fall back to roots.
				levelNodes = current.next.entries;
			} else levelNodes = null;
		}
	}

	/**
	 * Navigate to the previous item in the level
	 */
	public final void previous() {
		Vector tree;
		if ( ( tree = levelNodes ) == null ) tree = roots;

		int item = tree.indexOf( current );
		// Wraps from the first item to the last; with 3 items, index 0 goes to 2. If current is
		// not in this level, indexOf gives -1 and this also lands on the last item.
		if ( --item < 0 ) item = tree.capacity() - 1;
		current = ( OptionSelector ) tree.elementAt( item );
	}

	/**
	 * Navigate to the next item in the level
	 */
	public final void next() {
		Vector tree;
		if ( ( tree = levelNodes ) == null ) tree = roots;

		int item = tree.indexOf( current );
		// Wraps from the last item to the first; with 3 items, index 2 goes to 0.
		if ( ++item >= tree.capacity() ) item = 0;
		current = ( OptionSelector ) tree.elementAt( item );
	}

	/**
	 * Advance the value of the current node
	 */
	public final void fireEnter() {
		if ( current != null ) {
			current.nextItem();
		}
	}

	/**
	 * Step back the value of the current node
	 */
	public final void fireExit() {
		if ( current != null ) {
			current.previousItem();
		}
	}

	/**
	 * Get the index of the current node in its level
	 */
	public final int getCurrentIndex() {
		Vector tree;
		if ( ( tree = levelNodes ) == null ) tree = roots;

		return tree.indexOf( current );
	}

	/**
	 * Get the id of the current node
	 */
	public final int getCurrentId() {
		return current.flags;
	}

	/**
	 * Get the number of nodes in the level
	 */
	public final int getCount() {
		Vector tree;
		if ( ( tree = levelNodes ) == null ) tree = roots;

		return tree.capacity();
	}

	/**
	 * Get an OptionSelector at the specified index in the current level
	 */
	public final OptionSelector getNode( int index ) {
		Vector tree;
		if ( ( tree = levelNodes ) == null ) tree = roots;

		return ( OptionSelector ) tree.elementAt( index );
	}

	/**
	 * Check to see if the currently selected node is a label. If null,
	 * it is a leaf node with a list of values (not a label)
	 */
	public final boolean isLeaf() {
		// Only a missing label counts as a leaf; children are not checked.
		if ( current.getLabel() == null ) return true;
		else return false;
	}

	/**
	 * Output the entire tree by nodes and values
	 */
	private String describe( Vector node, int spaces ) {
		// output string
		String val = "";

		if ( node != null ) {

			// loop all elements at current level
			for ( int i = 0; i < node.capacity(); i++ ) {
				// indentation string
				String space = new String( "" );
				for ( int n = 0; n < spaces; n++ )
					space = space + " ";
				String caret = new String( "" );
				// The caret goes before the indentation; each child level is indented one more
				// space.
				if ( this.current == node.elementAt( i ) ) caret = "--> ";
				// write element
				val = val + caret + space + ( ( OptionSelector ) node.elementAt( i ) ).getLabel() + " (" + ( ( OptionSelector ) node.elementAt( i ) ).getCurrentItem() + ")" + "\n";
				// check children
				val = val + describe( ( ( OptionSelector ) node.elementAt( i ) ).entries, spaces + 1 );
			}
		}

		return val;
	}

	/**
	 * Return the entire node tree, as a String with indentation
	 */
	public final String toString() {
		return describe( roots, 0 );
	}

	// TreeNavigator
}
