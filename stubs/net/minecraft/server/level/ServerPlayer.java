// Stand-in for Minecraft's server-side player (not the real game): its connection, and
// m_6885_ (where the game sends the abilities to the client) prints them.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.Connection;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final Connection connection;

    public ServerPlayer(GameProfile profile, Connection connection) {
        super(profile);
        this.connection = connection;
    }

    @Override
    public void m_6885_() {
        System.out.println("[server] " + m_36316_().getName() + " abilities: invulnerable=" + m_20147_()
                + " flying=" + m_150110_().f_35935_ + " mayfly=" + m_150110_().f_35936_);
    }
}
