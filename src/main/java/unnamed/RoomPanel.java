/*
 * Lists the session's rooms as two-line rows and builds the options menu: fixed entries for
 * registering, connecting, notes and joining, then the focused room's own entries. Choices come
 * back through onOptionSelected. The join form reports through onMenuAction, and the server box
 * through onTextInputDone. Connecting runs on a thread of its own, off the caller.
 */
package unnamed;

/**
 * The main screen: the session's rooms and contacts. Its menu registers an account, connects,
 * opens the notes, joins a room, and holds the focused room's own menu.
 */
final class RoomPanel extends RowListScreen implements MenuListener {
    /**
     * Ids of the fixed menu entries; any other id is passed to Command for the focused room.
     */
    private static final int REGISTER = 2001, CONNECT = 2002, NOTES = 2003, JOIN = 2004;
    private final Session session;
    private InputBox serverInput;

    RoomPanel(Session session) {
        super("Jimm");
        this.session = session;
    }

    /** Adds a contact to the list. */
    final void addRoom(String jid) {
        session.addRoom((Room) session.getChat(JidUtil.normalize(jid)));
    }

    final void refresh() {
        // Focus is kept by position, so after the list changes it may land on a different room.
        int focused = focusIndex;
        rows.removeAllElements();
        for (int i = 0; i < session.members.size(); i++) {
            Room room = (Room) session.members.elementAt(i);
            Row row = newRow(i);
            row.setText(room.getEffectiveName(), (byte) 45, (byte) 1);
            row.setText(room.jid + " " + StatusNames.nameOf(room.status), (byte) 46, (byte) 0);
            addRow(row);
        }
        Session.dirty = false;
        title = session.isConnected() ? session.getStorage().jid : "Jimm";
        setSelected(focused);
    }

    void onShow() {
        App.getInstance().getContext().currentRoom = null;
    }

    /**
     * Null when focus lies past the rooms, for example on an empty list.
     */
    private Room focusedRoom() {
        return focusIndex < session.members.size() ? (Room) session.members.elementAt(focusIndex) : null;
    }

    protected final void onEnter() {
        if (focusedRoom() != null) session.openChat(focusedRoom());
    }

    public final OptionList createController() {
        OptionList menu = new OptionList();
        menu.addCommand("Register", REGISTER);
        menu.addCommand("Connect", CONNECT);
        menu.addCommand("Notes", NOTES);
        menu.addCommand("Join room", JOIN);
        if (focusedRoom() != null) {
            menu.addSeparator();
            focusedRoom().buildMenu(session, menu);
        }
        menu.listener = this;
        return menu;
    }

    public final void onOptionSelected(OptionPicker picker, OptionList list, int id) {
        // -10002 is ignored and leaves the picker open.
        if (-10002 == id) return;
        picker.close();
        switch (id) {
            case REGISTER:
                serverInput = new InputBox("Server", 64, 0);
                serverInput.setListener(this);
                serverInput.show();
                return;
            case CONNECT:
                new Thread() {
                    public void run() {
                        try {
                            session.connect();
                        } catch (Exception e) {
                            // The alert shows the exception's message; a null message is shown as
                            // "null".
                            new Alert("w5", String.valueOf(e.getMessage())).show();
                        }
                    }
                }.start();
                return;
            case NOTES:
                // With no connection the entry does nothing. The page is attached to the storage,
                // whose show adds the notes it reads.
                if (!session.isConnected()) return;
                NotesPage page = new NotesPage();
                page.setSession(session);
                session.getStorage().page = page;
                page.refresh();
                page.show();
                return;
            case JOIN:
                ItemForm form = new ItemForm("Join room", "OK", "V1", this);
                form.addTextInputItem(0, "Room", "", 128, 0);
                form.addTextInputItem(1, "Nick", JidUtil.getNode(session.ownJid(), ""), 64, 0);
                form.show();
                return;
            default:
                new Command(session, focusedRoom()).run(id);
        }
    }

    public final void onMenuAction(ItemForm form, boolean ok) {
        form.dismiss();
        String jid = JidUtil.normalize(Strings.normalize(form.getTextValue(0)).trim());
        // The form is closed first; a cancel, no connection or text that is not a room JID ends
        // here silently.
        if (!ok || !session.isConnected() || !JidUtil.isRoomJid(jid)) return;
        Room room = null;
        // An existing room with that JID is reused, the last match winning; otherwise getChat
        // supplies one.
        for (int i = 0; i < session.members.size(); i++) {
            if (((Room) session.members.elementAt(i)).jid.equals(jid)) room = (Room) session.members.elementAt(i);
        }
        if (room == null) room = (Room) session.getChat(jid);
        room.setNickname(form.getTextValue(1));
        // Command 1041 then runs for the room with the nick just set.
        new Command(session, room).run(1041);
    }

    public final void onTextInputDone(InputBox input, boolean accepted) {
        // A non-blank server name is trimmed and passed to a new Connector; in every case the
        // screen goes back.
        if (accepted && !Strings.isBlank(input.getText())) new Connector(session).connect(input.getText().trim());
        back();
    }

    public final void onItemChanged(int id) {
    }
}
