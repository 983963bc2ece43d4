/*
 * Drives per-player delivery of gun packs from a singleton that holds the scanned pack list and
 * one tracker per player. Login creates a tracker and, when requireAckBeforeJoin is set, freezes
 * the player. The handshake supplies the client's RSA key; a fresh AES session key goes back
 * wrapped in the init packet, and every pack that PrePackFilter listeners keep is marked pending;
 * when they keep none, no init is sent and the player is released at once.
 * Sending begins only on a resume request or an ACK. beginSendingPackFrom zips a pack and hands
 * the chunking to a background task. A successful ACK moves on to the next
 * pending pack in list order, a failed one resends from chunk 0, and the ready packet releases the
 * player. Logout drops the player's tracker.
 */
package com.mellerex.ssg.server;

import com.mellerex.ssg.OSGMod;
import com.mellerex.ssg.api.GunPackEvent;
import com.mellerex.ssg.config.ServerConfig;
import com.mellerex.ssg.network.NetworkHandler;
import com.mellerex.ssg.network.S2C.GunPackChunkPacket;
import com.mellerex.ssg.network.S2C.GunPackCompletePacket;
import com.mellerex.ssg.network.S2C.GunPackInitPacket;
import com.mellerex.ssg.util.CRC32Utils;
import com.mellerex.ssg.util.CryptoUtils;
import com.mellerex.ssg.util.KeyMask;
import com.mellerex.ssg.util.ServerIdentity;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.SecretKey;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Central singleton managing server-side gunpack sending.
 * Handles: player login → freeze → RSA handshake → init → transfer → resume → ACK → release.
 */
public enum GunPackServerManager {
    INSTANCE;

    /**
     * Every packet handler here ignores a player with no entry. A concurrent map is used because
     * the background send task reads it alongside the server thread.
     */
    private final Map<ServerPlayer, PlayerPackTracker> playerTrackers = new ConcurrentHashMap<>();
    /**
     * Null until init runs, then replaced as a whole by reloadPacks; its order decides which
     * pending pack is sent next.
     */
    private List<ServerGunPack> serverPacks;

    /**
     * Initializes the manager: registers the Forge event bus and scans gunpacks.
     * Must be called once during mod initialization.
     */
    public void init() {
        MinecraftForge.EVENT_BUS.register(this);
        serverPacks = GunPackScanner.scan();
        OSGMod.LOGGER.info("OSG server manager initialized with {} packs", serverPacks.size());
    }

    /**
     * Reloads gun packs from disk without restarting the server.
     * Empties all player trackers.
     */
    public void reloadPacks() {
        // After the clear, handshake, resume and ACK packets from players already online find no
        // tracker and are ignored; a tracker is created again only at login.
        serverPacks = GunPackScanner.scan();
        playerTrackers.clear();
        OSGMod.LOGGER.info("OSG packs reloaded: {} packs", serverPacks.size());
    }

    // ── Player lifecycle ────────────────────────────────────────────────────

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // With no packs, no tracker is created and the player is not frozen, so this player's
        // later handshake packets are ignored.
        if (serverPacks.isEmpty()) {
            return;
        }

        OSGMod.LOGGER.info("Player {} joined — waiting for RSA handshake", player.m_36316_().getName());

        // Create tracker; the session key is set once the handshake arrives
        PlayerPackTracker tracker = new PlayerPackTracker();
        playerTrackers.put(player, tracker);

        // Hold the player in place while packs download: invulnerable and flying, lifted slightly.
        if (ServerConfig.REQUIRE_ACK_BEFORE_JOIN.get()) {
            player.m_20331_(true);
            player.m_150110_().f_35935_ = true;
            player.m_150110_().f_35936_ = true;
            player.m_6885_();
            player.m_6021_(player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_());
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        playerTrackers.remove(event.getEntity());
    }

    // ── Handshake: client → server ───────────────────────────────────────────

