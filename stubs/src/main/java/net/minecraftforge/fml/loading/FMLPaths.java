package net.minecraftforge.fml.loading;

import java.nio.file.Path;

/** Stand-in for FML's FMLPaths, written for this mod: CONFIGDIR is {@code config/} under the game directory. */
public enum FMLPaths {
    CONFIGDIR("config");

    private static volatile Path gameDir = Path.of("").toAbsolutePath();

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Stand-in only: the server's working directory (default: the current directory). */
    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath();
    }

    public Path get() {
        return gameDir.resolve(relative);
    }
}
