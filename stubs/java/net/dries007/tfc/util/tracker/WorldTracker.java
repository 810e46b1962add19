// Stand-in for TFC WorldTracker: per-level queues: landslide checks (a BufferedList of TickEntry) and ongoing collapses that spread upward tick by tick.
package net.dries007.tfc.util.tracker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import net.dries007.tfc.common.recipes.CollapseRecipe;
import net.dries007.tfc.common.recipes.LandslideRecipe;
import net.dries007.tfc.config.TFCConfig;
import net.dries007.tfc.util.collections.BufferedList;

public class WorldTracker {
    public static final int LANDSLIDE_DELAY = 2;
    /**
     * In this stub, trackers are kept in a static weak map keyed by level, while TFC attaches its
     * tracker to the level itself.
     */
    private static final Map<Level, WorldTracker> TRACKERS = new WeakHashMap<>();

    private final BufferedList<TickEntry> landslideTicks = new BufferedList<>();
    private final List<Collapse> collapsesInProgress = new ArrayList<>();

    public static synchronized WorldTracker get(Level level) {
        return TRACKERS.computeIfAbsent(level, l -> new WorldTracker());
    }

    public void addLandslidePos(BlockPos pos) {
        landslideTicks.add(new TickEntry(pos, LANDSLIDE_DELAY));
    }

    public void addCollapseData(Collapse collapse) {
        collapsesInProgress.add(collapse);
    }

    public void tick(Level level) {
        landslideTicks.flush();
        Iterator<TickEntry> entries = landslideTicks.iterator();
        while (entries.hasNext()) {
            TickEntry entry = entries.next();
            if (entry.tick()) {
                BlockPos pos = entry.getPos();
                if (level.isLoaded(pos)) {
                    BlockState state = level.getBlockState(pos);
                    LandslideRecipe.tryLandslide(level, pos, state);
                }
                entries.remove();
            }
        }
        if (!collapsesInProgress.isEmpty() && level.getGameTime() % 2 == 0) {
            Iterator<Collapse> collapses = collapsesInProgress.iterator();
            while (collapses.hasNext()) {
                Collapse collapse = collapses.next();
                List<BlockPos> next = new ArrayList<>();
                for (BlockPos pos : collapse.nextPositions) {
                    BlockState state = level.getBlockState(pos);
                    if (pos.distSqr(collapse.centerPos) < collapse.radiusSquared
                        && level.getRandom().nextFloat() < TFCConfig.SERVER.collapsePropagateChance.get()
                        && CollapseRecipe.collapseBlock(level, pos, state)) {
                        next.add(pos.above());
                    }
                }
                collapse.nextPositions = next;
                if (next.isEmpty()) {
                    collapses.remove();
                }
            }
        }
    }
}
