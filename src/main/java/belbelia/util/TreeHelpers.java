package belbelia.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.dries007.tfc.util.Helpers;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Finds and fells whole trees without a player or an axe.
 */
public final class TreeHelpers
{
    /**
     * Logs further than this from the starting log, sideways or downwards, belong to another tree.
     */
    private static final int MAX_HORIZONTAL_DISTANCE = 12;
    private static final int MAX_DOWNWARD_DISTANCE = 4;
    private static final int MAX_LOGS = 1024;

    private TreeHelpers() {}

    public static boolean isLoggingBlock(BlockState state)
    {
        return Helpers.isBlock(state, BlockTags.LOGS);
    }

    /**
     * Collects the logs connected to the log at pos, which comes first in the list.
     *
     * @param includeDiagonals true to also follow logs that touch only at an edge or a corner, as
     *                         branches do; false follows face neighbours only
     * @return the connected logs, or an empty list when pos holds no log
     */
    public static List<BlockPos> findLogs(LevelAccessor level, BlockPos pos, boolean includeDiagonals)
    {
        final List<BlockPos> logs = new ArrayList<>();
        if (!isLoggingBlock(level.getBlockState(pos)))
        {
            return logs;
        }

        final BlockPos start = pos.immutable();
        final Set<BlockPos> seen = new HashSet<>();
        final Deque<BlockPos> queue = new ArrayDeque<>();
        seen.add(start);
        queue.add(start);

        while (!queue.isEmpty() && logs.size() < MAX_LOGS)
        {
            final BlockPos current = queue.poll();
            logs.add(current);
            for (int dx = -1; dx <= 1; dx++)
            {
                for (int dy = -1; dy <= 1; dy++)
                {
                    for (int dz = -1; dz <= 1; dz++)
                    {
                        final int offsets = Math.abs(dx) + Math.abs(dy) + Math.abs(dz);
                        if (offsets == 0 || (!includeDiagonals && offsets > 1))
                        {
                            continue;
                        }
                        final BlockPos next = current.offset(dx, dy, dz);
                        if (Math.abs(next.getX() - start.getX()) > MAX_HORIZONTAL_DISTANCE
                            || Math.abs(next.getZ() - start.getZ()) > MAX_HORIZONTAL_DISTANCE
                            || start.getY() - next.getY() > MAX_DOWNWARD_DISTANCE)
                        {
                            continue;
                        }
                        if (seen.add(next) && isLoggingBlock(level.getBlockState(next)))
                        {
                            queue.add(next);
                        }
                    }
                }
            }
        }
        return logs;
    }

    /**
     * Fells the whole tree that the log at pos belongs to, top logs first.
     *
     * @param dropItems whether the felled logs drop as items
     * @return the number of logs removed
     */
    public static int doLogging(LevelAccessor level, BlockPos pos, boolean dropItems)
    {
        final List<BlockPos> logs = findLogs(level, pos, true);
        logs.sort((a, b) -> Integer.compare(b.getY(), a.getY()));
        for (BlockPos log : logs)
        {
            level.destroyBlock(log, dropItems);
        }
        return logs.size();
    }
}
