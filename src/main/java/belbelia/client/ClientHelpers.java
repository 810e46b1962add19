package belbelia.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

import tfcregistryapi.util.registry.RegistryOre;

import belbelia.util.TFCVHelpers;

/**
 * Client-only helpers shared by the mod's particles and renderers.
 */
public final class ClientHelpers
{
    /**
     * Unit quad centred on the origin in the z = 0 plane, paired by the particles with the UVs
     * (u0,v1), (u1,v1), (u1,v0), (u0,v0).
     */
    public static final Vector3f[] CORNERS = new Vector3f[] {
        new Vector3f(-0.5F, -0.5F, 0.0F), new Vector3f(0.5F, -0.5F, 0.0F), new Vector3f(0.5F, 0.5F, 0.0F), new Vector3f(-0.5F, 0.5F, 0.0F)
    };

    /**
     * Translucent camera-facing smoke: particle atlas sprites in the particle vertex format, with
     * alpha blending and without depth writes so overlapping puffs blend.
     */
    public static final ParticleRenderType SMOKE = new ParticleRenderType()
    {
        @Override
        public BufferBuilder begin(Tesselator tesselator, TextureManager textureManager)
        {
            RenderSystem.depthMask(false);
            RenderSystem.setShader(GameRenderer::getParticleShader);
            RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_PARTICLES);
            RenderSystem.enableBlend();
            RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            return tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
        }

        @Override
        public String toString()
        {
            return "belbelia:smoke";
        }
    };

    /**
     * Mineral sheet textures come in this many variants per mineral.
     */
    private static final int MINERAL_TEXTURE_VARIANTS = 2;
    private static final ResourceLocation UNKNOWN_MINERAL_TEXTURE = TFCVHelpers.identifier("block/mineral/unknown");

    private ClientHelpers() {}

    @Nullable
    public static Level getLevel()
    {
        final Minecraft mc = Minecraft.getInstance();
        return mc == null ? null : mc.level;
    }

    /**
     * Blocks-atlas texture of a mineral sheet: {@code belbelia:block/mineral/<ore>_<variant>}, the
     * variant drawn from rand. Sheets whose item is not an ore get a plain fallback texture.
     */
    public static ResourceLocation getMineralTexture(@Nullable RegistryOre ore, RandomSource rand)
    {
        if (ore == null)
        {
            return UNKNOWN_MINERAL_TEXTURE;
        }
        return TFCVHelpers.identifier("block/mineral/" + ore.getSerializedName() + "_" + rand.nextInt(MINERAL_TEXTURE_VARIANTS));
    }

    /**
     * Draws all six faces of a box (block units) with the sprite stretched over each face in
     * proportion to the box, and every face's UVs turned by uvRot: NORTH keeps them, EAST turns
     * them a quarter, SOUTH half and WEST three quarters.
     */
    public static void renderTexturedCuboid(PoseStack poseStack, VertexConsumer buffer, TextureAtlasSprite sprite, int packedLight, int packedOverlay, AABB bounds, Direction uvRot)
    {
        final PoseStack.Pose pose = poseStack.last();
        final int turns = switch (uvRot)
        {
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            default -> 0;
        };
        final float x0 = (float) bounds.minX, y0 = (float) bounds.minY, z0 = (float) bounds.minZ;
        final float x1 = (float) bounds.maxX, y1 = (float) bounds.maxY, z1 = (float) bounds.maxZ;

        // Each face lists its corners counter-clockwise as seen from outside: top left, bottom
        // left, bottom right, top right.
        renderFace(pose, buffer, sprite, packedLight, packedOverlay, Direction.DOWN, turns, new float[][] {{x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}});
        renderFace(pose, buffer, sprite, packedLight, packedOverlay, Direction.UP, turns, new float[][] {{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}});
        renderFace(pose, buffer, sprite, packedLight, packedOverlay, Direction.NORTH, turns, new float[][] {{x1, y1, z0}, {x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}});
        renderFace(pose, buffer, sprite, packedLight, packedOverlay, Direction.SOUTH, turns, new float[][] {{x0, y1, z1}, {x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}});
        renderFace(pose, buffer, sprite, packedLight, packedOverlay, Direction.WEST, turns, new float[][] {{x0, y1, z0}, {x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}});
        renderFace(pose, buffer, sprite, packedLight, packedOverlay, Direction.EAST, turns, new float[][] {{x1, y1, z1}, {x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}});
    }

    private static void renderFace(PoseStack.Pose pose, VertexConsumer buffer, TextureAtlasSprite sprite, int packedLight, int packedOverlay, Direction face, int turns, float[][] corners)
    {
        for (float[] corner : corners)
        {
            // Face-local texture coordinates (0..1) taken from the corner's position on the face
            float a, b;
            switch (face)
            {
                case DOWN -> { a = corner[0]; b = 1 - corner[2]; }
                case UP -> { a = corner[0]; b = corner[2]; }
                case NORTH -> { a = 1 - corner[0]; b = 1 - corner[1]; }
                case SOUTH -> { a = corner[0]; b = 1 - corner[1]; }
                case WEST -> { a = corner[2]; b = 1 - corner[1]; }
                default -> { a = 1 - corner[2]; b = 1 - corner[1]; }
            }
            // Quarter turns clockwise about the face's centre
            for (int i = 0; i < turns; i++)
            {
                final float turned = 1 - b;
                b = a;
                a = turned;
            }
            buffer.addVertex(pose, corner[0], corner[1], corner[2])
                .setColor(255, 255, 255, 255)
                .setUv(sprite.getU(a), sprite.getV(b))
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(pose, face.getStepX(), face.getStepY(), face.getStepZ());
        }
    }
}
