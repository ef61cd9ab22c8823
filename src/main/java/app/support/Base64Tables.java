/*
 * Lookup tables for Base64 encoding and decoding, built once when the class loads.
 */
package app.support;

/**
 * Base64 tables (RFC 2045 alphabet, no '_', which lib3c_condition uses as a separator).
 * DECODE holds -1 for characters to skip and -2 for the padding '='.
 */
public final class Base64Tables {
    public static final byte[] ENCODE =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
    public static final int[] DECODE = new int[256];

    static {
        java.util.Arrays.fill(DECODE, -1);
        for (int i = 0; i < ENCODE.length; i++) {
            // Every alphabet byte is ASCII, so it is a valid non-negative index into the 256
            // entries.
            DECODE[ENCODE[i]] = i;
        }
        DECODE['='] = -2;
    }
}
