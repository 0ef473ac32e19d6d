package unnamed;

/** A line for the chat of jid: from someone, or of a type (8: an event). */
final class ChatMessage {
    final String jid, from, text;
    final int type;

    ChatMessage(Session session, String jid, String from, String text) {
        this.jid = jid;
        this.from = from;
        this.text = text;
        this.type = 0;
    }

    ChatMessage(Session session, int type, String jid, String text) {
        this.jid = jid;
        this.from = null;
        this.text = text;
        this.type = type;
    }
}
