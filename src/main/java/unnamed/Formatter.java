package unnamed;

/** Text keys are shown as they are. */
final class Formatter {
    static String localize(String key) {
        return key;
    }
}
