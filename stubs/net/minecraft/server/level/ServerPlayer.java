// Stand-in for Minecraft's server-side player (not the real game): its connection, its game mode
// with the abilities the game gives it, and m_6885_ (where the game sends the abilities to the
// client) prints them.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.Connection;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final Connection connection;
    private final String gameMode;

    public ServerPlayer(GameProfile profile, Connection connection, String gameMode) {
        super(profile);
        this.connection = connection;
        this.gameMode = gameMode;
        m_150110_().f_35935_ = m_5833_();
        m_150110_().f_35936_ = m_7500_() || m_5833_();
    }

    public boolean m_7500_() { return gameMode.equals("creative"); }
    public boolean m_5833_() { return gameMode.equals("spectator"); }

    @Override
    public void m_6885_() {
        System.out.println("[server] " + m_36316_().getName() + " abilities: invulnerable=" + m_20147_()
                + " flying=" + m_150110_().f_35935_ + " mayfly=" + m_150110_().f_35936_);
    }
}
