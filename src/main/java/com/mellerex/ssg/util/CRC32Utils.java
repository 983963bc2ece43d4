package com.mellerex.ssg.util;

import java.util.Collection;
import java.util.zip.CRC32;

/**
 * CRC32 checksums, returned as the unsigned 32-bit value in a long.
 */
public final class CRC32Utils {

    private CRC32Utils() {}

    public static long compute(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    /** One checksum over all the arrays, in iteration order, as if they were joined. */
    public static long compute(Collection<byte[]> parts) {
        CRC32 crc = new CRC32();
        parts.forEach(crc::update);
        return crc.getValue();
    }
}
