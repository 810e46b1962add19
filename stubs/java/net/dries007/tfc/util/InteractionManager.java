// Stand-in for TFC InteractionManager: item-use actions registered by ingredient, run when a player uses an item on a block.
package net.dries007.tfc.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.Ingredient;

public final class InteractionManager {
    private static final List<Entry> ACTIONS = new ArrayList<>();

    private InteractionManager() {}

    public static synchronized void registerBlock(Ingredient ingredient, OnItemUseAction action) {
        ACTIONS.add(new Entry(ingredient, action));
    }

    /** The result of the first registered action for this stack that does not PASS. */
    public static Optional<InteractionResult> onItemUse(ItemStack stack, UseOnContext context) {
        for (Entry entry : List.copyOf(ACTIONS)) {
            if (entry.ingredient().test(stack)) {
                InteractionResult result = entry.action().onItemUse(stack, context);
                if (result != InteractionResult.PASS) {
                    return Optional.of(result);
                }
            }
        }
        return Optional.empty();
    }

    @FunctionalInterface
    public interface OnItemUseAction {
        InteractionResult onItemUse(ItemStack stack, UseOnContext context);
    }

    private record Entry(Ingredient ingredient, OnItemUseAction action) {}
}
