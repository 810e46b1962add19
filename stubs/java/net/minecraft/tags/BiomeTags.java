// Stand-in for Minecraft BiomeTags: vanilla biome tags in use.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {
    public static final TagKey<Biome> INCREASED_FIRE_BURNOUT = TagKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("increased_fire_burnout"));

    private BiomeTags() {
    }
}
