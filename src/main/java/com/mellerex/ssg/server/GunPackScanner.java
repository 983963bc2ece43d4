/*
 * Builds the server's list of gun packs, reading every pack fully into memory. scan lists the
 * configured folder and hands each subfolder or .zip to loadPack. loadPack reads the meta file,
 * pulls all files into a path-to-bytes map through loadDirFiles or loadZipFiles, checks validity
 * and size, and returns a ServerGunPack or null. Packs supplied through ExternalPackRegistry then
 * pass the same size limit and are appended, so folder packs always come first. Nothing is cached:
 * each call rereads the disk and the registry.
 */
package com.mellerex.ssg.server;

import com.mellerex.ssg.api.ExternalPackRegistry;
import com.mellerex.ssg.api.IExternalPackProvider;
import com.mellerex.ssg.config.ServerConfig;
import com.mellerex.ssg.util.CRC32Utils;
import com.mellerex.ssg.util.GunPackValidator;
import com.tacz.guns.resource.PackMeta;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scans the configured gunpack directory for gun pack folders and ZIP files.
 * Loads all files into memory.
 *
 * <p>After collecting the packs from the main scan, also collects external
 * packs registered via {@link ExternalPackRegistry}.</p>
 */
public final class GunPackScanner {

    private static final Logger LOGGER = LoggerFactory.getLogger("OSG-Scanner");

    private GunPackScanner() {}

    /**
     * Scans the gunpacks directory and returns all valid server gun packs.
     * Includes both packs from the main directory and external packs
     * registered via the API.
     *
     * @return list of valid gun packs (directory + external)
     */
    public static List<ServerGunPack> scan() {
        // A relative setting is resolved under the game directory; an absolute one replaces it, as
        // Path.resolve does.
        String dirConfig = ServerConfig.GUNPACK_DIRECTORY.get();
        Path rootPath = FMLPaths.GAMEDIR.get().resolve(dirConfig);
        List<ServerGunPack> result = new ArrayList<>();

        // A missing folder is created and has nothing to list, while external packs are still
        // collected below; a failed creation is only logged.
        if (!Files.isDirectory(rootPath)) {
            try {
                Files.createDirectories(rootPath);
            } catch (IOException e) {
                LOGGER.error("Failed to create gunpack directory: {}", rootPath, e);
            }
        }

        LOGGER.info("Scanning for gunpacks in {}", rootPath);

        // -- 1. Packs from the main directory --
        try (var stream = Files.list(rootPath)) {
            // Only subfolders and names ending in ".zip" are tried, and the suffix test is
            // case-sensitive, so "pack.ZIP" is ignored.
            stream.filter(path -> Files.isDirectory(path)
                            || path.toString().endsWith(".zip"))
                    .forEach(path -> {
                        // loadPack returns null for an invalid, oversized or unreadable pack, so
                        // one bad entry is logged and skipped without stopping the scan.
                        ServerGunPack pack = loadPack(path);
                        if (pack != null) {
                            result.add(pack);
                            // Megabytes come from integer division, so a 1,500,000-byte pack logs
                            // as 1 MB and anything under 1,048,576 bytes as 0.
                            LOGGER.info("Loaded gunpack '{}' (namespace={}, {} files, {} MB)",
                                    pack.packId(),
                                    pack.namespace(),
                                    pack.fileCount(),
                                    pack.totalBytes() / (1024 * 1024));
                        }
                    });
        } catch (IOException e) {
            LOGGER.error("Failed to list gunpack directory", e);
        }

        // -- 2. External packs from ExternalPackRegistry --
        for (IExternalPackProvider.ExternalPack ext : ExternalPackRegistry.collectAll()) {
            // Size is the sum of raw file lengths, not an archive size, and the checksum is taken
            // over the same values in map iteration order.
            long totalBytes = ext.files().values().stream().mapToLong(b -> b.length).sum();
            long crc32 = CRC32Utils.compute(ext.files().values());

            // Check max size using server config (same limit as directory packs)
            long maxSize = (long) ServerConfig.MAX_PACK_SIZE_MB.get() * 1024 * 1024;
            if (totalBytes > maxSize) {
                LOGGER.warn("External pack '{}' exceeds max size ({} MB > {} MB), skipping",
                        ext.packId(), totalBytes / (1024 * 1024), maxSize / (1024 * 1024));
                continue;
            }

            // External packs keep the provider's namespace and have no ZIP path, so the sender
            // always rebuilds an archive from this map for them.
            result.add(new ServerGunPack(
                    ext.packId(),
                    ext.namespace(),
                    ext.files(),
                    crc32,
                    ext.files().size(),
                    totalBytes,
                    null   // no original ZIP for external packs
            ));

            LOGGER.info("Loaded external pack '{}' (namespace={}, {} files, {} MB)",
                    ext.packId(),
                    ext.namespace(),
                    ext.files().size(),
                    totalBytes / (1024 * 1024));
        }

        LOGGER.info("Found {} gunpack(s)", result.size());
        return result;
    }

