/*
 * Replaces the five XML special characters with entity references, so the result can go in element
 * text or quoted attribute values; every other char is copied unchanged.
 */
package unnamed;

final class XmlEscaper {
    /** null gives "". */
    static String escape(String s) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; s != null && i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '\'': out.append("&apos;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
