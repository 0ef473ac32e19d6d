/*
 * Splits s at every c, keeping empty parts, so n separators give n+1 parts: "a\n\nb" gives {"a",
 * "", "b"} and "" gives {""}.
 */
package unnamed;

import java.util.Vector;

final class Splitter {
    static String[] split(String s, char c) {
        Vector parts = new Vector();
        int start = 0;
        for (int i = s.indexOf(c); i >= 0; i = s.indexOf(c, start)) {
            parts.addElement(s.substring(start, i));
            start = i + 1;
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
