// Stand-in for TFC TFCTags: the TFC tag keys (data in data/tfc/tags).
package net.dries007.tfc.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

/**
 * Only a few of TFC's block, item and fluid tag keys are declared here.
 */
public final class TFCTags {
    private TFCTags() {}

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("tfc", path);
    }

    public static final class Blocks {
        public static final TagKey<Block> CAN_TRIGGER_COLLAPSE = tag("can_trigger_collapse");
        public static final TagKey<Block> CAN_BE_SNOW_PILED = tag("can_be_snow_piled");
        public static final TagKey<Block> SINGLE_BLOCK_REPLACEABLE = tag("single_block_replaceable");
        public static final TagKey<Block> GRASS = tag("grass");
        public static final TagKey<Block> DIRT = tag("dirt");
        public static final TagKey<Block> FARMLANDS = tag("farmlands");
        public static final TagKey<Block> CLAYS = tag("clays");
        public static final TagKey<Block> NOT_SOLID_SUPPORTING = tag("not_solid_supporting");

        private Blocks() {}

        private static TagKey<Block> tag(String path) {
            return TagKey.create(Registries.BLOCK, id(path));
        }
    }

    public static final class Items {
        public static final TagKey<Item> ORE_PIECES = TagKey.create(Registries.ITEM, id("ore_pieces"));

        private Items() {}
    }

    public static final class Fluids {
        public static final TagKey<Fluid> LAVA_LIKE = tag("lava_like");
        public static final TagKey<Fluid> WATER_LIKE = tag("water_like");
        public static final TagKey<Fluid> SALT_WATER = tag("salt_water");
        public static final TagKey<Fluid> ANY_INFINITE_WATER = tag("any_infinite_water");

        private Fluids() {}

        private static TagKey<Fluid> tag(String path) {
            return TagKey.create(Registries.FLUID, id(path));
        }
    }
}