    /**
     * Handles the client handshake — parses the RSA public key, generates an AES session key,
     * masks and shuffles it, RSA-encrypts {@code (maskedKey || shuffle || mask)} with the client's
     * public key, signs the result with the server key and sends it along with the pack list.
     *
     * @param player         the player who responded
     * @param publicKeyBytes encoded RSA public key from client
     */
    public void onHandshakePacket(ServerPlayer player, byte[] publicKeyBytes) {
        PlayerPackTracker tracker = playerTrackers.get(player);
        if (tracker == null) return;

        // Parse client's RSA public key
        try {
            // A key that fails to parse ends the exchange: no session key is set and no init
            // packet is sent.
            PublicKey clientPublicKey = CryptoUtils.publicKeyFromBytes(publicKeyBytes);
            tracker.setClientPublicKey(clientPublicKey);
        } catch (Exception e) {
            OSGMod.LOGGER.error("Failed to parse RSA public key from player {}", player.m_36316_().getName(), e);
            return;
        }

        OSGMod.LOGGER.info("Player {} completed RSA handshake — generating session key", player.m_36316_().getName());

        // Generate session key
        SecretKey sessionKey = CryptoUtils.generateKey();
        tracker.setSessionKey(sessionKey);
        byte[] aesKey = sessionKey.getEncoded();

        // Listeners may change which packs this player gets
        GunPackEvent.PrePackFilter filter = new GunPackEvent.PrePackFilter(player,
                new ArrayList<>(serverPacks.stream().map(ServerGunPack::packId).toList()));
        MinecraftForge.EVENT_BUS.post(filter);

        // Build pack info list
        List<GunPackInitPacket.PackInfo> packInfos = new ArrayList<>();
        // Each pack the filter kept is listed with its id, namespace, file count, byte total and
        // CRC, and is marked pending, in server list order.
        for (ServerGunPack pack : serverPacks) {
            if (!filter.getPackIds().contains(pack.packId())) continue;
            packInfos.add(new GunPackInitPacket.PackInfo(
                    pack.packId(), pack.namespace(), pack.fileCount(), pack.totalBytes(), pack.crc32()));
            tracker.addPendingPack(pack.packId());
        }
        // With none kept, the player is released as the ready packet would and no init is sent.
        if (packInfos.isEmpty()) {
            onClientReady(player);
            return;
        }

        // RSA encrypt maskedKey || shuffle || mask
        byte[] shuffleBytes = KeyMask.generateShuffle();
        byte[] maskBytes = KeyMask.generateMask();

        // Server-side: apply mask+shuffle to get what goes into RSA
        int[] shuffleTable = KeyMask.shuffleFromBytes(shuffleBytes);
        byte[] maskedKey = KeyMask.apply(aesKey, shuffleTable, maskBytes);

        // payload = maskedKey || shuffle || mask
        byte[] payload = new byte[maskedKey.length + shuffleBytes.length + maskBytes.length];
        System.arraycopy(maskedKey, 0, payload, 0, maskedKey.length);
        System.arraycopy(shuffleBytes, 0, payload, maskedKey.length, shuffleBytes.length);
        System.arraycopy(maskBytes, 0, payload, maskedKey.length + shuffleBytes.length, maskBytes.length);

        // The ciphertext, not the plaintext, is signed with the server's private key, so the
        // signature can be checked before decrypting.
        byte[] rsaEncryptedPayload = CryptoUtils.rsaEncrypt(payload, tracker.getClientPublicKey());
        byte[] signature = CryptoUtils.sign(rsaEncryptedPayload, ServerIdentity.getPrivateKey());

        NetworkHandler.sendToClient(new GunPackInitPacket(packInfos, rsaEncryptedPayload, signature), player);
    }

    // ── Resume handling ─────────────────────────────────────────────────────

