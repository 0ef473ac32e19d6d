package unnamed;

/** The clipboard, and the key that opens the chat with the focused contact. */
final class KeyHandler {
    static String clipboard;
    static String selectedNick;

    /** True while the clipboard is empty. */
    static boolean isClipboardEmpty() {
        return Strings.isEmpty(clipboard);
    }

    /** The clipboard's text; clear empties it. */
    static String readClipboard(boolean clear) {
        String text = clipboard;
        if (clear) clipboard = null;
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
