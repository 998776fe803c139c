/*
 * Turns text into Base64 ciphertext and back under a single key rule, so decrypt only reverses
 * encrypt when both sides pass the same key text.
 */
package com.lanrato.riversdk.common.encrypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with Base64 text; the key's UTF-8 bytes are cut or zero-padded to
 * 16 bytes. Null on failure.
 */
public class AesUtil {

    private static Cipher cipher(int mode, String key) throws Exception {
        // A key longer than 16 bytes keeps only its first 16, so two keys that differ only after
        // byte 16 behave the same.
        byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
        // A new Cipher is made on every call, because Cipher objects hold state and must not be
        // shared between threads.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
        return cipher;
    }

    public static String encrypt(String content, String key) {
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP produces a single line with no breaks; decrypt decodes with DEFAULT, which
            // also accepts text that has line breaks.
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String content, String key) {
        try {
            byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(content, Base64.DEFAULT));
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
