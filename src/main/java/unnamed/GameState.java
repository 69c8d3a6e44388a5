package unnamed;

/**
 * Abstract base class defining the interface for game state implementations.
 */
public abstract class GameState {

    public PathData view;
    /**
     * Starts null, so a state has no parent until one is assigned.
     */
    public GameState parentState = null;
    public MeshData world;

    public abstract void handleTransition(GameState destination);

    public abstract void tick();
}
