// Stand-in for NeoForge Tags: the common ("c" namespace) tag keys the mod reads.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

/**
 * Declares only these four common keys, whereas NeoForge's Tags holds many more in each nested
 * class.
 */
public class Tags {
    private Tags() {
    }

    private static ResourceLocation common(String path) {
        return ResourceLocation.fromNamespaceAndPath("c", path);
    }

    public static class Blocks {
        public static final TagKey<Block> ORES = TagKey.create(Registries.BLOCK, common("ores"));
    }

    public static class Items {
        public static final TagKey<Item> ORES = TagKey.create(Registries.ITEM, common("ores"));
    }

    public static class Fluids {
        public static final TagKey<Fluid> LAVA = TagKey.create(Registries.FLUID, common("lava"));
        public static final TagKey<Fluid> WATER = TagKey.create(Registries.FLUID, common("water"));
    }
}
