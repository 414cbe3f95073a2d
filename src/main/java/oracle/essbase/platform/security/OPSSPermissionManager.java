/*
 * Implements permission management against the OPSS policy store, always in the application policy
 * named ESSBASE. Grants, lookups, renames and revocations find grants through a search query built
 * from exact matches on resource name and resource type. They then act on the returned GrantEntry
 * objects through ApplicationPolicy.grant and revoke. Permission checks ask the policy for every
 * permission of a subject and filter the ResourcePermission ones by name and type in memory.
 * Policy store and JPS errors become PlatformSecurityException via ExceptionUtil.logAndThrow, and
 * callers share one instance from the synchronized getInstance.
 */
package oracle.essbase.platform.security;

import java.security.Permission;
import java.security.PermissionCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.security.auth.Subject;

import oracle.essbase.platform.security.beans.PermissionEntry;
import oracle.essbase.platform.security.converters.GrantEntryConverter;
import oracle.essbase.platform.util.CollectionUtil;
import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.Constants;
import oracle.essbase.platform.util.ExceptionUtil;
import oracle.essbase.platform.util.PlatformSecurityException;
import oracle.essbase.platform.util.StringUtil;
import oracle.security.jps.JpsException;
import oracle.security.jps.ResourcePermission;
import oracle.security.jps.internal.policystore.info.PrincipalEntryImpl;
import oracle.security.jps.search.SearchQuery;
import oracle.security.jps.service.policystore.ApplicationPolicy;
import oracle.security.jps.service.policystore.BindingPolicyStoreFactory;
import oracle.security.jps.service.policystore.PolicyStoreException;
import oracle.security.jps.service.policystore.entitymanager.GrantManager;
import oracle.security.jps.service.policystore.info.GrantEntry;
import oracle.security.jps.service.policystore.info.InfoFactory;
import oracle.security.jps.service.policystore.search.ComparatorType;
import oracle.security.jps.service.policystore.search.GrantSearchQuery;

public class OPSSPermissionManager implements PlatformPermissionManager {

	/**
	 * Created lazily, under the class lock, by getInstance.
	 */
	private static OPSSPermissionManager opssPermissionManager = null;
	private static CommonLogger LOGGER = CommonLogger.createLogger(OPSSPermissionManager.class);
	/**
	 * Static but assigned in the private constructor, so it is set when getInstance builds the
	 * singleton.
	 */
	private static PlatformSecurityManager platformSecurityManager;

	static synchronized OPSSPermissionManager getInstance() {

		if (opssPermissionManager == null) {
			opssPermissionManager = new OPSSPermissionManager();
		}
		return opssPermissionManager;
	}

	private OPSSPermissionManager() {
		platformSecurityManager = PlatformSecurityManagerFactory.get(Constants.SECURITY_MECH);
	}

	/**
	 * Grants the given list of permissions on the given resource.
	 */
	@Override
	public void grantPermissions(String resourceName, String resourceTypeName, List<PermissionEntry> permissionEntries) throws PlatformSecurityException {

		LOGGER.debug("METHOD.ENTERING", new String[] { "grantPermissions" });
		try {
			// Removing existing grants first makes this a replacement: afterwards the resource
			// carries only the given entries, one grant per entry. An empty list therefore just
			// clears the resource.
			revokeAllPermissions(resourceName, resourceTypeName);
			for (PermissionEntry permissionEntry : permissionEntries) {
				// Grants are issued one at a time, so a JpsException midway leaves the earlier
				// entries granted and the later ones missing.
				grantPermissionToPath(resourceName, resourceTypeName, permissionEntry);
			}
		} catch (JpsException jpse) {
			ExceptionUtil.logAndThrow(new PlatformSecurityException(jpse));
		}
		LOGGER.debug("METHOD.EXITING", new String[] { "grantPermissions" });
	}

