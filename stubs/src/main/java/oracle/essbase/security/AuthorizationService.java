// Stand-in for the security provider's authorization service: server roles from service roles,
// application roles from grants, held directly or through groups.
package oracle.essbase.security;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import oracle.essbase.security.roles.ApplicationRole;
import oracle.essbase.security.roles.EssbaseServiceRole;
import oracle.essbase.security.roles.ServerRole;

public class AuthorizationService {

    private final SecurityStore store;

    AuthorizationService(SecurityStore store) {
        this.store = store;
    }

    private static String userOf(EssbaseSubject subject) throws EssbaseSecurityException {
        if (subject == null) {
            throw new EssbaseSecurityException("No subject given");
        }
        return subject.getUserName();
    }

    public Collection<ServerRole> getAllServerRoles(EssbaseSubject subject, boolean includeGroups) throws EssbaseSecurityException {
        String user = userOf(subject);
        synchronized (store) {
            return store.serverRoles(user, false, includeGroups);
        }
    }

    public boolean hasServerRole(EssbaseSubject subject, ServerRole role) throws EssbaseSecurityException {
        return hasServerRole(userOf(subject), false, role);
    }

    public boolean hasServerRole(String name, boolean isGroup, ServerRole role) throws EssbaseSecurityException {
        synchronized (store) {
            return store.serverRoles(name, isGroup, true).contains(role);
        }
    }

    /**
     * @param includeGroups also the roles granted to the user's groups
     * @param nested with includeGroups, also the groups held through parent groups
     */
    public Collection<ApplicationRole> getApplicationRoles(EssbaseSubject subject, String application,
                                                           boolean includeGroups, boolean nested) throws EssbaseSecurityException {
        String user = userOf(subject);
        synchronized (store) {
            return store.applicationRoles(user, false, application, includeGroups, nested);
        }
    }

    public boolean hasApplicationRole(EssbaseSubject subject, String application, ApplicationRole role) throws EssbaseSecurityException {
        return hasApplicationRole(userOf(subject), false, application, role);
    }

    public boolean hasApplicationRole(String name, boolean isGroup, String application, ApplicationRole role) throws EssbaseSecurityException {
        synchronized (store) {
            return store.applicationRoles(name, isGroup, application, true, true).contains(role);
        }
    }

    /** The service role held directly by the user or group; null when none or unknown. */
    public EssbaseServiceRole getEssbaseServiceRole(String name, boolean isGroup) throws EssbaseSecurityException {
        synchronized (store) {
            if (isGroup) {
                SecurityStore.GroupRecord group = name == null ? null : store.groups.get(name);
                return group == null ? null : group.role;
            }
            SecurityStore.UserRecord user = name == null ? null : store.users.get(name);
            return user == null ? null : user.role;
        }
    }

    /** Users whose name matches the search text ('*' as wildcard) and who hold the server role. */
    public Collection<User> searchUsersHavingServerRole(ServerRole role, SearchAttribute attribute,
                                                        String searchText) throws EssbaseSecurityException {
        Pattern pattern = SecurityStore.wildcard(searchText);
        List<User> result = new ArrayList<>();
        synchronized (store) {
            for (SecurityStore.UserRecord user : store.users.values()) {
                if (pattern.matcher(user.name).matches() && store.serverRoles(user.name, false, true).contains(role)) {
                    result.add(store.view(user));
                }
            }
        }
        return result;
    }

    /** Users whose name matches the search text ('*' as wildcard) and who hold the application role. */
    public Collection<User> searchUsersHavingApplicationRole(ApplicationRole role, String application,
                                                             SearchAttribute attribute, String searchText) throws EssbaseSecurityException {
        Pattern pattern = SecurityStore.wildcard(searchText);
        List<User> result = new ArrayList<>();
        synchronized (store) {
            for (SecurityStore.UserRecord user : store.users.values()) {
                if (pattern.matcher(user.name).matches()
                        && store.applicationRoles(user.name, false, application, true, true).contains(role)) {
                    result.add(store.view(user));
                }
            }
        }
        return result;
    }
}
