/*
 * Keeps the states hidden by an ash pile and whether a player placed it, and writes them to and
 * reads them from the block's saved tag. setHiddenStates records all three at once, and the
 * getters hand back the two states for restoring.
 */
package belbelia.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Remembers what a volcanic ash pile covered: the block it replaced and the snow-pileable block
 * that stood above it, so both come back when the last layer is removed.
 */
public class TFCVPileBlockEntity extends BlockEntity
{
    /**
     * Starts as air, so a pile whose states were never set restores air in its place.
     */
    private BlockState internalState = Blocks.AIR.defaultBlockState();
    /**
     * Null stands for nothing having been recorded above the pile.
     */
    @Nullable private BlockState aboveState;
    private boolean placedByPlayer;

    public TFCVPileBlockEntity(BlockPos pos, BlockState state)
    {
        super(TFCVBlockEntities.PILE.get(), pos, state);
    }

    public void setHiddenStates(BlockState internalState, @Nullable BlockState aboveState, boolean byPlayer)
    {
        this.internalState = internalState;
        this.aboveState = aboveState;
        this.placedByPlayer = byPlayer;
        // Marks the block entity changed so the new states are saved with the chunk. It sends no
        // client update.
        setChanged();
    }

    public BlockState getInternalState()
    {
        return internalState;
    }

    @Nullable
    public BlockState getAboveState()
    {
        return aboveState;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider)
    {
        super.loadAdditional(tag, provider);
        // Missing keys fall back to the constructor defaults, air below and nothing above, so
        // older or partial tags still load.
        internalState = tag.contains("internalState") ? NbtUtils.readBlockState(tag.getCompound("internalState")) : Blocks.AIR.defaultBlockState();
        aboveState = tag.contains("aboveState") ? NbtUtils.readBlockState(tag.getCompound("aboveState")) : null;
        placedByPlayer = tag.getBoolean("byPlayer");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider)
    {
        super.saveAdditional(tag, provider);
        tag.put("internalState", NbtUtils.writeBlockState(internalState));
        // Written only when present. Its absence is read back as null by loadAdditional.
        if (aboveState != null)
        {
            tag.put("aboveState", NbtUtils.writeBlockState(aboveState));
        }
        tag.putBoolean("byPlayer", placedByPlayer);
    }
}
