/*
 * readMetaFromDir and readMetaFromZip return the parsed gunpack.meta.json, or null when the file
 * is absent. isValid accepts null and returns false, and an unparsable meta is also not valid.
 */
package com.mellerex.ssg.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tacz.guns.resource.PackMeta;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GunPackValidatorTest {

    /**
     * The namespace is what PackMeta.getName returns.
     */
    private static final String META = "{\"namespace\": \"rifles\", \"dependencies\": {\"tacz\": \">=1.1.0\"}}";

    @TempDir
    Path dir;

    @Test
    void folderPackWithAndWithoutMeta() throws IOException {
        Path pack = Files.createDirectories(dir.resolve("rifles"));
        assertNull(GunPackValidator.readMetaFromDir(pack));
        // Passing null straight to isValid must give false and must not throw.
        assertFalse(GunPackValidator.isValid(GunPackValidator.readMetaFromDir(pack)));

        Files.writeString(pack.resolve("gunpack.meta.json"), META);
        PackMeta meta = GunPackValidator.readMetaFromDir(pack);
        assertEquals("rifles", meta.getName());
        assertTrue(GunPackValidator.isValid(meta));
    }

    @Test
    void zipPackWithAndWithoutMeta() throws IOException {
        Path with = zip("with.zip", "gunpack.meta.json", META);
        Path without = zip("without.zip", "assets/rifles/lang/en_us.json", "{}");

        // The zip reader finds gunpack.meta.json only at the archive's root.
        assertEquals("rifles", GunPackValidator.readMetaFromZip(with).getName());
        assertNull(GunPackValidator.readMetaFromZip(without));
    }

    @Test
    void unparsableMetaIsNotValid() throws IOException {
        Path pack = Files.createDirectories(dir.resolve("broken"));
        // Truncated JSON: the test requires only that whatever readMetaFromDir returns is
        // rejected, whether null or a partial meta.
        Files.writeString(pack.resolve("gunpack.meta.json"), "{\"namespace\": ");
        assertFalse(GunPackValidator.isValid(GunPackValidator.readMetaFromDir(pack)));
    }

    /**
     * Writes a zip holding one entry with the given content.
     */
    private Path zip(String name, String entry, String content) throws IOException {
        Path file = dir.resolve(name);
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(content.getBytes());
            out.closeEntry();
        }
        return file;
    }
}
