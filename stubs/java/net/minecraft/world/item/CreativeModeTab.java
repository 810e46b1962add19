// Stand-in for Minecraft CreativeModeTab: a named creative inventory tab.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class CreativeModeTab {
    private final ResourceLocation id;

    public CreativeModeTab(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public String toString() {
        return "CreativeModeTab[" + id + "]";
    }
}
