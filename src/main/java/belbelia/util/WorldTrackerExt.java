/*
 * Suppresses chunks, given as long positions, for a number of ticks, reactivates them, and reports
 * whether a chunk is suppressed.
 */
package belbelia.util;

public interface WorldTrackerExt
{
    void suppressChunk(long chunkPos, int ticks);
    void activateChunk(long chunkPos);

    boolean isChunkSuppressed(long chunkPos);
}
