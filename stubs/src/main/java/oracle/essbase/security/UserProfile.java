// Stand-in for the security provider's user attribute names.
package oracle.essbase.security;

public final class UserProfile {

    public static final String NAME = "name";
    /** Value is a char[]. */
    public static final String PASSWORD = "password";
    public static final String MAIL = "mail";
    public static final String DISPLAYNAME = "displayName";

    private UserProfile() {
    }
}
