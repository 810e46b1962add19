/*
 * Renders the intrusive or extrusive rock regions in a square around a centre as a PNG. Each block
 * column becomes one pixel, and the file is saved in the server's screenshots folder. The async
 * method runs the same export on a newly started thread. If the regions have not been initialised,
 * it logs an error and writes nothing. Each rock's colour comes from its serialized name's hash,
 * and progress with an ETA is logged in 5% steps.
 */
package belbelia.util.regions;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.dries007.tfc.util.registry.RegistryRock;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import belbelia.BelbeLia;

public class RockRegionHelperExporter
{
    public static void exportRockRegionMapAsync(ServerLevel level, BlockPos center, int radius, boolean extrusive)
    {
        new Thread(() -> exportRockRegionMap(level, center, radius, extrusive), "RockRegionExporter").start();
    }

    public static void exportRockRegionMap(ServerLevel level, BlockPos center, int radius, boolean extrusive)
    {
        RockRegionHelper regions = RockRegionHelper.getRegions();
        // getRegions is null until initRegions has run.
        if (regions == null)
        {
            BelbeLia.LOGGER.error("RockRegionHelper not initialized!");
            return;
        }

        // Radius blocks on each side plus the centre, so radius 10 gives a 21 by 21 image.
        int size = radius * 2 + 1;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);

        long total = (long) size * size;
        long processed = 0;
        long start = System.currentTimeMillis();
        int nextLog = 5;

        for (int dx = -radius; dx <= radius; dx++)
        {
            for (int dz = -radius; dz <= radius; dz++)
            {
                int x = center.getX() + dx;
                int z = center.getZ() + dz;

                // Y is fixed at 0 because these lookups read only X and Z.
                RegistryRock rock = extrusive
                    ? regions.getExtrusiveRockAt(new BlockPos(x, 0, z))
                    : regions.getIntrusiveRockAt(new BlockPos(x, 0, z));

                int color = rockColor(rock);
                img.setRGB(dx + radius, dz + radius, color);

                processed++;
                int percent = (int)(processed * 100 / total);

                // Starting nextLog at 5 keeps percent above zero when it becomes the ETA divisor.
                if (percent >= nextLog)
                {
                    long elapsed = System.currentTimeMillis() - start;
                    // At 50% after 30000 ms the ETA is 30000 * 50 / 50 = 30000 ms, logged as 30s.
                    long eta = elapsed * (100 - percent) / percent;
                    BelbeLia.LOGGER.info("Rock map export: {}% (ETA {}s)", percent, eta / 1000);
                    nextLog += 5;
                }
            }
        }

        String rockPrefix = extrusive ? "extrusive" : "intrusive";
        saveImage(level, img, rockPrefix + "_rock_region_map");
    }

    public static int rockColor(RegistryRock rock)
    {
        // Deterministic random color based on rock name
        int hash = rock.getSerializedName().hashCode();
        // The low 24 bits of the name hash become R, G and B, with alpha fixed to opaque.
        int r = (hash >> 16) & 0xFF;
        int g = (hash >> 8) & 0xFF;
        int b = hash & 0xFF;
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    public static void saveImage(ServerLevel level, BufferedImage img, String prefix)
    {
        try
        {
            Path dir = level.getServer().getServerDirectory().resolve("screenshots");
            Files.createDirectories(dir);
            // Timestamped names keep successive exports of the same kind from overwriting each
            // other.
            String name = prefix + "_" + System.currentTimeMillis() + ".png";
            ImageIO.write(img, "png", dir.resolve(name).toFile());
            BelbeLia.LOGGER.info("Saved {} to screenshots/{}", prefix, name);
        }
        catch (IOException e)
        {
            // Failures are logged and not rethrown, so the export thread ends without propagating
            // the error.
            BelbeLia.LOGGER.error("Failed to save {}: {}", prefix, e.getMessage());
        }
    }
}
