package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for the game's texture manager: textures by id, closed when replaced or released.
 */
public class TextureManager {
    private final Map<Identifier, DynamicTexture> textures = new HashMap<>();

    public void register(Identifier id, DynamicTexture texture) {
        DynamicTexture old = textures.put(id, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    public void release(Identifier id) {
        DynamicTexture texture = textures.remove(id);
        if (texture != null) {
            texture.close();
        }
    }

    /**
     * An id that was never registered gives null in this stub, whereas the game loads a texture
     * for it.
     */
    public DynamicTexture getTexture(Identifier id) {
        return textures.get(id);
    }
}
