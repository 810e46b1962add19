// Stand-in for Minecraft TextureAtlas: nothing is stitched; each requested sprite name gets a placeholder cell of a 256×256 grid (in the block atlas, a name without a texture file gets the missing sprite).
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    public static final ResourceLocation LOCATION_PARTICLES = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");
    public static final ResourceLocation MISSING = ResourceLocation.withDefaultNamespace("missingno");
    private static final int GRID = 256;

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation location() {
        return location;
    }

    public synchronized TextureAtlasSprite getSprite(ResourceLocation name) {
        TextureAtlasSprite sprite = sprites.get(name);
        if (sprite == null) {
            if (location.equals(LOCATION_BLOCKS) && !name.equals(MISSING) && TextureAtlas.class.getClassLoader()
                    .getResource("assets/" + name.getNamespace() + "/textures/" + name.getPath() + ".png") == null) {
                sprite = getSprite(MISSING);
            } else {
                // Any other name gets a fresh cell here, whereas Minecraft's atlas returns its
                // missing sprite for names it never stitched.
                int cell = sprites.size() % (GRID * GRID);
                float u0 = (cell % GRID) / (float) GRID;
                float v0 = (cell / GRID) / (float) GRID;
                sprite = new TextureAtlasSprite(location, name, u0, u0 + 1.0F / GRID, v0, v0 + 1.0F / GRID);
            }
            sprites.put(name, sprite);
        }
        return sprite;
    }
}
