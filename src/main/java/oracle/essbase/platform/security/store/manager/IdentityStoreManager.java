/*
 * Guards identity-store operations by the current session's rights and delegates them to the store
 * supplied by IdentityStoreFactory. Most operations first require the session to be the app
 * creator or a user with the admin role. getUser lets a user read their own record without it, and
 * resetPassword and the capability queries skip the check. Adds and edits of users and groups go
 * through the store's user or group manager first and its role manager second, so the role step
 * gets the saved object.
 */
package oracle.essbase.platform.security.store.manager;

import java.util.List;

import oracle.essbase.platform.security.session.Session;
import oracle.essbase.platform.security.store.Group;
import oracle.essbase.platform.security.store.IdentityStore;
import oracle.essbase.platform.security.store.User;
import oracle.essbase.platform.security.store.factory.IdentityStoreFactory;
import oracle.essbase.platform.security.store.oid.OIdentityStore;
import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.PlatformSecurityException;

public class IdentityStoreManager {
	private static final CommonLogger LOG = CommonLogger.createLogger(OIdentityStore.class);
	/**
	 * The store is obtained from the factory when each manager instance is created.
	 */
	private IdentityStore idStore = IdentityStoreFactory.getIdentityStore();
	
	public IdentityStoreManager(){
	}
	
	/**
	 * Searches full names and user ids together.
	 */
	public List<User> searchUsers(String name, int limit) throws PlatformSecurityException {
		throwErrorIfNotAdmin();
		return idStore.searchUsers(name, true, true, limit);
	}

	
	public List<User> searchUsers(String name, boolean searchFullnames, boolean searchUserids, int limit) throws PlatformSecurityException {
		throwErrorIfNotAdmin();
		return idStore.searchUsers(name, searchFullnames, searchUserids, limit);
	}

	public User getUser(String userId) throws PlatformSecurityException {
		// A user may read their own record without admin rights; any other id needs them.
		if (!Session.getSession().getUser().getId().equals(userId)){
			throwErrorIfNotAdmin();
		}
		return idStore.searchUser(userId);
	}
	
	public void addUser(User user) throws PlatformSecurityException {
		throwErrorIfNotAdmin();
    	User savedUser = idStore.getUserManager().add(user);
    	// A new user without a role gets the USER role.
    	idStore.getRoleManager().grantRole(savedUser, user.getRole()!=null?user.getRole():"USER");
    	
	}
	
	public void editUser(User user) throws PlatformSecurityException {
		throwErrorIfNotAdmin();
    	User savedUser = idStore.getUserManager().edit(user);
    	// The role goes through as given, so with the native role manager an edit carrying a null
    	// role revokes the user's roles rather than keeping them.
    	idStore.getRoleManager().grantRole(savedUser, user.getRole());

	}
	
	public void deleteUser(User user) throws PlatformSecurityException {
		throwErrorIfNotAdmin();
    	idStore.getUserManager().delete(user);
	}
	
	public String exportUsers() throws PlatformSecurityException {
		throwErrorIfNotAdmin();
    	return idStore.exportUsers();
	}
	public String importUsers(String userData) throws PlatformSecurityException {
		throwErrorIfNotAdmin();
		return idStore.importUsers(userData);
	}
	
	/**
	 * Acts on the session's own user; when the store cannot change passwords it returns without
	 * doing anything or signalling.
	 */
	public void resetPassword(char[] oldPass, char[] newPass) throws PlatformSecurityException{
		if (this.isChangeUserPasswordSupported()){
			String userId = Session.getSession().getUser().getId();
			idStore.resetPassword(userId, oldPass, newPass);
		}
	}
	
	private void throwErrorIfNotAdmin() throws PlatformSecurityException{
		// Passes when the session is the app creator or its user has the admin role; otherwise the
		// error message is looked up under USER.AUTH.ERROR.
		if (!(Session.getSession().isAppCreator() || Session.getSession().getUser().hasAdminRole())){
			throw new PlatformSecurityException (LOG.getMessage("USER.AUTH.ERROR"));
		}
	}
	
	public String importGroups(String groupsData) throws PlatformSecurityException {
		throwErrorIfNotAdmin();
		return idStore.importGroups(groupsData);
	}
	
	public String exportGroups() throws PlatformSecurityException {
		throwErrorIfNotAdmin();
    	return idStore.exportGroups();
	}
	
	public void addGroup(Group group) throws PlatformSecurityException {
		throwErrorIfNotAdmin();
    	Group savedGroup = idStore.getGroupManager().add(group);
    	// The same USER default as for users applies to new groups.
    	idStore.getRoleManager().grantRole(savedGroup, group.getRole()!=null?group.getRole():"USER");
	}
	
	public void deleteGroup(Group group) throws PlatformSecurityException {
		throwErrorIfNotAdmin();
    	idStore.getGroupManager().delete(group);
	}
	public void editGroup(Group group) throws PlatformSecurityException {
		throwErrorIfNotAdmin();
    	Group savedGroup = idStore.getGroupManager().edit(group);
    	// As in editUser, a null role is passed on unchanged.
    	idStore.getRoleManager().grantRole(savedGroup, group.getRole());

	}
	
	public Group getGroup(String groupId) throws PlatformSecurityException {
		throwErrorIfNotAdmin();
		return idStore.searchGroup(groupId);
	}
	
	/**
	 * Searches names and group ids together.
	 */
	public List<Group> searchGroups(String name, int limit) throws PlatformSecurityException {
		throwErrorIfNotAdmin();
		return idStore.searchGroups(name, true, true, limit);
	}

	
	public List<Group> searchGroups(String name, boolean searchNamess, boolean searchGroupids, int limit) throws PlatformSecurityException {
		throwErrorIfNotAdmin();
		return idStore.searchGroups(name, searchNamess, searchGroupids, limit);
	}
	
	public boolean isChangeUserPasswordSupported() throws PlatformSecurityException {
		return idStore.getUserManager().isChangePasswordSupported();
	}

	
	public boolean isModifyUserSupported() throws PlatformSecurityException {
		return idStore.getUserManager().isModifySupported();
	}
}
