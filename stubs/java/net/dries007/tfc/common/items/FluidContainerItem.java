// Stand-in for TFC FluidContainerItem: the base of TFC's fluid-holding items (buckets, jugs).
package net.dries007.tfc.common.items;

import net.minecraft.world.item.Item;

public class FluidContainerItem extends Item {
    public FluidContainerItem(Properties properties) {
        super(properties);
    }
}
