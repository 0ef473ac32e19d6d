/*
 * Keeps one account, the open chats and the rooms of the main list, and turns XMPP stanzas into
 * updates of Room objects. deliver saves a new account's jid and password in a record store.
 * connect reads them back when none is held in memory, resolves the server and logs in through a
 * NoteStorage. chats and members are separate vectors, so a room can leave chats and stay in
 * members. dispatch routes message stanzas to chat lines and room presence to occupant changes;
 * windows caches a ChatScreen per room.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The one session: the account, the XMPP connection, the chats (rooms and private chats) and the
 * members of the main list. It keeps new accounts, and turns what the server sends into calls of
 * the rooms' handlers.
 */
public class Session implements MessageSink {
    private static final String[] roles = {"visitor", "participant", "moderator"};
    private static final String[] affiliations = {"none", "member", "admin", "owner"};
    public static boolean dirty;
    public final Vector chats = new Vector();
    public final Vector members = new Vector();
    public final Icon cache = Icon.load("/status.png");
    /**
     * Maps each Room to its ChatScreen, made on the first getWindow and reused afterwards.
     */
    private final Hashtable windows = new Hashtable();
    private RoomPanel panel;
    private NoteStorage storage;
    private String account, password;

    final boolean isConnected() {
        return storage != null && storage.connected;
    }

    final boolean hasMember(Room room) {
        return members.contains(room);
    }

    final NoteStorage getStorage() {
        return storage;
    }

    final NoteStorage protocol() {
        return storage;
    }

    final String ownJid() {
        return account == null ? "" : account;
    }

    /** Keeps a new account (type 2) in the record store home. */
    public final void deliver(String home, Message message) {
        if (2 != message.type) return;
        account = message.to;
        password = message.password;
        try {
            RecordStore store = RecordStore.openRecordStore(home, true);
            byte[] data = (account + "\n" + password).getBytes("UTF-8");
            // The store holds one record: record 1 is added on the first save and overwritten on
            // later saves.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // A failed save is only printed; the account stays set in memory and the panel still
            // refreshes.
            e.printStackTrace();
        }
        roomPanel().refresh();
    }

    /** Logs in with the kept account, on the server its SRV record names or host:5222. */
    final void connect() throws Exception {
        if (account == null) {
            RecordStore store = RecordStore.openRecordStore(FeatureFlags.getHome(), true);
            if (store.getNumRecords() > 0) {
                // The record is "jid\npassword"; the stored password is Base64-decoded by
                // Strings.decode only at login.
                String[] saved = Splitter.split(new String(store.getRecord(1), "UTF-8"), '\n');
                account = saved[0];
                password = saved[1];
            }
            store.closeRecordStore();
            // Without a saved account this throws before any network use.
            if (account == null) throw new ProtocolException(0, 0);
        }
        String host = JidUtil.getDomain(account);
        DnsResolver resolver = new DnsResolver();
        String address = resolver.resolve(host);
        resolver.transport.close();
        NoteStorage connection = new NoteStorage();
        connection.session = this;
        // A null or empty resolved address falls back to the account's domain on port 5222.
        connection.login(host, "socket://" + (Strings.isEmpty(address) ? host + ":5222" : address),
                JidUtil.getNode(account, ""), Strings.decode(password));
        // storage is set only after login returns, so isConnected stays false while login runs or
        // if it throws.
        storage = connection;
        roomPanel().refresh();
    }

    /** The chat with jid; a new one is made when there is none. */
    final Chat getChat(String jid) {
        Room room = getRoom(jid);
        if (room == null) {
            // A new chat joins chats only, not members, so it is not in the main list until
            // addRoom.
            room = new Room(jid, ownJid());
            chats.addElement(room);
        }
        return room;
    }

    final Room getRoom(String jid) {
        for (int i = 0; i < chats.size(); i++) {
            Room room = (Room) chats.elementAt(i);
            if (room.jid.equals(jid)) return room;
        }
        return null;
    }

    final void addRoom(Room room) {
        if (!chats.contains(room)) chats.addElement(room);
        if (!members.contains(room)) members.addElement(room);
        dirty = true;
        roomPanel().refresh();
    }

    /** The room is left: it goes offline. */
    final void removeRoom(String jid) {
        Room room = getRoom(jid);
        // The room stays in chats and members; only its status drops to 0, offline.
        if (room != null) room.setStatus((byte) 0, "");
    }

    final void closeRoom(String jid) {
        removeRoom(jid);
        dirty = true;
        roomPanel().refresh();
    }

    /** Drops the room from the open chats; it stays in the main list. */
    final void detachRoom(Room room) {
        chats.removeElement(room);
    }

    final void select(Room room) {
        setSelectedRoom(room.jid);
    }

    /** Focuses the main list on jid; null or an unknown jid focuses the first row. */
    final void setSelectedRoom(String jid) {
        int index = 0;
        for (int i = 0; i < members.size(); i++) {
            // No break, so the last match wins; with no match the index stays 0.
            if (((Room) members.elementAt(i)).jid.equals(jid)) index = i;
        }
        roomPanel().setSelected(index);
    }

    final void openChat(Chat chat) {
        getWindow((Room) chat).show();
    }

    final ChatScreen getWindow(Room room) {
        ChatScreen window = (ChatScreen) windows.get(room);
        if (window == null) {
            window = new ChatScreen(this, room);
            windows.put(room, window);
        }
        return window;
    }

