/*
 * Persists per-dimension tremor state on the server: active tremor events keyed by their centre
 * position, and sets of volcano cluster info. get returns the stored instance from the level's
 * data storage. If there is none, it loads one from disk or builds an empty one. save writes both
 * maps under "Centers" and "Active" compound tags. Each tag is keyed by dimension id, and each
 * value is a list of the entries' own NBT. load reverses exactly that layout. Both maps are
 * public, so other code changes them directly.
 */
package belbelia.util;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class TremorSavedData extends SavedData
{
    /**
     * Name under which the level's data storage keeps this data, passed to computeIfAbsent.
     */
    public static final String ID = "belbelia_tremors";

    /** Track active tremor events by their center positions */
    public final Object2ObjectOpenHashMap<ResourceKey<Level>, Object2ObjectOpenHashMap<BlockPos, TremorEvent>> active;
    /** Track centers of volcano clusters */
    public final Object2ObjectOpenHashMap<ResourceKey<Level>, Set<TremorEvent.VolcanoInfo>> volcanoInfo;

    public TremorSavedData()
    {
        this.active = new Object2ObjectOpenHashMap<>();
        this.volcanoInfo = new Object2ObjectOpenHashMap<>();
    }

    /**
     * Dimension keys are parsed back from the id strings save wrote, so an id that is not a valid
     * resource location throws here.
     */
    public static TremorSavedData load(CompoundTag nbt, HolderLookup.Provider registries)
    {
        TremorSavedData data = new TremorSavedData();

        CompoundTag centersTag = nbt.getCompound("Centers");
        for (String dim : centersTag.getAllKeys())
        {
            ResourceKey<Level> key = ResourceKey.create(
                Registries.DIMENSION,
                ResourceLocation.parse(dim)
            );
            // Volcano sets are concurrent key sets, while each dimension's active-event map is a
            // plain hash map.
            Set<TremorEvent.VolcanoInfo> set = ConcurrentHashMap.newKeySet();
            ListTag list = centersTag.getList(dim, Tag.TAG_COMPOUND);
            for (Tag t : list)
            {
                // The list was read with TAG_COMPOUND, so every element is a compound and the cast
                // holds.
                CompoundTag centerTag = (CompoundTag) t;
                TremorEvent.VolcanoInfo info = TremorEvent.VolcanoInfo.fromNBT(centerTag);
                set.add(info);
            }
            data.volcanoInfo.put(key, set);
        }

        CompoundTag activeTag = nbt.getCompound("Active");
        for (String dim : activeTag.getAllKeys())
        {
            ResourceKey<Level> key = ResourceKey.create(
                Registries.DIMENSION,
                ResourceLocation.parse(dim)
            );
            Object2ObjectOpenHashMap<BlockPos, TremorEvent> map = new Object2ObjectOpenHashMap<>();
            ListTag list = activeTag.getList(dim, Tag.TAG_COMPOUND);
            for (Tag t : list)
            {
                CompoundTag tremorTag = (CompoundTag) t;
                TremorEvent e = TremorEvent.fromNBT(tremorTag);
                // The centre is the map key, so an event whose centre comes back null is dropped.
                if (e.center != null)
                {
                    map.put(e.center, e);
                }
            }
            data.active.put(key, map);
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider registries)
    {
        // --- Save centers ---
        CompoundTag centersTag = new CompoundTag();
        for (var entry : volcanoInfo.object2ObjectEntrySet())
        {
            ListTag list = new ListTag();
            for (TremorEvent.VolcanoInfo info : entry.getValue())
            {
                list.add(info.toNBT());
            }
            // Each dimension's list is stored under its id string, the same form load parses back.
            centersTag.put(entry.getKey().location().toString(), list);
        }
        nbt.put("Centers", centersTag);

        // --- Save active tremors ---
        CompoundTag activeTag = new CompoundTag();
        for (var entry : active.object2ObjectEntrySet())
        {
            ListTag list = new ListTag();
            // Only the events are written, not their position keys. On load each key is rebuilt
            // from the event's own center field.
            for (TremorEvent e : entry.getValue().values())
            {
                list.add(e.toNBT());
            }
            activeTag.put(entry.getKey().location().toString(), list);
        }
        nbt.put("Active", activeTag);

        return nbt;
    }

    /**
     * Reuses the stored instance when present. Otherwise it loads from disk through load, or
     * creates an empty instance with the constructor.
     */
    public static TremorSavedData get(ServerLevel level)
    {
        return level.getDataStorage().computeIfAbsent(
            new SavedData.Factory<>(TremorSavedData::new, TremorSavedData::load),
            ID
        );
    }
}
