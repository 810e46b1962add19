// Stand-in for Minecraft ServerChunkCache: the server level's loaded chunks; loads them from disk or has the generator make them.
package net.minecraft.server.level;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.mojang.logging.LogUtils;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.storage.ChunkSerializer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

public class ServerChunkCache {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final Path chunkDir;
    private final Long2ObjectMap<LevelChunk> chunks = new Long2ObjectLinkedOpenHashMap<>();

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, Path chunkDir) {
        this.level = level;
        this.generator = generator;
        this.chunkDir = chunkDir;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    @Nullable
    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return chunks.get(ChunkPos.asLong(chunkX, chunkZ));
    }

    @Nullable
    public LevelChunk getChunk(int chunkX, int chunkZ, boolean load) {
        LevelChunk chunk = getChunkNow(chunkX, chunkZ);
        if (chunk != null || !load) {
            return chunk;
        }
        return load(chunkX, chunkZ);
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.containsKey(ChunkPos.asLong(chunkX, chunkZ));
    }

    public Collection<LevelChunk> getLoadedChunks() {
        return new ArrayList<>(chunks.values());
    }

    public int getLoadedChunksCount() {
        return chunks.size();
    }

    /**
     * Each chunk gets its own file here, while Minecraft groups chunks into region files of 32 by
     * 32.
     */
    private Path chunkFile(int chunkX, int chunkZ) {
        return chunkDir.resolve("c." + chunkX + "." + chunkZ + ".dat");
    }

    private LevelChunk load(int chunkX, int chunkZ) {
        ChunkPos pos = new ChunkPos(chunkX, chunkZ);
        Path file = chunkFile(chunkX, chunkZ);
        CompoundTag saved = null;
        if (Files.exists(file)) {
            try {
                saved = NbtIo.read(file);
            } catch (IOException e) {
                LOGGER.error("Could not read chunk {} of {}, generating it again", pos, level.dimension().location(), e);
            }
        }
        LevelChunk chunk;
        if (saved != null) {
            chunk = ChunkSerializer.readBlocks(level, pos, saved);
            chunks.put(pos.toLong(), chunk);
            level.loadPendingTicks(saved.getList("ticks", Tag.TAG_COMPOUND));
            for (Tag element : saved.getList("entities", Tag.TAG_COMPOUND)) {
                EntityType.create((CompoundTag) element, level).ifPresent(level::addFreshEntity);
            }
        } else {
            chunk = new LevelChunk(level, pos);
            // Generation runs in one synchronous step on the calling thread, whereas Minecraft
            // moves chunks through a series of generation statuses.
            generator.generate(level, chunk);
            chunk.recomputeHeightmaps();
            chunks.put(pos.toLong(), chunk);
        }
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, saved == null));
        return chunk;
    }

    public void save() {
        List<Entity> all = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (!(entity instanceof ServerPlayer) && !entity.isRemoved() && entity.shouldBeSaved()) {
                all.add(entity);
            }
        }
        try {
            Files.createDirectories(chunkDir);
        } catch (IOException e) {
            LOGGER.error("Could not create {}", chunkDir, e);
            return;
        }
        for (LevelChunk chunk : chunks.values()) {
            ChunkPos pos = chunk.getPos();
            List<Entity> inChunk = new ArrayList<>();
            for (Entity entity : all) {
                if (entity.blockPosition().getX() >> 4 == pos.x && entity.blockPosition().getZ() >> 4 == pos.z) {
                    inChunk.add(entity);
                }
            }
            // Entities are written into the chunk's own tag, while Minecraft keeps them in
            // separate entity storage.
            CompoundTag tag = ChunkSerializer.write(chunk, inChunk, level.savePendingTicks(pos.x, pos.z), HolderLookup.Provider.EMPTY);
            try {
                NbtIo.write(tag, chunkFile(pos.x, pos.z));
            } catch (IOException e) {
                LOGGER.error("Could not save chunk {} of {}", pos, level.dimension().location(), e);
            }
        }
    }
}
