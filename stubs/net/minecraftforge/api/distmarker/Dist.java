// Stand-in for Forge's side marker (not the real library).
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
