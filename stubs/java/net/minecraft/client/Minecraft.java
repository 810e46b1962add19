// Stand-in for Minecraft's client: the singleton holding options, level, player and the engines; frame() ticks particles and the blocks' ambient effects around the player on client ticks, tessellates the block sections around the camera (again when they change), renders into recording buffers and posts the camera events.
package net.minecraft.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static final int MAX_CATCH_UP_TICKS = 20;
    private static volatile Minecraft instance;

    public final Options options;
    public final GameRenderer gameRenderer;
    public final ParticleEngine particleEngine;
    public @Nullable ClientLevel level;
    public @Nullable LocalPlayer player;

    private final TextureManager textureManager = new TextureManager();
    /**
     * Starts empty, whereas Minecraft uses BlockColors.createDefault, which registers the vanilla
     * tints.
     */
    private final BlockColors blockColors = new BlockColors();
    private final BlockRenderDispatcher blockRenderer;
    private final SoundManager soundManager = new SoundManager();
    private final ClientPacketListener connection;
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();
    private Map<EntityType<?>, EntityRenderer<?>> entityRenderers = new HashMap<>();
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers = new HashMap<>();
    private final Map<Long, SectionMesh> sectionMeshes = new HashMap<>();
    private int entityRendererCount = -1;
    private int blockEntityRendererCount = -1;
    private long lastTickedGameTime = Long.MIN_VALUE;
    private float lastYaw;
    private float lastPitch;
    private float lastRoll;
    private double lastFov;

    public Minecraft(Options options) {
        this.options = options;
        this.gameRenderer = new GameRenderer();
        this.particleEngine = new ParticleEngine(textureManager);
        this.blockRenderer = new BlockRenderDispatcher(blockColors, textureManager.getAtlas(TextureAtlas.LOCATION_BLOCKS));
        this.connection = new ClientPacketListener(this);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        return textureManager.getAtlas(atlas)::getSprite;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    public void setLevel(@Nullable ClientLevel level) {
        this.level = level;
        this.particleEngine.setLevel(level);
        this.sectionMeshes.clear();
        this.lastTickedGameTime = Long.MIN_VALUE;
    }

    public void setPlayer(@Nullable LocalPlayer player) {
        this.player = player;
    }

    /**
     * Always false here; in Minecraft this is true while a screen pauses a single-player game.
     */
    public boolean isPaused() {
        return false;
    }

    public float lastYaw() {
        return lastYaw;
    }

    public float lastPitch() {
        return lastPitch;
    }

    public float lastRoll() {
        return lastRoll;
    }

    public double lastFov() {
        return lastFov;
    }

    /**
     * Much smaller than Minecraft's tick, which also runs screens, input, the level's entities and
     * sound.
     */
    public void tick() {
        if (player != null) {
            player.syncFromServer();
            player.tickCount++;
        }
        if (level != null) {
            if (player != null) {
                level.animateTick(player.blockPosition());
            }
            particleEngine.tick();
        }
    }

    public void frame(float partialTick) {
        if (level == null) {
            return;
        }
        BufferUploader.startFrame();
        long gameTime = level.getGameTime();
        // Client ticks follow the level's game time, not a wall-clock timer as in Minecraft. The
        // first frame after setLevel, or a backward jump, runs one tick; otherwise the gap runs,
        // capped at 20, so going from 100 to 150 runs 20 ticks.
        if (gameTime != lastTickedGameTime) {
            long ticks = lastTickedGameTime == Long.MIN_VALUE || gameTime < lastTickedGameTime
                    ? 1 : Math.min(gameTime - lastTickedGameTime, MAX_CATCH_UP_TICKS);
            for (long i = 0; i < ticks; i++) {
                tick();
            }
            lastTickedGameTime = gameTime;
        }
        Camera camera = setupCamera(partialTick);
        renderLevel(camera, partialTick);
        particleEngine.render(camera, partialTick);
    }

    private Camera setupCamera(float partialTick) {
        Camera camera = gameRenderer.getMainCamera();
        float yaw = 0.0F;
        float pitch = 0.0F;
        if (player != null) {
            double x = player.xo + (player.getX() - player.xo) * partialTick;
            double y = player.yo + (player.getY() - player.yo) * partialTick + player.getEyeHeight();
            double z = player.zo + (player.getZ() - player.zo) * partialTick;
            camera.setPosition(new Vec3(x, y, z));
            // These are the current angles, whereas Minecraft interpolates them by partialTick;
            // roll starts at 0 and there is no third-person view.
            yaw = player.getYRot();
            pitch = player.getXRot();
        }
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(camera, partialTick, yaw, pitch, 0.0F);
        NeoForge.EVENT_BUS.post(angles);
        lastYaw = angles.getYaw();
        lastPitch = angles.getPitch();
        lastRoll = angles.getRoll();
        camera.setRotation(lastYaw, lastPitch, lastRoll);

        ViewportEvent.ComputeFov fov = new ViewportEvent.ComputeFov(camera, partialTick, options.fov().get());
        NeoForge.EVENT_BUS.post(fov);
        lastFov = fov.getFOV();
        return camera;
    }

    private void createRenderersIfNeeded() {
        if (entityRendererCount != EntityRenderers.count()) {
            entityRenderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context(blockRenderer));
            entityRendererCount = EntityRenderers.count();
        }
        if (blockEntityRendererCount != BlockEntityRenderers.count()) {
            blockEntityRenderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context(blockRenderer));
            blockEntityRendererCount = BlockEntityRenderers.count();
        }
    }

    @SuppressWarnings("unchecked")
    private void renderLevel(Camera camera, float partialTick) {
        createRenderersIfNeeded();
        ClientLevel level = this.level;
        Vec3 cam = camera.getPosition();
        renderSections(BlockPos.containing(cam.x(), cam.y(), cam.z()));
        int chunks = options.renderDistance().get();
        double range = chunks * 16.0D;

        AABB area = new AABB(cam.x() - range, cam.y() - range, cam.z() - range, cam.x() + range, cam.y() + range, cam.z() + range);
        // Every entity in a cube reaching render distance × 16 blocks from the camera is drawn,
        // without Minecraft's frustum culling or per-entity render-distance checks.
        for (Entity entity : level.getEntities((Entity) null, area, e -> true)) {
            if (player != null && entity == player.mirror()) {
                continue;
            }
            EntityRenderer<Entity> renderer = (EntityRenderer<Entity>) entityRenderers.get(entity.getType());
            if (renderer == null) {
                continue;
            }
            PoseStack poseStack = new PoseStack();
            poseStack.translate(entity.xo + (entity.getX() - entity.xo) * partialTick - cam.x(),
                    entity.yo + (entity.getY() - entity.yo) * partialTick - cam.y(),
                    entity.zo + (entity.getZ() - entity.zo) * partialTick - cam.z());
            float yaw = entity.yRotO + (entity.getYRot() - entity.yRotO) * partialTick;
            renderer.render(entity, yaw, partialTick, poseStack, bufferSource, lightAt(entity.blockPosition()));
        }

        int cx = BlockPos.containing(cam.x(), cam.y(), cam.z()).getX() >> 4;
        int cz = BlockPos.containing(cam.x(), cam.y(), cam.z()).getZ() >> 4;
        for (int dx = -chunks; dx <= chunks; dx++) {
            for (int dz = -chunks; dz <= chunks; dz++) {
                LevelChunk chunk = level.getChunkIfLoaded(cx + dx, cz + dz);
                if (chunk == null) {
                    continue;
                }
                for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                    BlockEntityRenderer<BlockEntity> renderer = (BlockEntityRenderer<BlockEntity>) blockEntityRenderers.get(blockEntity.getType());
                    if (renderer == null) {
                        continue;
                    }
                    BlockPos pos = blockEntity.getBlockPos();
                    double distance = renderer.getViewDistance();
                    if (pos.getCenter().distanceToSqr(cam) > distance * distance) {
                        continue;
                    }
                    PoseStack poseStack = new PoseStack();
                    poseStack.translate(pos.getX() - cam.x(), pos.getY() - cam.y(), pos.getZ() - cam.z());
                    renderer.render(blockEntity, partialTick, poseStack, bufferSource, lightAt(pos), OverlayTexture.NO_OVERLAY);
                }
            }
        }
        bufferSource.endBatch();
    }

    /**
     * Only the 3×3×3 sections around the camera are drawn, rebuilt when the section object or its
     * version changes; Minecraft draws all visible sections within render distance, compiled on
     * worker threads.
     */
    private void renderSections(BlockPos camera) {
        RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_BLOCKS);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                LevelChunk chunk = level.getChunkIfLoaded((camera.getX() >> 4) + dx, (camera.getZ() >> 4) + dz);
                for (int dy = -1; dy <= 1 && chunk != null; dy++) {
                    int y = (camera.getY() & ~15) + dy * 16;
                    LevelChunkSection section = chunk.getSection(chunk.getSectionIndex(y));
                    if (section == null) {
                        continue;
                    }
                    long key = BlockPos.asLong(chunk.getPos().x, y >> 4, chunk.getPos().z);
                    SectionMesh mesh = sectionMeshes.get(key);
                    if (mesh == null || mesh.section() != section || mesh.version() != section.version()) {
                        mesh = new SectionMesh(section, section.version(), compileSection(chunk.getPos().getMinBlockX(), y, chunk.getPos().getMinBlockZ()));
                        sectionMeshes.put(key, mesh);
                    }
                    mesh.meshes().forEach(BufferUploader::drawWithShader);
                }
            }
        }
    }

    private List<MeshData> compileSection(int x0, int y0, int z0) {
        Map<RenderType, BufferBuilder> builders = new LinkedHashMap<>();
        RandomSource random = RandomSource.create();
        // Vertices use absolute world coordinates and every non-air state goes to renderBatched;
        // Minecraft's section compiler uses section-relative positions, draws fluids with
        // renderLiquid and skips invisible render shapes.
        for (BlockPos pos : BlockPos.betweenClosed(x0, y0, z0, x0 + 15, y0 + 15, z0 + 15)) {
            BlockState state = level.getBlockState(pos);
            if (!state.isAir()) {
                RenderType type = ItemBlockRenderTypes.getChunkRenderType(state);
                PoseStack poseStack = new PoseStack();
                poseStack.translate(pos.getX(), pos.getY(), pos.getZ());
                blockRenderer.renderBatched(state, pos.immutable(), level, poseStack, builders.computeIfAbsent(type, t -> new BufferBuilder(t.mode(), t.format())),
                        true, random, ModelData.EMPTY, type);
            }
        }
        List<MeshData> meshes = new ArrayList<>();
        builders.values().forEach(builder -> {
            MeshData mesh = builder.build();
            if (mesh != null) {
                meshes.add(mesh);
            }
        });
        return meshes;
    }

    private record SectionMesh(LevelChunkSection section, int version, List<MeshData> meshes) {
    }

    private int lightAt(BlockPos pos) {
        return level != null && level.hasChunkAt(pos) ? LevelRenderer.getLightColor(level, pos) : 0;
    }
}
