package unnamed;

/** Tells the user of an event by vibrating for it. */
final class UiManager {
    private static final UiManager instance = new UiManager();

    static UiManager get() {
        return instance;
    }

    final void notifyUser(int event) {
        Display.getInstance().vibrate(event * 50);
    }
}
