// Stand-in for TFC TFCBiomes: the overworld biomes, each with a BiomeExtension that enables the volcano features.
package net.dries007.tfc.world.biome;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TFCBiomes {
    public static final DeferredRegister<Biome> BIOMES = DeferredRegister.create(Registries.BIOME, "tfc");
    private static final Map<Biome, BiomeExtension> EXTENSIONS = new ConcurrentHashMap<>();

    /**
     * Every biome in this stub gets the same volcanic extension with a fixed 0.35 frequency,
     * unlike TFC, where only some biomes are volcanic.
     */
    public static final BiomeExtension VOLCANIC = new BiomeExtension(true, 0.35f);

    public static final DeferredHolder<Biome, Biome> PLAINS = register("plains", 0.8f, VOLCANIC);
    public static final DeferredHolder<Biome, Biome> HILLS = register("hills", 0.6f, VOLCANIC);

    private TFCBiomes() {}

    private static DeferredHolder<Biome, Biome> register(String name, float temperature, BiomeExtension ext) {
        return BIOMES.register(name, () -> {
            Biome biome = new Biome(temperature);
            EXTENSIONS.put(biome, ext);
            return biome;
        });
    }

    /**
     * The level argument is ignored here, and the extension is found by biome identity in a map
     * filled when each biome is built. TFC instead looks the biome up through the level's
     * registries.
     */
    public static boolean hasExtension(LevelAccessor level, Biome biome) {
        return biome != null && EXTENSIONS.containsKey(biome);
    }

    public static BiomeExtension getExtensionOrThrow(LevelAccessor level, Biome biome) {
        BiomeExtension ext = biome == null ? null : EXTENSIONS.get(biome);
        if (ext == null) {
            throw new NoSuchElementException("No TFC biome extension for " + biome);
        }
        return ext;
    }
}
