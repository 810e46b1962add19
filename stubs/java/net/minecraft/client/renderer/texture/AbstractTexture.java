// Stand-in for Minecraft AbstractTexture: base of the textures the TextureManager hands out; nothing is uploaded.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
}
