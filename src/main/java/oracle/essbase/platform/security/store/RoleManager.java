package oracle.essbase.platform.security.store;

import oracle.essbase.platform.util.PlatformSecurityException;

/**
 * RoleManager grants roles to users and groups and revokes their old roles
 * 
 *
 */
public interface RoleManager {
    /**
     * The String constants representing the three user roles values that can be
     * assigned to new users via the REST/HTTP APIs.
     */
    public static final String SERVICE_ADMIN     = "Service Administrator";
    /**
     * These values must stay identical to the entries of IdentityStore.USER_ROLES, which carries
     * the same three labels.
     */
    public static final String POWER_USER        = "Power User";
    public static final String USER              = "User";

    public void grantRole(User user, String roleName) throws PlatformSecurityException;

    public void revokeOldRoles(User user) throws PlatformSecurityException;

    public void grantRole(Group group, String roleName) throws PlatformSecurityException;

    public void revokeOldRoles(Group group) throws PlatformSecurityException;
}
