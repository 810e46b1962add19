// Stand-in for Minecraft HolderLookup: only the Provider handed to saved data.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
        Provider EMPTY = new Provider() {
        };
    }
}
