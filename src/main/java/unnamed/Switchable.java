package unnamed;

// a simple interface for switchable things

public interface Switchable {
	/**
	 * Implementations are reset, polled for completion and toggled through these calls.
	 */
	public abstract void reset();

	public abstract boolean isDone();

	public abstract void setEnabled(boolean on);
}
