// Stand-in for Forge's paths (not the real library): the game directory, set by the stand-in's runners.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    private Path path = Path.of("").toAbsolutePath();

    public Path get() { return path; }
    public void set(Path path) { this.path = path.toAbsolutePath(); }
}
