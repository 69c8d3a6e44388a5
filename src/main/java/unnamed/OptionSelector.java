package unnamed;

import java.util.Vector;

/**
 * String-array cycling selector with a label. next/previous wrap around,
 * getDisplayText prepends the label. Releasing a selector also releases the
 * selectors chained after it.
 */
public final class OptionSelector {
    private String label;

    private String[] items;

    private int index;

    public int flags;

    public Vector entries;

    /** Next selector in the chain. */
    public OptionSelector next;

    public OptionSelector(String label, String[] items) {
        this.label = label;
        this.items = items;
        this.index = 0;
        this.entries = null;
    }

    /**
     * This nulls the strings inside the items array itself, so any other holder of that array also
     * sees nulls. The chain is released recursively and must not loop back on itself.
     */
    public final void release() {
        this.label = null;
        if (this.items != null) {
            for(int i = 0; i < this.items.length; ++i) {
                this.items[i] = null;
            }

            this.items = null;
        }

        this.entries = null;
        if (this.next != null) {
            this.next.release();
            this.next = null;
        }

    }

    /**
     * There is no range check; an index outside items makes getCurrentItem throw.
     */
    public final void setIndex(int index) {
        this.index = index;
    }

    public final int getIndex() {
        return this.index;
    }

    public final String getLabel() {
        return this.label;
    }

    /**
     * Formats this selector as "label: current item"; with an empty current
     * item only the label is returned.
     */
    public final String getDisplayText() {
        if (this.label == null) {
            return "";
        } else {
            String current;
            // With an empty current item only the label is shown, as in "Speed" instead of "Speed:
            // Fast".
            return (current = this.getCurrentItem()).equals("") ? this.label : this.label + ": " + this.getCurrentItem();
        }
    }

    /** Currently selected item string, or empty if items list missing. */
    public final String getCurrentItem() {
        return this.items == null ? "" : this.items[this.index];
    }

    /** Returns the item at the given index, or empty if the list is missing. */
    public final String getItem(int itemIndex) {
        // When items is set, itemIndex must be within its bounds.
        return this.items == null ? "" : this.items[itemIndex];
    }

    /** Advances index, wrapping to 0 past the end. */
    public final void nextItem() {
        if (this.items != null) {
            ++this.index;
            if (this.index >= this.items.length) {
                this.index = 0;
            }
        }

    }

    /** Decrements index, wrapping to last past index 0. */
    public final void previousItem() {
        if (this.items != null) {
            --this.index;
            if (this.index < 0) {
                this.index = this.items.length - 1;
            }
        }

    }

    /** Returns number of items in items list (0 if list missing). */
    public final int getItemCount() {
        return this.items == null ? 0 : this.items.length;
    }
}
