// Stand-in for Minecraft CreativeModeTab: a named creative inventory tab and the stacks it shows.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class CreativeModeTab {
    private final ResourceLocation id;
    private final List<ItemStack> displayItems = new ArrayList<>();

    public CreativeModeTab(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    /** Filled by the launcher from the contents event the mods answered when the tabs were built. */
    public List<ItemStack> getDisplayItems() {
        return displayItems;
    }

    @Override
    public String toString() {
        return "CreativeModeTab[" + id + "]";
    }
}
