/*
 * Renders the lava or hot-spring region items in a square around a centre as a PNG. Each block
 * column becomes one pixel, and the file is saved in the server's screenshots folder. The async
 * methods run the same export on a newly started thread. Each item's colour comes from its string
 * hash, so an item keeps its colour across exports. Progress with an ETA is logged in 5% steps.
 */
package belbelia.util.regions;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;

import belbelia.BelbeLia;

public class ItemRegionHelperExporter
{
    public static void exportLavaRegionMapAsync(ServerLevel level, BlockPos center, int radius)
    {
        new Thread(() -> exportItemRegionMap(level, center, radius, true), "LavaRegionExporter").start();
    }

    public static void exportHotSpringsRegionMapAsync(ServerLevel level, BlockPos center, int radius)
    {
        new Thread(() -> exportItemRegionMap(level, center, radius, false), "HotSpringsRegionExporter").start();
    }

    public static void exportItemRegionMap(ServerLevel level, BlockPos center, int radius, boolean lava)
    {
        // Covers radius blocks on each side plus the centre, so radius 2 gives a 5 by 5 image.
        int size = radius * 2 + 1;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        // Held as a long so size squared does not overflow int for large radii.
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

                Item item = lava
                    ? ItemRegionHelper.getLavaItem(x, z)
                    : ItemRegionHelper.getHotSpringsItem(x, z);

                int color = itemColor(item);
                // Shifting by radius maps dx = -radius to pixel 0 and the centre to pixel radius.
                img.setRGB(dx + radius, dz + radius, color);

                processed++;
                int percent = (int)(processed * 100 / total);

                // nextLog starts at 5, so percent is at least 5 whenever the ETA divides by it.
                // One line is logged per pixel, and nextLog moves up by 5 each time.
                if (percent >= nextLog)
                {
                    long elapsed = System.currentTimeMillis() - start;
                    // Scales elapsed time by remaining over done. At 20% after 4000 ms this is
                    // 4000 * 80 / 20 = 16000 ms, logged as 16s.
                    long eta = elapsed * (100 - percent) / percent;
                    BelbeLia.LOGGER.info("{} region export: {}% (ETA {}s)",
                        lava ? "Lava" : "Hot springs",
                        percent,
                        eta / 1000);
                    nextLog += 5;
                }
            }
        }

        saveImage(level, img, lava ? "lava_region_map" : "hot_springs_region_map");
    }

    public static int itemColor(Item item)
    {
        // Deterministic random color based on item ID
        int hash = item.toString().hashCode();
        // The low 24 bits of the hash become the R, G and B bytes, and alpha is forced to opaque.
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
            // The millisecond timestamp keeps repeated exports from overwriting each other.
            String name = prefix + "_" + System.currentTimeMillis() + ".png";
            ImageIO.write(img, "png", dir.resolve(name).toFile());
            BelbeLia.LOGGER.info("Saved {} to screenshots/{}", prefix, name);
        }
        catch (IOException e)
        {
            // Write failures are only logged, so the export thread ends quietly.
            BelbeLia.LOGGER.error("Failed to save {}: {}", prefix, e.getMessage());
        }
    }
}
