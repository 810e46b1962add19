// Stand-in for NeoForge IFluidHandlerItem: the fluid handler an item stack exposes through its fluid capability.
package net.neoforged.neoforge.fluids.capability;

public interface IFluidHandlerItem extends IFluidHandler {
}
