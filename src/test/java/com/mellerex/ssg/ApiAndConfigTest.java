package com.mellerex.ssg;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The API as the example addon uses it, and requireAckBeforeJoin, on a started server and client. */
class ApiAndConfigTest {

    private static final String WITH_ADDON = "com.example.osgaddon.ExampleAddon," + GameProcess.MOD;

    @TempDir
    Path dir;

    @Test
    void externalPackArrivesAndAFilteredPackDoesNot() throws Exception {
        Path server = dir.resolve("server");
        GameProcess.pack(server.resolve("server_gunpacks/rifles"), "rifles", "assets/rifles/models/ak.json", "{}");
        GameProcess.pack(server.resolve("server_gunpacks/pistols"), "pistols", "assets/pistols/models/glock.json", "{}");
        GameProcess.pack(server.resolve("addon_gunpack"), "melee", "assets/melee/models/knife.json", "{}");
        Files.createDirectories(server.resolve("config"));
        Files.writeString(server.resolve("config/osg_example-common.toml"), "excludedPacks = \"pistols\"\n");

        try (GameProcess game = GameProcess.server(server, WITH_ADDON);
             GameProcess client = GameProcess.client(dir.resolve("client"), "Steve", game.port(), WITH_ADDON)) {
            client.await("[client] resource pack osg_resources: melee=1 rifles=1");
            client.await("Received pack 'addon_gunpack' (namespace melee, 2 files)");
            game.await("Sent pack 'addon_gunpack' to Steve");
            assertFalse(client.printed("Received pack 'pistols'"));
        }
    }

    @Test
    void playerWhosePacksAreAllFilteredOutIsReleased() throws Exception {
        Path server = dir.resolve("server");
        GameProcess.pack(server.resolve("server_gunpacks/rifles"), "rifles", "assets/rifles/models/ak.json", "{}");
        Files.createDirectories(server.resolve("config"));
        Files.writeString(server.resolve("config/osg_example-common.toml"), "excludedPacks = \"rifles\"\n");

        try (GameProcess game = GameProcess.server(server, WITH_ADDON);
             GameProcess client = GameProcess.client(dir.resolve("client"), "Steve", game.port(), WITH_ADDON)) {
            game.await("Player Steve reload complete — released");
            assertFalse(client.printed("[screen]"));
        }
    }

    @Test
    void playerIsNotHeldWhenAckIsNotRequired() throws Exception {
        Path server = dir.resolve("server");
        GameProcess.pack(server.resolve("server_gunpacks/rifles"), "rifles", "assets/rifles/models/ak.json", "{}");
        Files.createDirectories(server.resolve("config"));
        Files.writeString(server.resolve("config/osg-common.toml"), "[transfer]\nrequireAckBeforeJoin = false\n");

        try (GameProcess game = GameProcess.server(server, GameProcess.MOD);
             GameProcess client = GameProcess.client(dir.resolve("client"), "Steve", game.port(), GameProcess.MOD)) {
            client.await("[client] resource pack osg_resources: rifles=1");
            game.await("reload complete — released");
            assertFalse(game.printed("invulnerable=true"));
        }
    }
}
