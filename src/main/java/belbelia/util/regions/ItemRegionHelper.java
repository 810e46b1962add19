/*
 * Assigns ore items to large cellular regions, one map for lava and one for hot springs. init must
 * run before any getter because the maps stay null until then. Lava regions draw from every cached
 * ore item, while hot-spring regions use only the minerals accepted by isHotSpringOre. Lookups use
 * X and Z only, so the result is the same at every height.
 */
package belbelia.util.regions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

import tfcregistryapi.util.registry.RegistryOre;

import belbelia.common.blocks.rock.Mineral;
import belbelia.util.noise.DensityCellular2D;

public final class ItemRegionHelper
{
    public static VoronoiRegionMap<Item> LAVA, HOT_SPRINGS;
    public static DensityCellular2D densityLava, densityHotSprings;
    public static final double regionSizeLava = 400;
    public static final double regionSizeHotSprings = 200;

    public static void init(long seed, Map<Item, RegistryOre> cache)
    {
        // Lava cells hold 1 to 30 feature points and hot-spring cells 1 to 40. The seed offsets
        // match the ones given to the region maps below.
        densityLava = new DensityCellular2D(seed + 98, regionSizeLava, 1, 1, 30).spread(1);
        densityHotSprings = new DensityCellular2D(seed + 56732, regionSizeHotSprings, 1, 1, 40).spread(1);

        List<Item> lava = new ArrayList<>(cache.keySet());
        // Sorting by registry id fixes the item order whatever order the map iterates in, so the
        // same seed and cache give the same regions.
        lava.sort(Comparator.comparing(item -> BuiltInRegistries.ITEM.getKey(item).toString()));
        // Filtered from the sorted list, so hot-spring items keep the same id order.
        List<Item> hotSprings = lava.stream().filter(item -> isHotSpringOre(item, cache.get(item))).toList();
        LAVA = new VoronoiRegionMap<>(seed + 98, lava, densityLava);
        HOT_SPRINGS = new VoronoiRegionMap<>(seed + 56732, hotSprings, densityHotSprings);
    }

    public static boolean isHotSpringOre(Item item, RegistryOre ore)
    {
        // Only Mineral ores can qualify, and among them only the four listed cases.
        if (ore instanceof Mineral mineral)
        {
            return switch (mineral)
            {
                case SALMIAK, SALTPETER, CALCITE, SALT -> true;
                default -> false;
            };
        }
        return false;
    }

    public static Item getLavaItem(BlockPos pos)
    {
        return LAVA.get(pos.getX(), pos.getZ());
    }

    public static Item getLavaItem(double x, double z)
    {
        return LAVA.get(x, z);
    }

    public static Item getHotSpringsItem(BlockPos pos)
    {
        return HOT_SPRINGS.get(pos.getX(), pos.getZ());
    }

    public static Item getHotSpringsItem(double x, double z)
    {
        return HOT_SPRINGS.get(x, z);
    }
}
