/*
 * Holds the translated texts and a table of display names in static arrays. The texts are filled
 * by loading one language resource chosen by a numeric language code. The text-id arrays map menu
 * and table positions to indexes for getText. getText returns null until loadLanguage has run,
 * since the array starts with empty entries.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class Localization
{
    /**
     * Each entry is an index into texts, valid from 0 to 331.
     */
    public static final int[] HEADING_TEXT_IDS;
    public static final int[] LIST_TEXT_IDS;
    public static final int[][] TABLE_TEXT_IDS;
    public static final int[][] GRID_TEXT_IDS;
    public static final int[] ROW_TEXT_IDS;
    public static final int[] OPTION_TEXT_IDS;
    public static final int[] ALT_OPTION_TEXT_IDS;
    public static final int[] MENU_TEXT_IDS;
    private static String[] texts;
    private static int language;
    private static String[] names;
    
    /**
     * Reads the fixed 13-entry name table; an index outside 0..12 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getName(final int index) {
        return Localization.names[index];
    }
    
    /**
     * Codes 0, 1 and 10 to 17 each pick a resource. Codes 15, 16 and 17 leave LanguageStrings on
     * whatever language it already had. The code is stored in the static field even when loading
     * fails.
     */
    public final void loadLanguage(final int language) {
        Localization.language = language;
        InputStream stream = null;
        try {
            switch (Localization.language) {
                case 0: {
                    stream = this.getClass().getResourceAsStream("/data/lang_se/zs_en/zs.lang");
                    LanguageStrings.setLanguage(7);
                    break;
                }
                case 1: {
                    stream = this.getClass().getResourceAsStream("/data/lang_se/zs_en/gb_chin.lang");
                    LanguageStrings.setLanguage(1);
                    break;
                }
                case 15: {
                    stream = this.getClass().getResourceAsStream("/data/lang_se/zs_en/cz.lang");
                    break;
                }
                case 16: {
                    stream = this.getClass().getResourceAsStream("/data/lang_se/zs_en/pl.lang");
                    break;
                }
                case 17: {
                    stream = this.getClass().getResourceAsStream("/data/lang_se/zs_en/pt.lang");
                    break;
                }
                case 14: {
                    stream = this.getClass().getResourceAsStream("/data/lang_se/zs_en/ru.lang");
                    LanguageStrings.setLanguage(5);
                    break;
                }
                case 12: {
                    stream = this.getClass().getResourceAsStream("/data/lang_se/zs_en/fr.lang");
                    LanguageStrings.setLanguage(2);
                    break;
                }
                case 13: {
                    stream = this.getClass().getResourceAsStream("/data/lang_se/zs_en/it.lang");
                    LanguageStrings.setLanguage(3);
                    break;
                }
                case 11: {
                    stream = this.getClass().getResourceAsStream("/data/lang_se/zs_en/es.lang");
                    LanguageStrings.setLanguage(4);
                    break;
                }
                case 10: {
                    stream = this.getClass().getResourceAsStream("/data/lang_se/zs_en/de.lang");
                    LanguageStrings.setLanguage(0);
                    break;
                }
            }
            // An unknown code leaves the stream null, so the first readUTF fails and control falls
            // into the catch below. Strings are read in file order as modified UTF-8 entries,
            // exactly texts.length of them.
            final DataInputStream dataInputStream = new DataInputStream(stream);
            for (int i = 0; i < Localization.texts.length; ++i) {
                Localization.texts[i] = dataInputStream.readUTF();
            }
            dataInputStream.close();
        }
        catch (Exception ex) {
            // Any failure, including a file that is too short, replaces every text with the error
            // marker, even texts already read, so callers never see a half-loaded language.
            for (int j = 0; j < Localization.texts.length; ++j) {
                Localization.texts[j] = "<ERROR|LANG>";
            }
        }
    }
    
    public static String getText(final int index) {
        return Localization.texts[index];
    }
    
    public static int getLanguage() {
        return Localization.language;
    }
    
    static {
        HEADING_TEXT_IDS = new int[] { 53, 2, 4, 63 };
        LIST_TEXT_IDS = new int[] { 315, 316, 324, 325, 326, 327, 328, 329, 330, 331, 317, 318, 319, 320, 321, 322, 323 };
        // Four rows of sixteen ids; every row repeats 227 to 230 at positions 8 to 11.
        TABLE_TEXT_IDS = new int[][] { { 179, 180, 181, 182, 183, 184, 185, 186, 227, 228, 229, 230, 187, 188, 189, 190 }, { 191, 192, 193, 194, 195, 196, 197, 198, 227, 228, 229, 230, 199, 200, 201, 202 }, { 203, 204, 205, 206, 207, 208, 209, 210, 227, 228, 229, 230, 211, 212, 213, 214 }, { 215, 216, 217, 218, 219, 220, 221, 222, 227, 228, 229, 230, 223, 224, 225, 226 } };
        GRID_TEXT_IDS = new int[][] { { 85, 90, 95, 101 }, { 107, 112, 117, 123 }, { 129, 134, 139, 145 }, { 151, 156, 161, 167 } };
        ROW_TEXT_IDS = new int[] { 70, 71, 72, 73 };
        OPTION_TEXT_IDS = new int[] { 173, 177, 76, 75, 77, 178 };
        ALT_OPTION_TEXT_IDS = new int[] { 78, 177, 76, 75, 77, 178 };
        MENU_TEXT_IDS = new int[] { 304, 305, 302, 301, 303, 60 };
        // Sized for the 332 strings that loadLanguage reads.
        Localization.texts = new String[332];
        // Reading Game.language initializes Game if that has not happened yet.
        Localization.language = Game.language;
        Localization.names = new String[] { "Zed Turner", "Yong Hyun Kim", "Ryan O\ufffdNeal", "Inga Kristiansen", "Juho Jarvinen", "Valerie Bleu", "Carson Doyle", "Hester Clyde", "Nicki Van Dijk", "Inigo Batista", "Deff Czonske", "Yuri Petrov", "Kushi Urianhai" };
    }
}
