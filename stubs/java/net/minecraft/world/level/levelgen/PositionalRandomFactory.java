// Stand-in for Minecraft PositionalRandomFactory: derives a random source from a block position.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public interface PositionalRandomFactory {
    RandomSource at(int x, int y, int z);
}
