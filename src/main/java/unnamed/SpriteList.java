/*
 * Holds drawable nodes in an array that grows one slot at a time, and forwards update and draw
 * calls to the first count entries in insertion order.
 */
package unnamed;

/**
 * Dynamic list of sprites with update and reset support.
 */
public final class SpriteList {

    private DrawableNode[] items;
    private int count;

    public SpriteList() {
        items = null;
        count = 0;
    }

    public final void add(DrawableNode sprite) {
        if (items == null) {
            items = new DrawableNode[1];
            items[0] = sprite;
            count = 1;
        } else if (count == items.length) {
            // Grows by exactly one slot, so each add past capacity copies the whole array.
            DrawableNode[] newItems = new DrawableNode[items.length + 1];
            System.arraycopy(items, 0, newItems, 0, items.length);
            newItems[items.length] = sprite;
            items = newItems;
            count++;
        } else {
            items[count] = sprite;
            count++;
        }
    }

    public final void clear() {
        // Keeps the array, so later adds reuse the existing slots from index 0.
        count = 0;
    }

    public final void update(long elapsed) {
        for (int i = 0; i < count; i++) {
            items[i].update(elapsed);
        }
    }

    public final void resetAll() {
        for (int i = 0; i < count; i++) {
            items[i].draw();
        }
    }
}
