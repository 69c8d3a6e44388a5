/*
 * Keeps static parallel arrays, indexed by id, of texture paths with their built Menu sets, and of
 * mesh paths with size, texture id, layer and built DrawableNode. Registration grows the arrays to
 * hold the id and empties that id's cached entry. getMesh loads the node from its path, gives it
 * the texture from getModel when its texture id names a registered path, sets its layer, and then
 * hands out copies. find and lookup map a path back to its id.
 */
package unnamed;

/**
 * Registry of the meshes and textures named by the data files, under the ids AppRoot hands out.
 * Meshes and texture sets are built on first request; getMesh returns a fresh copy each time.
 * clear() only drops the built ones (copies in use keep their figure); registrations stay.
 */
public final class MeshLoader {
    /**
     * Index is the texture id; a null in textures means the set is not built yet or was cleared.
     */
    private static String[] texturePaths = new String[0];
    private static Menu[] textures = new Menu[0];
    /**
     * These five arrays are grown together in registerMeshFull, so they always have the same
     * length.
     */
    private static String[] meshPaths = new String[0];
    private static int[] meshSizes = new int[0];
    private static int[] meshTextures = new int[0];
    private static int[] meshLayers = new int[0];
    private static DrawableNode[] meshes = new DrawableNode[0];

    public static void register(int textureId, String texturePath) {
        // Grows to exactly textureId + 1: registering id 5 on empty arrays gives length 6, with
        // ids 0..4 null. A negative id fails with an index exception on the store below.
        if (textureId >= texturePaths.length) {
            String[] paths = new String[textureId + 1];
            System.arraycopy(texturePaths, 0, paths, 0, texturePaths.length);
            texturePaths = paths;
            Menu[] sets = new Menu[textureId + 1];
            System.arraycopy(textures, 0, sets, 0, textures.length);
            textures = sets;
        }
        texturePaths[textureId] = texturePath;
        // Re-registering an id drops its built set, so the next getModel builds it from the new
        // path.
        textures[textureId] = null;
    }

    public static void addMesh(int meshId, String meshPath, int textureId) {
        registerMeshFull(meshId, meshPath, 0, textureId, 0);
    }

    public static void addMeshSized(int meshId, String meshPath, int size, int textureId) {
        registerMeshFull(meshId, meshPath, size, textureId, 0);
    }

    /**
     * Ids skipped when growing keep a null path and 0 for size, texture id and layer.
     */
    public static void registerMeshFull(int meshId, String meshPath, int size, int textureId, int layer) {
        if (meshId >= meshPaths.length) {
            String[] paths = new String[meshId + 1];
            System.arraycopy(meshPaths, 0, paths, 0, meshPaths.length);
            meshPaths = paths;
            int[] sizes = new int[meshId + 1];
            System.arraycopy(meshSizes, 0, sizes, 0, meshSizes.length);
            meshSizes = sizes;
            int[] ids = new int[meshId + 1];
            System.arraycopy(meshTextures, 0, ids, 0, meshTextures.length);
            meshTextures = ids;
            int[] layers = new int[meshId + 1];
            System.arraycopy(meshLayers, 0, layers, 0, meshLayers.length);
            meshLayers = layers;
            DrawableNode[] nodes = new DrawableNode[meshId + 1];
            System.arraycopy(meshes, 0, nodes, 0, meshes.length);
            meshes = nodes;
        }
        meshPaths[meshId] = meshPath;
        meshSizes[meshId] = size;
        meshTextures[meshId] = textureId;
        meshLayers[meshId] = layer;
        meshes[meshId] = null;
    }

    /**
     * Scans from id 0 and returns the first match, or -1. meshPath must be non-null because equals
     * is called on it; the null gaps never match.
     */
    public static int find(String meshPath) {
        for (int i = 0; i < meshPaths.length; i++) {
            if (meshPath.equals(meshPaths[i])) {
                return i;
            }
        }
        return -1;
    }

    public static int lookup(String texturePath) {
        for (int i = 0; i < texturePaths.length; i++) {
            if (texturePath.equals(texturePaths[i])) {
                return i;
            }
        }
        return -1;
    }

    public static DrawableNode getMesh(int meshId) {
        if (meshes[meshId] == null) {
            meshes[meshId] = DrawableNode.loadFromFile(meshPaths[meshId], meshSizes[meshId]);
            // A texture id of -1, out of range, or naming an unregistered path leaves the node
            // without a texture.
            if (meshTextures[meshId] >= 0 && meshTextures[meshId] < texturePaths.length && texturePaths[meshTextures[meshId]] != null) {
                meshes[meshId].setTexture(getModel(meshTextures[meshId]));
            }
            meshes[meshId].setLayer(meshLayers[meshId]);
        }
        // The texture and layer are set on the cached node before any copy is made, so every copy
        // starts from them.
        return (DrawableNode) meshes[meshId].copy();
    }

    public static Menu getModel(int textureId) {
        if (textures[textureId] == null) {
            textures[textureId] = Menu.create(new String[]{texturePaths[textureId]});
        }
        return textures[textureId];
    }

    /**
     * Array lengths and paths are kept, so the next getMesh or getModel rebuilds from the
     * registered paths.
     */
    public static void clear() {
        for (int i = 0; i < meshes.length; i++) {
            meshes[i] = null;
        }
        for (int i = 0; i < textures.length; i++) {
            textures[i] = null;
        }
    }
}
