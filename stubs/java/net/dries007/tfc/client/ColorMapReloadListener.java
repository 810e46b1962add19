// Stand-in for TFC ColorMapReloadListener: loads a 256x256 colour map PNG from the classpath assets and hands its pixels to a consumer.
package net.dries007.tfc.client;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;

public class ColorMapReloadListener implements PreparableReloadListener {
    private final Consumer<int[]> consumer;
    private final ResourceLocation location;

    public ColorMapReloadListener(Consumer<int[]> consumer, ResourceLocation location) {
        this.consumer = consumer;
        this.location = location;
    }

    /** Reads assets/ns/path and passes its ARGB pixels (row by row) on; a missing or unreadable map is skipped. */
    @Override
    public boolean reload() {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        try (InputStream in = ColorMapReloadListener.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return false;
            }
            BufferedImage image = ImageIO.read(in);
            if (image == null) {
                return false;
            }
            consumer.accept(image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth()));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public String getName() {
        return "ColorMapReloadListener[" + location + "]";
    }
}
