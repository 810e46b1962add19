// Stand-in for TFC RenderHelpers: block-atlas sprites by texture id (plain: whole-atlas UVs).
package net.dries007.tfc.client;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

public final class RenderHelpers {
    private RenderHelpers() {}

    public static TextureAtlasSprite blockTexture(ResourceLocation texture) {
        return new TextureAtlasSprite(TextureAtlas.LOCATION_BLOCKS, texture, 0, 1, 0, 1);
    }

    public static TextureAtlasSprite missingTexture() {
        return blockTexture(TextureAtlas.MISSING);
    }
}
