// Stand-in for Minecraft's version info (not the real game): the pack format of each pack type.
package net.minecraft;

import net.minecraft.server.packs.PackType;

public interface WorldVersion {
    int m_264084_(PackType type);
}
