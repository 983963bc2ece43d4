// Stand-in for Minecraft's pack origin (not the real game).
package net.minecraft.server.packs.repository;

public interface PackSource {
    PackSource f_10528_ = new PackSource() {};
}
