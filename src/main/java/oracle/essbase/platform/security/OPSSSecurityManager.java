/*
 * Routes platform authentication and role checks to the default Essbase security provider, and
 * user or group lookups to the identity store. A single shared instance is created lazily through
 * getInstance and holds no state of its own. Each provider call either returns the provider's
 * answer or logs the provider's EssbaseSecurityException and rethrows it wrapped in
 * PlatformSecurityException. Role and member results are copied into new HashSets, so callers get
 * their own collections. Identity search results are wrapped in the nested name-only OPSSIdentity
 * type.
 */
package oracle.essbase.platform.security;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.security.auth.Subject;

import oracle.essbase.platform.security.beans.PrincipalType;
import oracle.essbase.platform.security.session.User;
import oracle.essbase.platform.security.store.Group;
import oracle.essbase.platform.security.store.IdentityStore;
import oracle.essbase.platform.security.store.factory.IdentityStoreFactory;
import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.PlatformSecurityException;
import oracle.essbase.platform.util.StringUtil;
import oracle.essbase.security.EssbaseSecurityException;
import oracle.essbase.security.EssbaseSecurityProviderFactory;
import oracle.essbase.security.EssbaseSubject;
import oracle.essbase.security.SearchAttribute;
import oracle.essbase.security.roles.ApplicationRole;
import oracle.essbase.security.roles.ServerRole;
import oracle.security.idm.Identity;

public class OPSSSecurityManager implements PlatformSecurityManager {
    /**
     * Lazily created shared instance; it is read and written only inside the synchronized
     * getInstance.
     */
    private static OPSSSecurityManager OpssSecurityManager = null;
    private static CommonLogger LOGGER =
        CommonLogger.createLogger(OPSSSecurityManager.class);

    /**
     * Synchronized so that two threads calling this for the first time cannot each build an
     * instance; package-private access limits direct callers to this package.
     */
    static synchronized OPSSSecurityManager getInstance() {
        if (OpssSecurityManager == null) {
            OpssSecurityManager = new OPSSSecurityManager();    
        }
        
        return OpssSecurityManager;
    }

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private OPSSSecurityManager() {
        super();
    }

    @Override
    public EssbaseSubject login(Subject subject) throws PlatformSecurityException {
        LOGGER.debug("METHOD.ENTERING",
            new String[] {"login using subject"});

        EssbaseSubject essbaseSubject = null;

        try {
            // The subject is passed unchanged to the provider's authentication service, which
            // builds the EssbaseSubject that later role and token calls take.
            essbaseSubject =     
                    EssbaseSecurityProviderFactory.getDefaultSecurityProvider().getAuthenticationService().
                        authenticateSubject(subject);
        } catch (EssbaseSecurityException e) {
            // Logging before wrapping keeps the provider's own exception in the log, while callers
            // only ever catch PlatformSecurityException.
            LOGGER.error(e);
            throw new PlatformSecurityException(e);      
        }
        
        LOGGER.debug("METHOD.EXITING",
            new String[] {"login using subject"});
        
        return essbaseSubject;
    }


    @Override
    public EssbaseSubject login(String username, char[] password) throws PlatformSecurityException {
        // Only the username reaches the debug log; the password array goes straight to the
        // provider and is never logged.
        LOGGER.debug("METHOD.ENTERING.ARGUMENTS",
            new String[] {"login", username});

        EssbaseSubject essbaseSubject = null;

        try {
            essbaseSubject = 
                    EssbaseSecurityProviderFactory.getDefaultSecurityProvider().
                                getAuthenticationService().
                                    authenticateUser(username, password);
        } catch (EssbaseSecurityException e) {
            LOGGER.error(e);
            throw new PlatformSecurityException(e);      
        }
        
        LOGGER.debug("METHOD.EXITING",
            new String[] {"login"});
        
        return essbaseSubject;
    }

    @Override
    public boolean isSubjectHavingSpecifiedAppRole(EssbaseSubject subject,
                                            ApplicationRole appRole, String appName) throws PlatformSecurityException {
        LOGGER.debug("METHOD.ENTERING.ARGUMENTS",
            new String[] {"isSubjectHavingSpecifiedAppRole", StringUtil.convertToStringArray(appRole, appName)});
        
        boolean result = false;
        
        try {
            // The provider takes appName before appRole, the reverse of this method's parameter
            // order, so keep the order when editing.
            result = EssbaseSecurityProviderFactory.getDefaultSecurityProvider().
                        getAuthorizationService().
                            hasApplicationRole(subject, appName, appRole);
        } catch (EssbaseSecurityException e) {
            LOGGER.error(e);
            throw new PlatformSecurityException(e);
        }
        
        LOGGER.debug("METHOD.EXITING.RETURN",
        new String[] {"isSubjectHavingSpecifiedAppRole", StringUtil.convertToString(result)});
        
        return result;
    }

