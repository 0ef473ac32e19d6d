package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One XML element as read from the XMPP stream: name (prefix kept, e.g. "stream:features"),
 * attributes as written (xmlns included), child elements and its own character data.
 * The static reader takes one top-level stanza at a time from the stream.
 */
public final class Packet {
    public String name;
    public Vector children = new Vector();
    public String text = "";
    public Hashtable attributes = new Hashtable();

    public Packet getChild(int i) {
        return (i < 0 || i >= children.size()) ? null : (Packet) children.elementAt(i);
    }

    public Packet getChild(String name) {
        for (int i = 0; i < children.size(); i++) {
            Packet child = (Packet) children.elementAt(i);
            if (child.name.equals(name)) {
                return child;
            }
        }
        return null;
    }

    public String getAttribute(String name) {
        return (String) attributes.get(name);
    }

    /** All character data inside the first child of that name, descendants included. */
    public String getChildText(String name) {
        Packet child = getChild(name);
        if (child == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        child.collectText(sb);
        return sb.toString();
    }

    private void collectText(StringBuffer sb) {
        sb.append(text);
        for (int i = 0; i < children.size(); i++) {
            ((Packet) children.elementAt(i)).collectText(sb);
        }
    }

    // ---- reader ----

    /**
     * Reads the next top-level element. The stream header (stream:stream, never closed) comes
     * back as a Packet without children; the end of the stream (its close tag or EOF) gives null.
     */
    static Packet read(InputStream in) throws IOException {
        int c;
        while (true) {
            c = in.read();
            if (c < 0) {
                return null;
            }
            if (c != '<') {
                continue; // whitespace between stanzas
            }
            c = readChar(in);
            if (c == '?' || c == '!') {
                readUntil(in, '>'); // the XML declaration
            } else if (c == '/') {
                readUntil(in, '>');
                return null; // </stream:stream>
            } else {
                Packet p = new Packet();
                if (readTag(in, p, c) && !"stream:stream".equals(p.name)) {
                    readContent(in, p);
                }
                return p;
            }
        }
    }

    /** Reads name and attributes after '<' and the first name char; true when the tag stays open. */
    private static boolean readTag(InputStream in, Packet p, int c) throws IOException {
        StringBuffer sb = new StringBuffer();
        while (!isSpace(c) && c != '>' && c != '/') {
            append(sb, c);
            c = readChar(in);
        }
        p.name = sb.toString();
        while (true) {
            while (isSpace(c)) {
                c = readChar(in);
            }
            if (c == '>') {
                return true;
            }
            if (c == '/') {
                readUntil(in, '>');
                return false;
            }
            sb.setLength(0);
            while (c != '=' && !isSpace(c)) {
                append(sb, c);
                c = readChar(in);
            }
            String attr = sb.toString();
            while (c != '\'' && c != '"') {
                c = readChar(in);
            }
            int quote = c;
            sb.setLength(0);
            while ((c = readChar(in)) != quote) {
                if (c == '&') {
                    c = readEntity(in);
                }
                append(sb, c);
            }
            p.attributes.put(attr, sb.toString());
            c = readChar(in);
        }
    }

    private static void readContent(InputStream in, Packet p) throws IOException {
        StringBuffer sb = new StringBuffer();
        while (true) {
            int c = readChar(in);
            if (c == '&') {
                append(sb, readEntity(in));
            } else if (c != '<') {
                append(sb, c);
            } else {
                c = readChar(in);
                if (c == '/') {
                    readUntil(in, '>');
                    p.text = sb.toString();
                    return;
                } else if (c == '!' || c == '?') {
                    readUntil(in, '>'); // XMPP sends no comments or instructions; skipped
                } else {
                    Packet child = new Packet();
                    if (readTag(in, child, c)) {
                        readContent(in, child);
                    }
                    p.children.addElement(child);
                }
            }
        }
    }

    private static void readUntil(InputStream in, int end) throws IOException {
        while (readChar(in) != end) {
        }
    }

    private static int readEntity(InputStream in) throws IOException {
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = readChar(in)) != ';') {
            append(sb, c);
        }
        String e = sb.toString();
        if (e.equals("lt")) return '<';
        if (e.equals("gt")) return '>';
        if (e.equals("amp")) return '&';
        if (e.equals("quot")) return '"';
        if (e.equals("apos")) return '\'';
        if (e.startsWith("#x")) return Integer.parseInt(e.substring(2), 16);
        if (e.startsWith("#")) return Integer.parseInt(e.substring(1));
        return '?';
    }

    /** Next code point from UTF-8 bytes; the stream may not end inside an element. */
    private static int readChar(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new IOException("end of stream");
        }
        if (b < 0x80) {
            return b;
        }
        int more = (b >= 0xF0) ? 3 : (b >= 0xE0) ? 2 : 1;
        int c = b & (0x3F >> more);
        for (; more > 0; more--) {
            c = (c << 6) | (in.read() & 0x3F);
        }
        return c;
    }

    private static void append(StringBuffer sb, int c) {
        if (c > 0xFFFF) {
            c -= 0x10000;
            sb.append((char) (0xD800 + (c >> 10)));
            sb.append((char) (0xDC00 + (c & 0x3FF)));
        } else {
            sb.append((char) c);
        }
    }

    private static boolean isSpace(int c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
    }
}
