package unnamed;

/** Receives messages the program makes for itself, such as a new account. */
public interface MessageSink {
    void deliver(String home, Message message);
}
