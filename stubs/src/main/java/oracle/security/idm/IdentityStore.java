// Stand-in for the directory: users, the three fixed roles and the users' role grants, all in
// memory. The managers change it under the store's lock.
package oracle.security.idm;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class IdentityStore {

    final Map<String, User> users = new HashMap<>();
    final Map<String, Role> roles = new LinkedHashMap<>();
    final Map<String, Set<String>> grants = new HashMap<>();

    private final UserManager userManager = new UserManager(this);
    private final RoleManager roleManager = new RoleManager(this);

    public IdentityStore() {
        for (String role : new String[] { "Service Administrator", "Power User", "User" }) {
            roles.put(role, new Role(role));
        }
    }

    /** The user of that exact name; an unknown name is an IMException. */
    public synchronized User searchUser(String name) throws IMException {
        User user = users.get(name);
        if (user == null) {
            throw new IMException("no user " + name);
        }
        return user;
    }

    /** The role of that exact name, or null; the search type is not used. */
    public synchronized Role searchRole(int searchType, String name) {
        return roles.get(name);
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public RoleManager getRoleManager() {
        return roleManager;
    }
}
