/*
 * Encrypts text with AES in CBC mode and decrypts it again. encrypt draws a fresh random 16-byte
 * IV, puts it in front of the ciphertext and hex-encodes the whole with MD5.toHex. decrypt parses
 * that hex back into bytes, reads the IV from the first 16 bytes and decrypts the rest. Both
 * methods build the key through toKey, so decryption works only with the same key string.
 */
package com.up91.androidhd.common.tool;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密。密钥由密钥字符串的SHA-256摘要得出，密文为十六进制文本（随机IV在前）。
 */
public class AES {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    public static String encrypt(String key, String text) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, toKey(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));

        // copyOf keeps the IV in bytes 0–15 and zero-pads the array to full length, and the next
        // line fills that space with the ciphertext; e.g. 5 bytes of text pad to 16, giving 32
        // bytes or 64 hex characters.
        byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return MD5.toHex(result);
    }

    public static String decrypt(String key, String text) throws Exception {
        // Each byte takes two hex digits, so a 64-character string yields 32 bytes.
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, toKey(key), new IvParameterSpec(data, 0, IV_LENGTH));
        byte[] decrypted = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec toKey(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        // Only the first 16 digest bytes are kept, so the key is 128 bits.
        return new SecretKeySpec(digest, 0, 16, "AES");
    }
}
