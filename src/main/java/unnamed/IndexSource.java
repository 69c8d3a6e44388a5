/*
 * Supplies an int array of indices to whoever holds this source.
 */
package unnamed;

public interface IndexSource {

    int[] getIndices();
}
