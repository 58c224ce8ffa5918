/*
 * Splits a string into consecutive pieces whose UTF-8 size stays within a byte limit.
 */
package io.aime.aimemisc.utils;

import java.util.ArrayList;
import java.util.List;

public class StringTools {

    /**
     * Cuts the text, in order, into pieces of at most maxBytes bytes in UTF-8, never inside a
     * character, so joining the pieces gives the text back.
     */
    public static String[] splitStringByBytes(String text, int maxBytes) {
        List<String> pieces = new ArrayList<String>();
        int start = 0;
        int bytes = 0;
        for (int k = 0; k < text.length(); k = text.offsetByCodePoints(k, 1)) {
            int c = text.codePointAt(k);
            // UTF-8 length of the code point; with a limit of 3, "ab€" gives "ab" (2 bytes) then
            // "€" (3 bytes), because adding 3 to 2 passes the limit.
            int size = c < 0x80 ? 1 : c < 0x800 ? 2 : c < 0x10000 ? 3 : 4;
            if (bytes + size > maxBytes) {
                pieces.add(text.substring(start, k));
                start = k;
                bytes = 0;
            }
            bytes += size;
        }
        // Empty text still gives one empty piece.
        pieces.add(text.substring(start));
        return pieces.toArray(new String[0]);
    }
}
