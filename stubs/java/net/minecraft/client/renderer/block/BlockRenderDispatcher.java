// Stand-in for Minecraft BlockRenderDispatcher: a block whose model JSON names a registered loader is drawn by it; every other non-air block draws the elements of the model its blockstate variant names (parents followed, variant rotations left out) with that model's textures, or the missing model (a unit cube with the missing sprite).
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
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
import net.minecraft.world.level.block.state.properties.Property;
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

    private static final JsonObject MISSING_MODEL = JsonParser.parseString("{\"elements\": [{\"from\": [0, 0, 0], \"to\": [16, 16, 16], \"faces\": {"
            + "\"down\": {\"texture\": \"#missing\"}, \"up\": {\"texture\": \"#missing\"}, \"north\": {\"texture\": \"#missing\"},"
            + "\"south\": {\"texture\": \"#missing\"}, \"west\": {\"texture\": \"#missing\"}, \"east\": {\"texture\": \"#missing\"}}}]}").getAsJsonObject();

    private final TextureAtlas blockAtlas;
    private final ModelBlockRenderer modelRenderer;
    private final Map<Block, Optional<IGeometryLoader<?>>> customModels = new HashMap<>();
    private final Map<BlockState, List<BakedQuad>> quads = new HashMap<>();
    private Map<ResourceLocation, IGeometryLoader<?>> geometryLoaders = Map.of();

    public BlockRenderDispatcher(BlockColors blockColors, TextureAtlas blockAtlas) {
        this.blockAtlas = blockAtlas;
        this.modelRenderer = new ModelBlockRenderer(blockColors);
    }

    public void setGeometryLoaders(Map<ResourceLocation, IGeometryLoader<?>> loaders) {
        geometryLoaders = loaders;
        customModels.clear();
    }

    /** The loader named by the model of the block's default state, if any. */
    private Optional<IGeometryLoader<?>> customModel(Block block) {
        return customModels.computeIfAbsent(block, b -> {
            // Only the default state's model is checked for a loader here, so every state of the
            // block shares that answer, whereas Minecraft resolves each state's own model.
            JsonObject json = variantModel(b.defaultBlockState());
            return json != null && json.has("loader")
                    ? Optional.ofNullable(geometryLoaders.get(ResourceLocation.parse(json.get("loader").getAsString()))) : Optional.empty();
        });
    }

    @Nullable
    private static JsonObject readJson(String namespace, String path) {
        // Models and blockstates come from the classpath here, so resource packs cannot override
        // them as they can through Minecraft's resource manager.
        try (InputStream in = BlockRenderDispatcher.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/" + path + ".json")) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            return null;
        }
    }

    private List<BakedQuad> getQuads(BlockState state) {
        return quads.computeIfAbsent(state, s -> s.isAir() ? List.of() : bake(variantModel(s)));
    }

    /** The quads of a model's elements, or of the missing model when it has none. */
    private List<BakedQuad> bake(@Nullable JsonObject model) {
        Map<String, String> textures = new HashMap<>();
        JsonArray elements = null;
        for (JsonObject m = model; m != null; m = m.has("parent") ? readModel(m.get("parent").getAsString()) : null) {
            if (m.has("textures")) {
                m.getAsJsonObject("textures").entrySet().forEach(e -> textures.putIfAbsent(e.getKey(), e.getValue().getAsString()));
            }
            if (elements == null && m.has("elements")) {
                elements = m.getAsJsonArray("elements");
            }
        }
        if (elements == null) {
            return model == MISSING_MODEL ? List.of() : bake(MISSING_MODEL);
        }
        List<BakedQuad> baked = new ArrayList<>();
        for (JsonElement element : elements) {
            JsonObject e = element.getAsJsonObject();
            JsonArray from = e.getAsJsonArray("from"), to = e.getAsJsonArray("to");
            for (Direction direction : Direction.values()) {
                // The face's uv, cullface and rotation keys and the element's rotation are not
                // read here, whereas Minecraft's model baking applies all of them.
                JsonObject face = e.getAsJsonObject("faces").getAsJsonObject(direction.getName());
                if (face == null) {
                    continue;
                }
                String texture = face.get("texture").getAsString();
                for (int i = 0; i < 8 && texture.startsWith("#"); i++) {
                    texture = textures.getOrDefault(texture.substring(1), texture);
                }
                TextureAtlasSprite sprite = blockAtlas.getSprite(texture.startsWith("#") ? TextureAtlas.MISSING : ResourceLocation.parse(texture));
                float[] positions = FACES[direction.get3DDataValue()].clone();
                for (int i = 0; i < positions.length; i++) {
                    float min = from.get(i % 3).getAsFloat() / 16, max = to.get(i % 3).getAsFloat() / 16;
                    positions[i] = min + positions[i] * (max - min);
                }
                float[] uv = {
                        sprite.getU0(), sprite.getV0(), sprite.getU0(), sprite.getV1(),
                        sprite.getU1(), sprite.getV1(), sprite.getU1(), sprite.getV0()
                };
                // Shade is fixed to true here, whereas Minecraft takes it from the element's shade
                // key, which defaults to true.
                baked.add(new BakedQuad(positions, uv, face.has("tintindex") ? face.get("tintindex").getAsInt() : -1, direction, sprite, true));
            }
        }
        return baked;
    }

    /** The model of the first variant whose properties all match the state, or null. */
    @Nullable
    private static JsonObject variantModel(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        JsonObject blockstate = id == null ? null : readJson(id.getNamespace(), "blockstates/" + id.getPath());
        // Only the variants form is read, so a multipart blockstate, which Minecraft assembles
        // from its parts, gets no model here and draws the missing cube.
        if (blockstate == null || !blockstate.has("variants")) {
            return null;
        }
        for (var variant : blockstate.getAsJsonObject("variants").entrySet()) {
            if (variant.getKey().isEmpty() || Arrays.stream(variant.getKey().split(",")).allMatch(pair -> state.getProperties().stream()
                    .anyMatch(p -> pair.equals(p.getName() + "=" + valueName(p, state.getValue(p)))))) {
                return readModel(variant.getValue().getAsJsonObject().get("model").getAsString());
            }
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String valueName(Property property, Comparable value) {
        return property.getName(value);
    }

    @Nullable
    private static JsonObject readModel(String name) {
        ResourceLocation model = ResourceLocation.parse(name);
        return readJson(model.getNamespace(), "models/" + model.getPath());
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
