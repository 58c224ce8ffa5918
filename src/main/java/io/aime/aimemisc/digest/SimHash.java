/*
 * Turns a string into UTF-8 bytes and folds every window of up to six bytes into one 64-bit value.
 * Each window is hashed, each bit of that hash votes for or against the matching result bit, and
 * the majority decides the bit.
 */
package io.aime.aimemisc.digest;

import java.nio.charset.Charset;

/**
 * 64-bit SimHash over overlapping byte shingles: bit i of the result is set where the shingles
 * whose hash has bit i set outnumber those without, so similar inputs give close values.
 */
public class SimHash {

    private static final int SHINGLE_SIZE = 6;

    public static long computeOptimizedSimHashForString(String text) {
        byte[] data = text.getBytes(Charset.forName("UTF-8"));
        return computeOptimizedSimHashForBytes(data, 0, data.length);
    }

    public static long computeOptimizedSimHashForBytes(byte[] data, int offset, int length) {
        // Empty input has no shingle, so it gives 0 rather than a vote result.
        if (length == 0) {
            return 0L;
        }
        // Input shorter than six bytes is one shingle of its full length; ten bytes give five
        // shingles, starting at 0 through 4.
        int size = Math.min(SHINGLE_SIZE, length);
        int[] votes = new int[64];
        for (int start = offset; start + size <= offset + length; start++) {
            long hash = hash(data, start, size);
            for (int bit = 0; bit < 64; bit++) {
                votes[bit] += ((hash >>> bit) & 1L) == 1L ? 1 : -1;
            }
        }
        long simHash = 0L;
        for (int bit = 0; bit < 64; bit++) {
            // A tie leaves the bit clear.
            if (votes[bit] > 0) {
                simHash |= 1L << bit;
            }
        }
        return simHash;
    }

    /**
     * FNV-1a over the shingle, then a final avalanche so every input bit reaches every output bit.
     */
    private static long hash(byte[] data, int start, int size) {
        long h = 0xcbf29ce484222325L;
        for (int k = start; k < start + size; k++) {
            h ^= data[k] & 0xff;
            h *= 0x100000001b3L;
        }
        h ^= h >>> 33;
        h *= 0xff51afd7ed558ccdL;
        h ^= h >>> 33;
        h *= 0xc4ceb9fe1a85ec53L;
        h ^= h >>> 33;
        return h;
    }
}
