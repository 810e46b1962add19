package belbelia.common;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.dries007.tfc.common.TFCCreativeTabs;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

import belbelia.common.blocks.TFCVBlocks;
import belbelia.common.blocks.rock.Mineral;
import belbelia.common.items.TFCVItems;

/**
 * TFCVCreativeTabs
 *
 * <p>Handling of BuildCreativeModeTabContentsEvent.
 * - Tries to discover the TFC tabs by common field names (TFC_METALS_INGREDIENTS, ORES, TFC_NATURAL_BLOCKS, MISC).
 * - If discovered, checks the event's tab and adds content accordingly.
 */
public class TFCVCreativeTabs {
    /**
     * Each tab receives the event separately, so at most one branch applies per call.
     */
    public static void onBuildCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // candidate field names in TFCCreativeTabs that may contain the tabs
        String[] metalsCandidates = new String[] { "TFC_METALS_INGREDIENTS", "ORES" };
        String[] naturalCandidates = new String[] { "TFC_NATURAL_BLOCKS", "MISC" };

        // Try to discover the actual tab objects from TFCCreativeTabs using candidate names
        CreativeModeTab metalsTab = findTabFromFields(TFCCreativeTabs.class, metalsCandidates);
        // Both lookups run again on every event call.
        CreativeModeTab naturalTab = findTabFromFields(TFCCreativeTabs.class, naturalCandidates);

        // If the event is for the metals tab, add minerals and powders
        if (metalsTab != null && event.getTab() == metalsTab) {

            // add every mineral; petrified wood is a block
            for (Mineral mineral : Mineral.values()) {
            
                // Petrified wood is added as its block, so it is never looked up in the MINERALS
                // item map.
                if (mineral.equals(Mineral.PETRIFIED_WOOD)) {
                    event.accept(TFCVBlocks.PETRIFIED_WOOD);
                } else {
                    event.accept(TFCVItems.MINERALS.get(mineral));
                }

                // Powder is added only for minerals that have no TFC counterpart and do have a
                // powder form, so each powder follows its own mineral in the tab.
                if (!mineral.hasTFCEquivalent() && mineral.hasPowder())
                    event.accept(TFCVItems.MINERAL_POWDER.get(mineral));
                            }
        }

        // If the event is for the natural blocks tab, add the volcanic ash
        if (naturalTab != null && event.getTab() == naturalTab) {

            event.accept(TFCVBlocks.VOLCANIC_ASH);
            event.accept(TFCVItems.BAKED_VOLCANIC_ASH);
        }
    }

    /**
     * Try to find a CreativeModeTab referenced by one of the provided candidate field names
     * in the provided holder class (for example TFCCreativeTabs.class).
     * <p>
     * The lookup is defensive: it looks for public static fields, reads them via reflection,
     * and if the mapped object exposes tab() or get(), or is directly a
     * CreativeModeTab instance, it returns the CreativeModeTab.
     *
     * @param clazz the class that contains the static tab fields (e.g. TFCCreativeTabs.class)
     * @param fieldNames array of candidate field names to try
     * @return the found CreativeModeTab or null if none found
     */
    public static CreativeModeTab findTabFromFields(Class<?> clazz, String[] fieldNames) {
        for (String name : fieldNames) {
            try {
                Field f = clazz.getField(name); // only public fields
                if (f == null) continue;

                // read static field value (could be DeferredHolder, Holder, Supplier etc.)
                Object holder = f.get(null);
                if (holder == null) continue;

                // 1) If holder has a method 'tab()', call it and then try to get the value (get()) or use it directly.
                Object tabObj = null;
                try {
                    // try tab() method
                    Method tabMethod = holder.getClass().getMethod("tab");
                    if (tabMethod != null) {
                        Object maybeSupplierOrHolder = tabMethod.invoke(holder);
                        if (maybeSupplierOrHolder != null) {
                            // try to call get() on that object if it exists
                            try {
                                Method getMethod = maybeSupplierOrHolder.getClass().getMethod("get");
                                Object maybeTab = getMethod.invoke(maybeSupplierOrHolder);
                                if (maybeTab instanceof CreativeModeTab tab) {
                                    return tab;
                                }
                            } catch (NoSuchMethodException ignored) {
                                // not available: maybe maybeSupplierOrHolder is already a CreativeModeTab
                                if (maybeSupplierOrHolder instanceof CreativeModeTab tab) {
                                    // Only used when the tab() result has no get() method.
                                    return tab;
                                }
                            }
                        }
                    }
                } catch (NoSuchMethodException ignored) {
                    // tab() not present; fall through to try get()
                }

                // 2) If holder has get(), call it and see if it returns a CreativeModeTab
                try {
                    // This is also reached when tab() exists but its result does not resolve to a
                    // tab.
                    Method getMethod = holder.getClass().getMethod("get");
                    Object maybeTab = getMethod.invoke(holder);
                    if (maybeTab instanceof CreativeModeTab tab) {
                        return tab;
                    }
                } catch (NoSuchMethodException ignored) {
                    // no get() present
                }

                // 3) If holder itself is a CreativeModeTab, return it
                if (holder instanceof CreativeModeTab tab) {
                    // Only reached when the field's value has no tab() or get() yielding a tab.
                    return tab;
                }

            } catch (NoSuchFieldException ignored) {
                // field not found in this class; continue loop
            } catch (IllegalAccessException ignored) {
                // reflection access problem; continue
            } catch (Throwable t) {
                // any other failure is ignored; try the next candidate
            }
        }

        // Null when no candidate resolves; the caller then adds nothing to that tab.
        return null;
    }

}
