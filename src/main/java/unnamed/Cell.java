/*
 * Holds a cell's value, level, kind, group and size, which are fixed once built, plus a state that
 * starts at 0 and is the only field that can change. The kind tests compare kind with 0 to 3, and
 * kind 0 counts as empty.
 */
package unnamed;

// the base class for any cell type
		   
public class Cell {
	private int value;
	private int level;
	private int state;
	private int kind;
	private int group;
	private int width;
	private int height;

	/**
	 * The argument order here differs from PanelCell's constructor, which reorders its arguments
	 * before calling this one.
	 */
	public Cell(int value, int level, int kind, int group, int width, int height) {
		this.width = width;
		this.height = height;
		this.value = value;
		this.level = level;
		this.state = 0;
		this.kind = kind;
		this.group = group;
	}

	public final int getValue() {
		return value;
	}

	public final int getLevel() {
		return level;
	}

	public final void setState(int newState) {
		this.state = newState;
	}

	public final int getState() {
		return state;
	}

	public final int getKind() {
		return kind;
	}
	
	public final int getGroup() {
		return group;
	}

	public final boolean isKindOne() {
		if (kind == 1)
			return true;
		return false;
	}

	public final boolean isEmpty() {
		if (kind == 0)
			return true;
		return false;
	}
	
	public final boolean isKindThree() {
		if (kind == 3)
			return true;
		return false;
	}
	
	public final boolean isKindTwo() {
		if (kind == 2)
			return true;
		return false;
	}
	
	public final int getWidth() {
		return width;
	}
	
	public final int getHeight() {
		return height;
	}
}
