/*
 * Speaks XMPP over one socket: open connects and asks the server for its registration fields,
 * while login authenticates with SASL PLAIN, restarts the stream, binds a resource and starts a
 * reader thread on this object. Until that thread runs, exchange reads replies itself. After that
 * it parks a placeholder in replies and waits, while run fills the slot by id and passes every
 * other stanza to the session. The notes and room helpers build their stanzas here and go through
 * request, which turns failures into null.
 */
package unnamed;

import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.StreamConnection;

/**
 * The XMPP connection: socket, stream, registration, login and the stanzas of the notes page and
 * the room requests. After login a reader thread hands every stanza that is not an awaited reply
 * to the session.
 */
public final class NoteStorage implements Runnable {
    /**
     * Left without its closing '>' so that show ends it with "/>" for a get and save ends it with
     * ">" before the note body.
     */
    private static final String NOTES = "<storage xmlns='http://miranda-im.org/storage#notes'";

    public String jid;
    public boolean connected;
    public Session session;
    public NotesPage page;

    private StreamConnection socket;
    private InputStream in;
    private OutputStream out;
    /**
     * True while the reader thread owns the input stream, so exchange must not read it. close
     * clears it first, so the reader's failure on the closed socket is not printed.
     */
    private boolean reading;
    /**
     * Bumped under the object lock, giving the ids j1, j2 and so on.
     */
    private int lastId;
    /** id of an awaited reply -> the reply, or this object while it has not come yet. */
    private final Hashtable replies = new Hashtable();

    public NoteStorage() {
    }

    /** Connects and returns the server's answer to iq get jabber:iq:register. */
    public Packet open(String host, String url) throws Exception {
        connect(host, url);
        return exchange("<iq type='get' to='" + XmlEscaper.escape(host)
                + "'><query xmlns='jabber:iq:register'/></iq>");
    }

    public void login(String host, String url, String user, String password) throws Exception {
        connect(host, url);
        // PLAIN credentials: an empty authorization identity, then user and password, each after a
        // NUL, passed through Strings.encode.
        write("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>"
                + Strings.encode("\0" + user + "\0" + password) + "</auth>");
        Packet p = Packet.read(in);
        if (p == null || !"success".equals(p.name)) {
            close();
            throw new IOException("auth: " + (p == null ? "end" : (p.getChild(0) == null
                    ? p.name : p.getChild(0).name)));
        }
        // After success a new stream is opened on the same socket, and its features are read and
        // dropped.
        startStream(host);
        p = exchange("<iq type='set'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'>"
                + "<resource>jimm</resource></bind></iq>");
        if (!"result".equals(p.getAttribute("type"))) {
            close();
            throw new IOException("bind");
        }
        jid = p.getChild("bind").getChildText("jid");
        exchange("<iq type='set'><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/></iq>");
        write("<presence/>");
        // Both flags are set before the thread starts, so every later exchange goes through the
        // replies table instead of reading the stream.
        connected = true;
        reading = true;
        new Thread(this).start();
    }

    /** Sends one stanza and returns the reply with its id (an id is added when it has none). */
    public Packet exchange(String xml) throws Exception {
        String id = idOf(xml);
        if (id == null) {
            synchronized (this) {
                id = "j" + (++lastId);
            }
            // at stops at the first space, slash or '>' after the element name, so "<iq
            // type='get'>" becomes "<iq id='j1' type='get'>".
            int at = 1;
            while (" />".indexOf(xml.charAt(at)) < 0) {
                at++;
            }
            xml = xml.substring(0, at) + " id='" + id + "'" + xml.substring(at);
        }
        // Without the reader, this thread reads the stream and drops every stanza with another id;
        // end of stream or a stream error throws.
        if (!reading) {
            write(xml);
            Packet p;
            do {
                p = Packet.read(in);
                if (p == null || "stream:error".equals(p.name)) {
                    throw new IOException("stream closed");
                }
            } while (!id.equals(p.getAttribute("id")));
            return p;
        }
        // The slot is made and the stanza written under the lock, so the reader cannot see the
        // reply before the slot exists. wait releases the lock so that run can fill the slot.
        synchronized (this) {
            replies.put(id, this);
            write(xml);
            long end = System.currentTimeMillis() + 15000;
            long left;
            while (replies.get(id) == this && connected
                    && (left = end - System.currentTimeMillis()) > 0) {
                wait(left);
            }
            Object reply = replies.remove(id);
            // Null on a 15 s timeout or a disconnect; removing the slot sends a late reply to the
            // session instead.
            return reply == this ? null : (Packet) reply;
        }
    }

