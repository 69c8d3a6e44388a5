/*
 * Receives replacement vertex and texture-coordinate arrays for a mesh.
 */
package unnamed;

public interface MeshSource
{
    void setMeshData(final int[] vertices, final int[] texCoords);
}
