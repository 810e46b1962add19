/*
 * Gives read access to the landslideTicks field of TFC's WorldTracker, a buffered list of
 * TickEntry values, via a getter on a cast tracker.
 */
package belbelia.mixin.accessor;

import net.dries007.tfc.util.collections.BufferedList;
import net.dries007.tfc.util.tracker.TickEntry;
import net.dries007.tfc.util.tracker.WorldTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(WorldTracker.class)
public interface WorldTrackerAccessor {
    @Accessor("landslideTicks")
    BufferedList<TickEntry> getLandslideTicks();
}
