/*
 * Holds collapse recipes keyed by block, merged from this mod's recipe type and TFC's collapse
 * recipes, plus a fallback that matches tremor-tagged blocks and has no output. tryTriggerCollapse
 * checks the block and its support, then startCollapse scans a square around the centre and
 * collapses blocks that sit above non-full blocks. Any collapse is recorded in TFC's WorldTracker,
 * and the affected chunks are passed to suppressWorldTick. reloadFromTFC rebuilds ALL_RECIPES and
 * CACHE, so lookups only see recipes after it has run.
 */
package belbelia.common.recipes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.dries007.tfc.client.TFCSounds;
import net.dries007.tfc.common.TFCTags;
import net.dries007.tfc.common.entities.misc.TFCFallingBlockEntity;
import net.dries007.tfc.common.recipes.BlockRecipe;
import net.dries007.tfc.common.recipes.CollapseRecipe;
import net.dries007.tfc.common.recipes.RecipeHelpers;
import net.dries007.tfc.common.recipes.TFCRecipeSerializers;
import net.dries007.tfc.common.recipes.TFCRecipeTypes;
import net.dries007.tfc.common.recipes.ingredients.BlockIngredient;
import net.dries007.tfc.config.TFCConfig;
import net.dries007.tfc.util.Helpers;
import net.dries007.tfc.util.collections.IndirectHashCollection;
import net.dries007.tfc.util.tracker.Collapse;
import net.dries007.tfc.util.tracker.WorldTracker;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import belbelia.BelbeLia;
import belbelia.common.TFCVTags;
import belbelia.util.WorldTrackerExt;

public class TFCVCollapseRecipe extends BlockRecipe {
    public static final List<TFCVCollapseRecipe> ALL_RECIPES = new ArrayList<>();
    /**
     * Indexes ALL_RECIPES by every block of each recipe's ingredient; it is rebuilt only when
     * reloadFromTFC calls reload.
     */
    public static final IndirectHashCollection<Block, TFCVCollapseRecipe> CACHE = IndirectHashCollection.create((recipe) -> recipe.getBlockIngredient().blocks(), () -> {
        return ALL_RECIPES;
    });
    /**
     * Matches any block tagged CAN_TRIGGER_COLLAPSE_TREMOR and carries an empty output.
     */
    private static final TFCVCollapseRecipe FALLBACK = new TFCVCollapseRecipe();

    public static boolean canCollapse(BlockState input) {
        return getRecipe(input) != null;
    }

    @Nullable
    public static TFCVCollapseRecipe getRecipe(BlockState input) {
        TFCVCollapseRecipe recipe = RecipeHelpers.getRecipe(CACHE, input, input.getBlock());
        // The fallback is consulted only when the cache found no recipe, so a real recipe always
        // wins.
        return recipe == null && FALLBACK.matches(input) ? FALLBACK : recipe;
    }

    public static boolean tryTriggerCollapse(Level level, BlockPos pos)
    {
        // Requires blocks within 32 of pos to be loaded before any world reads. Returns true
        // whenever a collapse was attempted, even if nothing fell; the sound plays only when
        // startCollapse collapsed something.
        if (!level.isClientSide() && level.isAreaLoaded(pos, 32) && canStartCollapse(level, pos))
        {
            // Start the collapse (heavy operation)
            if (startCollapse(level, pos))
            {
                // Effects only played if we collapse something
                level.playSound(null, pos, TFCSounds.ROCK_SLIDE_LONG.get(), SoundSource.BLOCKS, 1, 1);
            }
            return true;
        }
        return false;
    }

    public static boolean canStartCollapse(LevelAccessor level, BlockPos pos) {
        BlockPos posBelow = pos.below();
        BlockState state = level.getBlockState(pos);
        BlockState stateBelow = level.getBlockState(posBelow);
        // The block must carry the tremor tag, and the block below must allow falling through,
        // lack a full collision shape, or be tagged not solid-supporting.
        return Helpers.isBlock(state, TFCVTags.Blocks.CAN_TRIGGER_COLLAPSE_TREMOR) && (TFCFallingBlockEntity.canFallThrough(level, posBelow, stateBelow, Direction.DOWN, state) || !stateBelow.isCollisionShapeFullBlock(level, posBelow) || Helpers.isBlock(stateBelow, TFCTags.Blocks.NOT_SOLID_SUPPORTING));
    }