    /**
     * Catches every exception and returns null, so the caller only checks for null. Files are
     * loaded before validity is checked, so an invalid pack is still read in full before being
     * rejected.
     */
    private static ServerGunPack loadPack(Path path) {
        try {
            PackMeta meta;
            Map<String, byte[]> files;
            Path zipSource = null;

            if (Files.isDirectory(path)) {
                meta = GunPackValidator.readMetaFromDir(path);
                files = loadDirFiles(path);
            } else {
                meta = GunPackValidator.readMetaFromZip(path);
                files = loadZipFiles(path);
                // Only ZIP packs keep a source path, which lets the sender transmit the archive
                // bytes as stored instead of rebuilding one.
                zipSource = path; // keep reference to the original ZIP
            }

            if (!GunPackValidator.isValid(meta)) {
                LOGGER.warn("Invalid gunpack.meta.json in {}", path);
                return null;
            }

            // The id is the file or folder name with a trailing ".zip" cut off: "rifles.zip"
            // becomes "rifles", and a folder "rifles" stays "rifles".
            String packId = path.getFileName().toString();
            if (packId.endsWith(".zip")) {
                packId = packId.substring(0, packId.length() - 4);
            }

            long totalBytes = files.values().stream().mapToLong(b -> b.length).sum();
            long crc32 = CRC32Utils.compute(files.values());

            // With 50 configured, maxSize is 52,428,800 bytes, compared against the summed
            // uncompressed file bytes.
            long maxSize = (long) ServerConfig.MAX_PACK_SIZE_MB.get() * 1024 * 1024;
            if (totalBytes > maxSize) {
                LOGGER.warn("Gunpack '{}' exceeds max size ({} MB > {} MB)",
                        packId, totalBytes / (1024 * 1024), maxSize / (1024 * 1024));
                return null;
            }

            // For folder and ZIP packs the namespace is the name read from the meta file.
            return new ServerGunPack(
                    packId,
                    meta.getName(),
                    files,
                    crc32,
                    files.size(),
                    totalBytes,
                    zipSource
            );
        } catch (Exception e) {
            LOGGER.error("Failed to load gunpack from {}", path, e);
            return null;
        }
    }

    /**
     * Walks the tree recursively. Keys are paths relative to the pack root, with backslashes
     * turned into slashes, so "textures\gun.png" becomes "textures/gun.png", the same form as ZIP
     * entry names. A file that fails to read is logged and left out while the rest still load. A
     * failure of the walk itself propagates to loadPack.
     */
    private static Map<String, byte[]> loadDirFiles(Path dir) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        try (var stream = Files.walk(dir)) {
            stream.filter(Files::isRegularFile)
                    .forEach(filePath -> {
                        try {
                            String relativePath = dir.relativize(filePath)
                                    .toString().replace('\\', '/');
                            byte[] data = Files.readAllBytes(filePath);
                            files.put(relativePath, data);
                        } catch (IOException e) {
                            LOGGER.warn("Failed to read file {}", filePath);
                        }
                    });
        }
        return files;
    }

    /**
     * Skips directory entries and copies each file entry through an 8 KB buffer until read returns
     * -1, storing it under its entry name as written in the archive. The LinkedHashMap keeps
     * archive order, and a later entry with the same name replaces the earlier one.
     */
    private static Map<String, byte[]> loadZipFiles(Path zipPath) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        try (ZipFile zip = new ZipFile(zipPath.toFile())) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory()) {
                    try (InputStream in = zip.getInputStream(entry);
                         var out = new ByteArrayOutputStream()) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                        files.put(entry.getName(), out.toByteArray());
                    }
                }
            }
        }
        return files;
    }
}
