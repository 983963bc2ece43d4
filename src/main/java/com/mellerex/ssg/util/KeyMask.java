package com.mellerex.ssg.util;

import java.security.SecureRandom;

/**
 * Masks the 32-byte session key for the handshake: its bytes are put in the order of a permutation
 * derived from 32 shuffle bytes and XORed with 32 mask bytes. strip undoes apply.
 */
public final class KeyMask {

    private static final int SIZE = 32;
    private static final SecureRandom RANDOM = new SecureRandom();

    private KeyMask() {}

    public static byte[] generateShuffle() {
        return randomBytes();
    }

    public static byte[] generateMask() {
        return randomBytes();
    }

    private static byte[] randomBytes() {
        byte[] bytes = new byte[SIZE];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    /** A permutation of 0..31: a Fisher-Yates shuffle that takes its choices from the bytes. */
    public static int[] shuffleFromBytes(byte[] bytes) {
        int[] table = new int[SIZE];
        for (int i = 0; i < SIZE; i++) table[i] = i;
        for (int i = SIZE - 1; i > 0; i--) {
            int j = (bytes[i] & 0xFF) % (i + 1);
            int swap = table[i];
            table[i] = table[j];
            table[j] = swap;
        }
        return table;
    }

    /** masked[i] = key[table[i]] ^ mask[i] */
    public static byte[] apply(byte[] key, int[] table, byte[] mask) {
        byte[] masked = new byte[SIZE];
        for (int i = 0; i < SIZE; i++) masked[i] = (byte) (key[table[i]] ^ mask[i]);
        return masked;
    }

    public static byte[] strip(byte[] masked, byte[] shuffleBytes, byte[] mask) {
        int[] table = shuffleFromBytes(shuffleBytes);
        byte[] key = new byte[SIZE];
        for (int i = 0; i < SIZE; i++) key[table[i]] = (byte) (masked[i] ^ mask[i]);
        return key;
    }
}
