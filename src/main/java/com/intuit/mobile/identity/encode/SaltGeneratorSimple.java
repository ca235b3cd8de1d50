/*
 * Builds random strings by drawing characters one at a time, using SecureRandom, from a given
 * alphabet, or from the 62 digits and letters when making salts.
 */
package com.intuit.mobile.identity.encode;

import java.security.SecureRandom;

/**
 * Random strings for salts and temporary ids.
 */
public class SaltGeneratorSimple {

    private static final String SALT_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String getSaltString(int length) {
        return generateRandomStringOfLengthFromChars(length, SALT_CHARS);
    }

    public static String generateRandomStringOfLengthFromChars(int length, String chars) {
        // A zero or negative length gives an empty string, and Math.max keeps a negative capacity
        // from throwing.
        StringBuilder sb = new StringBuilder(Math.max(length, 0));
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
