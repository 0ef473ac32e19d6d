/*
 * Keeps rooms in a list without duplicates and looks one up by jid. It joins a room only when the
 * session that owns it is connected, and returns whether the join was sent.
 */
package unnamed;

import java.util.Vector;

/** Channels whose events are logged; a known channel is joined again. */
final class ChannelRegistry {
    private static final Vector rooms = new Vector();

    static boolean isKnown(String jid) {
        for (int i = 0; i < rooms.size(); i++) {
            if (((Room) rooms.elementAt(i)).jid.equals(jid)) return true;
        }
        return false;
    }

    static void add(Room room) {
        if (!rooms.contains(room)) rooms.addElement(room);
    }

    static boolean join(Room room) {
        Session session = SessionManager.getInstance().getSession(room);
        if (!session.isConnected()) return false;
        room.join(session);
        return true;
    }
}
