// Stand-in for Minecraft LevelRenderer: only the light lookup (sky light where the sky is visible, block light from emitting blocks).
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.Level;

public class LevelRenderer {
    public static int getLightColor(BlockAndTintGetter level, BlockPos pos) {
        int block = level.getBlockState(pos).getLightEmission();
        int sky = level instanceof Level l && l.canSeeSky(pos) ? 15 : 0;
        return LightTexture.pack(Math.min(15, Math.max(0, block)), sky);
    }
}
