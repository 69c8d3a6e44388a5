/*
 * Holds one static flag array shared by all instances: copyFlags copies a source into it,
 * allocating the array on first use, and clearFlags resets every entry.
 */
package unnamed;

public final class FlagTable extends Cell {
    private static boolean[] flags;

    public FlagTable(int first, int second, int third, int fourth, int fifth, int sixth) {
        // Cell receives the arguments reordered as first, third, second, sixth, fourth, fifth.
        super(first, third, second, sixth, fourth, fifth);
    }

    public static void copyFlags(boolean[] src) {
        if (src != null) {
            if (flags == null) {
                flags = new boolean[src.length];
            }
            for (int i = 0; i < src.length; i++) {
                flags[i] = src[i];
            }
        }
    }

    public static void clearFlags() {
        if (flags != null) {
            for (int i = 0; i < flags.length; i++) {
                flags[i] = false;
            }
        }
    }
}
