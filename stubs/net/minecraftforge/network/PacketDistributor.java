// Stand-in for Forge's packet targets (not the real library): a player's connection, or the client's
// connection to its server; a packet for a connection that is gone is dropped.
package net.minecraftforge.network;

import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(player -> player.connection);
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(none -> Minecraft.m_91087_().connection);

    private final Function<T, Connection> route;

    private PacketDistributor(Function<T, Connection> route) { this.route = route; }

    public PacketTarget with(Supplier<T> target) { return new PacketTarget(route.apply(target.get())); }
    public PacketTarget noArg() { return with(() -> null); }

    public record PacketTarget(@Nullable Connection connection) {
        public void send(String channel, byte[] data) {
            if (connection != null) connection.send(channel, data);
        }
    }
}
