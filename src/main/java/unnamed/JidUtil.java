package unnamed;

final class JidUtil {
    /** The part before '@', or def when there is none. */
    static String getNode(String jid, String def) {
        int at = jid.indexOf('@');
        int slash = jid.indexOf('/');
        return at < 0 || (slash >= 0 && slash < at) ? def : jid.substring(0, at);
    }

    static String getDomain(String jid) {
        String bare = getBareJid(jid);
        return bare.substring(bare.indexOf('@') + 1);
    }

    static String getBareJid(String jid) {
        int slash = jid.indexOf('/');
        return slash < 0 ? jid : jid.substring(0, slash);
    }

    static String getParent(String jid) {
        return getBareJid(jid);
    }

    static String getResource(String jid) {
        int slash = jid.indexOf('/');
        return slash < 0 ? "" : jid.substring(slash + 1);
    }

    /** The bare part in lower case; the resource keeps its case. */
    static String normalize(String jid) {
        int slash = jid.indexOf('/');
        return slash < 0 ? jid.toLowerCase() : jid.substring(0, slash).toLowerCase() + jid.substring(slash);
    }

    static boolean isDomainOnly(String jid) {
        return jid.indexOf('@') < 0 && jid.indexOf('/') < 0;
    }

    /** node@domain with no resource, on a conference service (conference.* or muc.*). */
    static boolean isRoomJid(String jid) {
        String domain = getDomain(jid);
        return jid.indexOf('@') > 0 && jid.indexOf('/') < 0
                && (domain.startsWith("conference.") || domain.startsWith("muc."));
    }
}
