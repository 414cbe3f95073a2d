/*
 * Implements permission management on top of a database-backed PlatformPermissionRepository. Each
 * public method wraps the resource name and type in a ResourceEntry, hands it to the repository,
 * and converts any EssDBException into a PlatformSecurityException through
 * ExceptionUtil.logAndThrow. Callers obtain one instance through the synchronized getInstance, so
 * they all share the single repository object it owns. Granting replaces rather than adds, because
 * it first revokes everything on the resource.
 */
package oracle.essbase.platform.security;

import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.Subject;

import oracle.essbase.platform.security.beans.PermissionEntry;
import oracle.essbase.platform.security.beans.ResourceEntry;
import oracle.essbase.platform.security.converters.PrincipalEntryConverter;
import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.EssDBException;
import oracle.essbase.platform.util.ExceptionUtil;
import oracle.essbase.platform.util.PlatformSecurityException;

public class DBPermissionManager implements PlatformPermissionManager {

	/**
	 * Created lazily by getInstance; because that method is synchronized, two threads cannot build
	 * separate instances.
	 */
	private static DBPermissionManager dbPermissionManager = null;
	private static CommonLogger LOGGER = CommonLogger.createLogger(DBPermissionManager.class);

	private DBPermissionManager() {
	}

	/**
	 * Created once per instance, so with the singleton every call goes through this one repository
	 * object.
	 */
	private PlatformPermissionRepository platformPermissionRepository = new PlatformPermissionRepository();

	static synchronized DBPermissionManager getInstance() {

		if (dbPermissionManager == null) {
			dbPermissionManager = new DBPermissionManager();
		}
		return dbPermissionManager;
	}

	/**
	 * Grants the given list of permissions on the given resource.
	 */
	@Override
	public void grantPermissions(String resourceName, String resourceTypeName, List<PermissionEntry> permissionEntries) throws PlatformSecurityException {
		LOGGER.debug("METHOD.ENTERING", new String[] { "grantPermissions" });

		try {
			// Deleting first gives replace semantics. After the call the resource holds exactly
			// permissionEntries, so a grant for a principal missing from the new list is gone.
			revokeAllPermissions(resourceName,resourceTypeName);
			// Add and read build the entry with the ResourcePermission class name as a third
			// value. Delete, migrate and check use the two-argument form.
			platformPermissionRepository.addPermissions(new ResourceEntry(resourceName, resourceTypeName, "oracle.security.jps.ResourcePermission"),
					permissionEntries);
		} catch (EssDBException essdbex) {
			ExceptionUtil.logAndThrow(new PlatformSecurityException(essdbex));
		}
		LOGGER.debug("METHOD.EXITING", new String[] { "grantPermissions" });
	}

	/**
	 * Gets list of permissions granted on the given resource.
	 */
	@Override
	public List<PermissionEntry> getGrantedPermissions(String resourceName, String resourceTypeName) throws PlatformSecurityException {
		LOGGER.debug("METHOD.ENTERING", new String[] { "getGrantedPermissions" });
		List<PermissionEntry> grantedPermissionEntries = null;

		try {
			// The lookup is keyed by name, type and the ResourcePermission class name, the same
			// three values addPermissions stores.
			grantedPermissionEntries = platformPermissionRepository.getPermissions(new ResourceEntry(resourceName, resourceTypeName,
					"oracle.security.jps.ResourcePermission"));
		} catch (EssDBException essdbex) {
			ExceptionUtil.logAndThrow(new PlatformSecurityException(essdbex));
		}

		LOGGER.debug("METHOD.EXITING", new String[] { "getGrantedPermissions" });
		return grantedPermissionEntries;
	}

	/**
	 * Migrates the permission from oldResourceName to newResourceName
	 */
	@Override
	public void migratePermissions(String oldResourceName, String newResourceName, String resourceTypeName) throws PlatformSecurityException {
		LOGGER.debug("METHOD.ENTERING", new String[] { "migratePermissions" });
		try {
			// The repository rewrites the entries for the old name to the new name, and the
			// resource type stays the same.
			platformPermissionRepository.updatePermissions(new ResourceEntry(oldResourceName, resourceTypeName),
					new ResourceEntry(newResourceName, resourceTypeName));
		} catch (EssDBException essdbex) {
			ExceptionUtil.logAndThrow(new PlatformSecurityException(essdbex));
		}
		LOGGER.debug("METHOD.EXITING", new String[] { "migratePermissions" });
	}

	/**
	 * Revokes all permissions granted on given resource
	 */
	@Override
	public void revokeAllPermissions(String resourceName, String resourceTypeName) throws PlatformSecurityException {
		LOGGER.debug("METHOD.ENTERING", new String[] { "revokeAllPermissions" });

		try {
			platformPermissionRepository.deletePermissions(new ResourceEntry(resourceName, resourceTypeName));
		} catch (EssDBException essdbex) {
			ExceptionUtil.logAndThrow(new PlatformSecurityException(essdbex));
		}
		LOGGER.debug("METHOD.EXITING", new String[] { "revokeAllPermissions" });
	}

	/**
	 * Verifies a specific set of permissions granted on given resource.
	 */
	@Override
	public boolean checkIfSubjectHasSpecifiedPermissionAction(Subject subject, String resourceName, String resourceTypeName, String[] actions)
			throws PlatformSecurityException {

		LOGGER.debug("METHOD.ENTERING", new String[] { "checkIfSubjectHasSpecifiedPermissionAction" });
		boolean isPermitted = false;

		List principalEntries = new ArrayList();
		// Each principal the subject holds is converted to a repository principal entry, so the
		// check covers permissions granted to any of them.
		for (Principal principal : subject.getPrincipals()) {
			principalEntries.add(PrincipalEntryConverter.convertSecurityPrincipalToPrincipalEntry(principal));
		}

		try {
			// The repository decides the answer from the resource, the converted principals and
			// the requested actions. isPermitted stays false unless this call sets it.
			isPermitted = platformPermissionRepository.isPermissionExist(new ResourceEntry(resourceName, resourceTypeName), principalEntries, actions);
		} catch (EssDBException essdbex) {

			ExceptionUtil.logAndThrow(new PlatformSecurityException(essdbex));
		}

		LOGGER.debug("METHOD.EXITING", new String[] { "checkIfSubjectHasSpecifiedPermissionAction" });
		return isPermitted;
	}

}
