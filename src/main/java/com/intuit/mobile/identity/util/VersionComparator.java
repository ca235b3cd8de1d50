package com.intuit.mobile.identity.util;

/**
 * Compares dotted version strings ("9", "10.0.1") token by token as numbers.
 */
public class VersionComparator {

    /**
     * Compares at most the first maxDepth tokens; a missing token counts as 0 and a token's
     * non-digit tail is ignored ("4b" is 4). Returns -1, 0 or 1 as first is older than, the same as
     * or newer than second.
     */
    public int compareToMaxTokenDepth(String first, String second, int maxDepth) {
        String[] a = first.split("\\.");
        String[] b = second.split("\\.");
        for (int i = 0; i < maxDepth; i++) {
            long x = i < a.length ? leadingNumber(a[i]) : 0;
            long y = i < b.length ? leadingNumber(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static long leadingNumber(String token) {
        int end = 0;
        while (end < token.length() && end < 18 && Character.isDigit(token.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(token.substring(0, end));
    }
}
