// Stand-in for TFC RenderHelpers: block-atlas sprites by texture id, each with its own cell of the client's block atlas.
package net.dries007.tfc.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

public final class RenderHelpers {
    private RenderHelpers() {}

    public static TextureAtlasSprite blockTexture(ResourceLocation texture) {
        return Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(texture);
    }

    public static TextureAtlasSprite missingTexture() {
        return blockTexture(TextureAtlas.MISSING);
    }
}
