/*
 * Receives encrypted gunpacks on the client and keeps them as in-memory packs. initRSA must run
 * first, because onInitPacket needs the private key to recover the session key. onInitPacket then
 * resets the state, creates one receiving state per announced pack and asks for the first pack
 * from chunk 0. onChunkPacket checks, decrypts and stores each chunk, and onCompletePacket joins,
 * verifies and unzips the chunks into a MemoryPackResources. It then acks the server and, once
 * every pack is done, schedules a resource reload. The overlay strings it updates are read by
 * GunPackReloadHandler to draw the download screen.
 */
package com.mellerex.ssg.client;

import com.mellerex.ssg.OSGMod;
import com.mellerex.ssg.api.GunPackEvent;
import com.mellerex.ssg.network.C2S.GunPackAckPacket;
import com.mellerex.ssg.network.C2S.GunPackResumePacket;
import com.mellerex.ssg.network.NetworkHandler;
import com.mellerex.ssg.network.S2C.GunPackInitPacket;
import com.mellerex.ssg.util.CRC32Utils;
import com.mellerex.ssg.util.CryptoUtils;
import com.mellerex.ssg.util.KeyMask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.SecretKey;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.common.MinecraftForge;

@OnlyIn(Dist.CLIENT)
public enum ClientPackManager {

    INSTANCE;

    /**
     * Keyed by pack id; an entry is removed once its pack is loaded, and chunk or complete packets
     * for an id with no entry are ignored.
     */
    private final Map<String, PackReceivingState> receivingStates = new ConcurrentHashMap<>();
    private final List<MemoryPackResources> loadedPacks = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> completedPackIds = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Set from the init packet's list size; onCompletePacket compares completedPackIds.size()
     * against it to decide when every pack has arrived.
     */
    private int totalPackCount;
    private boolean hasServerPacks;

    /**
     * Read by GunPackReloadHandler's tick and render handlers; volatile makes writes from the
     * packet handlers visible to them.
     */
    private volatile boolean isDownloading;
    private volatile String overlayLine1 = "";
    private volatile String overlayLine2 = "";

    /**
     * Replaced on every init packet and used to decrypt every chunk of that session.
     */
    private SecretKey sessionKey;

    private PrivateKey rsaPrivateKey;
    private byte[] rsaPublicKeyBytes;

    /**
     * Makes a new key pair on each call; GunPackReloadHandler calls this on every login, so the
     * private key always belongs to the latest handshake.
     */
    public void initRSA() {
        KeyPair keyPair = CryptoUtils.generateRSAKeyPair();
        this.rsaPrivateKey = keyPair.getPrivate();
        this.rsaPublicKeyBytes = CryptoUtils.publicKeyToBytes(keyPair.getPublic());
        OSGMod.LOGGER.info("OSG client RSA keypair generated (2048-bit)");
    }

    public byte[] getRsaPublicKeyBytes() { return rsaPublicKeyBytes; }

    /**
     * Requires initRSA to have run, since rsaPayload is decrypted with rsaPrivateKey.
     */
    public void onInitPacket(List<GunPackInitPacket.PackInfo> packs, byte[] rsaPayload) {
        // Clears the previous session's receiving, loaded and completed state, so a repeated init
        // starts from nothing.
        receivingStates.clear();
        loadedPacks.clear();
        completedPackIds.clear();
        totalPackCount = packs.size();
        hasServerPacks = true;
        isDownloading = true;

        // The decrypted payload is read as three 32-byte slices: bytes 0–31 are the masked key,
        // 32–63 the shuffle bytes and 64–95 the mask bytes; KeyMask.strip turns them into the
        // session key bytes.
        byte[] payload = CryptoUtils.rsaDecrypt(rsaPayload, rsaPrivateKey);
        byte[] maskedKey = Arrays.copyOfRange(payload, 0, 32);
        byte[] shuffleBytes = Arrays.copyOfRange(payload, 32, 64);
        byte[] maskBytes = Arrays.copyOfRange(payload, 64, 96);
        sessionKey = CryptoUtils.keyFromBytes(KeyMask.strip(maskedKey, shuffleBytes, maskBytes));

        OSGMod.LOGGER.info("Client received gunpack init: {} pack(s) (AES session key set)", totalPackCount);
        for (GunPackInitPacket.PackInfo info : packs) {
            receivingStates.put(info.packId(), new PackReceivingState(info));
        }

        // Show initial progress before any chunk arrives
        overlayLine1 = Component.m_237110_("osg.download.line1", 0, totalPackCount, 0).getString();
        overlayLine2 = Component.m_237110_("osg.download.progress", "", 0f, 0, 0).getString();

        // With an empty list nothing is requested, and isDownloading stays true.
        if (!packs.isEmpty()) {
            GunPackInitPacket.PackInfo first = packs.get(0);
            // Integer division truncates the size, so 5,500,000 bytes is logged as 5 MB.
            OSGMod.LOGGER.info("Requesting pack '{}' ({} MB)", first.packId(), first.totalBytes() / (1024 * 1024));
            NetworkHandler.sendToServer(new GunPackResumePacket(first.packId(), 0));
        }
    }

