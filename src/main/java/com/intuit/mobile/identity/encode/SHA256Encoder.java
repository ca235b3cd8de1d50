/*
 * Hashes text with SHA-256 over its UTF-8 bytes and returns the 32-byte digest as 64 lowercase hex
 * characters.
 */
package com.intuit.mobile.identity.encode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 of a string's UTF-8 bytes as 64 lowercase hex digits.
 */
public class SHA256Encoder {

    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // %02x prints each byte as two digits with a leading zero, and a negative byte
                // such as -1 comes out as "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
