/*
 * Carries one slice of a gun pack's bytes from server to client, with the pack id, the slice's
 * position, the total slice count and a checksum of the slice. On the client, handle queues
 * handleClient on the main thread, which passes the five values unchanged to
 * ClientPackManager.onChunkPacket.
 */
package com.mellerex.ssg.network.S2C;

import com.mellerex.ssg.client.ClientPackManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

/**
 * Chunk transfer packet S2C: Server → Client (single chunk).
 *
 * <p>Delivers one chunk of file data to the client.
 */
public class GunPackChunkPacket {

    private final String packId;
    private final int chunkIndex;
    private final int totalChunks;
    private final byte[] data;
    private final long chunkCrc32;

    public GunPackChunkPacket(String packId, int chunkIndex, int totalChunks,
                               byte[] data, long chunkCrc32) {
        this.packId = packId;
        this.chunkIndex = chunkIndex;
        this.totalChunks = totalChunks;
        this.data = data;
        this.chunkCrc32 = chunkCrc32;
    }

    public static void encode(GunPackChunkPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.packId);
        buf.m_130130_(msg.chunkIndex);
        buf.m_130130_(msg.totalChunks);
        buf.m_130087_(msg.data);
        buf.m_130103_(msg.chunkCrc32);
    }

    public static GunPackChunkPacket decode(FriendlyByteBuf buf) {
        // Constructor arguments are evaluated left to right, so the reads run in encode's order:
        // id, index, total, data, checksum. The two int reads come back as chunkIndex and then
        // totalChunks. Swapping them on either side would pass the total as the index.
        return new GunPackChunkPacket(
            buf.m_130277_(),
            buf.m_130242_(),
            buf.m_130242_(),
            buf.m_130052_(),
            buf.m_130258_()
        );
    }

    public static void handle(GunPackChunkPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> handleClient(msg));
        ctx.get().setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleClient(GunPackChunkPacket msg) {
        ClientPackManager.INSTANCE.onChunkPacket(
            msg.packId,
            msg.chunkIndex,
            msg.totalChunks,
            msg.data,
            msg.chunkCrc32
        );
    }

    public String getPackId() { return packId; }
    public int getChunkIndex() { return chunkIndex; }
    public int getTotalChunks() { return totalChunks; }
    /**
     * Returns the held array itself, not a copy.
     */
    public byte[] getData() { return data; }
    public long getChunkCrc32() { return chunkCrc32; }
}
