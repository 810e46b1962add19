// Stand-in for NeoForge EventHooks: helpers the game calls to let the game bus veto or change fluid behaviour.
package net.neoforged.neoforge.event;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class EventHooks {
    private EventHooks() {
    }

    /** Whether the fluid source in state at pos counts towards making a new source; the fluid decides, then listeners may change it. */
    public static boolean canCreateFluidSource(Level level, BlockPos pos, BlockState state) {
        boolean vanilla = state.getFluidState().canConvertToSource(level, pos);
        return NeoForge.EVENT_BUS.post(new BlockEvent.CreateFluidSourceEvent(level, pos, state, vanilla)).canConvert();
    }

    /** Returns the block a fluid should place at pos (listeners may replace state). */
    public static BlockState fireFluidPlaceBlockEvent(LevelAccessor level, BlockPos pos, BlockPos liquidPos, BlockState state) {
        return NeoForge.EVENT_BUS.post(new BlockEvent.FluidPlaceBlockEvent(level, pos, liquidPos, state)).getNewState();
    }
}
