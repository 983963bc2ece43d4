/*
 * Each test writes config/osg-common.toml, loads the mod as a dedicated server in its own
 * temporary directory, and calls GunPackScanner.scan. Together the tests check that a missing pack
 * folder is created, that packs from ExternalPackRegistry are included, that folder and zip packs
 * are read whole, and that packs with no valid meta or over the size limit are skipped.
 */
package com.mellerex.ssg.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellerex.ssg.api.ExternalPackRegistry;
import com.mellerex.ssg.api.IExternalPackProvider;
import com.mellerex.ssg.GameProcess;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GunPackScannerTest {

    @TempDir
    Path dir;

    /** Starts the mod as a dedicated server with the given config/osg-common.toml, and scans. */
    private List<ServerGunPack> scan(String config) throws IOException {
        // The config must exist before ModLoader.load so the mod reads it. An empty string leaves
        // every option at its default.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/osg-common.toml"), config);
        try {
            ModLoader.load(Dist.DEDICATED_SERVER, dir, "com.mellerex.ssg.OSGMod");
        } catch (ReflectiveOperationException e) {
            // The reflective failure is wrapped so that tests need only declare IOException.
            throw new IllegalStateException(e);
        }
        return GunPackScanner.scan();
    }

    @Test
    void missingFolderIsCreatedAndExternalPacksAreStillCollected() throws IOException {
        // The registry is global and outlives this test. The provider therefore returns its pack
        // only while the game directory is this test's dir, and an empty list for every other
        // test.
        ExternalPackRegistry.register(() -> FMLPaths.GAMEDIR.get().equals(dir)
                ? List.of(new IExternalPackProvider.ExternalPack("knives", "melee", Map.of("data/melee/guns/knife.json", new byte[3])))
                : List.of());

        List<ServerGunPack> packs = scan("");

        assertTrue(Files.isDirectory(dir.resolve("server_gunpacks")));
        assertEquals(1, packs.size());
        assertEquals("knives", packs.get(0).packId());
        // 3 is the length of the single 3-byte file knife.json.
        assertEquals(3, packs.get(0).totalBytes());
    }

    @Test
    void folderAndZipPacksAreReadWhole() throws IOException {
        Path folder = dir.resolve("server_gunpacks");
        // GameProcess.pack writes gunpack.meta.json next to the given files, so rifles holds 2
        // files.
        GameProcess.pack(folder.resolve("rifles"), "rifles", "data/rifles/guns/ak47.json", "{\"ammo\":30}");
        GameProcess.pack(folder.resolve("pistols.zip"), "pistols", "assets/pistols/a.json", "{}", "data/pistols/b.json", "{}");

        Map<String, ServerGunPack> packs = byId(scan(""));

        ServerGunPack rifles = packs.get("rifles");
        assertEquals("rifles", rifles.namespace());
        assertEquals(2, rifles.fileCount());
        // 11 is the length of {"ammo":30}, added to the size of the written meta file.
        assertEquals(Files.size(folder.resolve("rifles/gunpack.meta.json")) + 11, rifles.totalBytes());
        // Only zip packs keep their path; the server rereads that file when it sends the pack.
        assertNull(rifles.originalZipPath());
        ServerGunPack pistols = packs.get("pistols");
        assertEquals("pistols", pistols.namespace());
        // 3 files: the meta plus the two given files.
        assertEquals(3, pistols.files().size());
        assertNotNull(pistols.originalZipPath());
    }

    @Test
    void packsWithoutAValidMetaOrOverTheSizeLimitAreSkipped() throws IOException {
        Path folder = dir.resolve("server_gunpacks");
        GameProcess.pack(folder.resolve("ok"), "ok", "data/ok/a.json", "{}");
        // A namespace with a space and capitals makes the meta invalid.
        GameProcess.pack(folder.resolve("bad_namespace"), "Not Valid", "data/x/a.json", "{}");
        Files.createDirectories(folder.resolve("no_meta/data/x"));
        Files.writeString(folder.resolve("no_meta/data/x/a.json"), "{}");
        // 1024 × 1024 + 1 = 1,048,577 bytes, one byte over a 1 MB limit counted in MiB.
        GameProcess.pack(folder.resolve("huge"), "huge", "data/huge/a.bin", "x".repeat(1024 * 1024 + 1));

        // Only ok survives. The TreeMap keeps key order fixed, so the list comparison does not
        // depend on scan order.
        assertEquals(List.of("ok"), List.copyOf(byId(scan("[transfer]\nmaxPackSizeMB = 1\n")).keySet()));
    }

    private static Map<String, ServerGunPack> byId(List<ServerGunPack> packs) {
        // A TreeMap sorts by pack id; a duplicate id keeps the last pack.
        Map<String, ServerGunPack> byId = new java.util.TreeMap<>();
        packs.forEach(pack -> byId.put(pack.packId(), pack));
        return byId;
    }
}
