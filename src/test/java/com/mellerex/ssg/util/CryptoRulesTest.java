/*
 * Checks, without starting the game, the rules that the handshake and transfer depend on: key
 * masking undone by strip, symmetric encryption round trips and rejection of altered data,
 * signatures, RSA with a key passed as bytes, and CRC32 over pieces.
 */
package com.mellerex.ssg.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.util.List;

import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;

/** The rules the handshake and the transfer rest on. */
class CryptoRulesTest {

    @Test
    void maskedKeyComesBackFromStrip() {
        byte[] key = CryptoUtils.generateKey().getEncoded();
        byte[] shuffle = KeyMask.generateShuffle();
        byte[] mask = KeyMask.generateMask();
        // apply takes the shuffle decoded by shuffleFromBytes, while strip takes the raw shuffle
        // bytes together with the same mask.
        byte[] masked = KeyMask.apply(key, KeyMask.shuffleFromBytes(shuffle), mask);

        assertFalse(java.util.Arrays.equals(key, masked));
        assertArrayEquals(key, KeyMask.strip(masked, shuffle, mask));
    }

    @Test
    void chunkDecryptsToItselfAndAChangedOneDoesNot() {
        SecretKey key = CryptoUtils.generateKey();
        byte[] chunk = "a chunk of a gun pack archive".getBytes();
        byte[] encrypted = CryptoUtils.encrypt(chunk, key);

        assertArrayEquals(chunk, CryptoUtils.decrypt(encrypted, key));
        // One flipped bit in the ciphertext must make decrypt throw rather than return altered
        // bytes.
        encrypted[encrypted.length / 2] ^= 1;
        assertThrows(RuntimeException.class, () -> CryptoUtils.decrypt(encrypted, key));
    }

    @Test
    void signatureRefusesAChangedPayload() {
        byte[] payload = new byte[256];
        byte[] signature = CryptoUtils.sign(payload, ServerIdentity.getPrivateKey());

        assertTrue(CryptoUtils.verify(payload, signature, ServerIdentity.getPublicKey()));
        // The payload was all zeros, so setting the first byte to 1 changes it.
        payload[0] = 1;
        assertFalse(CryptoUtils.verify(payload, signature, ServerIdentity.getPublicKey()));
    }

    @Test
    void rsaPayloadOf96BytesGoesAndComesBack() {
        KeyPair client = CryptoUtils.generateRSAKeyPair();
        byte[] payload = new byte[96];
        new java.util.Random(7).nextBytes(payload);
        // The public key goes through publicKeyToBytes and publicKeyFromBytes first, as it would
        // when sent over the network.
        byte[] encrypted = CryptoUtils.rsaEncrypt(payload,
                CryptoUtils.publicKeyFromBytes(CryptoUtils.publicKeyToBytes(client.getPublic())));

        assertArrayEquals(payload, CryptoUtils.rsaDecrypt(encrypted, client.getPrivate()));
    }

    @Test
    void crcOfAListEqualsThatOfTheArraysJoined() throws Exception {
        byte[] a = {1, 2, 3};
        byte[] b = {(byte) 0xFF, 0, 42};
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        joined.write(a);
        joined.write(b);

        // Computing the CRC over a list must equal computing it over the joined arrays {1, 2, 3,
        // 0xFF, 0, 42}, so chunks can be checked without first copying them together.
        assertEquals(CRC32Utils.compute(joined.toByteArray()), CRC32Utils.compute(List.of(a, b)));
    }
}
