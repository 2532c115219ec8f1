/*
 * Stateless static helpers; the only shared state is one SecureRandom.
 */
package com.topstcn.core.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * Hashing helpers of the maker's core library.
 */
public class CyptoUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** SHA-1 of the UTF-8 text as lower-case hex. */
    public static String shaEncode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // Each byte, masked to 0..255, becomes two hex digits, so the result always has 40
            // characters.
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            // Also reached when text is null, which returns an empty string instead of throwing.
            return "";
        }
    }

    /** A random number with the given count of decimal digits. */
    public static int getRandom(int digits) {
        // digits must be 1 to 9: for 3, low is 100 and nextInt(900) adds 0..899, giving 100..999.
        int low = (int) Math.pow(10, digits - 1);
        return low + RANDOM.nextInt(low * 9);
    }
}
