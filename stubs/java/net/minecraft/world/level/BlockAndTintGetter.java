// Stand-in for Minecraft BlockAndTintGetter: a block getter that renderers colour blocks from.
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
