// Stand-in for TFC ItemCapabilities: TFC's item capabilities (the fluid container one).
package net.dries007.tfc.common.capabilities;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.ItemCapability;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

public final class ItemCapabilities {
    public static final ItemCapability<IFluidHandlerItem, Void> FLUID = ItemCapability.createVoid(ResourceLocation.fromNamespaceAndPath("tfc", "fluid_item"), IFluidHandlerItem.class);

    private ItemCapabilities() {}
}
