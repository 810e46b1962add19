// Stand-in for Minecraft ParticleRenderType: sets up (no-op) render state and hands out the buffer particles of one kind draw into.
package net.minecraft.client.particle;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;

import org.jetbrains.annotations.Nullable;

public interface ParticleRenderType {
    ParticleRenderType PARTICLE_SHEET_OPAQUE = (tesselator, textureManager) -> {
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        RenderSystem.setShader(GameRenderer::getParticleShader);
        RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_PARTICLES);
        return tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
    };
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = (tesselator, textureManager) -> {
        RenderSystem.depthMask(true);
        RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_PARTICLES);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        return tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
    };
    ParticleRenderType NO_RENDER = (tesselator, textureManager) -> null;
    ParticleRenderType CUSTOM = (tesselator, textureManager) -> null;

    @Nullable
    BufferBuilder begin(Tesselator tesselator, TextureManager textureManager);

    default void end(Tesselator tesselator) {
    }
}
