// Stand-in for Minecraft Ingredient: matches item stacks by item or by item tag.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());

    private final List<Value> values;

    private Ingredient(List<Value> values) {
        this.values = values;
    }

    public static Ingredient fromValues(Stream<? extends Value> values) {
        return new Ingredient(values.map(v -> (Value) v).toList());
    }

    public static Ingredient of(ItemLike... items) {
        return fromValues(Arrays.stream(items).map(i -> new ItemValue(new ItemStack(i))));
    }

    public static Ingredient of(ItemStack... stacks) {
        return fromValues(Arrays.stream(stacks).filter(s -> !s.isEmpty()).map(ItemValue::new));
    }

    public static Ingredient of(TagKey<Item> tag) {
        return fromValues(Stream.of(new TagValue(tag)));
    }

    @Override
    public boolean test(ItemStack stack) {
        // An empty stack never matches here, while in the game an ingredient with no values
        // matches an empty stack.
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        for (Value value : values) {
            if (value.matches(stack)) {
                return true;
            }
        }
        return false;
    }

    public ItemStack[] getItems() {
        List<ItemStack> stacks = new ArrayList<>();
        for (Value value : values) {
            stacks.addAll(value.getItems());
        }
        return stacks.toArray(new ItemStack[0]);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public interface Value {
        Collection<ItemStack> getItems();

        boolean matches(ItemStack stack);
    }

    public record ItemValue(ItemStack item) implements Value {
        @Override
        public Collection<ItemStack> getItems() {
            return List.of(item);
        }

        @Override
        public boolean matches(ItemStack stack) {
            return stack.is(item.getItem());
        }
    }

    public record TagValue(TagKey<Item> tag) implements Value {
        @Override
        public Collection<ItemStack> getItems() {
            List<ItemStack> stacks = new ArrayList<>();
            for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) {
                stacks.add(new ItemStack(holder.value()));
            }
            return stacks;
        }

        @Override
        public boolean matches(ItemStack stack) {
            return stack.is(tag);
        }
    }
}
