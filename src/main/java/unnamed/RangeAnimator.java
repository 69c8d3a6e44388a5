package unnamed;

/**
 * Eases a value between min and min + span along a sine curve. The angle runs
 * from 3072 to 5120 and is clamped to that range.
 */
public final class RangeAnimator {
    private int min;

    private int span;

    private int angle;

    private int value;

    /**
     * If hi is below lo, span is negative and the value moves downward.
     */
    public RangeAnimator(int lo, int hi) {
        this.min = lo;
        this.span = hi - lo;
        // value is not recomputed here and keeps its previous value until the next advance,
        // retreat or setExpanded.
        this.angle = 3072;
    }

    /** Steps the angle forward and recomputes the value from the sine curve. */
    public final void advance(int step) {
        this.angle += step;
        // Only the upper end is clamped, so step should be non-negative.
        this.angle = this.angle > 5120 ? 5120 : this.angle;
        // This expects sin to return -4096..4096. Halving it and adding 2048 gives a 0..4096
        // fraction, and >> 12 applies that fraction to span; for example, a sin of 0 gives min +
        // span/2.
        this.value = ((MathUtil.sin(this.angle) >> 1) + 2048) * this.span >> 12;
        this.value += this.min;
    }

    /** Steps the angle backward; clamps at the start of the range. */
    public final void retreat(int step) {
        this.angle -= step;
        this.angle = this.angle < 3072 ? 3072 : this.angle;
        this.value = ((MathUtil.sin(this.angle) >> 1) + 2048) * this.span >> 12;
        this.value += this.min;
    }

    /** Jumps to the end or the start of the range. */
    public final void setExpanded(boolean expanded) {
        this.angle = expanded ? 5120 : 3072;
        this.value = ((MathUtil.sin(this.angle) >> 1) + 2048) * this.span >> 12;
        this.value += this.min;
    }

    /** Sets a new range and resets the angle. */
    public final void reset(int lo, int hi) {
        this.min = lo;
        this.span = hi - lo;
        // As in the constructor, value keeps its previous value until it is next recomputed.
        this.angle = 3072;
    }

    public final int getMin() {
        return this.min;
    }

    public final int getMax() {
        return this.min + this.span;
    }

    public final int getValue() {
        return this.value;
    }
}
