package unnamed;

/** Puts an event into the chat of jid. */
final class Notifier {
    static void notify(Session session, String jid, String title, String text) {
        session.send(new ChatMessage(session, 8, jid, Strings.isEmpty(text) ? title : title + ": " + text));
    }
}
