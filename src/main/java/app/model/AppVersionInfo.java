package app.model;

/**
 * The newest app version of the system config: its version name, the lowest version that may
 * still run without upgrading, the APK's URL and the text of the upgrade dialog.
 */
public class AppVersionInfo {

    private String version;
    private String minVersion;
    private String url;
    private String content;

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    /** True when the offered version is newer than the running one. */
    public static boolean needUpgrade(AppVersionInfo info, String currentVersion) {
        return info != null && compareVersions(info.version, currentVersion) > 0;
    }

    /** True when the running version is below the lowest one allowed. */
    public static boolean needForceUpgrade(AppVersionInfo info, String currentVersion) {
        return info != null && compareVersions(info.minVersion, currentVersion) > 0;
    }

    /** Compares dotted versions number by number ("2.10" is newer than "2.9"); null is oldest. */
    static int compareVersions(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        String[] x = a.split("\\D+");
        String[] y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long d = number(x, i) - number(y, i);
            if (d != 0) {
                return d > 0 ? 1 : -1;
            }
        }
        return 0;
    }

    private static long number(String[] parts, int i) {
        return i < parts.length && parts[i].length() > 0 ? Long.parseLong(parts[i]) : 0;
    }
}
