/*
 * Loads a list of textures from .bmp resources, one per name.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.Texture;

public final class TextureSet extends Menu
{
    private Texture[] textures;
    
    public TextureSet(final String[] array) {
        // A null list leaves textures null, and a failure on any file discards the whole set, so
        // getTextures can return null.
        if (array != null) {
            try {
                this.textures = new Texture[array.length];
                for (int i = 0; i < array.length; ++i) {
                    this.textures[i] = new Texture(ResourceLoader.loadBytes(new StringBuffer().append(array[i]).append(".bmp").toString()), true);
                }
            }
            catch (Exception ex) {
                this.textures = null;
            }
        }
    }
    
    public final Texture[] getTextures() {
        return this.textures;
    }
}
