// Stand-in for the security provider's system settings: the server's arbor path and discovery URL,
// read from the settings standin.arbor.path and standin.discovery.url.
package oracle.essbase.security.utils;

import oracle.essbase.security.EssbaseSecurityException;

public final class SystemUtils {

    private SystemUtils() {
    }

    public static String getArborPathDir() throws EssbaseSecurityException {
        String path = System.getProperty("standin.arbor.path");
        if (path == null || path.isEmpty()) {
            throw new EssbaseSecurityException("The setting standin.arbor.path is not set");
        }
        return path;
    }

    /** Null when the setting is not set. */
    public static String getDiscoveryUrl() throws EssbaseSecurityException {
        String url = System.getProperty("standin.discovery.url");
        return url == null || url.isEmpty() ? null : url;
    }
}