    /** Sends one stanza without waiting; does nothing when not connected. */
    public void send(String xml) {
        try {
            if (out != null) write(xml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void write(String xml) throws IOException {
        if (out == null) {
            throw new IOException("not connected");
        }
        out.write(xml.getBytes("UTF-8"));
        out.flush();
    }

    public void close() {
        // The closing tag is sent best effort, and errors while closing the streams are ignored.
        reading = false;
        connected = false;
        send("</stream:stream>");
        try {
            if (in != null) in.close();
            if (out != null) out.close();
            if (socket != null) socket.close();
        } catch (Exception e) {
        }
        in = null;
        out = null;
        socket = null;
    }

    /**
     * Null or blank text gives "Error"; any other text comes back trimmed.
     */
    public static String decodeError(String text) {
        if (text == null || text.trim().length() == 0) {
            return "Error";
        }
        return text.trim();
    }

    /** The reader thread after login. */
    public void run() {
        try {
            Packet p;
            while ((p = Packet.read(in)) != null && !"stream:error".equals(p.name)) {
                String id = p.getAttribute("id");
                synchronized (this) {
                    // A reply someone waits for replaces the placeholder and wakes the waiters; it
                    // is not dispatched.
                    if (id != null && replies.get(id) == this) {
                        replies.put(id, p);
                        notifyAll();
                        continue;
                    }
                }
                try {
                    // An exception from the session is printed, so one bad stanza does not stop
                    // the reader.
                    session.dispatch(p);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            if (reading) {
                e.printStackTrace();
            }
        }
        // Wakes any exchange still waiting; it sees connected false and returns null.
        synchronized (this) {
            connected = false;
            notifyAll();
        }
    }

    // ---- notes ----

    public void show() {
        Packet p = request("<iq type='get'><query xmlns='jabber:iq:private'>" + NOTES
                + "/></query></iq>");
        // No reply, no attached page or no query element leaves the page untouched; children other
        // than note are skipped.
        if (p == null || page == null || p.getChild("query") == null) {
            return;
        }
        Packet storage = p.getChild("query").getChild("storage");
        for (int i = 0; storage != null && i < storage.children.size(); i++) {
            Packet note = storage.getChild(i);
            if ("note".equals(note.name)) {
                page.addNote(Strings.normalize(note.getChildText("title")), Strings.normalize(note.getAttribute("tags")),
                        Strings.normalize(note.getChildText("text")));
            }
        }
        // The rows are rebuilt from the notes, so the page's placeholder row goes.
        NotesPage.refreshNotes(page);
    }

    public void save(String body) {
        // body is inserted unescaped, so it must already be note XML.
        request("<iq type='set'><query xmlns='jabber:iq:private'>" + NOTES + ">" + body
                + "</storage></query></iq>");
    }

    // ---- rooms and roster ----

    public Packet setRole(String roomJid, String nick, String role) {
        return admin(roomJid, "<item nick='" + XmlEscaper.escape(nick) + "' role='"
                + XmlEscaper.escape(role) + "'/>");
    }

    public Packet setAffiliation(String roomJid, String jid, String affiliation) {
        // The occupant's real JID is often a full one; affiliations take the bare JID.
        return admin(roomJid, "<item jid='" + XmlEscaper.escape(JidUtil.getBareJid(jid)) + "' affiliation='"
                + XmlEscaper.escape(affiliation) + "'/>");
    }

    /** Submits an empty form: a new room is unlocked with the default configuration. */
    public Packet configureRoom(String path) {
        return owner(path, "<x xmlns='jabber:x:data' type='submit'/>");
    }

    public Packet destroyRoom(String path) {
        return owner(path, "<destroy/>");
    }

    public void inviteUsers(String path) {
        // Sent to the room's bare JID with the invite addressed to path itself; no reply is
        // awaited.
        send("<message to='" + XmlEscaper.escape(JidUtil.getBareJid(path))
                + "'><x xmlns='http://jabber.org/protocol/muc#user'><invite to='"
                + XmlEscaper.escape(path) + "'/></x></message>");
    }

    public void subscribe(String jid) {
        send("<presence to='" + XmlEscaper.escape(JidUtil.getBareJid(jid)) + "' type='subscribe'/>");
    }

    /**
     * Both helpers address the bare JID, so a path that carries a nick still reaches the room.
     */
    private Packet admin(String room, String item) {
        return request("<iq type='set' to='" + XmlEscaper.escape(JidUtil.getBareJid(room))
                + "'><query xmlns='http://jabber.org/protocol/muc#admin'>" + item + "</query></iq>");
    }

    private Packet owner(String path, String body) {
        return request("<iq type='set' to='" + XmlEscaper.escape(JidUtil.getBareJid(path))
                + "'><query xmlns='http://jabber.org/protocol/muc#owner'>" + body + "</query></iq>");
    }

    /** exchange() for callers without a throws clause: null when it failed. */
    private Packet request(String xml) {
        try {
            return exchange(xml);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---- helpers ----

    private void connect(String host, String url) throws IOException {
        socket = (StreamConnection) javax.microedition.io.Connector.open(url);
        in = socket.openInputStream();
        out = socket.openOutputStream();
        startStream(host);
    }

    /** Opens (or restarts) the stream and reads the header and the features. */
    private void startStream(String host) throws IOException {
        // The stream header comes back as a Packet without children and is skipped with anything
        // else until the features arrive; a failure closes before throwing.
        write("<?xml version='1.0'?><stream:stream to='" + XmlEscaper.escape(host)
                + "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
                + " version='1.0'>");
        Packet p;
        do {
            p = Packet.read(in);
            if (p == null || "stream:error".equals(p.name)) {
                close();
                throw new IOException("stream closed");
            }
        } while (!"stream:features".equals(p.name));
    }

    /** The id attribute of the stanza's first tag, null when it has none. */
    private static String idOf(String xml) {
        int end = xml.indexOf('>');
        int at = xml.indexOf(" id=");
        if (at < 0 || at > end) {
            return null;
        }
        // Skips " id=" and the opening quote; the value runs to the next matching quote, so "<iq
        // id='x7' ..." gives x7.
        at += 5;
        return xml.substring(at, xml.indexOf(xml.charAt(at - 1), at));
    }
}
