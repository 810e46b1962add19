/*
 * Adds per-chunk suppression to TFC's WorldTracker and caps landslide attempts per tick. Callers
 * mark chunks through the WorldTrackerExt methods, which share one map of chunk keys to remaining
 * ticks; each tick starts by counting those timers down and resetting the landslide counter. Later
 * in the same tick, the first buffered-list flush is withheld while any queued entry sits in a
 * suppressed chunk, and each landslide attempt is refused once the cap is hit or its chunk is
 * suppressed.
 */
package belbelia.mixin;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongIterator;

import net.dries007.tfc.common.recipes.LandslideRecipe;
import net.dries007.tfc.util.collections.BufferedList;
import net.dries007.tfc.util.tracker.TickEntry;
import net.dries007.tfc.util.tracker.WorldTracker;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import belbelia.util.WorldTrackerExt;

@Mixin(WorldTracker.class)
public class WorldTrackerMixin implements WorldTrackerExt {
  
    /**
     * Keys are ChunkPos longs, values the ticks left before the chunk is released.
     */
    @Unique
    private final Long2IntMap suppressedChunks = new Long2IntOpenHashMap();

    /**
     * Landslide attempts counted since the head of the current tick.
     */
    @Unique
    private int processedThisTick = 0;

    @Override
    public void suppressChunk(long chunkPos, int ticks) {
        // Replaces any existing timer for that chunk rather than adding to it.
        suppressedChunks.put(chunkPos, ticks);
    }

    @Override
    public void activateChunk(long chunkPos) {
        // Releases the chunk at once, without waiting for its timer.
        suppressedChunks.remove(chunkPos);
    }

    @Override
    public boolean isChunkSuppressed(long chunkPos) {
        return suppressedChunks.containsKey(chunkPos);
    }

    // Counts down suppression timers and drops expired chunks
    @Inject(method = "tick", at = @At("HEAD"))
    private void inject$head(CallbackInfo ci) {
        processedThisTick = 0;
        for (LongIterator it = suppressedChunks.keySet().iterator(); it.hasNext();) {
            long cp = it.nextLong();
            // Example: a timer of 3 becomes 2, then 1, and is removed at the third tick head; 0 or
            // less is removed at the next head.
            int remaining = suppressedChunks.get(cp) - 1;
            if (remaining <= 0) {
                it.remove();
            } else {
                suppressedChunks.put(cp, remaining);
            }
        }
    }

    // Holds back the whole buffered list while any queued entry lies in a suppressed chunk
    @Redirect(
        method = "tick",
        at = @At(
            value = "INVOKE",
            target = "Lnet/dries007/tfc/util/collections/BufferedList;flush()V",
            ordinal = 0
        )
    )
    private void redirect$flush(BufferedList<?> list) {
        boolean shouldSkip = false;
        
        for (Object entryObj : list) {
            if (entryObj instanceof TickEntry entry) {
                BlockPos pos = entry.getPos();
                // Shifting block x and z right by 4 gives chunk coordinates, packed the same way
                // as the map keys.
                long cp = ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4);
                if (suppressedChunks.containsKey(cp)) {
                    shouldSkip = true;
                    break;
                }
            }
        }
        
        if (!shouldSkip) {
            list.flush();
        }
    }

    @Redirect(
        method = "tick",
        at = @At(
            value = "INVOKE",
            target = "Lnet/dries007/tfc/common/recipes/LandslideRecipe;tryLandslide(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;)Z"
        )
    )
    private boolean redirect$tryLandslide(Level level, BlockPos pos, BlockState state) {
        int maxPerTick = 1000;
        // The counter rises before the suppression check, so refused attempts in suppressed chunks
        // still use up the 1000 per tick.
        if (processedThisTick >= maxPerTick) {
            return false; 
        }
        processedThisTick++;

        long cp = ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4);
        if (suppressedChunks.containsKey(cp)) {
            return false; 
        }

        return LandslideRecipe.tryLandslide(level, pos, state);
    }
}
