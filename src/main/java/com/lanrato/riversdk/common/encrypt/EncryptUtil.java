/*
 * The three text methods compute the same digest, so a value hashed through any one of them
 * matches the others. getFileHash streams a file's bytes into the same hex form.
 */
package com.lanrato.riversdk.common.encrypt;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 in lower-case hex, for request signs, ids and cache file names.
 */
public class EncryptUtil {

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this failure is not expected; it is raised
            // unchecked rather than declared to callers.
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Writes two hex digits per byte, and a negative byte such as -1 prints as "ff", so
            // the result is always 32 characters long.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public static String encrypt(String text) {
        // A null text is hashed as the four letters "null" instead of failing.
        return hex(md5().digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8)));
    }

    public static String digest(String text) {
        return encrypt(text);
    }

    public static String hashString(String text) {
        return encrypt(text);
    }

    /** MD5 of the file's bytes; null when it cannot be read. */
    public static String getFileHash(File file) {
        MessageDigest md = md5();
        try (InputStream in = new FileInputStream(file)) {
            // Reads the file 8 KB at a time, so memory use stays fixed whatever the file size.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
            return hex(md.digest());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
