package unnamed;

// callbacks answered by the active mode

public interface ActionCallback {
	/**
	 * Implemented by whichever mode is active at the time.
	 */
	public abstract boolean canAccept(MeshData selection, int level);
	public abstract void notifyChange(int itemId, int status);
	public abstract int calculate(int orgValue, int selValue, int cellWeight);
}
