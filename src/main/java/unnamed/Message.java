package unnamed;

/** Type 2 carries an account: to is user@host, password the encoded password. */
final class Message {
    int type;
    String to;
    String password;
    String body;
    boolean requiresAck;
}
