package belbelia.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

import belbelia.util.TFCVHelpers;

public class TFCVTags
{
    public static class Blocks
    {
        /**
         * Blocks that a tremor may bring down. Blocks without a collapse recipe fall in place.
         */
        public static final TagKey<Block> CAN_TRIGGER_COLLAPSE_TREMOR = create("can_trigger_collapse_tremor");

        private static TagKey<Block> create(String id)
        {
            return TagKey.create(Registries.BLOCK, TFCVHelpers.identifier(id));
        }
    }

    public static class Items
    {
        /**
         * Items that react with lava as if they were water when thrown into it.
         */
        public static final TagKey<Item> WET = create("wet");

        private static TagKey<Item> create(String id)
        {
            return TagKey.create(Registries.ITEM, TFCVHelpers.identifier(id));
        }
    }

    public static class Fluids
    {
        /**
         * Water-like fluids that flow as finite fluids while finite water is enabled.
         */
        public static final TagKey<Fluid> FINITE_FLUIDS = create("finite_fluids");

        private static TagKey<Fluid> create(String id)
        {
            return TagKey.create(Registries.FLUID, TFCVHelpers.identifier(id));
        }
    }
}
