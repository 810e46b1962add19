// Stand-in for Minecraft PreparableReloadListener: something reloaded with resources (no resource reload runs here).
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    default String getName() {
        return getClass().getSimpleName();
    }
}
