// Stand-in for Minecraft's constants (not the real game): 1.20.1, whose resource and data pack
// formats are both 15.
package net.minecraft;

public class SharedConstants {
    public static WorldVersion m_183709_() { return type -> 15; }
}
