// Stand-in for Minecraft ServerLevel: the server's level; loads chunks around players, runs scheduled, random and entity ticks, saves to its folder.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class ServerLevel extends Level {
    public static final int PLAYER_CHUNK_RADIUS = 4;

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, ChunkGenerator generator, Path dimDir) {
        super(dimension, type, false, server.getWorldSeed());
        this.server = server;
        this.chunkSource = new ServerChunkCache(this, generator, dimDir.resolve("chunks"));
        this.dataStorage = new DimensionDataStorage(dimDir.resolve("data"), HolderLookup.Provider.EMPTY);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    @Nullable
    public LevelChunk getChunkIfLoaded(int chunkX, int chunkZ) {
        return chunkSource.getChunkNow(chunkX, chunkZ);
    }

    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunkSource.getChunk(chunkX, chunkZ, true);
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        // The biome comes from the chunk generator here, whereas Minecraft reads the biome stored
        // in the chunk.
        return chunkSource.getGenerator().getBiome(this, pos);
    }

    public List<ServerPlayer> players() {
        return players;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> predicate) {
        List<ServerPlayer> result = new ArrayList<>();
        for (ServerPlayer player : players) {
            if (predicate.test(player)) {
                result.add(player);
            }
        }
        return result;
    }

    public void addNewPlayer(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
        }
        addFreshEntity(player);
        loadChunksAround(player);
    }

    public void removePlayerImmediately(ServerPlayer player) {
        players.remove(player);
        removeEntityFromStore(player);
    }

    /**
     * This loads the 9 by 9 chunks (radius 4) around the entity, and tick repeats it for every
     * player each tick. Minecraft instead loads chunks through chunk tickets out to the server's
     * view distance.
     */
    public void loadChunksAround(Entity entity) {
        int cx = entity.blockPosition().getX() >> 4;
        int cz = entity.blockPosition().getZ() >> 4;
        for (int dx = -PLAYER_CHUNK_RADIUS; dx <= PLAYER_CHUNK_RADIUS; dx++) {
            for (int dz = -PLAYER_CHUNK_RADIUS; dz <= PLAYER_CHUNK_RADIUS; dz++) {
                chunkSource.getChunk(cx + dx, cz + dz, true);
            }
        }
    }

    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        // Day time advances every tick here, unlike Minecraft, where it stands still while the
        // doDaylightCycle game rule is off.
        dayTime++;
        for (ServerPlayer player : new ArrayList<>(players)) {
            loadChunksAround(player);
        }
        runScheduledTicks(this::isLoaded);
        tickRandomBlocks();
        tickEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }

    @Override
    protected void runBlockTick(BlockState state, BlockPos pos) {
        state.tick(this, pos, random);
    }

    private void tickRandomBlocks() {
        int speed = getGameRules().getInt(GameRules.RULE_RANDOMTICKING);
        if (speed <= 0) {
            return;
        }
        // Every loaded chunk gets random ticks here. Minecraft gives them only to chunks close
        // enough to a player to be simulated.
        for (LevelChunk chunk : chunkSource.getLoadedChunks()) {
            int baseX = chunk.getPos().getMinBlockX();
            int baseZ = chunk.getPos().getMinBlockZ();
            LevelChunkSection[] sections = chunk.getSections();
            for (int i = 0; i < sections.length; i++) {
                LevelChunkSection section = sections[i];
                if (!section.isRandomlyTicking()) {
                    continue;
                }
                int baseY = chunk.getMinBuildHeight() + i * 16;
                for (int n = 0; n < speed; n++) {
                    int x = random.nextInt(16);
                    int y = random.nextInt(16);
                    int z = random.nextInt(16);
                    BlockState state = section.getBlockState(x, y, z);
                    BlockPos pos = new BlockPos(baseX + x, baseY + y, baseZ + z);
                    if (state.isRandomlyTicking()) {
                        state.randomTick(this, pos, random);
                    }
                    FluidState fluid = state.getFluidState();
                    if (fluid.isRandomlyTicking()) {
                        fluid.randomTick(this, pos, random);
                    }
                }
            }
        }
    }

    @Override
    public void playSeededSound(@Nullable Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch, long seed) {
        double range = 16.0 * Math.max(volume, 1.0F);
        ClientboundSoundPacket packet = new ClientboundSoundPacket(sound, source, x, y, z, volume, pitch, seed);
        for (ServerPlayer player : players) {
            if (player != except && player.distanceToSqr(x, y, z) < range * range && player.connection != null) {
                player.connection.send(packet);
            }
        }
    }

    public <T extends ParticleOptions> int sendParticles(T options, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        ClientboundLevelParticlesPacket packet = new ClientboundLevelParticlesPacket(options, false, x, y, z, (float) xDist, (float) yDist, (float) zDist, (float) speed, count);
        int sent = 0;
        for (ServerPlayer player : players) {
            if (player.distanceToSqr(x, y, z) < 32.0 * 32.0 && player.connection != null) {
                player.connection.send(packet);
                sent++;
            }
        }
        return sent;
    }

    public void save() {
        chunkSource.save();
        dataStorage.save();
    }
}
