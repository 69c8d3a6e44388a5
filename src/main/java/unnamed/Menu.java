/*
 * Factory whose create builds a TextureSet from the given option strings.
 */
package unnamed;

public abstract class Menu {
    public static Menu create(String[] options) {
        return new TextureSet(options);
    }
}
