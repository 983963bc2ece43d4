/*
 * Builds a MemoryPackResources from an in-memory map of path to bytes and checks lookup by pack
 * type, listing, the namespaces of each type and the generated pack.mcmeta. A final test loads the
 * mod as a dedicated server and checks that ServerPackSource offers the server's packs as one data
 * pack, and that after the packs are removed and reloaded neither source offers anything.
 */
package com.mellerex.ssg.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellerex.ssg.GameProcess;
import com.mellerex.ssg.server.GunPackServerManager;
import com.mellerex.ssg.server.ServerPackSource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MemoryPackResourcesTest {

    /**
     * README has no extension, so the listing should skip it. The ammo namespace exists only under
     * data/, so it appears for server data but not for client resources.
     */
    private final MemoryPackResources pack = new MemoryPackResources("osg/rifles", "rifles", Map.of(
            "gunpack.meta.json", "{}".getBytes(),
            "assets/rifles/models/ak.json", "model".getBytes(),
            "data/rifles/guns/ak47.json", "gun".getBytes(),
            "data/rifles/guns/README", "no extension".getBytes(),
            "data/ammo/types/round.json", "ammo".getBytes()));

    /**
     * Opens the supplier and decodes all its bytes with the default charset, which is enough for
     * these ASCII contents.
     */
    private static String read(IoSupplier<java.io.InputStream> resource) throws IOException {
        return new String(resource.get().readAllBytes());
    }

    @Test
    void resourceIsFoundUnderAssetsForClientResourcesAndUnderDataForServerData() throws IOException {
        ResourceLocation model = new ResourceLocation("rifles", "models/ak.json");
        assertEquals("model", read(pack.m_214146_(PackType.CLIENT_RESOURCES, model)));
        // The same location under SERVER_DATA would need data/rifles/models/ak.json, which is
        // absent, so the lookup gives null.
        assertNull(pack.m_214146_(PackType.SERVER_DATA, model));
        assertEquals("gun", read(pack.m_214146_(PackType.SERVER_DATA, new ResourceLocation("rifles", "guns/ak47.json"))));
    }

    @Test
    void listingGivesNamespaceRelativePathsAndSkipsPathsWithoutAnExtension() {
        List<String> listed = new ArrayList<>();
        // The listing takes a pack type, a namespace and a path prefix, and reports locations
        // relative to the namespace, such as rifles:guns/ak47.json.
        pack.m_8031_(PackType.SERVER_DATA, "rifles", "guns", (location, resource) -> listed.add(location.toString()));
        assertEquals(List.of("rifles:guns/ak47.json"), listed);
    }

    @Test
    void namespacesOfEachTypeAndTheGeneratedPackMeta() throws IOException {
        // gunpack.meta.json lies at the root, outside assets/ and data/, so it adds no namespace.
        assertEquals(Set.of("rifles"), pack.m_5698_(PackType.CLIENT_RESOURCES));
        assertEquals(Set.of("rifles", "ammo"), pack.m_5698_(PackType.SERVER_DATA));
        // The pack_format of 15 matches what SharedConstants' version reports for every pack type
        // in this setup.
        assertEquals("{\"pack\":{\"description\":\"rifles\",\"pack_format\":15}}", read(pack.m_8017_("pack.mcmeta")));
    }

    @Test
    void serverPacksAreOfferedAsOneDataPackAndNothingWithoutPacks(@TempDir Path dir) throws Exception {
        // The pack is written before the mod loads so that the load-time scan finds it.
        GameProcess.pack(dir.resolve("server_gunpacks/rifles"), "rifles", "data/rifles/guns/ak47.json", "gun");
        ModLoader.load(Dist.DEDICATED_SERVER, dir, "com.mellerex.ssg.OSGMod");
        List<Pack> offered = new ArrayList<>();

        ServerPackSource.INSTANCE.m_7686_(offered::add);
        assertEquals("osg_server_resources: rifles=1", offered.get(0).describe());
        assertEquals("gun", read(offered.get(0).open().m_214146_(PackType.SERVER_DATA, new ResourceLocation("rifles", "guns/ak47.json"))));

        offered.clear();
        // Deleting the folder alone is not enough; reloadPacks makes the manager scan the now
        // empty folder.
        GameProcess.delete(dir.resolve("server_gunpacks/rifles"));
        GunPackServerManager.INSTANCE.reloadPacks();
        ServerPackSource.INSTANCE.m_7686_(offered::add);
        // The client-side VirtualPackSource must offer nothing either, since no packs are held in
        // memory.
        VirtualPackSource.INSTANCE.m_7686_(offered::add);
        assertTrue(offered.isEmpty());
    }
}