	/**
	 * Turns one bean PermissionEntry into an OPSS grant. The principal entry comes from the bean's
	 * principal class name and name. The permission is a ResourcePermission on resourceName of
	 * type resourceTypeName, with the bean's comma-separated action string as its actions.
	 */
	private void grantPermissionToPath(String resourceName, String resourceTypeName, PermissionEntry permission) throws JpsException {
		LOGGER.debug("METHOD.ENTERING.ARGUMENTS", new String[] { "grantPermissionToPath", StringUtil.convertToStringArray(resourceName, permission) });
		System.out.println("Current time in millies before grantPermissionToPath: " +  System.currentTimeMillis());
		PrincipalEntryImpl granteeEntry = new PrincipalEntryImpl(
				permission.getPrincipalEntry().getClassName(), permission.getPrincipalEntry().getName(), null, "ESSBASE", null);

		oracle.security.jps.service.policystore.info.PermissionEntry permissionEntry = InfoFactory.newPermissionEntry(
				resourceTypeName, "oracle.security.jps.ResourcePermission", resourceName, permission.getCommaSeperatedActionString());

		List granteeEntries = new ArrayList();
		granteeEntries.add(granteeEntry);
		List<oracle.security.jps.service.policystore.info.PermissionEntry> permissionEntries = new ArrayList<oracle.security.jps.service.policystore.info.PermissionEntry>();
		permissionEntries.add(permissionEntry);

		// The OPSS grant call takes lists, so the single grantee and the single permission are
		// each wrapped in a one-element list.
		getApplicationPolicy().grant(granteeEntries, null, permissionEntries);
		System.out.println("Current time in millies after grantPermissionToPath: " +  System.currentTimeMillis());
		LOGGER.debug("METHOD.EXITING", new String[] { "grantPermissionToPath" });
	}

	/**
	 * Gets list of permissions granted on the given resource.
	 */
	@Override
	public List<PermissionEntry> getGrantedPermissions(String resourceName, String resourceTypeName) throws PlatformSecurityException {

		LOGGER.debug("METHOD.ENTERING", new String[] { "getGrantedPermissionsForPath" });
		// Grants are matched on exact resource name and type, so a grant with the same name but a
		// different type is not returned.
		GrantSearchQuery searchQuery = getGrantSearchQueryForResource(resourceName, resourceTypeName);
		List<PermissionEntry> permissionEntries = null;
		try {
			List<GrantEntry> grantEntries = ((GrantManager) getApplicationPolicy().getEntityManager(GrantManager.class)).getGrants(searchQuery);
			// The converter maps the OPSS grant entries back to the platform's PermissionEntry
			// beans, so callers get no OPSS types.
			permissionEntries = GrantEntryConverter.convertOPSSGrantEntriesToPermissionEntries(grantEntries);
		} catch (PolicyStoreException pse) {
			ExceptionUtil.logAndThrow(new PlatformSecurityException(pse));
		}
		LOGGER.debug("METHOD.EXITING", new String[] { "getGrantedPermissionsForPath" });
		return permissionEntries;

	}

	/**
	 * Migrates the permission from oldResourceName to newResourceName
	 */
	@Override
	public void migratePermissions(String oldResourceName, String newResourceName, String resourceTypeName) throws PlatformSecurityException {

		LOGGER.debug("METHOD.ENTERING.ARGUMENTS", new String[] { "migratePermissions", StringUtil.convertToStringArray(oldResourceName, newResourceName) });
		// Only grants on the old name with this resource type are moved.
		GrantSearchQuery searchQuery = getGrantSearchQueryForResource(oldResourceName, resourceTypeName);
		try {
			ApplicationPolicy applicationPolicy = getApplicationPolicy();
			List<GrantEntry> grantEntries = ((GrantManager) applicationPolicy.getEntityManager(GrantManager.class)).getGrants(searchQuery);
			for (GrantEntry grantEntry : grantEntries) {
				List<oracle.security.jps.service.policystore.info.PermissionEntry> permissionEntries = new ArrayList<oracle.security.jps.service.policystore.info.PermissionEntry>();
				// Each permission in the grant is copied with the same type, class and actions;
				// only the resource name changes.
				for (oracle.security.jps.service.policystore.info.PermissionEntry permissionEntry : grantEntry.getPermissionEntries()) {
					// same permission, referring the new resource name
					permissionEntries.add(InfoFactory.newPermissionEntry(permissionEntry.getResourceTypeName(), permissionEntry.getClassName(),
							newResourceName, permissionEntry.getActions()));
				}

				// Granting the copy before revoking the original means a failure between the two
				// calls leaves the principals with both names rather than neither. The revoke
				// passes the entries as read from the store, so only the old-name permissions are
				// removed.
				applicationPolicy.grant(grantEntry.getGranteeEntry().getPrincipalEntries(), null, permissionEntries);
				applicationPolicy.revoke(grantEntry.getGranteeEntry().getPrincipalEntries(), null, grantEntry.getPermissionEntries());

			}

		} catch (JpsException jpse) {
			ExceptionUtil.logAndThrow(new PlatformSecurityException(jpse));
		}
		LOGGER.debug("METHOD.EXITING", new String[] { "migratePermissions" });
	}