    public void onResumePacket(ServerPlayer player, String packId, int resumeFromChunk) {
        PlayerPackTracker tracker = playerTrackers.get(player);
        if (tracker == null) return;

        OSGMod.LOGGER.info("Player {} requested resume of pack '{}' from chunk {}",
                player.m_36316_().getName(), packId, resumeFromChunk);

        // Find the pack to resume
        int packIndex = findPackIndex(packId);
        // An unknown id is ignored; a known id is sent from the requested chunk whether or not it
        // is still pending.
        if (packIndex < 0) return;

        beginSendingPackFrom(player, packIndex, resumeFromChunk);
    }

    // ── Client ready ────────────────────────────────────────────────────────

    /**
     * Called when the client reports it is ready.
     * Removes the player from the frozen state.
     */
    public void onClientReady(ServerPlayer player) {
        // Reverses the settings applied at login without consulting the tracker, so it acts even
        // for a player that never had one; a creative or spectator player may still fly.
        player.m_20331_(false);
        player.m_150110_().f_35935_ = false;
        player.m_150110_().f_35936_ = player.m_7500_() || player.m_5833_();
        player.m_6885_();
        OSGMod.LOGGER.info("Player {} reload complete — released", player.m_36316_().getName());
    }

    // ── Acknowledge handling ────────────────────────────────────────────────

    /**
     * @param success  true if CRC32 matched, false if mismatch (needs resend)
     */
    public void onAckPacket(ServerPlayer player, String packId, long receivedCrc32, boolean success) {
        PlayerPackTracker tracker = playerTrackers.get(player);
        if (tracker == null) return;

        if (success) {
            tracker.markComplete(packId);
            OSGMod.LOGGER.info("Player {} ACK'd pack '{}' — CRC32 validated",
                    player.m_36316_().getName(), packId);

            // Send next pending pack
            for (int i = 0; i < serverPacks.size(); i++) {
                ServerGunPack pack = serverPacks.get(i);
                if (tracker.isPending(pack.packId())) {
                    beginSendingPackFrom(player, i, 0);
                    return;
                }
            }
        } else {
            OSGMod.LOGGER.warn("Player {} reported FAILED CRC32 for pack '{}' — will resend",
                    player.m_36316_().getName(), packId);
            // Resend from chunk 0
            int packIndex = findPackIndex(packId);
            if (packIndex >= 0) {
                beginSendingPackFrom(player, packIndex, 0);
            }
        }
    }

    /**
     * Linear search that returns the first matching index or -1; if two packs share an id, only
     * the first is ever found.
     */
    private int findPackIndex(String packId) {
        for (int i = 0; i < serverPacks.size(); i++) {
            if (serverPacks.get(i).packId().equals(packId)) return i;
        }
        return -1;
    }

    // ── Internal send logic ─────────────────────────────────────────────────

    private void beginSendingPackFrom(ServerPlayer player, int packIndex, int startChunk) {
        if (packIndex >= serverPacks.size()) return;

        ServerGunPack pack = serverPacks.get(packIndex);
        PlayerPackTracker tracker = playerTrackers.get(player);
        if (tracker == null) return;

        if (tracker.getSessionKey() == null) {
            return; // Handshake not completed — client not ready
        }

        SecretKey key = tracker.getSessionKey();

        int chunkSize = ServerConfig.CHUNK_SIZE_BYTES.get();

        // Pack files into a ZIP and get the bytes
        byte[] allData = packToByteArray(pack);
        // Rounds up so a partial tail gets its own chunk: 2,500,000 bytes at a chunk size of
        // 1,048,576 gives 3 chunks, the last holding 402,848 bytes; an empty archive gives 0.
        int totalChunks = (int) Math.ceil((double) allData.length / chunkSize);

        // Records the chunk this round starts from; sendChunks does not update it per chunk.
        tracker.setCurrentChunk(pack.packId(), startChunk, totalChunks);

        OSGMod.LOGGER.info("Sending pack '{}' to {} ({} chunks, {} MB total, AES encrypted)",
                pack.packId(), player.m_36316_().getName(),
                totalChunks, allData.length / (1024 * 1024));

        // This CRC covers the whole unencrypted archive and goes out in the complete packet, while
        // each chunk packet carries a CRC of its encrypted bytes.
        long zipCrc32 = CRC32Utils.compute(allData);
        // Bumping the generation before launch makes any earlier loop for this player stop at its
        // next check, so a resume or resend never interleaves with a stale round.
        int generation = tracker.nextSendGeneration();

        // Runs on the common pool so the per-chunk pauses do not block the caller. Data, key and
        // generation are captured as values, so this round keeps sending what it started with.
        CompletableFuture.runAsync(() ->
                sendChunks(player, pack.packId(), allData, startChunk, totalChunks, chunkSize, zipCrc32, key, generation));
    }

