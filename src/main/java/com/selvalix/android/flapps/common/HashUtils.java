/*
 * Hashes text with SHA-256 over its UTF-8 bytes and returns the digest as lowercase hex through
 * encode.
 */
package com.selvalix.android.flapps.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 digests and hexadecimal text of bytes.
 */
public class HashUtils {

    public static String digest(String text) {
        try {
            return encode(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encode(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // %02x pads each byte to two digits and prints a negative byte as unsigned, so 0x0a gives
        // 0a and -1 gives ff.
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
