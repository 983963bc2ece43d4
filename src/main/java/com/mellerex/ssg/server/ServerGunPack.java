package com.mellerex.ssg.server;

import java.nio.file.Path;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Represents a gunpack loaded in memory on the server.
 *
 * @param packId        directory name or archive name without the .zip extension
 * @param namespace     pack namespace
 * @param files         all file contents keyed by relative path
 * @param crc32         CRC32 checksum of the pack files
 * @param fileCount     total number of files
 * @param totalBytes    total size in bytes
 * @param originalZipPath path to the original ZIP file (null if not loaded from a ZIP).
 *                        When non-null, the server reads the raw ZIP for transfer instead
 *                        of re-packing.
 */
public record ServerGunPack(
        String packId,
        String namespace,
        Map<String, byte[]> files,
        long crc32,
        int fileCount,
        long totalBytes,
        @Nullable Path originalZipPath
) {}