	/**
	 * Revokes all permissions granted on given resource
	 */
	@Override
	public void revokeAllPermissions(String resourceName, String resourceTypeName) throws PlatformSecurityException {

		LOGGER.debug("METHOD.ENTERING.ARGUMENTS", new String[] { "revokeAllPermissionsForPath", StringUtil.convertToString(resourceName) });
		System.out.println("Current time in millies before revokeAllPermissionsForPath: " +  System.currentTimeMillis());
		try {
			GrantSearchQuery searchQuery = getGrantSearchQueryForResource(resourceName, resourceTypeName);
			ApplicationPolicy applicationPolicy = getApplicationPolicy();
			// Grants are looked up first because revoke needs each grant's principals and
			// permission entries. When no grant matches, nothing is revoked.
			List<GrantEntry> grantEntries = ((GrantManager) applicationPolicy.getEntityManager(GrantManager.class)).getGrants(searchQuery);

			for (GrantEntry grantEntry : grantEntries) {
				// Revoking a grant's own permission entries from its own principals removes
				// exactly that grant.
				applicationPolicy.revoke(grantEntry.getGranteeEntry().getPrincipalEntries(), null, grantEntry.getPermissionEntries());
			}
		} catch (PolicyStoreException pse) {
			ExceptionUtil.logAndThrow(new PlatformSecurityException(pse));
		}
		System.out.println("Current time in millies after revokeAllPermissionsForPath: " +  System.currentTimeMillis());
		LOGGER.debug("METHOD.EXITING", new String[] { "revokeAllPermissionsForPath" });
	}

	/**
	 * Verifies a specific set of permissions granted on given resource.
	 */
	@Override
	public boolean checkIfSubjectHasSpecifiedPermissionAction(Subject subject, String resourceName, String resourceTypeName, String... actions)
			throws PlatformSecurityException {

		LOGGER.debug("METHOD.ENTERING.ARGUMENTS", new String[] { "checkIfSubjectHasSpecifiedPermissionAction", StringUtil.convertToStringArray(resourceName, resourceTypeName, actions) });
		System.out.println("Current time in millies before checkIfSubjectHasSpecifiedPermissionAction: " +  System.currentTimeMillis());
		try {
			ApplicationPolicy applicationPolicy = getApplicationPolicy();
			LOGGER.debug("INFO.SECURITY.CHECK.FOR.ACTIONS.IN.USERORGROUPS");
			// all the action strings in the Permissions granted to the subject,
			// (which match with the passed resource name and resource type
			// name) are return in the set
			Set<String> actionsSet = getActionsOfMatchingResourceNameAndType(applicationPolicy.getPermissions(subject), resourceName, resourceTypeName);
			// The result is true as soon as any one requested action is granted, not only when all
			// are. For example, with read,write granted, asking for delete and write returns true.
			// An empty actions array or an empty set yields false.
			if (!CollectionUtil.isCollectionEmpty(actionsSet)) {
				for (String action : actions) {
					if (actionsSet.contains(action)) {
						LOGGER.debug("INFO.SECURITY.ACTIONS.FOUND.IN.USERORGROUPS");
						LOGGER.debug("METHOD.EXITING.RETURN", new String[] { "checkIfSubjectHasSpecifiedPermissionAction", "true" });
						System.out.println("Current time in millies after checkIfSubjectHasSpecifiedPermissionAction: " +  System.currentTimeMillis());
						return true;
					}
				}
			}
			LOGGER.debug("INFO.SECURITY.ACTIONS.NOTFOUND.IN.USERORGROUPS");
		} catch (PolicyStoreException pse) {
			ExceptionUtil.logAndThrow(new PlatformSecurityException(pse));
		}
		LOGGER.debug("METHOD.EXITING.RETURN", new String[] { "checkIfSubjectHasSpecifiedPermissionAction", "false" });
		return false;
	}

