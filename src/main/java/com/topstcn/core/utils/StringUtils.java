/*
 * Null-tolerant string helpers for testing empty or blank text, comparing content, searching,
 * replacing, splitting, taking the tail after a separator and joining. For null input, most
 * methods return null, false or the input unchanged instead of throwing.
 */
package com.topstcn.core.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * String helpers of the maker's core library (null-safe, in the manner of commons-lang).
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(CharSequence s) {
        if (s == null) return true;
        for (int i = 0; i < s.length(); i++) {
            // Character.isWhitespace decides what counts as blank, so " \t\n" is blank while a
            // no-break space (U+00A0) is not.
            if (!Character.isWhitespace(s.charAt(i))) return false;
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        // Compares content through toString, so a String and a StringBuilder holding the same
        // characters are equal.
        return a.toString().equals(b.toString());
    }

    public static boolean contains(CharSequence s, CharSequence search) {
        return s != null && search != null && s.toString().contains(search);
    }

    public static String replace(String text, String search, String replacement) {
        // Returns text untouched when there is nothing to search in, nothing to search for, or a
        // null replacement; otherwise every occurrence is replaced, so replace("a-b-c", "-", "+")
        // gives "a+b+c".
        if (isEmpty(text) || isEmpty(search) || replacement == null) return text;
        return text.replace(search, replacement);
    }

    /** Splits on any of the separator characters, dropping empty parts. */
    public static String[] split(String s, String separatorChars) {
        // separatorChars is a set of single characters, not a string to match, and must be
        // non-null whenever s is.
        if (s == null) return null;
        List<String> parts = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (separatorChars.indexOf(c) >= 0) {
                // Leading separators and runs of separators add nothing: split(",a,,b,", ",")
                // gives [a, b], and split("", ",") gives an empty array.
                if (cur.length() > 0) parts.add(cur.toString());
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        // Flushes the last part, which has no separator after it.
        if (cur.length() > 0) parts.add(cur.toString());
        return parts.toArray(new String[0]);
    }

    public static String substringAfterLast(String s, String separator) {
        if (isEmpty(s)) return s;
        if (isEmpty(separator)) return "";
        int pos = s.lastIndexOf(separator);
        // A separator at the very end also yields "": substringAfterLast("a.b.c", ".") is "c",
        // while substringAfterLast("abc.", ".") and substringAfterLast("abc", ".") are both "".
        if (pos == -1 || pos == s.length() - separator.length()) return "";
        return s.substring(pos + separator.length());
    }

    public static String join(Collection<?> items, String separator) {
        if (items == null) return null;
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object o : items) {
            // The separator goes before every item except the first, and a null item still takes
            // its slot, so [a, null, b] joined with "," gives "a,,b"; an empty collection gives
            // "".
            if (!first) sb.append(separator);
            if (o != null) sb.append(o);
            first = false;
        }
        return sb.toString();
    }

    /** Joins the parts with no separator; nulls add nothing. */
    public static String str(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object p : parts) {
            if (p != null) sb.append(p);
        }
        return sb.toString();
    }
}
