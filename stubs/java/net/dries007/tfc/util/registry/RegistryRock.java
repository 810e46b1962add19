// Stand-in for TFC RegistryRock: a rock kind with its blocks and categories.
package net.dries007.tfc.util.registry;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;

import net.dries007.tfc.common.blocks.rock.Rock;
import net.dries007.tfc.common.blocks.rock.RockCategory;
import net.dries007.tfc.common.blocks.rock.RockDisplayCategory;

public interface RegistryRock {
    Supplier<? extends Block> getBlock(Rock.BlockType type);

    String getSerializedName();

    RockCategory category();

    RockDisplayCategory displayCategory();
}
