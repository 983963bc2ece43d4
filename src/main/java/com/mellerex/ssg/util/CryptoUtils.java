package com.mellerex.ssg.util;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The handshake's and the transfer's cryptography: RSA-2048 with OAEP for the session key exchange,
 * SHA256withRSA signatures, and AES-256-GCM for the chunks, each carrying its 12-byte IV in front.
 * Failures are thrown as unchecked exceptions, except in verify, which answers false.
 */
public final class CryptoUtils {

    private static final String RSA_CIPHER = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
    private static final String AES_CIPHER = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptoUtils() {}

    @FunctionalInterface
    private interface CryptoAction<T> {
        T run() throws GeneralSecurityException;
    }

    private static <T> T run(CryptoAction<T> action) {
        try {
            return action.run();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static KeyPair generateRSAKeyPair() {
        return run(() -> {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        });
    }

    public static byte[] publicKeyToBytes(PublicKey key) {
        return key.getEncoded();
    }

    public static PublicKey publicKeyFromBytes(byte[] bytes) {
        return run(() -> KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(bytes)));
    }

    public static byte[] rsaEncrypt(byte[] data, PublicKey key) {
        return run(() -> {
            Cipher cipher = Cipher.getInstance(RSA_CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data);
        });
    }

    public static byte[] rsaDecrypt(byte[] data, PrivateKey key) {
        return run(() -> {
            Cipher cipher = Cipher.getInstance(RSA_CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(data);
        });
    }

    /** A fresh AES-256 session key. */
    public static SecretKey generateKey() {
        return run(() -> {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            return generator.generateKey();
        });
    }

    public static SecretKey keyFromBytes(byte[] bytes) {
        return new SecretKeySpec(bytes, "AES");
    }

    /** Returns IV || ciphertext || tag. */
    public static byte[] encrypt(byte[] plain, SecretKey key) {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        return run(() -> {
            Cipher cipher = Cipher.getInstance(AES_CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            return ByteBuffer.allocate(IV_LENGTH + cipher.getOutputSize(plain.length))
                    .put(iv).put(cipher.doFinal(plain)).array();
        });
    }

    /** Throws when the data was changed or the key is not the one it was encrypted with. */
    public static byte[] decrypt(byte[] encrypted, SecretKey key) {
        return run(() -> {
            Cipher cipher = Cipher.getInstance(AES_CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, key,
                    new GCMParameterSpec(TAG_BITS, Arrays.copyOfRange(encrypted, 0, IV_LENGTH)));
            return cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
        });
    }

    public static byte[] sign(byte[] data, PrivateKey key) {
        return run(() -> {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            signature.update(data);
            return signature.sign();
        });
    }

    public static boolean verify(byte[] data, byte[] signatureBytes, PublicKey key) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(key);
            signature.update(data);
            return signature.verify(signatureBytes);
        } catch (GeneralSecurityException | RuntimeException e) {
            return false;
        }
    }
}
