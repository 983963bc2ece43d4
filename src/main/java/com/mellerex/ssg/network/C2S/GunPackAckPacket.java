/*
 * Tells the server how a client fared with one gun pack: the pack id, the checksum the client
 * computed and a success flag. handle moves dispatch onto the main thread through enqueueWork and
 * passes all three values with the sending player to GunPackServerManager.onAckPacket.
 */
package com.mellerex.ssg.network.C2S;

import com.mellerex.ssg.server.GunPackServerManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * ACK packet C2S: Client confirms receipt of a gun pack.
 */
public class GunPackAckPacket {

    private final String packId;
    private final long receivedCrc32;
    private final boolean success;

    public GunPackAckPacket(String packId, long receivedCrc32, boolean success) {
        this.packId = packId;
        this.receivedCrc32 = receivedCrc32;
        this.success = success;
    }

    public static void encode(GunPackAckPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.packId);
        buf.m_130103_(msg.receivedCrc32);
        buf.writeBoolean(msg.success);
    }

    public static GunPackAckPacket decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the three reads consume the
        // buffer in the order encode wrote packId, receivedCrc32 and success. Reordering either
        // side would corrupt the fields.
        return new GunPackAckPacket(buf.m_130277_(), buf.m_130258_(), buf.readBoolean());
    }

    public static void handle(GunPackAckPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                GunPackServerManager.INSTANCE.onAckPacket(
                    player, msg.packId, msg.receivedCrc32, msg.success);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    public String getPackId() { return packId; }
    public long getReceivedCrc32() { return receivedCrc32; }
    public boolean isSuccess() { return success; }
}
