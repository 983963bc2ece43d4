/*
 * Sends the client the list of packs about to be transferred, each with id, namespace, file count,
 * byte total and checksum, plus a server-signed payload and its signature. On the client,
 * handleClient first checks the signature against ServerIdentity's public key. Only then does it
 * give the pack list and payload to ClientPackManager.onInitPacket; on failure it logs and ignores
 * the packet. encode and decode must keep the same field order.
 */
package com.mellerex.ssg.network.S2C;

import com.mellerex.ssg.OSGMod;
import com.mellerex.ssg.client.ClientPackManager;
import com.mellerex.ssg.util.CryptoUtils;
import com.mellerex.ssg.util.ServerIdentity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

/**
 * Initialization packet S2C: Server pushes gun pack metadata to client.
 *
 * <p>Contains a list of packs with their file counts, sizes and checksums,
 * plus a payload signed by the server.
 */
public class GunPackInitPacket {

    /** Metadata for a single gun pack being transferred. */
    public record PackInfo(
        String packId,
        String namespace,
        int fileCount,
        long totalBytes,
        long crc32
    ) {}

    private final List<PackInfo> packs;
    /** Payload signed by the server. */
    private final byte[] rsaPayload;
    /** Server signature of rsaPayload. */
    private final byte[] signature;

    public GunPackInitPacket(List<PackInfo> packs, byte[] rsaPayload, byte[] signature) {
        this.packs = packs;
        this.rsaPayload = rsaPayload;
        this.signature = signature;
    }

    public static void encode(GunPackInitPacket msg, FriendlyByteBuf buf) {
        // The count is written first so that decode knows how many five-field entries follow. Two
        // packs give the count 2, then ten values, then the payload and the signature.
        buf.m_130130_(msg.packs.size());
        for (PackInfo pack : msg.packs) {
            buf.m_130070_(pack.packId());
            buf.m_130070_(pack.namespace());
            buf.m_130130_(pack.fileCount());
            buf.m_130103_(pack.totalBytes());
            buf.m_130103_(pack.crc32());
        }
        buf.m_130087_(msg.rsaPayload);
        buf.m_130087_(msg.signature);
    }

    public static GunPackInitPacket decode(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        List<PackInfo> packs = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // PackInfo components are filled by position, so these reads must follow the record's
            // order: packId, namespace, fileCount, totalBytes, crc32.
            packs.add(new PackInfo(
                buf.m_130277_(),
                buf.m_130277_(),
                buf.m_130242_(),
                buf.m_130258_(),
                buf.m_130258_()
            ));
        }
        byte[] rsaPayload = buf.m_130052_();
        byte[] signature = buf.m_130052_();
        return new GunPackInitPacket(packs, rsaPayload, signature);
    }

    public static void handle(GunPackInitPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> handleClient(msg));
        ctx.get().setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleClient(GunPackInitPacket msg) {
        // Verify server signature
        if (!CryptoUtils.verify(
                msg.rsaPayload, msg.signature, ServerIdentity.getPublicKey())) {
            OSGMod.LOGGER.error("Server signature verification FAILED — rejecting gunpack init");
            // Returning here means ClientPackManager never sees the packs or payload from a server
            // whose signature failed.
            return;
        }
        OSGMod.LOGGER.info("Server signature verified — accepting gunpack init");
        ClientPackManager.INSTANCE.onInitPacket(msg.packs, msg.rsaPayload);
    }

    public List<PackInfo> getPacks() { return packs; }
}
