package unnamed;

/** Finds the session a chat belongs to; the program has one. */
final class SessionManager {
    private static final SessionManager instance = new SessionManager();
    Session session;

    static SessionManager getInstance() {
        return instance;
    }

    final Session getSession(Chat chat) {
        return session;
    }
}
