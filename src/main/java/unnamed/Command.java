/*
 * Maps a menu id to an action on the room: joining adds the room to the session and enters it,
 * removing leaves and drops it, 1012 and 1016 open its chat, 10 adds and subscribes to it, and
 * 1043 lists participants. Any other id does nothing.
 */
package unnamed;

/** The commands of a room's menu. */
final class Command {
    private final Session session;
    private final Room room;

    Command(Session session, Room room) {
        this.session = session;
        this.room = room;
    }

    final void run(int id) {
        switch (id) {
            case 1041: // join
                session.addRoom(room);
                room.join(session);
                break;
            case 1042: // remove
                room.onRemove(session);
                break;
            case 1012: // chat
            case 1016:
                session.openChat(room);
                break;
            case 10: // add to the contacts
                session.roomPanel().addRoom(room.jid);
                session.protocol().subscribe(room.jid);
                break;
            case 1043: // participants
                // An occupant's bare jid names its channel; when the session has no such room, the
                // room itself is listed.
                Room channel = session.getRoom(JidUtil.getBareJid(room.jid));
                new ParticipantListItem(session, channel == null ? room : channel).show();
                break;
        }
    }
}
