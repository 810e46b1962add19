// Stand-in for Minecraft SyncedDataHolder: told when one of its synced values changes.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);
}
