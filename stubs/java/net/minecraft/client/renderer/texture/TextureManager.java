// Stand-in for Minecraft TextureManager: keeps the block and particle atlases; other textures are placeholders.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public TextureManager() {
        textures.put(TextureAtlas.LOCATION_BLOCKS, new TextureAtlas(TextureAtlas.LOCATION_BLOCKS));
        textures.put(TextureAtlas.LOCATION_PARTICLES, new TextureAtlas(TextureAtlas.LOCATION_PARTICLES));
    }

    public synchronized AbstractTexture getTexture(ResourceLocation location) {
        // An unknown location gets an empty placeholder here, whereas Minecraft loads that texture
        // from the resources.
        return textures.computeIfAbsent(location, l -> new AbstractTexture() { });
    }

    public TextureAtlas getAtlas(ResourceLocation location) {
        if (getTexture(location) instanceof TextureAtlas atlas) {
            return atlas;
        }
        throw new IllegalArgumentException("Not an atlas: " + location);
    }
}
