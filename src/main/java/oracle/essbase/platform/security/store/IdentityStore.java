package oracle.essbase.platform.security.store;

import java.util.List;

import oracle.essbase.platform.util.PlatformSecurityException;

/**
 * {@code IdentityStore:}
 * <p>
 * An essbase IdentityStore interface that can be implemented to provide user and group services.
 * </p>
 * <p>
 * Identity store is responsible for providing CRUD operations on users and groups as well as
 * searching users and groups given various constraints. IdentityStore Store will also
 * provide the functionality of importing and exporting users and groups.
 * </p>
 * 
 *
 */
public interface IdentityStore
{
    /**
     * The default maximum number of search results for User / Group queries.
     */
    public static final int MAX_RESULT = 5000;

    /* Constants used for creating new Users via the Rest/HTTP APIs. */

    /**
     * The String constants representing the three user roles values that can be assigned to new users via the
     * REST/HTTP APIs.
     */
    public static final String[] USER_ROLES = { "Service Administrator", "Power User", "User" };
   
    /**
     * isWildCard and isStartsWith choose pattern or prefix matching over equality. maxRows caps
     * the result size; MAX_RESULT is the default cap.
     */
    public List<User> searchUsers(String name, boolean isWildCard, boolean isStartsWith, int maxRows) throws PlatformSecurityException;
    
    /**
     * The export text is what importUsers takes back.
     */
    public String exportUsers() throws PlatformSecurityException;
    
    public UserManager getUserManager() throws PlatformSecurityException;

    /**
     * The returned text summarizes problems met while importing.
     */
    public String importUsers(String userData) throws PlatformSecurityException;

    /**
     * Old and new passwords are passed as char arrays, matching how User holds them.
     */
    public void resetPassword(final String userName, final char[] oldPassword, final char[] newPassword)
            throws PlatformSecurityException;
    
    /**
     * RoleManager grants the role labels listed in USER_ROLES.
     */
    public RoleManager getRoleManager() throws PlatformSecurityException;   

    /**
     * Attempts to find a single user given their loginId. If no user exists, null will be returned. This method is
     * useful when clients know exactly what user they are requesting.
     * 
     * @param loginId the loginId uniquely identifying this user
     * @return the user associated with the loginId provided or null if no user exists with the provided loginId
     */
    public User searchUser(String loginId) throws PlatformSecurityException;

    /**
     * Attempts to find zero, one, or more groups given the parameters provided
     * 
     * @param groupName the name of the group(s) being searched for
     * @param isWildCard used in conjunction with groupName if true, groupName is matched as a pattern,
     *          otherwise this method will perform an equality comparison
     * @param maxRows the maximum number of groups to return as a result of this method
     * @return a list of groups entities matching the search criteria
     */
    public List<Group> searchGroups(String groupName, boolean isWildCard, boolean isStartsWith, int maxRows)
            throws PlatformSecurityException;

    /**
     * Attempts to export all groups
     * 
     * @return string representing all groups
     */
    public String exportGroups() throws PlatformSecurityException;

    /**
     * Returns the group manager instance
     * 
     * @return group manager instance
     */
    public GroupManager getGroupManager() throws PlatformSecurityException;

    /**
     * Imports groups from the given data
     * 
     * @param groups the group data
     * @return result data summarizing any problems that may have occurred while importing groups.
     */
    public String importGroups(String groups) throws PlatformSecurityException;

    /**
     * Attempts to find a single group by id. If no group exists, null will be returned.
     * 
     * @param groupId
     * @return a the group by id or null
     */
    public Group searchGroup(String groupId) throws PlatformSecurityException;
}
