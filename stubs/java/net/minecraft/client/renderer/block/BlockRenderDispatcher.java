// Stand-in for Minecraft BlockRenderDispatcher: a block whose model JSON names a registered loader is drawn by it; every other non-air block's model is a unit cube of BakedQuads with a placeholder sprite.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;

import org.jetbrains.annotations.Nullable;

public class BlockRenderDispatcher {
    private static final float[][] FACES = {
            {0, 0, 1, 0, 0, 0, 1, 0, 0, 1, 0, 1},
            {0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0},
            {1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0},
            {0, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1},
            {0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1},
            {1, 1, 1, 1, 0, 1, 1, 0, 0, 1, 1, 0}
    };

    private final BlockColors blockColors;
    private final TextureAtlas blockAtlas;
    private final ModelBlockRenderer modelRenderer;
    private final Map<Block, Optional<IGeometryLoader<?>>> customModels = new HashMap<>();
    private Map<ResourceLocation, IGeometryLoader<?>> geometryLoaders = Map.of();

    public BlockRenderDispatcher(BlockColors blockColors, TextureAtlas blockAtlas) {
        this.blockColors = blockColors;
        this.blockAtlas = blockAtlas;
        this.modelRenderer = new ModelBlockRenderer(blockColors);
    }

    public void setGeometryLoaders(Map<ResourceLocation, IGeometryLoader<?>> loaders) {
        geometryLoaders = loaders;
        customModels.clear();
    }

    /** The loader named by the model of the block's first blockstate variant, if any. */
    private Optional<IGeometryLoader<?>> customModel(Block block) {
        return customModels.computeIfAbsent(block, b -> {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(b);
            JsonObject blockstate = id == null ? null : readJson(id.getNamespace(), "blockstates/" + id.getPath());
            if (blockstate == null || !blockstate.has("variants")) {
                return Optional.empty();
            }
            for (var variant : blockstate.getAsJsonObject("variants").entrySet()) {
                ResourceLocation model = ResourceLocation.parse(variant.getValue().getAsJsonObject().get("model").getAsString());
                JsonObject json = readJson(model.getNamespace(), "models/" + model.getPath());
                if (json != null && json.has("loader")) {
                    return Optional.ofNullable(geometryLoaders.get(ResourceLocation.parse(json.get("loader").getAsString())));
                }
            }
            return Optional.empty();
        });
    }

    @Nullable
    private static JsonObject readJson(String namespace, String path) {
        try (InputStream in = BlockRenderDispatcher.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/" + path + ".json")) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            return null;
        }
    }

    private List<BakedQuad> getQuads(BlockState state) {
        List<BakedQuad> quads = new ArrayList<>();
        if (state.isAir()) {
            return quads;
        }
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        TextureAtlasSprite sprite = blockAtlas.getSprite(id == null ? TextureAtlas.MISSING
                : ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath()));
        int tintIndex = blockColors.hasColor(state.getBlock()) ? 0 : -1;
        for (Direction direction : Direction.values()) {
            float[] uv = {
                    sprite.getU0(), sprite.getV0(), sprite.getU0(), sprite.getV1(),
                    sprite.getU1(), sprite.getV1(), sprite.getU1(), sprite.getV0()
            };
            quads.add(new BakedQuad(FACES[direction.get3DDataValue()], uv, tintIndex, direction, sprite, true));
        }
        return quads;
    }

    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay,
                                  ModelData modelData, @Nullable RenderType renderType) {
        RenderType type = renderType != null ? renderType : ItemBlockRenderTypes.getChunkRenderType(state);
        Minecraft mc = Minecraft.getInstance();
        BlockAndTintGetter level = mc == null ? null : mc.level;
        modelRenderer.tesselateBlock(level, getQuads(state), state, new BlockPos(0, 0, 0), poseStack, buffers.getBuffer(type), false,
                packedLight, packedOverlay);
    }

    public void renderBatched(BlockState state, BlockPos pos, BlockAndTintGetter level, PoseStack poseStack, VertexConsumer consumer,
                              boolean checkSides, RandomSource random, ModelData modelData, @Nullable RenderType renderType) {
        Optional<IGeometryLoader<?>> custom = customModel(state.getBlock());
        if (custom.isPresent()) {
            custom.get().render(level, pos, poseStack, consumer, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
            return;
        }
        modelRenderer.tesselateBlock(level, getQuads(state), state, pos, poseStack, consumer, checkSides, -1,
                OverlayTexture.NO_OVERLAY);
    }
}
