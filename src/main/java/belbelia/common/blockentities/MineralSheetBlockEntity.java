package belbelia.common.blockentities;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import tfcregistryapi.util.registry.RegistryOre;

import belbelia.util.TFCVHelpers;

/**
 * Holds the ore item of every sheet on a mineral sheet block, one per face.
 */
public class MineralSheetBlockEntity extends BlockEntity
{
    /**
     * Client render cache of the texture picked for each face, indexed by {@link #faceToIndex}.
     * An entry is cleared whenever that face's sheet changes.
     */
    public ResourceLocation[] cachedSprites = new ResourceLocation[6];

    private final ItemStack[] stacks = new ItemStack[6];
    private final RegistryOre[] cachedMinerals = new RegistryOre[6];

    public MineralSheetBlockEntity(BlockPos pos, BlockState state)
    {
        super(TFCVBlockEntities.MINERAL_SHEET.get(), pos, state);
        Arrays.fill(stacks, ItemStack.EMPTY);
    }

    public int faceToIndex(Direction face)
    {
        return face.get3DDataValue();
    }

    public void setSheet(Direction face, ItemStack stack)
    {
        final int index = faceToIndex(face);
        stacks[index] = stack;
        cachedMinerals[index] = null;
        cachedSprites[index] = null;
        markForSync();
    }

    /**
     * Takes the sheet off a face, leaving the face empty.
     */
    public ItemStack removeSheet(Direction face)
    {
        final ItemStack stack = stacks[faceToIndex(face)];
        setSheet(face, ItemStack.EMPTY);
        return stack;
    }

    /**
     * The ore of the sheet on a face, resolved from its item once and then cached. Null when the
     * face has no sheet or the item is not an ore.
     */
    @Nullable
    public RegistryOre getOrCacheMineral(Direction face)
    {
        final int index = faceToIndex(face);
        if (cachedMinerals[index] == null)
        {
            cachedMinerals[index] = TFCVHelpers.getOreFromStack(stacks[index]);
        }
        return cachedMinerals[index];
    }

    private void markForSync()
    {
        setChanged();
        if (level != null)
        {
            final BlockState state = getBlockState();
            level.sendBlockUpdated(getBlockPos(), state, state, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider)
    {
        super.loadAdditional(tag, provider);
        Arrays.fill(stacks, ItemStack.EMPTY);
        final ListTag sheets = tag.getList("sheets", Tag.TAG_COMPOUND);
        for (Tag element : sheets)
        {
            final CompoundTag sheet = (CompoundTag) element;
            final int index = sheet.getInt("face");
            if (index >= 0 && index < stacks.length)
            {
                stacks[index] = ItemStack.parseOptional(provider, sheet.getCompound("stack"));
            }
        }
        Arrays.fill(cachedMinerals, null);
        Arrays.fill(cachedSprites, null);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider)
    {
        super.saveAdditional(tag, provider);
        final ListTag sheets = new ListTag();
        for (int i = 0; i < stacks.length; i++)
        {
            if (!stacks[i].isEmpty())
            {
                final CompoundTag sheet = new CompoundTag();
                sheet.putInt("face", i);
                sheet.put("stack", stacks[i].save(provider));
                sheets.add(sheet);
            }
        }
        tag.put("sheets", sheets);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider)
    {
        final CompoundTag tag = new CompoundTag();
        saveAdditional(tag, provider);
        return tag;
    }
}
