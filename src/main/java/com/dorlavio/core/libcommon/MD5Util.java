/*
 * Hashes a string to lower-case hex MD5.
 */
package com.dorlavio.core.libcommon;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    /** The lower-case hex MD5 of the string's UTF-8 bytes. */
    public static String md5(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        // The mask stops negative bytes from sign-extending and %02x pads to two digits: -1 gives
        // ff and 10 gives 0a, so the 16 digest bytes make 32 characters.
        for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }
}
