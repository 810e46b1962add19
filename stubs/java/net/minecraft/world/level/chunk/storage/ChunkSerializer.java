// Stand-in for Minecraft ChunkSerializer: writes a chunk's blocks (per-section palette), block entities, entities and pending ticks to NBT and back.
package net.minecraft.world.level.chunk.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

public final class ChunkSerializer {
    private ChunkSerializer() {
    }

    /**
     * Uses a layout of its own, unlike Minecraft's ChunkSerializer, which keys each section by its
     * Y, keeps block states as a palette with bit-packed longs under block_states, and stores
     * entities apart from chunk data.
     */
    public static CompoundTag write(LevelChunk chunk, List<Entity> entities, ListTag pendingTicks, HolderLookup.Provider registries) {
        CompoundTag root = new CompoundTag();
        root.putInt("xPos", chunk.getPos().x);
        root.putInt("zPos", chunk.getPos().z);
        ListTag sections = new ListTag();
        LevelChunkSection[] array = chunk.getSections();
        for (int i = 0; i < array.length; i++) {
            LevelChunkSection section = array[i];
            if (section.hasOnlyAir()) {
                continue;
            }
            Map<BlockState, Integer> palette = new HashMap<>();
            ListTag paletteTag = new ListTag();
            int[] data = new int[4096];
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        BlockState state = section.getBlockState(x, y, z);
                        Integer index = palette.get(state);
                        if (index == null) {
                            index = palette.size();
                            palette.put(state, index);
                            paletteTag.add(NbtUtils.writeBlockState(state));
                        }
                        data[y << 8 | z << 4 | x] = index;
                    }
                }
            }
            CompoundTag sectionTag = new CompoundTag();
            sectionTag.putInt("index", i);
            sectionTag.put("palette", paletteTag);
            sectionTag.putIntArray("data", data);
            sections.add(sectionTag);
        }
        root.put("sections", sections);
        ListTag blockEntities = new ListTag();
        for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
            blockEntities.add(blockEntity.saveWithId(registries));
        }
        root.put("block_entities", blockEntities);
        ListTag entityList = new ListTag();
        for (Entity entity : entities) {
            entityList.add(entity.saveWithId(new CompoundTag()));
        }
        root.put("entities", entityList);
        root.put("ticks", pendingTicks);
        return root;
    }

    public static LevelChunk readBlocks(Level level, ChunkPos pos, CompoundTag root) {
        LevelChunk chunk = new LevelChunk(level, pos);
        for (Tag element : root.getList("sections", Tag.TAG_COMPOUND)) {
            CompoundTag sectionTag = (CompoundTag) element;
            int index = sectionTag.getInt("index");
            LevelChunkSection section = chunk.getSection(index);
            if (section == null) {
                continue;
            }
            List<BlockState> palette = new ArrayList<>();
            for (Tag stateTag : sectionTag.getList("palette", Tag.TAG_COMPOUND)) {
                palette.add(NbtUtils.readBlockState((CompoundTag) stateTag));
            }
            int[] data = sectionTag.getIntArray("data");
            for (int i = 0; i < data.length && i < 4096; i++) {
                int p = data[i];
                if (p >= 0 && p < palette.size()) {
                    section.setBlockState(i & 15, i >> 8 & 15, i >> 4 & 15, palette.get(p));
                }
            }
        }
        chunk.recomputeHeightmaps();
        for (Tag element : root.getList("block_entities", Tag.TAG_COMPOUND)) {
            CompoundTag tag = (CompoundTag) element;
            BlockPos bePos = new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
            // The registries are ignored here, whereas Minecraft passes the level's registry
            // access when loading block entities.
            BlockEntity blockEntity = BlockEntity.loadStatic(bePos, chunk.getBlockState(bePos), tag, HolderLookup.Provider.EMPTY);
            if (blockEntity != null) {
                blockEntity.setLevel(level);
                chunk.setBlockEntity(blockEntity);
            }
        }
        return chunk;
    }
}
