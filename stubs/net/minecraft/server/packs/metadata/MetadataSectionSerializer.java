// Stand-in for Minecraft's metadata section reader (not the real game): only its section name.
package net.minecraft.server.packs.metadata;

public interface MetadataSectionSerializer<T> {
    String m_7991_();
}
