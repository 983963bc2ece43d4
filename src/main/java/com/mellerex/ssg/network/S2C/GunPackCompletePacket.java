/*
 * Carries a pack id and the checksum expected for that whole pack. handle queues handleClient on
 * the main thread, which forwards both values to ClientPackManager.onCompletePacket. decode reads
 * the id and then the checksum, matching encode.
 */
package com.mellerex.ssg.network.S2C;

import com.mellerex.ssg.client.ClientPackManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

/**
 * Completion packet S2C: Server → Client (transfer complete for one pack).
 *
 * <p>Signals the client that all chunks for a gun pack have been sent,
 * along with the expected checksum.
 */
public class GunPackCompletePacket {

    private final String packId;
    private final long expectedCrc32;

    public GunPackCompletePacket(String packId, long expectedCrc32) {
        this.packId = packId;
        this.expectedCrc32 = expectedCrc32;
    }

    public static void encode(GunPackCompletePacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.packId);
        buf.m_130103_(msg.expectedCrc32);
    }

    public static GunPackCompletePacket decode(FriendlyByteBuf buf) {
        return new GunPackCompletePacket(buf.m_130277_(), buf.m_130258_());
    }

    public static void handle(GunPackCompletePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> handleClient(msg));
        ctx.get().setPacketHandled(true);
    }

    /**
     * The method is marked client-only, so the ClientPackManager call sits here rather than in
     * handle, which is registered on both sides.
     */
    @OnlyIn(Dist.CLIENT)
    private static void handleClient(GunPackCompletePacket msg) {
        ClientPackManager.INSTANCE.onCompletePacket(msg.packId, msg.expectedCrc32);
    }

    public String getPackId() { return packId; }
    public long getExpectedCrc32() { return expectedCrc32; }
}
