// Stand-in for Minecraft's player with the entity members the mod calls (not the real game): no world,
// only a profile, abilities, invulnerability and a position.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

public class Player {
    private final GameProfile profile;
    private final Abilities abilities = new Abilities();
    private boolean invulnerable;
    private volatile boolean removed;
    private double x;
    private double y = 64;
    private double z;

    public Player(GameProfile profile) { this.profile = profile; }

    public GameProfile m_36316_() { return profile; }
    public Abilities m_150110_() { return abilities; }
    public void m_6885_() {}
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean m_20147_() { return invulnerable; }

    public void m_6021_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public boolean m_213877_() { return removed; }
    public void remove() { removed = true; }
}
