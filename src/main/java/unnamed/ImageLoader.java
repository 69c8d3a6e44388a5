/*
 * Loads image and byte resources whose leading and trailing bytes are stored swapped, and restores
 * them by swapping the same ranges back. It also maps coordinates from a 176 by 220 layout to the
 * real screen; setScreen must run before scaleX and scaleY, which read the ratios it stores.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
	/**
	 * Screen size divided by design size; both stay 0 until setScreen runs, so scaled values are 0
	 * before then.
	 */
	private static float scaleX, scaleY;
	private static int screenWidth, screenHeight;
	private static int designWidth, designHeight;

	public static void setScreen (int width, int height) {
		setScreen(width, height, 176, 220);
	}
	
	private static void setScreen (int screenW, int screenH, int designW, int designH) {
		ImageLoader.screenWidth = screenW;
		ImageLoader.screenHeight = screenH;
		ImageLoader.designWidth = designW;
		ImageLoader.designHeight = designH;
		
		scaleX = (float)screenWidth / (float)designWidth;
		scaleY = (float)screenHeight / (float)designHeight;
	}

	/**
	 * On a 240 pixel wide screen, scaleX(88) gives 240/176*88 = 120, truncated toward zero.
	 */
	public static int scaleX (int value) {
		return (int)(scaleX * value);
	}

	public static int scaleY (int value) {
		return (int)(scaleY * value);
	}
	
	//=======================================================================
	
	public static Image loadImage (String path) {
		Image spr = null;
		try {
			// The Class object of java.lang.Class is looked up once and cached in loaderClass for
			// resource reads.
			Class c = loaderClass == null ? (loaderClass = classForName("java.lang.Class")) : loaderClass;
			InputStream is = c.getResourceAsStream(path);
			DataInputStream input = new DataInputStream(is);
			
			byte[] data = Collision.readAll(input);
			int len = data.length;
			input.close();
			
			// number of bytes swapped between start and end depends on the file size
			int swapA = 0;
			// The swap count depends on the length: a 150 byte file swaps 50 + 150 % 20 = 60 bytes
			// at each end.
			if(len < 100)
				swapA = 10 + len % 10;
			else if (len < 200)
				swapA = 50 + len % 20;
			else if (len < 300)
				swapA = 80 + len % 20;
			else
				swapA = 100 + len % 50;
			

			// swap bytes!!!!
			byte temp;
			// Swapping byte i with byte len-1-i is its own inverse, so the same loop restores the
			// stored order.
			for(int i = 0; i < swapA; i++) {
				temp = data[i];
				data[i] = data[len - i - 1];
				data[len - i - 1] = temp;
			}
			
			spr = Image.createImage(data, 0, len); // create image
			System.gc();
		} catch (Exception e) {
			System.out.println("Error: " + path + " is not cyphert!");
			
			e.printStackTrace();
		}

		return spr;
	}
	
	/**
	 * Decodes the same way as loadImage but returns the bytes, or null on failure.
	 */
	public static byte[] loadBytes (String path) {
		byte[] data = null;
		try {
			Class c = loaderClass == null ? (loaderClass = classForName("java.lang.Class")) : loaderClass;
			InputStream is = c.getResourceAsStream(path);
			DataInputStream input = new DataInputStream(is);
			
			data = Collision.readAll(input);
			int len = data.length;
			input.close();
			
			// number of bytes swapped between start and end depends on the file size
			int swapA = 0;
			if(len < 100) {
				swapA = 10 + len % 10;
			} else if (len < 200) {
				swapA = 50 + len % 20;
			} else if (len < 300) {
				swapA = 80 + len % 20;
			} else {
				swapA = 100 + len % 50;
			}

			// swap bytes!!!!
			byte temp;
			for(int i = 0; i < swapA; i++) {
				temp = data[i];
				data[i] = data[len - i - 1];
				data[len - i - 1] = temp;
			}
		} catch (Exception e) {
			data = null;
			e.printStackTrace();
		}

		return data;
	}
	
	public static Class loaderClass;

	/**
	 * Wraps ClassNotFoundException in an error, so callers need no checked exception handling.
	 */
	private static Class classForName (String clsName) {
		try {
			return Class.forName(clsName);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
