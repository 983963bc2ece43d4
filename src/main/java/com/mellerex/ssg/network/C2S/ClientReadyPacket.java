package com.mellerex.ssg.network.C2S;

import com.mellerex.ssg.server.GunPackServerManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: every pack is loaded and the resources reloaded, so the player can be released.
 */
public class ClientReadyPacket {

    public static void encode(ClientReadyPacket msg, FriendlyByteBuf buf) {
    }

    public static ClientReadyPacket decode(FriendlyByteBuf buf) {
        return new ClientReadyPacket();
    }

    public static void handle(ClientReadyPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                GunPackServerManager.INSTANCE.onClientReady(player);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