	/**
	 * Combines two exact-equality criteria into one compound query, one on resource name and one
	 * on resource type name.
	 */
	private static GrantSearchQuery getGrantSearchQueryForResource(String resourceName, String resourceTypeName) {
		LOGGER.debug("METHOD.ENTERING.ARGUMENTS", new String[] { "getGrantSearchQueryForResource", StringUtil.convertToStringArray(resourceName, resourceTypeName) });
		List<GrantSearchQuery> list = new ArrayList<GrantSearchQuery>();

		GrantSearchQuery resourceNameSearch = new GrantSearchQuery(GrantSearchQuery.SEARCH_PROPERTY.RESOURCE_NAME, false, ComparatorType.EQUALITY, resourceName, SearchQuery.MATCHER.EXACT);
		GrantSearchQuery resourceTypeNameSearch = new GrantSearchQuery(GrantSearchQuery.SEARCH_PROPERTY.RESOURCETYPE_NAME, false, ComparatorType.EQUALITY, resourceTypeName,
				SearchQuery.MATCHER.EXACT);
		list.add(resourceNameSearch);
		list.add(resourceTypeNameSearch);

		GrantSearchQuery resourceSearch = new GrantSearchQuery(list, false, false);

		LOGGER.debug("METHOD.EXITING", new String[] { "getGrantSearchQueryForResource" });
		return resourceSearch;
	}

	/**
	 * Collects the individual actions of every ResourcePermission in the collection whose type and
	 * name equal the arguments exactly; other permission classes are skipped. resourceTypeName and
	 * resourceName must be non-null, since equals is called on them. The HashSet folds duplicates,
	 * so read,write on one grant and read on another give {read, write}.
	 */
	private Set<String> getActionsOfMatchingResourceNameAndType(PermissionCollection permissionCollection, String resourceName, String resourceTypeName) {
		LOGGER.debug("METHOD.ENTERING.ARGUMENTS", new String[] { "getActionsOfMatchingResourceNameAndType", 
				StringUtil.convertToStringArray(resourceName, resourceTypeName) });
		// the collection holds the permissions granted to the subject
		// and to the groups it is a member of
		Set<String> actionsSet = new HashSet<String>();
		Enumeration<Permission> permissions = permissionCollection.elements();

		// permissions.hasMoreElements() returns true if there are more
		// permission
		// objects in the enumeration from given set of permissions
		while (permissions.hasMoreElements()) {
			Permission permission = permissions.nextElement();
			if (permission instanceof ResourcePermission) {
				ResourcePermission resourcePermission = (ResourcePermission) permission;
				String type = resourcePermission.getType();
				String name = resourcePermission.getResourceName();
				if (resourceTypeName.equals(type) && resourceName.equals(name)) {
					// the comma separated action string of the resourcePermission
					// is split and all the individual actions are stored in the set
					actionsSet.addAll(Arrays.asList(resourcePermission.getActions().split(",")));
				}
			}
		}

		LOGGER.debug("METHOD.EXITING.RETURN", new String[] { "getActionsOfMatchingResourceNameAndType", StringUtil.convertToString(actionsSet) });
		return actionsSet;
	}

	/**
	 * Looks up the ESSBASE application policy from the binding policy store factory on every call,
	 * with no caching here. migratePermissions and revokeAllPermissions keep the returned
	 * reference so they fetch it only once.
	 */
	public static ApplicationPolicy getApplicationPolicy() throws PolicyStoreException {
		ApplicationPolicy applicationPolicy = null;
		BindingPolicyStoreFactory bindingStoreFactory = BindingPolicyStoreFactory.getInstance();
		applicationPolicy = bindingStoreFactory.getApplicationPolicy("ESSBASE");
		return applicationPolicy;
	}
}
