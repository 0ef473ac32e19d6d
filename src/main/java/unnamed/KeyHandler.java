package unnamed;

/** The clipboard, and the key that opens the chat with the focused contact. */
final class KeyHandler {
    static String pending;
    static String selectedNick;

    /** True while the clipboard is empty. */
    static boolean isEnabled() {
        return Strings.isEmpty(pending);
    }

    /** The clipboard's text; clear empties it. */
    static String readInput(boolean clear) {
        String text = pending;
        if (clear) pending = null;
        return text;
    }

    /** The '#' key opens a chat. */
    static int isActionKey(int key) {
        return '#' == key ? 1 : 0;
    }

    static boolean handleChatKey(Session session, Chat chat, int key, int m) {
        if (chat == null || 0 == isActionKey(key)) return false;
        session.openChat(chat);
        return true;
    }
}
