// Stand-in for TFC RockSettings: the blocks of one rock layer.
package net.dries007.tfc.world.settings;

import net.minecraft.world.level.block.Block;

import net.dries007.tfc.common.blocks.TFCBlocks;
import net.dries007.tfc.common.blocks.rock.Rock;

public record RockSettings(Rock rock, Block raw, Block hardened, Block cobble, Block gravel) {
    public static RockSettings of(Rock rock) {
        return new RockSettings(rock, TFCBlocks.rock(rock, Rock.BlockType.RAW), TFCBlocks.rock(rock, Rock.BlockType.HARDENED),
            TFCBlocks.rock(rock, Rock.BlockType.COBBLE), TFCBlocks.rock(rock, Rock.BlockType.GRAVEL));
    }
}
