// Stand-in for Minecraft DimensionDataStorage: loads and caches a dimension's saved data from <dim>/data/<id>.dat.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    private Path getDataFile(String id) {
        return dataFolder.resolve(id + ".dat");
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String id) {
        T data = get(factory, id);
        if (data == null) {
            data = factory.constructor().get();
            cache.put(id, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String id) {
        SavedData cached = cache.get(id);
        if (cached == null && !cache.containsKey(id)) {
            cached = read(factory, id);
            cache.put(id, cached);
        }
        return (T) cached;
    }

    private <T extends SavedData> T read(SavedData.Factory<T> factory, String id) {
        Path file = getDataFile(id);
        if (!Files.exists(file)) {
            return null;
        }
        try {
            // Runs no data fixer on the tag before deserializing, whereas Minecraft upgrades the
            // file's tag from its stored data version first.
            CompoundTag root = NbtIo.read(file);
            return root == null ? null : factory.deserializer().apply(root.getCompound("data"), registries);
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Error loading saved data: {}", id, e);
            return null;
        }
    }

    public void set(String id, SavedData data) {
        cache.put(id, data);
    }

    public void save() {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().save(getDataFile(entry.getKey()), registries);
            }
        }
    }
}
