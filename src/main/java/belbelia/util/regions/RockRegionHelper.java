/*
 * A single shared instance is built from the world seed by initRegions, and getRegions returns
 * null until then. Construction first fills the static intrusive and extrusive rock lists from
 * registered rocks' categories. It then builds one region map per list, each with its own seed
 * offset and density noise. getIgneousRockAt gives intrusive rock below the column's ocean-floor
 * heightmap and extrusive rock at or above it.
 */
package belbelia.util.regions;

import java.util.ArrayList;
import java.util.List;

import net.dries007.tfc.util.registry.RegistryRock;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;

import tfcregistryapi.util.RockRegistryHelper;

import belbelia.util.noise.DensityCellular2D;

/**
 * Assigns intrusive and extrusive igneous rocks to regions using a Voronoi diagram with density based on OpenSimplex noise.
 */
public final class RockRegionHelper
{
    public static RockRegionHelper INSTANCE;

    public final VoronoiRegionMap<RegistryRock> intrusiveMap;
    public final VoronoiRegionMap<RegistryRock> extrusiveMap;
    public final DensityCellular2D densityNoiseIntrusive;
    public final DensityCellular2D densityNoiseExtrusive;
    /**
     * Static and shared by every instance, so they are filled once and reused by later
     * constructions.
     */
    public static final List<RegistryRock> intrusiveRocks = new ArrayList<>();
    public static final List<RegistryRock> extrusiveRocks = new ArrayList<>();
    public final double regionSizeIntrusive;
    public final double regionSizeExtrusive;

    public RockRegionHelper(long seed)
    {
        // The rock lists must be loaded before the region maps are built from them
        loadIgneousRocks();

        this.regionSizeIntrusive = 800;
        this.regionSizeExtrusive = 700;

        // Spread multiplies the scaled coordinates, so intrusive cells span about 800 / 0.9 ≈ 889
        // blocks and extrusive cells about 700 / 1.1 ≈ 636. Both allow 1 to 50 points per cell.
        this.densityNoiseIntrusive = new DensityCellular2D(seed + 7653, regionSizeIntrusive, 1, 1, 50).spread(0.9);
        this.densityNoiseExtrusive = new DensityCellular2D(seed + 126, regionSizeExtrusive, 1, 1, 50).spread(1.1);

        this.intrusiveMap = new VoronoiRegionMap<>(seed + 7653, intrusiveRocks, densityNoiseIntrusive);
        this.extrusiveMap = new VoronoiRegionMap<>(seed + 126, extrusiveRocks, densityNoiseExtrusive);
    }


    public static void initRegions(long seed)
    {
        INSTANCE = new RockRegionHelper(seed);
    }

    public static RockRegionHelper getRegions()
    {
        return INSTANCE;
    }

    public static void loadIgneousRocks()
    {
        // This guard makes loading happen only while both lists are empty, so a later seed reuses
        // the lists already built.
        if (intrusiveRocks.isEmpty() && extrusiveRocks.isEmpty())
        {
            for (RegistryRock rock : RockRegistryHelper.getAllRockValues())
            {
                // Any other category matches neither case and is skipped.
                switch (rock.displayCategory())
                {
                    case MAFIC_IGNEOUS_INTRUSIVE, INTERMEDIATE_IGNEOUS_INTRUSIVE, FELSIC_IGNEOUS_INTRUSIVE -> intrusiveRocks.add(rock);
                    case FELSIC_IGNEOUS_EXTRUSIVE, MAFIC_IGNEOUS_EXTRUSIVE, INTERMEDIATE_IGNEOUS_EXTRUSIVE -> extrusiveRocks.add(rock);
                }
            }
        }
    }

    public RegistryRock getIntrusiveRockAt(double x, double z)
    {
        return intrusiveMap.get(x, z);
    }

    public RegistryRock getIntrusiveRockAt(BlockPos pos)
    {
        return intrusiveMap.get(pos.getX(), pos.getZ());
    }

    public RegistryRock getExtrusiveRockAt(double x, double z)
    {
        return extrusiveMap.get(x, z);
    }

    public RegistryRock getExtrusiveRockAt(BlockPos pos)
    {
        return extrusiveMap.get(pos.getX(), pos.getZ());
    }

    public RegistryRock getIgneousRockAt(LevelAccessor level, BlockPos pos)
    {
        // With an ocean-floor height of 64, Y 63 gets intrusive rock and Y 64 gets extrusive rock.
        int surfaceY = level.getHeightmapPos(Heightmap.Types.OCEAN_FLOOR, pos).getY();
        if (pos.getY() < surfaceY)
        {
            return getIntrusiveRockAt(pos);
        }
        return getExtrusiveRockAt(pos);
    }
}
