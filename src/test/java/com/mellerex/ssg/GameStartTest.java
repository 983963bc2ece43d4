package com.mellerex.ssg;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A dedicated server and a client started as the README starts them, with a folder and a zip pack. */
class GameStartTest {

    @Test
    void packsReachTheClientAndThePlayerIsReleased(@TempDir Path dir) throws Exception {
        Path packs = dir.resolve("server/server_gunpacks");
        GameProcess.pack(packs.resolve("rifles"), "rifles",
                "assets/rifles/lang/en_us.json", "{}", "data/rifles/guns/ak47.json", "{}", "data/rifles/guns/m4.json", "{}");
        GameProcess.pack(packs.resolve("pistols.zip"), "pistols",
                "assets/pistols/models/glock.json", "{}", "data/pistols/guns/glock.json", "{}");

        try (GameProcess server = GameProcess.server(dir.resolve("server"), GameProcess.MOD);
             GameProcess client = GameProcess.client(dir.resolve("client"), "Steve", server.port(), GameProcess.MOD)) {
            server.await("[server] data pack osg_server_resources: pistols=1 rifles=2");
            server.await("Steve abilities: invulnerable=true flying=true mayfly=true");
            client.await("[client] mouse released");
            client.await("[screen] Downloading gun packs:");
            client.await("[client] resource pack osg_resources: pistols=1 rifles=1");
            server.await("Steve abilities: invulnerable=false flying=false mayfly=false");
        }
    }

    @Test
    void aCreativePlayerMayStillFlyWhenReleased(@TempDir Path dir) throws Exception {
        GameProcess.pack(dir.resolve("server/server_gunpacks/rifles"), "rifles", "assets/rifles/models/ak.json", "{}");
        Files.writeString(dir.resolve("server/server.properties"), "gamemode=creative\n");

        try (GameProcess server = GameProcess.server(dir.resolve("server"), GameProcess.MOD);
             GameProcess client = GameProcess.client(dir.resolve("client"), "Steve", server.port(), GameProcess.MOD)) {
            server.await("Steve abilities: invulnerable=false flying=false mayfly=true");
        }
    }

    @Test
    void leavingClearsTheMemoryPacksAndReloads(@TempDir Path dir) throws Exception {
        GameProcess.pack(dir.resolve("server/server_gunpacks/rifles"), "rifles", "assets/rifles/models/ak.json", "{}");

        try (GameProcess server = GameProcess.server(dir.resolve("server"), GameProcess.MOD);
             GameProcess client = GameProcess.client(dir.resolve("client"), "Steve", server.port(), GameProcess.MOD)) {
            client.await("[client] resource pack osg_resources: rifles=1");
            client.type("quit");
            client.await("[client] left");
            List<String> lines = client.lines;
            int lastReload = lines.lastIndexOf("[client] resources reloaded");
            assertTrue(client.printed("All memory packs cleared"));
            assertTrue(lastReload > lines.indexOf("[client] resource pack osg_resources: rifles=1"));
            assertFalse(lines.subList(lastReload, lines.size()).stream().anyMatch(line -> line.contains("osg_resources")));
        }
    }
}
