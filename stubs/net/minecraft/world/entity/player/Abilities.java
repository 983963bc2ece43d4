// Stand-in for Minecraft's player abilities (not the real game): flying and mayfly.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35935_;
    public boolean f_35936_;
}
