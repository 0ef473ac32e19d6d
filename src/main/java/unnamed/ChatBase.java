package unnamed;

import java.util.Vector;

/**
 * A chat with occupants: its status (0 offline), our role in it and the occupants the server
 * reported.
 */
public class ChatBase extends Chat {
    public final Vector occupants = new Vector();
    final String ownerJid;
    /** Our role in the room: 1 moderator, 0 participant, -1 visitor. */
    int role = -1;
    byte status;
    String statusText = "";
    int occupantIndex = -1;
    private String label;

    ChatBase(String jid, String ownerJid) {
        super(jid);
        this.ownerJid = ownerJid;
    }

    /** The name of an affiliation level as the affiliation icon knows it. */
    static String levelName(int level) {
        return String.valueOf(Math.max(0, Math.min(level, 3)));
    }

    final void setLabel(String label) {
        this.label = label;
    }

    final void setStatus(byte status, String text) {
        this.status = status;
        statusText = Strings.normalize(text);
    }

    final boolean isOnline() {
        return 0 != status;
    }

    public boolean isValidChannel() {
        return !Strings.isEmpty(JidUtil.getNode(jid, ""));
    }

    public String getEffectiveName() {
        return label != null ? label : jid;
    }

    final String getNick() {
        return getEffectiveName();
    }

    final String getJid() {
        return jid;
    }

    final int getWidth() {
        return Screen.getWidth();
    }

    /** True while its chat screen is the one on screen. */
    final boolean isRoomOpen() {
        return App.getInstance().getContext().currentRoom == this;
    }

    final boolean isSelf() {
        return jid.equals(ownerJid);
    }

    final boolean hasSubject() {
        return !Strings.isEmpty(statusText);
    }

    /** We are a moderator here. */
    final boolean canModerate() {
        return 1 == role;
    }

    final Occupant findOccupant(String nick) {
        for (int i = 0; i < occupants.size(); i++) {
            Occupant occupant = (Occupant) occupants.elementAt(i);
            if (occupant.nick.equals(nick)) return occupant;
        }
        return null;
    }

    /** Adds a line to this chat. */
    final void sendLine(Session session, String text) {
        addLine(text);
    }

    final void addCommonMenu(OptionList menu) {
        menu.addLocalizedSimple("k7", 1016);
    }

    /** The room's participants, to moderate them. */
    final void addRoleMenu(OptionList menu) {
        menu.addCommand("Participants", 1043);
    }

    /** Takes the chat off the list, leaving the room first when we are in it. */
    public void onRemove(Session session) {
        if (isOnline() && JidUtil.isRoomJid(jid) && session.isConnected()) {
            session.getStorage().send("<presence type='unavailable' to='" + XmlEscaper.escape(jid + '/' + getNick()) + "'/>");
        }
        session.members.removeElement(this);
        session.chats.removeElement(this);
        Session.dirty = true;
        session.roomPanel().refresh();
    }

    /** Enters a room with our nick; any other chat is opened. */
    final void join(Session session) {
        if (JidUtil.isRoomJid(jid)) {
            session.getStorage().send("<presence to='" + XmlEscaper.escape(jid + '/' + getNick())
                    + "'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
        } else {
            session.openChat(this);
        }
    }
}
