// Stand-in for Minecraft Biomes: keys of the vanilla biomes the stand-ins use, and their built-in values.
package net.minecraft.world.level.biome;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Biomes {
    public static final ResourceKey<Biome> PLAINS = register("plains", 0.8F);
    public static final ResourceKey<Biome> NETHER_WASTES = register("nether_wastes", 2.0F);

    private Biomes() {
    }

    /**
     * Minecraft's Biomes only creates keys; this stub also registers a Biome with the given
     * temperature when the id is absent.
     */
    private static ResourceKey<Biome> register(String name, float temperature) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        if (!BuiltInRegistries.BIOME.containsKey(id)) {
            Registry.register(BuiltInRegistries.BIOME, id, new Biome(temperature));
        }
        return ResourceKey.create(Registries.BIOME, id);
    }
}
