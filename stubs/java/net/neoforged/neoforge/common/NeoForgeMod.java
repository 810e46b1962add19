// Stand-in for NeoForge NeoForgeMod: the fluid types of vanilla water and lava, as holders.
package net.neoforged.neoforge.common;

import net.minecraft.core.Holder;
import net.neoforged.neoforge.fluids.FluidType;

public class NeoForgeMod {
    public static final Holder<FluidType> WATER_TYPE = Holder.direct(new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.water").temperature(300)));
    public static final Holder<FluidType> LAVA_TYPE = Holder.direct(new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.lava").temperature(1300)));

    private NeoForgeMod() {
    }
}
