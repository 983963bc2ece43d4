/*
 * Runs a real server process and real client processes, with a Relay between them whose callback
 * may alter each packet by its logged name, then waits for log lines and checks which packets
 * followed which. The first test corrupts a chunk, a completion message and a zip archive, and
 * expects each to be fetched again from chunk 0. The second breaks the client's key and the
 * server's signature, and expects the exchange to stop there. The third forces small chunks and
 * expects the pack to arrive whole.
 */
package com.mellerex.ssg;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellerex.ssg.network.C2S.ClientHandshakePacket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The transfer's error paths, with packets changed on the way between a started server and client. */
class TransferErrorTest {

    /**
     * JUnit gives each test a fresh directory, and the server, client and per-player game
     * directories all sit under it.
     */
    @TempDir
    Path dir;

    @Test
    void corruptedChunkOrArchiveIsAskedForFromChunkZeroAndFailedAckIsResent() throws Exception {
        // The server takes its packs from server_gunpacks in its game directory: two folder packs
        // and one zip pack.
        Path packs = dir.resolve("server/server_gunpacks");
        GameProcess.pack(packs.resolve("a"), "a", "assets/a/models/x.json", "{}");
        GameProcess.pack(packs.resolve("b"), "b", "assets/b/models/x.json", "{}");
        GameProcess.pack(packs.resolve("z.zip"), "z", "assets/z/models/x.json", "{}");
        // The good zip bytes are kept so the pack can be restored once the client has failed on
        // the broken copy.
        byte[] zip = Files.readAllBytes(packs.resolve("z.zip"));
        // Only the first packet of each name is altered, because seen.add returns false for a
        // repeat. Resent packets therefore pass unchanged; otherwise every retry would be
        // corrupted again and the transfer would never finish.
        Set<String> seen = new HashSet<>();

        try (GameProcess server = GameProcess.server(dir.resolve("server"), GameProcess.MOD);
             Relay relay = new Relay(server.port(), (name, data) -> {
                 if (!seen.add(name)) return data;
                 // XOR with 1 flips the lowest bit of one byte, so 0x41 becomes 0x40, and the
                 // client's per-chunk CRC32 check must fail.
                 if (name.equals("S2C chunk a 0/1")) data[data.length / 2] ^= 1;
                 if (name.equals("S2C complete b")) data[data.length - 1] ^= 1;
                 return data;
             })) {
            // The server rereads a zip pack when it sends it: until it is mended, the client cannot
            // unpack what it gets and answers with a failed ACK.
            Files.writeString(packs.resolve("z.zip"), "not a zip");
            try (GameProcess client = GameProcess.client(dir.resolve("client"), "Steve", relay.port(), GameProcess.MOD)) {
                // The zip is restored only after the relay has logged the failed ACK, so the
                // client's first attempt surely meets the unreadable archive.
                GameProcess.await(relay.log, "C2S ack z false");
                Files.write(packs.resolve("z.zip"), zip);
                // All three packs must end up in the client's resource pack despite the three
                // faults.
                client.await("[client] resource pack osg_resources: a=1 b=1 z=1");
                client.await("CRC32 mismatch for chunk 0/1 of pack 'a'");
                client.await("ZIP CRC32 mismatch for pack 'b'");
            }
            // The corrupted chunk must be followed by a resume from chunk 0, not from the chunk
            // after it.
            assertTrue(relay.followedBy("S2C chunk a 0/1 (changed)", "C2S resume a 0"));
            assertTrue(relay.followedBy("S2C complete b (changed)", "C2S resume b 0"));
            // After a failed ACK the server sends z again, starting at its first chunk.
            assertTrue(relay.followedBy("C2S ack z false", "S2C chunk z 0/1"));
        }
    }

