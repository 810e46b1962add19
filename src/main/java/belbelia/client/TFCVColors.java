/*
 * Produces tint colors for burnt grass from a 256×256 colormap. A block's charred level picks the
 * column and position-seeded noise picks the row, so adjacent blocks at the same char level vary
 * smoothly. The cache array is replaced by the reload listener registered in ClientEventHandler,
 * and getBurntGrassColorFromPos-style lookups read it directly. blendTint mixes a base color
 * toward a burn color by the charred amount.
 */
package belbelia.client;

import net.dries007.tfc.world.noise.OpenSimplex2D;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import belbelia.common.blocks.TFCVBlockStateProperties;
import belbelia.util.TFCVHelpers;

public final class TFCVColors
{
    // Colormaps
    public static final ResourceLocation BURNT_GRASS_COLORS_LOCATION = TFCVHelpers.identifier("textures/colormap/burnt_grass.png");
    /**
     * 65536 entries, indexed as x | (y << 8), with both x and y in 0..255.
     */
    public static final int COLORMAP_SIZE = 256 * 256;

    // Caches
    public static int[] BURNT_GRASS_COLORS_CACHE = new int[COLORMAP_SIZE];

    // adjust these to change the ‘feel’
    public static final OpenSimplex2D NOISE =
            new OpenSimplex2D(1337)
                    .octaves(2);

    /**
     * Stores the given array itself as the cache used by later lookups.
     */
    public static void setBurntGrassColors(int[] grassColorsCache)
    {
        BURNT_GRASS_COLORS_CACHE = grassColorsCache;
    }

    /**
     * Only tint indices 0 and 1 are tinted, and -1 leaves a layer untinted. White is returned when
     * there is no position, level or CHARRED property, as for items in menus.
     */
    public static int getBurntGrassColor(@Nullable BlockPos pos, int tintIndex)
    {
        // untinted layer
        if (tintIndex != 0 && tintIndex != 1) return -1;

        // Menus/Items
        if (pos == null) return 0xFFFFFF;

        Level level = ClientHelpers.getLevel();
        if (level == null) return 0xFFFFFF;

        BlockState state = level.getBlockState(pos);
        if (!state.hasProperty(TFCVBlockStateProperties.CHARRED)) return 0xFFFFFF;

        int charred = state.getValue(TFCVBlockStateProperties.CHARRED);
        return getColor(pos, charred);
    }

    public static int getColor(BlockPos pos, int charred)
    {
        return getBurntColorFromCharredAndNoise(BURNT_GRASS_COLORS_CACHE, pos, charred);
    }

    public static int getBurntColorFromCharredAndNoise(int[] colorCache, BlockPos pos, int charred)
    {
        // 1..10 -> [0..255]
        int xIndex = (int)(((charred - 1) / 9.0f) * 255.0);

        int x = pos.getX();
        int z = pos.getZ();

        // secondary noise layer, takes negative values
        double noise =
                NOISE.noise(x, z) * 0.7 +
                        NOISE.noise(x * 0.3, z * 0.3) * 0.3;

        // [-1..1] -> [0..255]
        int yIndex = (int)(((noise + 1.0) * 0.5) * 255.0);

        // boundary conditions
        xIndex = Mth.clamp(xIndex, 0, 255);
        yIndex = Mth.clamp(yIndex, 0, 255);
        // charred 10 and row 127 give index 255 | (127 << 8) = 32767.
        return colorCache[xIndex | (yIndex << 8)];
    }

    public static int blendTint(int baseColor, int burnColor, int charred, double burnWeight)
    {
        // normalized 0..1
        float t = Mth.clamp(charred / 10.0f, 0.0f, 1.0f);

        // With charred 5 and burnWeight 2, t is 0.5, so w and baseInfluence are both 0.25. Higher
        // weights pull mid-range char levels toward neither color.
        float w = (float)Math.pow(t, burnWeight);
        float baseInfluence = (float)Math.pow(1.0f - t, burnWeight);

        float baseR = ((baseColor >> 16) & 255) / 255.0f;
        float baseG = ((baseColor >> 8)  & 255) / 255.0f;
        float baseB = ( baseColor        & 255) / 255.0f;

        // --- Desaturate grass ---
        float gray = (baseR + baseG + baseB) / 3.0f;
        // The grass is always moved at least 55% toward gray, reaching full gray as w approaches
        // 1.
        float desat = 0.55f + w * 0.45f;
        baseR = Mth.lerp(desat, baseR, gray);
        baseG = Mth.lerp(desat, baseG, gray);
        baseB = Mth.lerp(desat, baseB, gray);

        // --- Burn color ---
        float burnR = ((burnColor >> 16) & 255) / 255.0f;
        float burnG = ((burnColor >> 8)  & 255) / 255.0f;
        float burnB = ( burnColor        & 255) / 255.0f;

        // The result is weighted between burn and desaturated base by baseInfluence. At charred 0
        // it is pure base, and at 10 pure burn; alpha is dropped from the output.
        float r = burnR * (1.0f - baseInfluence) + baseR * baseInfluence;
        float g = burnG * (1.0f - baseInfluence) + baseG * baseInfluence;
        float b = burnB * (1.0f - baseInfluence) + baseB * baseInfluence;
        return ((int)(r * 255.0f) << 16)
                | ((int)(g * 255.0f) << 8)
                |  (int)(b * 255.0f);
    }
}
