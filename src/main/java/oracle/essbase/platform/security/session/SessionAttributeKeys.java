package oracle.essbase.platform.security.session;

/**
 * Symbolic names for all session attributes keys. SessionAttributeKeys provides a single convenient place to reference
 * commonly used session attributes.
 */
public final class SessionAttributeKeys
{

    /**
     * Session attribute under which the current session holds smart view options and/or information.
     */
    public static final String SMARTVIEW_SESSION = "smartview-session";

    /**
     * Session attribute under which the user grid preferences are kept.
     */
    public static final String USER_GRID_PREFERENCES = "user-grid-preferences";

}
