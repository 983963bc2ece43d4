// Stand-in for Minecraft's packet buffer (not the real game): VarInt and VarLong (7 bits a byte, low
// bits first), UTF-8 strings and byte arrays each behind a VarInt length, and booleans as one byte.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * No size limit here; the game's string writer and reader reject text over 32767 characters.
 */
public class FriendlyByteBuf {
    private byte[] bytes;
    private int readerIndex;
    private int writerIndex;

    public FriendlyByteBuf() {
        this.bytes = new byte[64];
    }

    public FriendlyByteBuf(byte[] bytes) {
        this.bytes = bytes;
        this.writerIndex = bytes.length;
    }

    public byte[] toByteArray() { return Arrays.copyOf(bytes, writerIndex); }

    private void write(byte[] data) {
        if (writerIndex + data.length > bytes.length) bytes = Arrays.copyOf(bytes, 2 * (writerIndex + data.length));
        System.arraycopy(data, 0, bytes, writerIndex, data.length);
        writerIndex += data.length;
    }

    private byte[] read(int length) {
        if (length < 0 || length > writerIndex - readerIndex) throw new IndexOutOfBoundsException("Read past the end of the packet");
        readerIndex += length;
        return Arrays.copyOfRange(bytes, readerIndex - length, readerIndex);
    }

    private void writeVar(long value) {
        while ((value & ~0x7FL) != 0) {
            write(new byte[] {(byte) ((value & 0x7F) | 0x80)});
            value >>>= 7;
        }
        write(new byte[] {(byte) value});
    }

    private long readVar(int maxBytes) {
        long value = 0;
        for (int i = 0; i < maxBytes; i++) {
            byte b = read(1)[0];
            value |= (long) (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    public FriendlyByteBuf m_130130_(int value) { writeVar(value & 0xFFFFFFFFL); return this; }
    public int m_130242_() { return (int) readVar(5); }
    public FriendlyByteBuf m_130103_(long value) { writeVar(value); return this; }
    public long m_130258_() { return readVar(10); }

    public FriendlyByteBuf m_130087_(byte[] array) {
        m_130130_(array.length);
        write(array);
        return this;
    }

    /**
     * A length past the remaining bytes throws IndexOutOfBoundsException here, where the game's
     * byte-array reader throws its DecoderException.
     */
    public byte[] m_130052_() { return read(m_130242_()); }

    public FriendlyByteBuf m_130070_(String text) { return m_130087_(text.getBytes(StandardCharsets.UTF_8)); }
    public String m_130277_() { return new String(m_130052_(), StandardCharsets.UTF_8); }

    public FriendlyByteBuf writeBoolean(boolean value) { write(new byte[] {(byte) (value ? 1 : 0)}); return this; }
    public boolean readBoolean() { return read(1)[0] != 0; }
}
