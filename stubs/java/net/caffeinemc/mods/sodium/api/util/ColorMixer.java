// Stand-in for Sodium ColorMixer: per-channel arithmetic on packed ARGB colours.
package net.caffeinemc.mods.sodium.api.util;

public class ColorMixer {
    public static int mulComponentWise(int a, int b) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int ca = (a >>> shift) & 0xFF;
            int cb = (b >>> shift) & 0xFF;
            result |= ((ca * cb + 127) / 255) << shift;
        }
        return result;
    }
}