    @Override
    public boolean isSubjectHavingSpecifiedServerRole(EssbaseSubject subject,
                                            ServerRole serverRole) throws PlatformSecurityException {
        LOGGER.debug("METHOD.ENTERING.ARGUMENTS",
            new String[] {"isSubjectHavingSpecifiedServerRole", StringUtil.convertToString(serverRole)});
        
        boolean result = false;

        try {
            result = EssbaseSecurityProviderFactory.getDefaultSecurityProvider().
                        getAuthorizationService().
                            hasServerRole(subject, serverRole);
        } catch (EssbaseSecurityException e) {
            LOGGER.error(e);
            throw new PlatformSecurityException(e);
        }
        
        LOGGER.debug("METHOD.EXITING.RETURN",
        new String[] {"isSubjectHavingSpecifiedServerRole", StringUtil.convertToString(result)});
        
        return result;
    }

    @Override
    public Set<User> getAppRoleMembersWithMatchingCriteria(ApplicationRole appRole,
                                            String appName, PrincipalType membType,
                                            String searchTxt) throws PlatformSecurityException {
        LOGGER.debug("METHOD.ENTERING.ARGUMENTS",
            new String[] {"getAppRoleMembersWithMatchingCriteria", 
                StringUtil.convertToStringArray(appRole, appName, membType, searchTxt)});
        
        // Only user members can be listed. A GROUP type, or a null membType (null is not equal to
        // USER), throws before the provider is called.
        if (membType != PrincipalType.USER) {
            throw new PlatformSecurityException("Getting group/role members of role is not supported");
        }
        
        Set<User> usersResult = new HashSet<User>();
        // Provider users are collected in a HashSet, so a user returned by both searches is kept
        // once if the provider's User type treats the two copies as equal.
        Set<oracle.essbase.security.User> oracleUserResult = new HashSet<oracle.essbase.security.User>();     //result provided by oracle.essbase.security.User

        try {
            //first, get users having the application role
            Collection<oracle.essbase.security.User> oracleUsers = 
                EssbaseSecurityProviderFactory.getDefaultSecurityProvider().
                    getAuthorizationService().
                        searchUsersHavingApplicationRole(appRole, appName, SearchAttribute.NAME, searchTxt);
    
            // A null result from the provider is treated like an empty one and adds nothing.
            if (oracleUsers != null) {
                oracleUserResult.addAll(oracleUsers);    //merge the result
            }
    
            //second, get users belong server group (Administrator)
            oracleUsers =                 EssbaseSecurityProviderFactory.getDefaultSecurityProvider().
                getAuthorizationService().
                    searchUsersHavingServerRole(ServerRole.ADMINISTRATOR, SearchAttribute.NAME, searchTxt);
    
            if (oracleUsers != null) {
                oracleUserResult.addAll(oracleUsers);    //merge the result
            }
        } catch (EssbaseSecurityException e) {
            LOGGER.error(e);
            throw new PlatformSecurityException(e);
        }
        
        // Each merged provider user becomes a session User built from its name, display name and
        // mail. For example, if "alice" holds the app role and is also a server administrator, she
        // appears once here when the provider's equality matches the two copies.
        for (oracle.essbase.security.User oraclerUser : oracleUserResult) {
            User usr = new User(oraclerUser.getName(), oraclerUser.getDisplayName(), oraclerUser.getMail());
            usersResult.add(usr);
        }
        
        LOGGER.debug("METHOD.EXITING.RETURN",
        new String[] {"getAppRoleMembersWithMatchingCriteria", String.valueOf(usersResult.size())});
        
        return usersResult;
    }


    @Override
    public String getTokenFromSubject(EssbaseSubject subject) {
        LOGGER.debug("METHOD.ENTERING",
            new String[] {"getTokenFromSubject"});
        
        // Nothing is checked here: a null subject throws NullPointerException, and the token is
        // whatever the subject stores.
        return subject.getToken();
    }


