// Stand-in for FML FMLPaths: the game and config folders, set by the launcher with setup(gameDir).
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    private Path path;

    public Path get() {
        if (path == null) {
            throw new IllegalStateException("FMLPaths." + name() + " is not set yet");
        }
        return path;
    }

    public static void setup(Path gameDir) {
        Path dir = gameDir.toAbsolutePath().normalize();
        GAMEDIR.path = dir;
        CONFIGDIR.path = dir.resolve("config");
    }
}
