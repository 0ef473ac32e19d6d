package unnamed;

/** Settings: flags are the system properties jimm.<id> set to "1"; accounts live in the store getHome(). */
final class FeatureFlags {
    static boolean isEnabled(int id) {
        return "1".equals(System.getProperty("jimm." + id));
    }

    static String getHome() {
        return "jimm-accounts";
    }
}
