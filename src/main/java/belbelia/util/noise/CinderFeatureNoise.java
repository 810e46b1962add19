package belbelia.util.noise;

import java.util.Map;

import net.dries007.tfc.world.Seed;
import net.dries007.tfc.world.region.Units;
import net.dries007.tfc.world.volcano.CenteredFeatureNoiseSampler;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

/**
 * Cinder cones for the Nether, which has no TFC biome extension: the cones sit on their own grid
 * and how many cells hold one depends on the Nether biome.
 */
public final class CinderFeatureNoise
{
    private static final int SPACING = Units.GRID_WIDTH_IN_BLOCK;
    private static final int RADIUS = 20;
    private static final long NETHER_SALT = 0x3C1DE5L;

    /**
     * Fraction of grid cells holding a cone, per Nether biome. Biomes not listed have none.
     */
    private static final Map<ResourceLocation, Float> NETHER_FREQUENCIES = Map.of(
        ResourceLocation.withDefaultNamespace("basalt_deltas"), 0.6f,
        ResourceLocation.withDefaultNamespace("nether_wastes"), 0.35f,
        ResourceLocation.withDefaultNamespace("soul_sand_valley"), 0.2f,
        ResourceLocation.withDefaultNamespace("crimson_forest"), 0.1f,
        ResourceLocation.withDefaultNamespace("warped_forest"), 0.1f
    );

    private CinderFeatureNoise() {}

    public static CenteredFeatureNoiseSampler cinderNether(Seed seed)
    {
        return new CenteredFeatureNoiseSampler(seed.seed() ^ NETHER_SALT, SPACING, RADIUS);
    }

    public static float getFrequency(Holder<Biome> biome)
    {
        for (Map.Entry<ResourceLocation, Float> entry : NETHER_FREQUENCIES.entrySet())
        {
            if (biome.is(entry.getKey()))
            {
                return entry.getValue();
            }
        }
        return 0f;
    }
}
