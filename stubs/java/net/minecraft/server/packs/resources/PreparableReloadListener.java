// Stand-in for Minecraft PreparableReloadListener: something reloaded with resources; the launcher runs each once at start.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Loads what this listener needs from the classpath; false when it could not. */
    boolean reload();

    default String getName() {
        return getClass().getSimpleName();
    }
}