    public void onChunkPacket(String packId, int chunkIndex, int totalChunks, byte[] encrypted, long chunkCrc32) {
        // Ignores chunks for ids that were never announced or whose pack already finished.
        PackReceivingState state = receivingStates.get(packId);
        if (state == null) return;

        // Verify CRC32 before decryption to catch transit corruption
        long computed = CRC32Utils.compute(encrypted);
        if (computed != chunkCrc32) {
            OSGMod.LOGGER.warn("CRC32 mismatch for chunk {}/{} of pack '{}' — clearing & requesting full resend", chunkIndex, totalChunks, packId);
            state.restart();
            NetworkHandler.sendToServer(new GunPackResumePacket(packId, 0));
            return;
        }

        byte[] plaintext = CryptoUtils.decrypt(encrypted, sessionKey);
        // Chunks are keyed by index in a sorted map, so chunks that arrive out of order are still
        // joined in index order.
        state.addChunk(chunkIndex, plaintext);

        float progress = (float) (chunkIndex + 1) / totalChunks * 100;
        showProgress(packId, progress);
    }

    public void onCompletePacket(String packId, long expectedCrc32) {
        PackReceivingState state = receivingStates.get(packId);
        if (state == null) return;

        // assemble does not check that the indices are contiguous; the whole-zip CRC check below
        // is the test of the joined bytes.
        byte[] zipData = state.assemble();
        if (zipData == null) {
            OSGMod.LOGGER.error("Failed to assemble pack '{}'", packId);
            // A failure ack carries 0 as its CRC, because no CRC was computed.
            NetworkHandler.sendToServer(new GunPackAckPacket(packId, 0L, false));
            return;
        }

        long computed = CRC32Utils.compute(zipData);
        // A wrong whole-zip CRC causes a full resend from chunk 0 instead of a failure ack.
        if (computed != expectedCrc32) {
            OSGMod.LOGGER.warn("ZIP CRC32 mismatch for pack '{}' (expected {}, got {}, size={}) — clearing & requesting resend",
                    packId, expectedCrc32, computed, zipData.length);
            state.restart();
            NetworkHandler.sendToServer(new GunPackResumePacket(packId, 0));
            return;
        }

        OSGMod.LOGGER.info("ZIP CRC32 verified for pack '{}' — {} MB", packId, zipData.length / (1024 * 1024));

        Map<String, byte[]> files = unpackZip(zipData);
        // An empty map also comes from a readable zip holding only directories, and that case is
        // treated as a failure too.
        if (files.isEmpty()) {
            OSGMod.LOGGER.error("Failed to unpack gunpack zip '{}' after valid CRC32", packId);
            NetworkHandler.sendToServer(new GunPackAckPacket(packId, computed, false));
            return;
        }

        // The pack is named "osg/" plus the pack id and uses the namespace from the init packet.
        MemoryPackResources pack = new MemoryPackResources("osg/" + packId, state.info.namespace(), files);
        loadedPacks.add(pack);
        completedPackIds.add(packId);
        // After removal, further packets for this id are ignored, and showProgress's byte totals
        // no longer count this pack.
        receivingStates.remove(packId);

        OSGMod.LOGGER.info("Gunpack '{}' loaded into memory (namespace={}, {} files)",
                packId, state.info.namespace(), files.size());
        MinecraftForge.EVENT_BUS.post(new GunPackEvent.ClientPackReceived(packId, state.info.namespace(), files.size()));

        NetworkHandler.sendToServer(new GunPackAckPacket(packId, computed, true));

        int done = completedPackIds.size();
        overlayLine1 = Component.m_237110_("osg.download.line1", done, totalPackCount, 100).getString();
        overlayLine2 = Component.m_237110_("osg.download.progress", "", 0f, 0, 0).getString();

        // All packs received — wait 3s, then reload resources on the client thread; overlay stays until the reload ends
        if (done >= totalPackCount) {
            overlayLine1 = Component.m_237115_("osg.download.welcome").getString();
            overlayLine2 = "";
            OSGMod.LOGGER.info("All {} gunpack(s) received — reloading in 3s", totalPackCount);
            // The 3000 ms sleep runs on a pool thread, so the packet handler is not blocked; an
            // interrupt only shortens the wait before triggerNow is submitted.
            CompletableFuture.runAsync(() -> {
                try { Thread.sleep(3000); } catch (InterruptedException ignored) {}
                Minecraft.m_91087_().execute(GunPackReloadHandler::triggerNow);
            });
        }
    }

