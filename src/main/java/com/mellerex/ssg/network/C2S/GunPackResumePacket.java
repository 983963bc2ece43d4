/*
 * Asks the server to restart sending one pack's chunks from a given index. Decoding mirrors
 * encoding field for field. handle forwards the pack id and index with the sending player to
 * GunPackServerManager.onResumePacket on the main thread.
 */
package com.mellerex.ssg.network.C2S;

import com.mellerex.ssg.server.GunPackServerManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: Request to resume transfer from a specific chunk index.
 */
public class GunPackResumePacket {

    private final String packId;
    private final int resumeFromChunk;

    public GunPackResumePacket(String packId, int resumeFromChunk) {
        this.packId = packId;
        this.resumeFromChunk = resumeFromChunk;
    }

    public static void encode(GunPackResumePacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.packId);
        buf.m_130130_(msg.resumeFromChunk);
    }

    public static GunPackResumePacket decode(FriendlyByteBuf buf) {
        return new GunPackResumePacket(buf.m_130277_(), buf.m_130242_());
    }

    public static void handle(GunPackResumePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A null sender means no player is attached to the packet, so the request is dropped
            // rather than forwarded.
            if (player != null) {
                GunPackServerManager.INSTANCE.onResumePacket(
                    player, msg.packId, msg.resumeFromChunk);
            }
        });
        // The packet is marked handled at once, before the queued work runs, so Forge does not
        // treat it as unhandled.
        ctx.get().setPacketHandled(true);
    }

    public String getPackId() { return packId; }
    public int getResumeFromChunk() { return resumeFromChunk; }
}
