/*
 * Adapts an identity-management role manager to the platform RoleManager contract, looking up
 * users and roles through the shared store returned by OIdentityStore.getIdentityStore(). Granting
 * a role to a user first resolves the role, then revokes the roles the user currently holds, then
 * grants the resolved role to the user's principal. Role lookup falls back to entry 2 of
 * USER_ROLES when the name is null or not found. The Group overloads do nothing.
 * Identity-management failures are wrapped in PlatformSecurityException.
 */
package oracle.essbase.platform.security.store.oid;

import oracle.essbase.platform.security.store.Group;
import oracle.essbase.platform.security.store.RoleManager;
import oracle.essbase.platform.security.store.User;
import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.PlatformSecurityException;
import oracle.security.idm.IMException;
import oracle.security.idm.IdentityStore;
import oracle.security.idm.Role;
import oracle.security.idm.SearchResponse;

public class OIDRoleManager implements RoleManager
{
    /**
     * Wrapped manager used only for granting, listing and revoking roles; user and role lookups go
     * through the identity store instead.
     */
    private oracle.security.idm.RoleManager roleManager;
    private final static CommonLogger LOG              = CommonLogger
                                                               .createLogger(OIDRoleManager.class);

    public OIDRoleManager(oracle.security.idm.RoleManager roleManager)
    {
        this.roleManager = roleManager;
    }

    @Override
    public void grantRole(User user, String roleName)
            throws PlatformSecurityException
    {
        LOG.debug("Entering grantRole {user:" + user.getId() + " , role:"
                + roleName + "}");
        // Resolved before the try and before any revocation, so a failed lookup throws before
        // existing roles are touched; its exception is not logged here.
        Role role = searchRole(roleName);
        try
        {
            IdentityStore identityStore = OIdentityStore.getIdentityStore();
            // The user is found by its platform id, and the principal of the found user is the
            // grantee.
            oracle.security.idm.User identityUser = identityStore.searchUser(user.getId());
            // the user keeps only the newly granted role
            revokeOldRoles(user);
            // Runs only after revocation has succeeded; if this grant throws, the IMException is
            // wrapped and the earlier revocations stay applied.
            roleManager.grantRole(role, identityUser.getPrincipal());
        }
        catch (IMException e)
        {
            LOG.error(e);
            throw new PlatformSecurityException(e);
        }
        LOG.debug("Exiting grantRole");
    }

    @Override
    public void grantRole(Group group, String role)
            throws PlatformSecurityException
    {
        // groups are not handled
    }

    @SuppressWarnings("unchecked")
    @Override
    public void revokeOldRoles(User user) throws PlatformSecurityException
    {
        LOG.debug("Entering revokeOldRoles for user " + user.getId());
        try
        {
            IdentityStore identityStore = OIdentityStore.getIdentityStore();
            oracle.security.idm.User identityUser = identityStore.searchUser(user.getId());
            SearchResponse existingRoles = null;
            try {
                existingRoles = roleManager.getGrantedRoles(
                        identityUser.getPrincipal(), true);
            }
            catch (Exception e) { // a failed lookup fails the revoke, so old roles are not kept silently
                throw e;
            }
            // Each entry of the response is cast to Role and revoked one at a time; a failure
            // partway stops the loop and leaves the roles already revoked in that state.
            while (existingRoles.hasNext())
            {
                Role role = (Role) existingRoles.next();
                roleManager.revokeRole(role, identityUser.getPrincipal());
            }
        }
        catch (Exception e)
        {
            LOG.error(e);
            throw new PlatformSecurityException(e);
        }
        LOG.debug("Exiting revokeOldRoles");
    }

    @Override
    public void revokeOldRoles(Group group) throws PlatformSecurityException
    {
        // groups are not handled
    }

    /**
     * A null name is replaced by USER_ROLES[2] before searching; when the named search returns
     * null, a second search for USER_ROLES[2] is made and its result is returned. Exceptions are
     * wrapped without being logged.
     */
    public Role searchRole(String role) throws PlatformSecurityException
    {
        try
        {
            IdentityStore identityStore = OIdentityStore.getIdentityStore();
            if (role == null)
            {
                role = oracle.essbase.platform.security.store.IdentityStore.USER_ROLES[2];
            }
            Role existingRole = identityStore.searchRole(1,
                    role);
            if (existingRole == null)
            {
                // fall back to the default user role
                existingRole = identityStore.searchRole(1,
                        oracle.essbase.platform.security.store.IdentityStore.USER_ROLES[2]);
            }
            return existingRole;
        }
        catch (Exception e)
        {
            throw new PlatformSecurityException(e);
        }
    }
}
