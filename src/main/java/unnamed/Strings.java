/*
 * Null and emptiness checks plus Base64 with the standard alphabet over UTF-8 bytes, falling back
 * to the platform charset if UTF-8 fails.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

final class Strings {
    private static final String BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** null becomes "". */
    static String normalize(String s) {
        return s == null ? "" : s;
    }

    /** Base64 of the UTF-8 bytes. */
    static String encode(String s) {
        byte[] b;
        try {
            b = s.getBytes("UTF-8");
        } catch (Exception e) {
            b = s.getBytes();
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < b.length; i += 3) {
            // Packs up to three bytes into 24 bits, and each output char takes 6 of them; missing
            // bytes become '='. One byte 'M' (77) gives "TQ==".
            int n = (b[i] & 0xff) << 16;
            if (i + 1 < b.length) n |= (b[i + 1] & 0xff) << 8;
            if (i + 2 < b.length) n |= b[i + 2] & 0xff;
            out.append(BASE64.charAt(n >> 18)).append(BASE64.charAt((n >> 12) & 63));
            out.append(i + 1 < b.length ? BASE64.charAt((n >> 6) & 63) : '=');
            out.append(i + 2 < b.length ? BASE64.charAt(n & 63) : '=');
        }
        return out.toString();
    }

    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n = 0, bits = 0;
        for (int i = 0; i < s.length(); i++) {
            int v = BASE64.indexOf(s.charAt(i));
            // Chars outside the alphabet, '=' among them, are skipped.
            if (v < 0) continue;
            n = (n << 6) | v;
            bits += 6;
            // A byte is written each time 8 bits have gathered; bits left over at the end are
            // dropped.
            if (bits >= 8) {
                bits -= 8;
                out.write((n >> bits) & 0xff);
            }
        }
        try {
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            return new String(out.toByteArray());
        }
    }
}
