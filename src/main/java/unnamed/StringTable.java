/*
 * Holds the current language's 316 interface strings in a static array, along with fixed index
 * tables and a short list of names. loadLanguage is an instance method but writes the shared
 * static state. It picks a resource by number 0 to 8 and fills every slot in order with readUTF.
 * Any failure, such as an unknown number leaving the stream null or a file with too few entries,
 * fills every slot with an error marker. getString only reads the array.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class StringTable {
	
	public static final int[][] spriteTable = { {185, 186, 187, 188, 189, 190, 191, 192, 233, 234, 235, 236, 193, 194, 195, 196}, {197, 198, 199, 200, 201, 202, 203, 204, 233, 234, 235, 236, 205, 206, 207, 208}, {209, 210, 211, 212, 213, 214, 215, 216, 233, 234, 235, 236, 217, 218, 219, 220}, {221, 222, 223, 224, 225, 226, 227, 228, 233, 234, 235, 236, 229, 230, 231, 232}};
	public static final int[][] offsetTable = { {93, 98, 103, 109}, {115, 120, 125, 131}, {137, 142, 147, 153}, {159, 164, 169, 175}};
	public static final int[] sideIndices = { 85, 86, 87, 88 };
	public static final int[] skipIndices = { 237, 239, 240, 241, 242, 243 };
	/**
	 * The array length sets how many readUTF calls each language file must satisfy.
	 */
	private static String[] strings = new String[316];
	/**
	 * Starts from Game.language when the class loads.
	 */
	private static int language = Game.language;
	
	private static String[] names = { "Zed Turner", "Yong Hyun Kim", "Ryan O\u2019Neal", "Inga Kristiansen", "Juho J\u00e4rvinen", "Valerie Bleu", "Carson Doyle", "Hester Clyde", "Nicki Van Dijk", "Inigo Batista", "Deff Czonske", "Yuri Petrov", "Kushi Urianhai" };
	
	public static String getName(int index) {
		// Valid indices are 0 to 12; any other index throws.
		return names[index];
	}
	
	/* Actual stringtable functionality... */
	public final void loadLanguage(int lang)
	{
		// The number is stored before loading, so getLanguage reports it even when loading fails.
		StringTable.language = lang;
		InputStream stream = null;
		try {
			switch (StringTable.language) {
				case 0: {
					stream = this.getClass().getResourceAsStream("/data/de.lang");
					break;
				}
				case 1: {
					stream = this.getClass().getResourceAsStream("/data/gb.lang");
					break;
				}
				case 2: {
					stream = this.getClass().getResourceAsStream("/data/es.lang");
					break;
				}
				case 3: {
					stream = this.getClass().getResourceAsStream("/data/fr.lang");
					break;
				}
				case 4: {
					stream = this.getClass().getResourceAsStream("/data/it.lang");
					break;
				}
				case 5: {
					stream = this.getClass().getResourceAsStream("/data/cz.lang");
					break;
				}
				case 6: {
					stream = this.getClass().getResourceAsStream("/data/ru.lang");
					break;
				}
				case 7: {
					stream = this.getClass().getResourceAsStream("/data/pl.lang");
					break;
				}
				case 8: {
					stream = this.getClass().getResourceAsStream("/data/pt.lang");
					break;
				}
			}
			// Each readUTF reads a two-byte length and then that many bytes of modified UTF-8, so
			// entries must appear in index order.
			DataInputStream stream2 = new DataInputStream(stream);
			for (int i = 0; i < strings.length; i++) {
				strings[i] = stream2.readUTF();
			}
			stream2.close();
		}
		catch (Exception e) {
			// Overwrites any strings already read before the failure, so the table never mixes
			// languages.
			for (int i = 0; i < StringTable.strings.length; i++) {
				StringTable.strings[i] = "<ERROR|LANG>";
			}
		}
	}
	
	public static String getString(int index) {
		return strings[index];
	}
	
	public static int getLanguage() {
		return language;
	}
	
}
