/*
 * Carries a client's public key bytes to the server. On the server's main thread, handle passes
 * them with the sending player to GunPackServerManager.onHandshakePacket. The key is the packet's
 * only field, so encode and decode are each a single step.
 */
package com.mellerex.ssg.network.C2S;

import com.mellerex.ssg.server.GunPackServerManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Security handshake packet C2S: client sends its public key bytes
 * to the server.
 */
public class ClientHandshakePacket {

    /**
     * Holds the same array that was passed in or decoded, with no copy made, so callers must not
     * change it after building the packet.
     */
    private final byte[] publicKey;

    public ClientHandshakePacket(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public static void encode(ClientHandshakePacket msg, FriendlyByteBuf buf) {
        buf.m_130087_(msg.publicKey);
    }

    public static ClientHandshakePacket decode(FriendlyByteBuf buf) {
        return new ClientHandshakePacket(buf.m_130052_());
    }

    public static void handle(ClientHandshakePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                GunPackServerManager.INSTANCE.onHandshakePacket(player, msg.publicKey);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
