/*
 * Registers a sneak-right-click handler for ores and ore pieces that places one item as a mineral
 * sheet against the clicked block's face. The handler looks up the ore from the held stack. It
 * then either fills an empty face of a sheet block already in the neighbouring position or places
 * a new sheet block there, taking one item from the stack each time. It fails when the ore has no
 * block form, when the clicked block itself would be replaced, or when an existing sheet cannot
 * take this face. Other cases return PASS.
 */
package belbelia.util;

import java.util.stream.Stream;

import net.dries007.tfc.common.TFCTags;
import net.dries007.tfc.common.blocks.DirectionPropertyBlock;
import net.dries007.tfc.util.BlockItemPlacement;
import net.dries007.tfc.util.Helpers;
import net.dries007.tfc.util.InteractionManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.neoforged.neoforge.common.Tags;

import tfcregistryapi.util.registry.RegistryOre;

import belbelia.common.blocks.TFCVBlocks;
import belbelia.common.blocks.rock.MineralSheetBlock;

public final class TFCVInteractionManager
{
    /**
     * Matches any item in the common ores tag or in TFC's ore pieces tag, and is the key the
     * handler is registered under.
     */
    public static final Ingredient ingredients = Ingredient.fromValues(Stream.of(
        new Ingredient.TagValue(Tags.Items.ORES),
        new Ingredient.TagValue(TFCTags.Items.ORE_PIECES))
    );

    public static void registerDefaultInteractions()
    {
        InteractionManager.registerBlock(ingredients, (stack, context) -> {
            Player player = context.getPlayer();
            // A null player or a plain right-click skips the whole block and returns PASS, so only
            // sneaking triggers sheet placement.
            if (player != null && player.isShiftKeyDown())
            {
                RegistryOre ore = TFCVHelpers.getOreFromStack(stack);
                // Ores without a block form cannot become sheets.
                if (ore == null || !ore.hasBlock())
                {
                    return InteractionResult.FAIL;
                }

                Level level = context.getLevel();
                Direction clickedFace = context.getClickedFace();
                // The sheet sits in the neighbouring block and faces back toward the clicked
                // block. Clicking the UP face of a block puts the sheet in the block above, on its
                // DOWN side.
                Direction sheetFace = clickedFace.getOpposite();

                BlockPos clickedPos = context.getClickedPos();
                BlockPos relativePos = clickedPos.relative(clickedFace);

                BlockState clickedState = level.getBlockState(clickedPos);
                BlockState relativeState = level.getBlockState(relativePos);

                BlockPlaceContext blockContext = new BlockPlaceContext(context);
                // Each side of a sheet block has its own boolean property that marks whether that
                // face holds a sheet.
                BooleanProperty property = DirectionPropertyBlock.getProperty(sheetFace);

                // When the clicked block is itself replaceable, placement would target the clicked
                // position instead of the neighbour, so sheets are refused there.
                if (blockContext.replacingClickedOnBlock())
                {
                    return InteractionResult.FAIL;
                }
                if (Helpers.isBlock(relativeState, TFCVBlocks.MINERAL_SHEET.get()))
                {
                    // A face is added only if it is still empty, the updated state passes the
                    // placement check, and the clicked block's face is sturdy enough to support
                    // it.
                    if (!relativeState.getValue(property) && BlockItemPlacement.canPlace(blockContext, relativeState.setValue(property, true)) && clickedState.isFaceSturdy(level, clickedPos, clickedFace))
                    {
                        // Can place here, take one item and add it as a sheet
                        ItemStack insertStack = stack.split(1);
                        // The held stack has already shrunk by one, and addSheet receives the
                        // one-item split together with the face.
                        MineralSheetBlock.addSheet(level, relativePos, relativeState, sheetFace, insertStack);
                        return InteractionResult.SUCCESS;
                    }
                    return InteractionResult.FAIL;
                }
                else if (level.getBlockState(relativePos).canBeReplaced(blockContext))
                {
                    // A new sheet block starts from the default state with only this face set.
                    BlockState placingState = TFCVBlocks.MINERAL_SHEET.get().defaultBlockState().setValue(property, true);
                    if (BlockItemPlacement.canPlace(blockContext, placingState) && clickedState.isFaceSturdy(level, clickedPos, clickedFace))
                    {
                        // Can place here, place a new sheet block with one item
                        ItemStack insertStack = stack.split(1);
                        MineralSheetBlock.addSheet(level, relativePos, placingState, sheetFace, insertStack);
                        return InteractionResult.SUCCESS;
                    }
                }
            }

            return InteractionResult.PASS;
        });
    }
}
