// Stand-in for the Google Play licensing library's Base64 helper: standard Base64 (RFC 4648) with
// padding, done by java.util.Base64. decode throws IllegalArgumentException on text that is not Base64.
package com.google.android.vending.licensing.util;

public final class Base64 {
    private Base64() {}

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return java.util.Base64.getDecoder().decode(text);
    }
}
