// Stand-in for the security provider's group attribute names.
package oracle.essbase.security;

public final class GroupProfile {

    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";

    private GroupProfile() {
    }
}