    /** Adds the message to its chat. */
    final void send(ChatMessage message) {
        // A line with a sender gets the prefix "sender: "; with from null the text is added as is.
        getChat(message.jid).addLine(message.from == null ? message.text : message.from + ": " + message.text);
    }

    final RoomPanel roomPanel() {
        if (panel == null) panel = new RoomPanel(this);
        return panel;
    }

    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) return i;
        }
        return -1;
    }

    /** Error conditions as the numbers the rooms know. */
    private static int errorCode(Packet error) {
        String[] names = {"conflict", "not-authorized", "forbidden", "item-not-found", "not-allowed", "registration-required", "service-unavailable"};
        int[] codes = {409, 401, 403, 404, 405, 407, 503};
        // The first child of error with a known name decides the code, so
        // <error><forbidden/></error> gives 403; a null error or no known child gives 0.
        for (int i = 0; error != null && i < error.children.size(); i++) {
            int n = indexOf(names, ((Packet) error.children.elementAt(i)).name);
            if (n >= 0) return codes[n];
        }
        return 0;
    }

    /** A stanza the server sent on its own: room presence and messages. */
    final void dispatch(Packet p) {
        String from = p.getAttribute("from");
        if (from == null) return;
        String bare = JidUtil.getBareJid(from), nick = JidUtil.getResource(from);
        if ("message".equals(p.name)) {
            String body = p.getChildText("body");
            if ("groupchat".equals(p.getAttribute("type"))) {
                Room room = getRoom(bare);
                if (room == null) return;
                // The subject is applied before the body line when a stanza carries both.
                if (p.getChildText("subject") != null) room.setTopic(p.getChildText("subject"));
                if (body != null) send(new ChatMessage(this, bare, nick, body));
            } else if (body != null && !"error".equals(p.getAttribute("type"))) {
                send(new ChatMessage(this, JidUtil.normalize(from), Strings.isEmpty(nick) ? bare : nick, body));
            }
            return;
        }
        Room room = getRoom(bare);
        // Presence is handled only for known rooms that are channels; anything else ends here.
        if (!"presence".equals(p.name) || room == null || !room.isChannel()) return;
        String type = p.getAttribute("type");
        if ("error".equals(type)) {
            room.handleCode(this, nick, errorCode(p.getChild("error")), NoteStorage.decodeError(p.getChildText("error")));
            return;
        }
        Packet x = null, item = null;
        String codes = "";
        for (int i = 0; i < p.children.size(); i++) {
            Packet child = p.getChild(i);
            // If several muc#user x children exist, the last one is used.
            if ("x".equals(child.name) && "http://jabber.org/protocol/muc#user".equals(child.getAttribute("xmlns"))) x = child;
        }
        for (int i = 0; x != null && i < x.children.size(); i++) {
            Packet child = x.getChild(i);
            if ("item".equals(child.name)) item = child;
            // Status codes build up as a space-separated string, e.g. "110 201 ", later searched
            // with indexOf.
            if ("status".equals(child.name)) codes += child.getAttribute("code") + " ";
        }
        Occupant occupant = room.findOccupant(nick);
        String reason = item == null ? null : item.getChildText("reason");
        if ("unavailable".equals(type)) {
            // An unavailable presence for an unknown nick changes nothing.
            if (occupant == null) return;
            // Status 303 is a nick change: the occupant is kept and renamed.
            if (codes.indexOf("303") >= 0 && item != null) {
                String newNick = item.getAttribute("nick");
                occupant.nick = newNick;
                room.renameUser(this, nick, newNick);
                room.handleNickChange(nick, 303, newNick);
            } else if (codes.indexOf("307") >= 0 || codes.indexOf("301") >= 0) {
                room.handleServerCode(this, nick, codes.indexOf("301") >= 0 ? 301 : 307, Strings.normalize(reason), null);
                room.occupants.removeElement(occupant);
            } else {
                occupant.status = 0;
                room.handleLeave(this, nick, Strings.normalize(p.getChildText("status")));
                room.occupants.removeElement(occupant);
            }
            room.refresh();
            return;
        }
        // An available presence adds the occupant if it is new, then overwrites its fields.
        if (occupant == null) {
            occupant = new Occupant();
            room.occupants.addElement(occupant);
        }
        occupant.nick = nick;
        occupant.status = StatusNames.statusOf(p.getChildText("show"));
        occupant.statusText = p.getChildText("status");
        if (item != null) {
            // The role index minus one: visitor -1, participant 0, moderator 1, and a missing or
            // unknown role -2.
            occupant.role = (byte) (indexOf(roles, item.getAttribute("role")) - 1);
            // An unknown or missing affiliation counts as none, 0.
            occupant.affiliation = (byte) Math.max(0, indexOf(affiliations, item.getAttribute("affiliation")));
            occupant.realJid = item.getAttribute("jid");
        }
        // Code 110 marks the user's own presence, whose role and status are copied to the room.
        if (codes.indexOf("110") >= 0) {
            room.role = occupant.role;
            room.setStatus(occupant.status, room.statusText);
            if (codes.indexOf("201") >= 0) {
                final String jid = bare;
                // Code 201 means a new room. Its configuration runs on its own thread, so dispatch
                // returns without waiting.
                new Thread() {
                    public void run() {
                        storage.configureRoom(jid);
                    }
                }.start();
            }
        }
        room.refresh();
    }
}
