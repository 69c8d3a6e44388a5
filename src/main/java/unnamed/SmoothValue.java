package unnamed;

// Provides a simple sine-driven easing value that moves between a minimum and
// maximum value.
public final class SmoothValue {

	public int base;
	private int span;
	private int position;
	public int value;

	public SmoothValue(int baseValue, int maxValue) {
		this.base = baseValue;
		this.span = maxValue - baseValue;
		this.position = 3072;
	}

	// Moves the value forward along the easing curve toward its maximum.
	public final void advance(int amount) {
		this.position += amount;
		this.position = this.position > 5120 ? 5120 : this.position;
		this.value = (((MathUtil.sin(this.position) >> 1) + 2048) * this.span >> 12) + this.base;
	}

	// Moves the value back along the easing curve toward its minimum.
	public final void retreat(int amount) {
		this.position -= amount;
		this.position = this.position < 3072 ? 3072 : this.position;
		this.value = (((MathUtil.sin(this.position) >> 1) + 2048) * this.span >> 12) + this.base;
	}

	// Instantly snaps the value to either its maximum or minimum extreme.
	public final void setEnabled(boolean enabled) {
		this.position = enabled ? 5120 : 3072;
		this.value = (((MathUtil.sin(this.position) >> 1) + 2048) * this.span >> 12) + this.base;
	}

	public final void setRange(int startValue, int endValue) {
		this.base = startValue;
		this.span = endValue - startValue;
		this.position = 3072;
	}

	public final int getMax() {
		return this.base + this.span;
	}
}
