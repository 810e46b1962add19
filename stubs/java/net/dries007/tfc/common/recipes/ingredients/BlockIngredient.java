// Stand-in for TFC BlockIngredient: matches blocks listed directly or by block tag.
package net.dries007.tfc.common.recipes.ingredients;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public record BlockIngredient(List<Block> directBlocks, List<TagKey<Block>> tags) {
    public static BlockIngredient of(TagKey<Block> tag) {
        return new BlockIngredient(List.of(), List.of(tag));
    }

    public static BlockIngredient of(Block... blocks) {
        return new BlockIngredient(List.of(blocks), List.of());
    }

    public boolean test(BlockState state) {
        if (directBlocks.contains(state.getBlock())) {
            return true;
        }
        for (TagKey<Block> tag : tags) {
            if (state.is(tag)) {
                return true;
            }
        }
        return false;
    }

    public Collection<Block> blocks() {
        Set<Block> blocks = new LinkedHashSet<>(directBlocks);
        for (TagKey<Block> tag : tags) {
            for (Holder<Block> holder : BuiltInRegistries.BLOCK.getTagOrEmpty(tag)) {
                blocks.add(holder.value());
            }
        }
        return new ArrayList<>(blocks);
    }
}
