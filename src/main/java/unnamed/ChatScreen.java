/*
 * Shows a room's lines as rows with the newest selected. The menu's Write opens the input box,
 * back leaves, and every other id goes to Command. Showing the screen records the room and its
 * input in the shared Context, which ChatBase.isRoomOpen reads. When the input box closes,
 * accepted text is sent as a groupchat message to a channel or as a chat message otherwise, and
 * only a chat message is echoed here.
 */
package unnamed;

/** A room's chat screen: its lines, an input to write to it, and its participants. */
final class ChatScreen extends RowListScreen implements MenuListener {
    private static final int WRITE = 3001;
    private final Session session;
    private final Room room;
    private final InputBox input = new InputBox("", 1024, 0);

    ChatScreen(Session session, Room room) {
        super(room.jid);
        this.session = session;
        this.room = room;
        input.setListener(this);
    }

    final void setIconVisible(boolean visible) {
        // The leading star marks the title, and invalidate makes the next paint use the new text.
        title = (visible ? "* " : "") + room.jid;
        invalidate();
    }

    /** Opens the private chat with an occupant of this room. */
    final void startPrivate(String nick) {
        // The occupant's full jid is room/nick; normalize lower-cases only the bare part, so the
        // nick keeps its case.
        session.openChat(session.getChat(JidUtil.normalize(room.jid + "/" + nick)));
    }

    final void refresh() {
        // Rows are rebuilt on each refresh so they always match room.lines; setSelected then gets
        // size-1, the newest line, or -1 for an empty room.
        rows.removeAllElements();
        for (int i = 0; i < room.lines.size(); i++) {
            Row row = newRow(i);
            row.setText((String) room.lines.elementAt(i), (byte) 45, (byte) 1);
            addRow(row);
        }
        setSelected(rows.size() - 1);
    }

    void onShow() {
        Context context = App.getInstance().getContext();
        context.currentRoom = room;
        context.input = input;
        refresh();
    }

    public final OptionList createController() {
        OptionList menu = new OptionList();
        menu.addCommand("Write", WRITE);
        if (room.isChannel()) room.addRoleMenu(menu);
        menu.addLocalizedSimple("V1", -10002);
        menu.listener = this;
        return menu;
    }

    public final void onOptionSelected(OptionPicker picker, OptionList list, int id) {
        if (-10002 == id) {
            dismiss();
        } else if (WRITE == id) {
            input.show();
        } else {
            // Ids from the room's role and common menus, such as 1043 for participants, are run by
            // Command.
            new Command(session, room).run(id);
        }
    }

    /** Sends the text: to the room, or as a private message that is also shown here. */
    public final void onTextInputDone(InputBox box, boolean accepted) {
        String text = input.getText();
        // Blank text, a cancel or a lost connection sends nothing, but back() below still runs, so
        // the screen returns in every case.
        if (accepted && !Strings.isBlank(text) && session.isConnected()) {
            boolean group = room.isChannel();
            session.getStorage().send("<message type='" + (group ? "groupchat" : "chat") + "' to='"
                    + XmlEscaper.escape(room.jid) + "'><body>" + XmlEscaper.escape(text) + "</body></message>");
            // A private message is shown here as "node: text" using the node of our own jid.
            if (!group) room.sendLine(session, JidUtil.getNode(session.ownJid(), "") + ": " + text);
            input.setText("");
        }
        back();
    }

    public final void onMenuAction(ItemForm form, boolean ok) {
    }

    public final void onItemChanged(int id) {
    }
}
