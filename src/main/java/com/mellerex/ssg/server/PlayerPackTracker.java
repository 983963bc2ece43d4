/*
 * Holds one player's transfer state: the client RSA key, the AES session key, pending and
 * completed pack ids, the chunk a send round began from, and a generation counter that lets a
 * newer round cancel an older one. The keys are volatile and the counter atomic because the
 * background send task reads them, while the sets and chunk fields are plain.
 */
package com.mellerex.ssg.server;

import java.security.PublicKey;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.SecretKey;

/**
 * Tracks per-player state during gunpack receiving phase.
 * Includes per-pack completion state and the AES session key.
 */
public class PlayerPackTracker {
    /**
     * A pack leaves pendingPacks and enters completedPacks only through markComplete.
     */
    private final Set<String> completedPacks = new HashSet<>();
    private final Set<String> pendingPacks = new HashSet<>();
    // Per-connection session key (kept on the server only)
    private volatile SecretKey sessionKey;
    // Client RSA public key for session key exchange
    private volatile PublicKey clientPublicKey;
    // Generation counter for cancelling stale sends.
    // Incremented each time a new send round starts; sendChunks checks
    // if its generation is still current, exiting if superseded.
    private final AtomicInteger sendGeneration = new AtomicInteger(0);
    private String currentPackId;
    private int currentChunk;
    private int totalChunks;

    public PlayerPackTracker() {
        // Session key is set via setSessionKey() after generation
    }

    /**
     * Sets the key up front; the login path uses the no-argument form and sets the key later.
     */
    public PlayerPackTracker(SecretKey sessionKey) {
        this.sessionKey = sessionKey;
    }

    public SecretKey getSessionKey() { return sessionKey; }
    public void setSessionKey(SecretKey sessionKey) { this.sessionKey = sessionKey; }

    public PublicKey getClientPublicKey() { return clientPublicKey; }
    public void setClientPublicKey(PublicKey clientPublicKey) { this.clientPublicKey = clientPublicKey; }

    /** Increments the generation counter and returns the new value. */
    public int nextSendGeneration() { return sendGeneration.incrementAndGet(); }
    /** Returns the current send generation. */
    public int getSendGeneration() { return sendGeneration.get(); }

    public void addPendingPack(String packId) {
        pendingPacks.add(packId);
    }

    /**
     * The id is added to completed even if it was never pending, and repeating the call changes
     * nothing.
     */
    public void markComplete(String packId) {
        pendingPacks.remove(packId);
        completedPacks.add(packId);
    }

    public void setCurrentChunk(String packId, int chunkIndex, int totalChunks) {
        this.currentPackId = packId;
        this.currentChunk = chunkIndex;
        this.totalChunks = totalChunks;
    }

    /**
     * True whenever nothing is pending, including before the handshake has added any pack.
     */
    public boolean isFullyReady() {
        return pendingPacks.isEmpty();
    }

    public boolean hasCompleted(String packId) {
        return completedPacks.contains(packId);
    }

    public boolean isPending(String packId) {
        return pendingPacks.contains(packId);
    }

    public String getCurrentPackId() { return currentPackId; }
    public int getCurrentChunk() { return currentChunk; }
    public int getTotalChunks() { return totalChunks; }

    public Set<String> getCompletedPacks() { return completedPacks; }
    public Set<String> getPendingPacks() { return pendingPacks; }
}
