package unnamed;

/** Status 0 is offline, 1 online; 2..5 the XMPP show values. */
final class StatusNames {
    private static final String[] names = {"offline", "online", "away", "xa", "dnd", "chat"};

    static String nameOf(byte status) {
        return status >= 0 && status < names.length ? names[status] : "";
    }

    /** The status of a presence show value; none is online. */
    static byte statusOf(String show) {
        for (byte i = 2; i < names.length; i++) {
            if (names[i].equals(show)) return i;
        }
        return 1;
    }
}
