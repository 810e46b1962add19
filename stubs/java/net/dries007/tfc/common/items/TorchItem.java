// Stand-in for TFC TorchItem: the torch item (standing and wall torch); a dropped torch that lands in water goes out and becomes a stick.
package net.dries007.tfc.common.items;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.StandingAndWallBlockItem;
import net.minecraft.world.level.block.Block;

public class TorchItem extends StandingAndWallBlockItem {
    public TorchItem(Block floorBlock, Block wallBlock, Item.Properties properties) {
        super(floorBlock, wallBlock, properties, Direction.DOWN);
    }

    @Override
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        if (!entity.level().isClientSide() && entity.isInWater()) {
            entity.setItem(new ItemStack(Items.STICK, stack.getCount()));
            return true;
        }
        return false;
    }
}