    public static boolean startCollapse(Level level, BlockPos centerPos) {
        RandomSource random = level.getRandom();

        // The radius is the configured minimum plus a random value below half the variance. A
        // minimum of 4 and a variance of 10 give a radius of 4 to 8.
        int radius = TFCConfig.SERVER.collapseMinRadius.get() + random.nextInt((int) (TFCConfig.SERVER.collapseRadiusVariance.get() * 0.5f));
        int radiusSquared = radius * radius;
        List<BlockPos> secondaryPositions = new ArrayList<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (BlockPos pos : BlockPos.betweenClosed(centerPos.offset(-radius, 0, -radius), centerPos.offset(radius, 0, radius))) {
            boolean foundEmpty = false;
            // foundEmpty records whether the block just below in this column lacks a full
            // collision shape, so only offsets 0 and +1 can collapse. A candidate also needs to be
            // strictly inside the circle and pass a roll of collapsePropagateChance * 0.3; a
            // chance of 0.5 gives 15%.
            for (int y = -1; y <= 1; y++) {
                BlockPos posAt = cursor.setWithOffset(pos, 0, y, 0);
                BlockState stateAt = level.getBlockState(posAt);
                if (foundEmpty && canCollapse(stateAt) && posAt.distSqr(centerPos) < radiusSquared && random.nextFloat() < TFCConfig.SERVER.collapsePropagateChance.get() * 0.3f && collapseBlock(level, posAt, stateAt, true)) {
                    // Stores the position above the collapsed block, and the break limits each
                    // column to one collapse.
                    secondaryPositions.add(posAt.above());
                    break;
                }
                foundEmpty = !stateAt.isCollisionShapeFullBlock(level, posAt);
            }
        }
        if (!secondaryPositions.isEmpty()) {
            WorldTracker.get(level).addCollapseData(new Collapse(centerPos, secondaryPositions, radiusSquared));

            // The set collapses many positions in one chunk to a single entry, so each chunk's
            // middle is passed to suppressWorldTick once.
            Set<ChunkPos> uniqueChunks = new HashSet<>();

            for(BlockPos pos : secondaryPositions)
            {
                ChunkPos chunk = new ChunkPos(pos);

                if(!uniqueChunks.contains(chunk))
                {
                    uniqueChunks.add(chunk);
                }
            }

            for(ChunkPos chunk : uniqueChunks)
            {
                // suppressWorldTick acts only on game ticks divisible by 100, so on other ticks
                // this loop suppresses nothing.
                suppressWorldTick(level, chunk.getMiddleBlockPosition(0));
            }
        }
        return !secondaryPositions.isEmpty();
    }

    public static boolean collapseBlock(Level level, BlockPos pos, BlockState state) {
        return collapseBlock(level, pos, state, false);
    }

    public static boolean collapseBlock(Level level, BlockPos pos, BlockState state, boolean destroyBlockBelow) {
        TFCVCollapseRecipe recipe = getRecipe(state);
        if (recipe != null) {
            BlockPos posBelow = pos.below();
            // With destroyBlockBelow, the block below is destroyed with drops unless a bedrock
            // state could already fall through it.
            if (destroyBlockBelow && !TFCFallingBlockEntity.canFallThrough(level, posBelow, Direction.DOWN, Blocks.BEDROCK.defaultBlockState())) {
                level.destroyBlock(posBelow, true);
            }

            // The block is replaced with the recipe output, then a falling entity carrying that
            // same state is spawned at the block's horizontal centre.
            BlockState collapseState = recipe.assembleBlock(state);
            level.setBlockAndUpdate(pos, collapseState);
            level.addFreshEntity(new TFCFallingBlockEntity(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, collapseState, 2.0F, 20));
            return true;
        }
        return false;
    }

    public TFCVCollapseRecipe(BlockIngredient ingredient, BlockState output) {
        super(ingredient, Optional.of(output));
    }

    /**
     * Package-private; it accepts an empty output for converted TFC recipes and the fallback.
     */
    TFCVCollapseRecipe(BlockIngredient ingredient, Optional<BlockState> output) {
        super(ingredient, output);
    }

    TFCVCollapseRecipe() {
        super(BlockIngredient.of(TFCVTags.Blocks.CAN_TRIGGER_COLLAPSE_TREMOR), Optional.empty());
    }

    public RecipeSerializer<?> getSerializer() {
        return TFCRecipeSerializers.COLLAPSE.get();
    }

    public RecipeType<?> getType() {
        return TFCVRecipeTypes.COLLAPSE.get();
    }

    public static void reloadFromTFC(RecipeManager manager) {
        // Clearing first stops repeated reloads from piling up duplicates.
        ALL_RECIPES.clear();

        BelbeLia.LOGGER.debug("Reloading collapse recipes from TFC + BelbeLia...");

        // First, load this mod's own recipes
        for (RecipeHolder<TFCVCollapseRecipe> holder : manager.getAllRecipesFor(TFCVRecipeTypes.COLLAPSE.get())) {
            ALL_RECIPES.add(holder.value());
        }

        // Now, load TFC’s recipes and convert them
        for (RecipeHolder<CollapseRecipe> holder : manager.getAllRecipesFor(TFCRecipeTypes.COLLAPSE.get())) {
            CollapseRecipe tfc = holder.value();

            // Reuse TFC's ingredient (BlockIngredient of the triggering block)
            BlockIngredient ing = tfc.getBlockIngredient();

            // Derive the output from the first block of the ingredient; a recipe that gives that
            // block back unchanged copies every input
            Block exampleInput = ing.blocks().stream().findFirst().orElseThrow();
            BlockState exampleState = exampleInput.defaultBlockState();
            BlockState assembled = tfc.assembleBlock(exampleState);
            Optional<BlockState> output = assembled == exampleState ? Optional.empty() : Optional.of(assembled);

            TFCVCollapseRecipe wrapped = new TFCVCollapseRecipe(ing, output);
            ALL_RECIPES.add(wrapped);
        }

        // The cache is rebuilt last so lookups see both recipe sources.
        CACHE.reload(ALL_RECIPES);
    }

    public static void suppressWorldTick(Level level, BlockPos pos)
    {
            // Only attempt once every 100 ticks
            if (level.getGameTime() % 100 != 0) return;

            // Get the WorldTracker
            WorldTrackerExt ext = (WorldTrackerExt) WorldTracker.get(level);

            // compute chunk coordinates from blockPos
            int originChunkX = pos.getX() >> 4;
            int originChunkZ = pos.getZ() >> 4;

            // iterate a 3x3 block of chunks around origin chunk
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    long cp = ChunkPos.asLong(originChunkX + dx, originChunkZ + dz);
                    ext.suppressChunk(cp, 20);
                }
            }
    }

}
