// Stand-in for TFC TFCCreativeTabs: TFC's creative tabs (earth, ores, misc) and their contents.
package net.dries007.tfc.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import net.dries007.tfc.common.items.TFCItems;

public final class TFCCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "tfc");

    /**
     * Only three tabs are registered here. TFC has several more, such as metal and wood.
     */
    public static final Id EARTH = register("earth");
    public static final Id ORES = register("ores");
    public static final Id MISC = register("misc");

    private TFCCreativeTabs() {}

    private static Id register(String name) {
        return new Id(CREATIVE_TABS.register(name, CreativeModeTab::new));
    }

    public static void onBuildContents(BuildCreativeModeTabContentsEvent event) {
        if (event.getTab() == ORES.tab().get()) {
            TFCItems.ORES.values().forEach(i -> event.accept(i.get()));
            TFCItems.GRADED_ORES.values().forEach(grades -> grades.values().forEach(i -> event.accept(i.get())));
        } else if (event.getTab() == MISC.tab().get()) {
            event.accept(TFCItems.TORCH.get());
        } else if (event.getTab() == EARTH.tab().get()) {
            TFCItems.BLOCK_ITEMS.forEach(i -> event.accept(i.get()));
        }
    }

    public record Id(DeferredHolder<CreativeModeTab, CreativeModeTab> tab) {}
}
