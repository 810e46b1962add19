// Stand-in for TFC FluidContainerItem: the base of TFC's fluid-holding items (buckets, jugs); each stack holds one fluid up to its capacity.
package net.dries007.tfc.common.items;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

public class FluidContainerItem extends Item {
    private final int capacity;

    public FluidContainerItem(Properties properties) {
        this(properties, 1000);
    }

    public FluidContainerItem(Properties properties, int capacity) {
        super(properties);
        this.capacity = capacity;
    }

    /** The stack's fluid capability: one tank, kept with the stack. */
    public IFluidHandlerItem handler(ItemStack stack) {
        return new IFluidHandlerItem() {
            public int getTanks() {
                return 1;
            }

            public FluidStack getFluidInTank(int tank) {
                return tank == 0 && stack.contents instanceof FluidStack held ? held : FluidStack.EMPTY;
            }

            public int fill(FluidStack resource, FluidAction action) {
                FluidStack held = getFluidInTank(0);
                if (resource.isEmpty() || !held.isEmpty() && held.getFluid() != resource.getFluid()) return 0;
                int filled = Math.min(capacity - held.getAmount(), resource.getAmount());
                if (action.execute() && filled > 0) stack.contents = resource.copyWithAmount(held.getAmount() + filled);
                return filled;
            }

            public FluidStack drain(FluidStack resource, FluidAction action) {
                return getFluidInTank(0).getFluid() == resource.getFluid() ? drain(resource.getAmount(), action) : FluidStack.EMPTY;
            }

            public FluidStack drain(int maxDrain, FluidAction action) {
                FluidStack held = getFluidInTank(0);
                int drained = Math.min(maxDrain, held.getAmount());
                if (action.execute() && drained > 0) stack.contents = held.copyWithAmount(held.getAmount() - drained);
                return drained > 0 ? held.copyWithAmount(drained) : FluidStack.EMPTY;
            }
        };
    }
}
