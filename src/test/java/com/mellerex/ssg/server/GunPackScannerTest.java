package com.mellerex.ssg.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellerex.ssg.api.ExternalPackRegistry;
import com.mellerex.ssg.api.IExternalPackProvider;
import com.mellerex.ssg.config.ServerConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GunPackScannerTest {

    @TempDir
    Path dir;

    /** Scans the game directory with the given config/osg-common.toml. */
    private List<ServerGunPack> scan(String config) throws IOException {
        FMLPaths.GAMEDIR.set(dir);
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/osg-common.toml"), config);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, ServerConfig.SPEC);
        return GunPackScanner.scan();
    }

    @Test
    void missingFolderIsCreatedAndExternalPacksAreStillCollected() throws IOException {
        ExternalPackRegistry.register(() -> FMLPaths.GAMEDIR.get().equals(dir)
                ? List.of(new IExternalPackProvider.ExternalPack("knives", "melee", Map.of("data/melee/guns/knife.json", new byte[3])))
                : List.of());

        List<ServerGunPack> packs = scan("");

        assertTrue(Files.isDirectory(dir.resolve("server_gunpacks")));
        assertEquals(1, packs.size());
        assertEquals("knives", packs.get(0).packId());
        assertEquals(3, packs.get(0).totalBytes());
    }
}