    private void sendChunks(ServerPlayer player, String packId,
                            byte[] allData, int startChunk,
                            int totalChunks, int chunkSize, long zipCrc32, SecretKey key, int generation) {
        PlayerPackTracker tracker = playerTrackers.get(player);
        for (int i = startChunk; i < totalChunks; i++) {
            // Check if this round was cancelled by a newer one
            if (tracker == null || tracker.getSendGeneration() != generation) return;
            // Check whether the player has been removed
            if (player.m_213877_()) return;

            // Chunk i starts at i times chunkSize, and the min clamps the last chunk to what
            // remains of the archive.
            int offset = i * chunkSize;
            int length = Math.min(chunkSize, allData.length - offset);
            byte[] plainChunk = new byte[length];
            System.arraycopy(allData, offset, plainChunk, 0, length);

            // AES encrypt the chunk
            byte[] encrypted = CryptoUtils.encrypt(plainChunk, key);
            long chunkCrc32 = CRC32Utils.compute(encrypted);

            NetworkHandler.sendToClient(new GunPackChunkPacket(
                    packId, i, totalChunks, encrypted, chunkCrc32), player);

            // Throttle to avoid flooding the connection
            try {
                // Fifty milliseconds per chunk caps the rate at 20 chunks a second, so 100 chunks
                // take at least five seconds.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }

        // Reached when the loop ends normally, which happens at once when startChunk is at or past
        // totalChunks; a superseded or interrupted round has already returned and sends no
        // complete packet.
        if (!player.m_213877_()) {
            NetworkHandler.sendToClient(new GunPackCompletePacket(packId, zipCrc32), player);
            MinecraftForge.EVENT_BUS.post(new GunPackEvent.ServerPackSent(player, packId));
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private ServerGunPack findPackById(String packId) {
        return serverPacks.stream()
                .filter(p -> p.packId().equals(packId))
                .findFirst()
                .orElse(null);
    }

    private byte[] packToByteArray(ServerGunPack pack) {
        // If we have the original ZIP, use it directly (no re-packing overhead).
        if (pack.originalZipPath() != null) {
            try {
                // The archive is reread from disk at send time, so the bytes sent are whatever the
                // file holds now, not the map captured at scan.
                return Files.readAllBytes(pack.originalZipPath());
            } catch (Exception e) {
                OSGMod.LOGGER.error("Failed to read raw ZIP for pack '{}', falling back to re-pack", pack.packId(), e);
                // Fall through to re-pack below
            }
        }

        // Fallback: re-pack from memory (for directory-sourced packs or if raw read failed)
        try (var bos = new ByteArrayOutputStream();
             var zos = new ZipOutputStream(bos)) {
            // Entries are written in map order; on any failure an empty array is returned, which
            // gives zero chunks and a complete packet carrying the CRC of no data.
            for (var entry : pack.files().entrySet()) {
                var zipEntry = new ZipEntry(entry.getKey());
                zos.putNextEntry(zipEntry);
                zos.write(entry.getValue());
                zos.closeEntry();
            }
            zos.finish();
            return bos.toByteArray();
        } catch (Exception e) {
            OSGMod.LOGGER.error("Failed to serialize gunpack", e);
            return new byte[0];
        }
    }

    /**
     * Returns the live list, which is null before init; ServerPackSource reads it during data
     * loading.
     */
    public List<ServerGunPack> getServerPacks() {
        return serverPacks;
    }
}
