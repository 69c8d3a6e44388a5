/*
 * A cell whose constructor takes value, kind, level, width, height, group and reorders them.
 */
package unnamed;

public final class PanelCell extends Cell {
	public PanelCell(int value, int kind, int level, int width, int height, int group) {
		super(value, level, kind, group, width, height);
	}
}