    /**
     * Two clients share one server: Ann's handshake carries a key that cannot be parsed, and Bob
     * receives init packets whose signature no longer matches.
     */
    @Test
    void unreadableClientKeyGetsNoInitAndABadSignatureReachesNothing() throws Exception {
        GameProcess.pack(dir.resolve("server/server_gunpacks/a"), "a", "assets/a/models/x.json", "{}");
        // The replacement handshake is written after m_130130_(5) and holds a 3-byte key, {1, 2,
        // 3}, which cannot parse as an RSA public key.
        FriendlyByteBuf garbageKey = new FriendlyByteBuf().m_130130_(5);
        ClientHandshakePacket.encode(new ClientHandshakePacket(new byte[] {1, 2, 3}), garbageKey);

        // Each client gets its own relay, so each one meets exactly one kind of fault.
        try (GameProcess server = GameProcess.server(dir.resolve("server"), GameProcess.MOD);
             Relay badKey = new Relay(server.port(), (name, data) -> name.equals("C2S handshake") ? garbageKey.toByteArray() : data);
             Relay badSignature = new Relay(server.port(), (name, data) -> {
                 // Flipping the last byte of every init packet makes Bob's signature check fail.
                 if (name.startsWith("S2C init")) data[data.length - 1] ^= 1;
                 return data;
             });
             GameProcess ann = GameProcess.client(dir.resolve("ann"), "Ann", badKey.port(), GameProcess.MOD);
             GameProcess bob = GameProcess.client(dir.resolve("bob"), "Bob", badSignature.port(), GameProcess.MOD)) {
            server.await("Failed to parse RSA public key from player Ann");
            bob.await("Server signature verification FAILED");
            // Waiting for the altered handshake, then 500 ms, gives the server time to send an
            // init if it were going to. Without the wait, the check below could pass only because
            // nothing had arrived yet.
            GameProcess.await(badKey.log, "C2S handshake (changed)");
            Thread.sleep(500);
            assertFalse(badKey.log.stream().anyMatch(line -> line.startsWith("S2C init")));
            // After a failed verification Bob must not ask for any pack.
            assertFalse(badSignature.log.stream().anyMatch(line -> line.startsWith("C2S resume")));
            // Bob's client prints "[screen]" lines whenever the overlay draws text, so none at all
            // means no transfer screen appeared.
            assertFalse(bob.printed("[screen]"));
        }
    }

    @Test
    void smallChunksReassembleIntoTheSameFiles() throws Exception {
        Path server = dir.resolve("server");
        // Random bytes with a fixed seed give the same file on every run and barely compress. The
        // archive therefore stays near 300,000 bytes, and 300,000 / 65,536 ≈ 4.58 rounds up to at
        // least 5 chunks.
        byte[] noise = new byte[300_000];
        new Random(1).nextBytes(noise);
        GameProcess.pack(server.resolve("server_gunpacks/big"), "big", "assets/big/models/x.json", "{}");
        Files.write(server.resolve("server_gunpacks/big/assets/big/models/noise.png"), noise);
        Files.createDirectories(server.resolve("config"));
        // The config is written before the server starts so that the smaller chunk size is in
        // effect for the transfer.
        Files.writeString(server.resolve("config/osg-common.toml"), "[transfer]\nchunkSizeBytes = 65536\n");

        try (GameProcess game = GameProcess.server(server, GameProcess.MOD);
             GameProcess client = GameProcess.client(dir.resolve("client"), "Steve", game.port(), GameProcess.MOD)) {
            // await returns the matched log line, which carries the chunk count in parentheses.
            String sending = game.await("Sending pack 'big' to Steve (");
            // The 3 files are gunpack.meta.json, x.json and noise.png.
            client.await("Gunpack 'big' loaded into memory (namespace=big, 3 files)");
            client.await("[client] resource pack osg_resources: big=2");
            // The regex keeps only the digits before " chunks": "(5 chunks" gives "5". If the line
            // does not match, replaceAll leaves it unchanged and parseInt throws.
            assertTrue(Integer.parseInt(sending.replaceAll(".*\\((\\d+) chunks.*", "$1")) >= 5);
        }
    }
}
