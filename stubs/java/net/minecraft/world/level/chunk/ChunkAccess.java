// Stand-in for Minecraft ChunkAccess: a 16-wide column of sections with heightmaps and block entities.
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

public abstract class ChunkAccess {
    protected final ChunkPos chunkPos;
    protected final int minBuildHeight;
    protected final int height;
    protected final LevelChunkSection[] sections;
    protected final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    protected ChunkAccess(ChunkPos chunkPos, int minBuildHeight, int height) {
        this.chunkPos = chunkPos;
        this.minBuildHeight = minBuildHeight;
        this.height = height;
        this.sections = new LevelChunkSection[height >> 4];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection();
        }
        for (Heightmap.Types type : Heightmap.Types.values()) {
            heightmaps.put(type, new Heightmap(this, type));
        }
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    public int getMinBuildHeight() {
        return minBuildHeight;
    }

    public int getMaxBuildHeight() {
        return minBuildHeight + height;
    }

    public int getSectionIndex(int y) {
        return (y >> 4) - (minBuildHeight >> 4);
    }

    @Nullable
    public LevelChunkSection getSection(int index) {
        return index >= 0 && index < sections.length ? sections[index] : null;
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public BlockState getBlockState(int x, int y, int z) {
        LevelChunkSection section = getSection(getSectionIndex(y));
        return section == null ? Blocks.VOID_AIR.defaultBlockState() : section.getBlockState(x, y, z);
    }

    public BlockState getBlockState(BlockPos pos) {
        return getBlockState(pos.getX(), pos.getY(), pos.getZ());
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * Only the section is written: unlike Minecraft's LevelChunk.setBlockState, heightmaps and
     * block entities are left alone, and the old state is returned even when it equals the new
     * one.
     */
    @Nullable
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        LevelChunkSection section = getSection(getSectionIndex(pos.getY()));
        if (section == null) {
            return null;
        }
        return section.setBlockState(pos.getX(), pos.getY(), pos.getZ(), state);
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        return heightmaps.get(type).getFirstAvailable(x & 15, z & 15) - 1;
    }

    public void updateHeightmaps(int x, int y, int z, BlockState state) {
        for (Heightmap heightmap : heightmaps.values()) {
            heightmap.update(x & 15, y, z & 15, state);
        }
    }

    public void recomputeHeightmaps() {
        int top = sections.length - 1;
        while (top >= 0 && sections[top].hasOnlyAir()) {
            top--;
        }
        int startY = minBuildHeight + (top + 1) * 16 - 1;
        for (Heightmap heightmap : heightmaps.values()) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    heightmap.recomputeColumn(x, z, startY);
                }
            }
        }
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockEntity old = blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        if (old != null && old != blockEntity) {
            old.setRemoved();
        }
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity old = blockEntities.remove(pos);
        if (old != null) {
            old.setRemoved();
            }
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return Collections.unmodifiableMap(blockEntities);
    }
}
