package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Asset loading and screen scaling for the game.
 * Handles loading scrambled PNG/binary files and scaling for different screen sizes.
 */
public final class ResourceLoader {
    /**
     * Both scales are 0 until setScreenSize runs, so scaleWidth and scaleHeight return 0 before
     * then.
     */
    private static float scaleX;
    private static float scaleY;
    // Screen dimensions for scaling
    private static int screenWidth;
    private static int screenHeight;
    private static int designWidth;
    private static int designHeight;

    // Class object for resource loading (cached)
    private static Class resourceClass;

    /**
     * Sets the screen size for scaling calculations.
     * Design resolution is 176x220.
     *
     * @param screenWidth  actual screen width
     * @param screenHeight actual screen height
     */
    public static void setScreenSize(final int screenWidth, final int screenHeight) {
        ResourceLoader.screenWidth = screenWidth;
        ResourceLoader.screenHeight = screenHeight;
        ResourceLoader.designWidth = 176;
        ResourceLoader.designHeight = 220;
        ResourceLoader.scaleX = ResourceLoader.screenWidth / (float) ResourceLoader.designWidth;
        ResourceLoader.scaleY = ResourceLoader.screenHeight / (float) ResourceLoader.designHeight;
    }

    /**
     * Scales a width value from design resolution to actual screen.
     */
    public static int scaleWidth(final int n) {
        // The result is truncated. On a 240-wide screen the scale is about 1.36, so scaleWidth(10)
        // is 13.
        return (int) (ResourceLoader.scaleX * n);
    }

    /**
     * Scales a height value from design resolution to actual screen.
     */
    public static int scaleHeight(final int n) {
        return (int) (ResourceLoader.scaleY * n);
    }

    /**
     * Loads a scrambled image from the JAR resources.
     * The first bytes of the file are swapped with the last ones; the count
     * depends on the file size.
     *
     * @param s resource path
     * @return loaded Image or null on error
     */
    public static Image loadImage(final String s) {
        Image image = null;
        try {
            // The cached Class is java.lang.Class, so a path without a leading slash resolves
            // under java/lang.
            final InputStream resourceAsStream = ((ResourceLoader.resourceClass != null) ? ResourceLoader.resourceClass
                    : (ResourceLoader.resourceClass = loadClass("java.lang.Class"))).getResourceAsStream(s);
            final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
            // available() is taken as the file size, and the whole resource is read.
            final byte[] array = new byte[dataInputStream.available()];
            dataInputStream.readFully(array, 0, array.length);
            dataInputStream.close();
            final int length = array.length;
            int n;
            // Number of bytes to swap. A 150-byte file gives 50 + 150 % 20 = 60, and a 1000-byte
            // file gives 100.
            if (length < 100) {
                n = 10 + length % 10;
            } else if (length < 200) {
                n = 50 + length % 20;
            } else if (length < 300) {
                n = 80 + length % 20;
            } else {
                n = 100 + length % 50;
            }
            // Byte i is swapped with byte length-1-i. Doing the swap twice restores the bytes, so
            // the same loop both scrambles and unscrambles. An empty resource throws on the first
            // swap and yields null.
            for (int i = 0; i < n; ++i) {
                final byte b = array[i];
                array[i] = array[length - i - 1];
                array[length - i - 1] = b;
            }
            image = Image.createImage(array, 0, length);
            // Runs after each image so that the raw byte array can be collected.
            System.gc();

            } catch (final Exception ex) {

                // Prints the path and stack trace, then returns null.
                System.out.println("Error: " + s + " is not cyphert!");
                ex.printStackTrace();
            }
            return image;
    }

    /**
     * Loads a scrambled binary resource from the JAR.
     * Used for data files, maps, etc. that don't need image decoding.
     *
     * @param s resource path
     * @return unscrambled byte array, or null on error
     */
    public static byte[] loadBytes(final String s) {
        byte[] array = null;
        try {
            final InputStream resourceAsStream = ((ResourceLoader.resourceClass != null) ? ResourceLoader.resourceClass
                    : (ResourceLoader.resourceClass = loadClass("java.lang.Class"))).getResourceAsStream(s);
            final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
            final byte[] array2 = new byte[dataInputStream.available()];
            dataInputStream.readFully(array2, 0, array2.length);
            dataInputStream.close();
            final int length = array2.length;
            int n;
            if (length < 100) {
                n = 10 + length % 10;
            } else if (length < 200) {
                n = 50 + length % 20;
            } else if (length < 300) {
                n = 80 + length % 20;
            } else {
                n = 100 + length % 50;
            }
            for (int i = 0; i < n; ++i) {
                final byte b = array2[i];
                array2[i] = array2[length - i - 1];
                array2[length - i - 1] = b;
            }
            array = array2;
        } catch (final Exception ex) {
        }
        // Returns null on any error, and unlike loadImage it prints nothing.
        return array;
    }

    /**
     * Helper to load a class by name (used for resource loading context).
     */
    private static Class loadClass(final String s) {
        try {
            return Class.forName(s);
        } catch (final ClassNotFoundException ex) {
            // Rethrown as an Error, so callers do not declare the checked exception.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