    @Override
    public Set<ApplicationRole> getAppRolesFromSubject(EssbaseSubject subject,
                                            String appName) throws PlatformSecurityException {
        LOGGER.debug("METHOD.ENTERING.ARGUMENTS",
            new String[] {"getAppRolesFromSubject", 
                StringUtil.convertToString(appName)});
        
        Collection<ApplicationRole> roles = null;
        
        try {
            // The two boolean flags are passed through to the provider as given; their effect is
            // decided by the provider.
            roles = EssbaseSecurityProviderFactory.getDefaultSecurityProvider().
                        getAuthorizationService().
                            getApplicationRoles(subject, appName, true, true);
        } catch (EssbaseSecurityException e) {
            LOGGER.error(e);
            throw new PlatformSecurityException(e);
        }
        
        LOGGER.debug("METHOD.EXITING.RETURN",
        new String[] {"getAppRolesFromSubject", String.valueOf(roles.size())});
        
        // Copying into a new HashSet gives the caller its own set and drops duplicate roles.
        return new HashSet<ApplicationRole>(roles);
    }

    @Override
    public Set<ServerRole> getServerRolesFromSubject(EssbaseSubject subject) throws PlatformSecurityException {
        LOGGER.debug("METHOD.ENTERING",
            new String[] {"getServerRolesFromSubject"});
        
        Collection<ServerRole> roles = null;

        try {
            roles = EssbaseSecurityProviderFactory.getDefaultSecurityProvider().
                        getAuthorizationService().
                            getAllServerRoles(subject, true);
        } catch (EssbaseSecurityException e) {
            LOGGER.error(e);
            throw new PlatformSecurityException(e);
        }

        LOGGER.debug("METHOD.EXITING.RETURN",
        new String[] {"getServerRolesFromSubject", String.valueOf(roles.size())});
        
        // Same copy-and-dedupe as for application roles, so callers can change the returned set
        // freely.
        return new HashSet<ServerRole>(roles);
        
    }

    
    @Override
    public List<Identity> searchUsersOrGroups(String searchCriteria, Integer maxRecords, boolean searchGroup) throws PlatformSecurityException {
        LOGGER.debug("METHOD.ENTERING.ARGUMENTS",
            new String[] {"searchUsersOrGroups",
                StringUtil.convertToStringArray(searchCriteria, maxRecords, searchGroup)});
        
        // Empty criteria, as judged by StringUtil, return null rather than an empty list, so
        // callers must check for null before iterating.
        if (StringUtil.isEmptyString(searchCriteria)) {
            LOGGER.debug("METHOD.EXITING",
                new String[] {"searchUsersOrGroups"});
            return null;
        }

        List<Identity> result = new ArrayList<Identity>();
        
        // This search uses the platform identity store instead of the Essbase provider, and its
        // exceptions are not caught or wrapped here.
        IdentityStore store = IdentityStoreFactory.getIdentityStore();

        if (searchGroup) {

            // maxRecords is passed through unchanged, including null; the two false flags are also
            // left to the store to interpret.
            Collection<Group> groups = store.searchGroups(searchCriteria, false, false, maxRecords);
            
            for (Group group : groups) {
                // Groups are wrapped by their name.
                result.add(new OPSSIdentity(group.getName()));
            }
            
        } else {
            
            Collection<oracle.essbase.platform.security.store.User> users = 
                    store.searchUsers(searchCriteria, false, false, maxRecords);
            
            for (oracle.essbase.platform.security.store.User user : users) {
                // Users are wrapped by their id rather than their name, so getName on a user
                // result returns the store id.
                result.add(new OPSSIdentity(user.getId()));
            }
        }
        
        LOGGER.debug("METHOD.EXITING",
            new String[] {"searchUsersOrGroups"});
        
        return result;
    }
    

    /**
     * Identity that carries one string only. When built with a name, getName and getUniqueName
     * return that same value; display name, GUID and principal are always null.
     */
    public static class OPSSIdentity implements Identity {

        private String name;
        private String uniqueName;

        public OPSSIdentity(String name) {
            super();
            this.name = name;
            this.uniqueName = name;
        }

        /**
         * Leaves name and uniqueName null, so both getters return null.
         */
        public OPSSIdentity() {
            super();
        }

        @Override
        public String getDisplayName() {
            // Always null; callers that want text to show should use getName.
            return null;
        }

        @Override
        public String getName() {
            return name;
        }

        public String getUniqueName() {
            return uniqueName;
        }

        public String getGUID() {
            return null;
        }

        public Principal getPrincipal() {
            return null;
        }

    }
    
}
