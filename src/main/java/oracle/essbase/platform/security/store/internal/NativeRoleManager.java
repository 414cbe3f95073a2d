/*
 * Assigns and revokes Essbase service roles for users and groups through the default security
 * provider's provisioning service. Before touching roles it uses the user-group service to confirm
 * that the target exists. Each public method checks existence, then maps the role name to an
 * EssbaseServiceRole, and a null name turns a grant into a revocation. Calls run under the current
 * Session's Essbase subject, and each Essbase exception is logged and rethrown wrapped in
 * PlatformSecurityException.
 */
package oracle.essbase.platform.security.store.internal;

import oracle.essbase.platform.security.session.Session;
import oracle.essbase.platform.security.store.Group;
import oracle.essbase.platform.security.store.RoleManager;
import oracle.essbase.platform.security.store.User;
import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.PlatformSecurityException;
import oracle.essbase.security.EssbaseSecurityException;
import oracle.essbase.security.EssbaseSecurityProviderFactory;
import oracle.essbase.security.ProvisioningService;
import oracle.essbase.security.UserGroupService;
import oracle.essbase.security.roles.EssbaseServiceRole;

public class NativeRoleManager implements RoleManager {
    ProvisioningService provisioningService = null;
    UserGroupService ugs	= null;
    private static final CommonLogger LOG = CommonLogger.createLogger(NativeRoleManager.class);
    
    /**
     * Both services are fetched from the default provider once, at construction; a provider
     * failure is logged and surfaces as PlatformSecurityException, so no instance exists without
     * them.
     */
    public NativeRoleManager() throws PlatformSecurityException {
    	try {
			provisioningService = EssbaseSecurityProviderFactory.getDefaultSecurityProvider().getProvisioningService();
			ugs = EssbaseSecurityProviderFactory.getDefaultSecurityProvider().getUserGroupService();
		} catch (EssbaseSecurityException e) {
			LOG.error(e);
			throw new PlatformSecurityException(e);
		}
	}

	@Override
	public void grantRole(User user, String role) throws PlatformSecurityException {
		// Existence is checked before the role name is resolved, so a missing user reports
		// USER_DNE even when the role name is also unknown.
		checkIfUserExist(user);
		try {
			EssbaseServiceRole moduleRole = getServiceRoleByName(role);
			// Null here only comes from a null role name, so grantRole(user, null) removes the
			// user's roles instead of assigning one; an unknown non-null name has already thrown
			// ROLE_DNE.
			if (moduleRole == null) {
				revokeOldRoles(user);
				return;
			}
			// The false argument is the one the group variants set to true; users are addressed by
			// id, groups by name.
			provisioningService.assignEssbaseServiceRole(Session.getSession().getEssbaseSubject(), user.getId(), false, moduleRole);
		} catch (EssbaseSecurityException e) {
			LOG.error(e);
			throw new PlatformSecurityException(e);
		} 
	}

	@Override
	public void revokeOldRoles(User user) throws PlatformSecurityException {
		checkIfUserExist(user);
		try {
			provisioningService.revokeEssbaseServiceRole(Session.getSession().getEssbaseSubject(), user.getId(), false);
		} catch (EssbaseSecurityException e) {
			LOG.error(e);
			throw new PlatformSecurityException(e);
		} 
	}

	/**
	 * Looks the user up by id in the user-group service; a lookup error is wrapped, and a null
	 * result throws USER_DNE.
	 */
	private void checkIfUserExist(User user) throws PlatformSecurityException {
		oracle.essbase.security.User ugsUser = null;
		try {
			ugsUser = ugs.findUser(user.getId());
		} catch (EssbaseSecurityException e) {
			LOG.error(e);
			throw new PlatformSecurityException(e);
		}
		if (ugsUser == null) {
			throw new PlatformSecurityException("USER_DNE");
		}
	}
	
	/**
	 * Same as the user check but looks up by group name and throws GROUP_DNE.
	 */
	private void checkIfGroupExist(Group group) throws PlatformSecurityException {
		oracle.essbase.security.Group ugsGroup = null;
		try {
			ugsGroup = ugs.findGroup(group.getName());
		} catch (EssbaseSecurityException e) {
			LOG.error(e);
			throw new PlatformSecurityException(e);
		}
		if (ugsGroup == null) {
			throw new PlatformSecurityException("GROUP_DNE");
		}

	}
	
	/**
	 * Resolves a role name through NativeIdentityStoreUtil: null in gives null out, and a name it
	 * cannot resolve throws ROLE_DNE.
	 */
	private EssbaseServiceRole getServiceRoleByName(String moduleRoleName) throws PlatformSecurityException {
		EssbaseServiceRole role = null;
		
		if (moduleRoleName == null) {
			return null;
		}
		else {
			EssbaseServiceRole tmpRole = NativeIdentityStoreUtil.getRoleByName(moduleRoleName);
			if (tmpRole != null) {
				role = tmpRole;
			} else {
				throw new PlatformSecurityException("ROLE_DNE");
						
			}
		} 
		return role;
	}

	@Override
	public void grantRole(Group group, String role) throws PlatformSecurityException {
		checkIfGroupExist(group);
		try {
			EssbaseServiceRole moduleRole = getServiceRoleByName(role);
			if (moduleRole == null) {
				revokeOldRoles(group);
				return;
			}
			provisioningService.assignEssbaseServiceRole(Session.getSession().getEssbaseSubject(), group.getName(), true, moduleRole);
		} catch (EssbaseSecurityException e) {
			LOG.error(e);
			throw new PlatformSecurityException(e);
		} 
	}

	@Override
	public void revokeOldRoles(Group group) throws PlatformSecurityException {
		checkIfGroupExist(group);
		try {
			provisioningService.revokeEssbaseServiceRole(Session.getSession().getEssbaseSubject(), group.getName(), true);
		} catch (EssbaseSecurityException e) {
			LOG.error(e);
			throw new PlatformSecurityException(e);
		} 
	}

}