    /**
     * Unpacks a gunpack zip into a map of entry name to file content, skipping directory entries.
     * Returns an empty map if the data cannot be read.
     */
    private Map<String, byte[]> unpackZip(byte[] zipData) {
        // A LinkedHashMap keeps the entries in the order they appear in the zip.
        Map<String, byte[]> files = new LinkedHashMap<>();

        try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zipData))) {
            ZipEntry entry;
            // If reading fails partway, entries read before the failure stay in the returned map;
            // only a failure before the first file gives an empty map.
            while ((entry = zis.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = zis.read(buffer)) != -1) {
                        bos.write(buffer, 0, read);
                    }
                    // A repeated entry name overwrites the earlier content.
                    files.put(entry.getName(), bos.toByteArray());
                }
                zis.closeEntry();
            }
        } catch (Exception e) {
            OSGMod.LOGGER.error("Failed to unpack gunpack zip (data size={} bytes)", zipData.length, e);
        }

        return files;
    }

    private void showProgress(String packId, float progress) {
        int done = completedPackIds.size() + 1; // +1 counts the pack currently being downloaded
        long totalReceived = 0, totalSize = 0;
        // Totals cover only packs still receiving. For example, with a finished 100 MB pack and a
        // 50 MB pack at 25 MB, the totals are 25 of 50, which is 50 percent.
        for (PackReceivingState st : receivingStates.values()) {
            totalReceived += st.bytesReceived;
            totalSize += st.info.totalBytes();
        }
        // A total size of zero shows 0 percent instead of dividing by zero.
        long totalPercent = totalSize > 0 ? Math.round((totalReceived * 100.0) / totalSize) : 0;
        overlayLine1 = Component.m_237110_("osg.download.line1", done, totalPackCount, totalPercent).getString();

        PackReceivingState state = receivingStates.get(packId);
        // Speed is measured over this pack's own receive time and rounded, so 30 MB in 12 s is 2.5
        // MB/s, shown as 3.
        double speed = state != null ? state.getSpeedMBps() : 0;
        overlayLine2 = Component.m_237110_("osg.download.progress",
                packId, Math.round(speed),
                totalReceived / (1024 * 1024), totalSize / (1024 * 1024)).getString();
    }

    public List<MemoryPackResources> getLoadedPacks() {
        // Returns a read-only view, so it reflects packs added or cleared later.
        return Collections.unmodifiableList(loadedPacks);
    }

    public boolean hasMemoryPacks() {
        return !loadedPacks.isEmpty();
    }

    public boolean hasServerPacks() {
        return hasServerPacks;
    }

    public boolean isDownloading() { return isDownloading; }
    public String getOverlayLine1() { return overlayLine1; }
    public String getOverlayLine2() { return overlayLine2; }

    /**
     * Called from GunPackReloadHandler once a reload finishes or fails; emptying both lines also
     * makes the overlay fall back to its default text.
     */
    public void setDownloadComplete() {
        this.isDownloading = false;
        this.overlayLine1 = "";
        this.overlayLine2 = "";
    }

    /**
     * Destroys each memory pack before dropping it; isDownloading, the overlay text and the
     * session key are left as they are.
     */
    public void clearAll() {
        hasServerPacks = false;
        receivingStates.clear();
        loadedPacks.forEach(MemoryPackResources::destroy);
        loadedPacks.clear();
        completedPackIds.clear();
        OSGMod.LOGGER.info("All memory packs cleared");
    }

    private static class PackReceivingState {
        final GunPackInitPacket.PackInfo info;
        /**
         * Sorted by chunk index, so assemble writes the chunks in index order whatever order they
         * arrived in.
         */
        final SortedMap<Integer, byte[]> chunks = Collections.synchronizedSortedMap(new TreeMap<>());
        long bytesReceived;
        long startTime;
        PackReceivingState(GunPackInitPacket.PackInfo info) {
            this.info = info;
            this.startTime = System.currentTimeMillis();
        }
        void addChunk(int index, byte[] data) {
            chunks.put(index, data);
            bytesReceived += data.length;
        }
        /** Drops the chunks and the progress so far, for a resend from chunk 0. */
        void restart() {
            chunks.clear();
            bytesReceived = 0;
            startTime = System.currentTimeMillis();
        }
        double getSpeedMBps() {
            // The 1 ms floor prevents division by zero; for example, 2 MiB after 500 ms gives 4
            // MB/s.
            long elapsed = Math.max(1, System.currentTimeMillis() - startTime);
            return (bytesReceived / 1_048_576.0) / (elapsed / 1000.0);
        }
        byte[] assemble() {
            try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
                for (byte[] chunk : chunks.values()) {
                    bos.write(chunk);
                }
                return bos.toByteArray();
            } catch (IOException e) {
                return null;
            }
        }
    }
}
