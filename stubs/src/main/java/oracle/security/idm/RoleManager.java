// Stand-in for the directory's role manager: grants roles to users, kept by user name.
package oracle.security.idm;

import java.security.Principal;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class RoleManager {

    private final IdentityStore store;

    RoleManager(IdentityStore store) {
        this.store = store;
    }

    public void grantRole(Role role, Principal principal) throws IMException {
        synchronized (store) {
            if (!grantsOf(principal).add(checked(role).getName())) {
                throw new IMException("role " + role + " is already granted to " + principal.getName());
            }
        }
    }

    public void revokeRole(Role role, Principal principal) throws IMException {
        synchronized (store) {
            if (!grantsOf(principal).remove(checked(role).getName())) {
                throw new IMException("role " + role + " is not granted to " + principal.getName());
            }
        }
    }

    /** The roles granted to the user; roles hold no roles here, so the flag changes nothing. */
    public SearchResponse getGrantedRoles(Principal principal, boolean direct) throws IMException {
        synchronized (store) {
            List<Role> granted = new ArrayList<>();
            for (String name : grantsOf(principal)) {
                granted.add(store.roles.get(name));
            }
            return new SearchResponse(granted);
        }
    }

    private Set<String> grantsOf(Principal principal) throws IMException {
        if (principal == null || !store.users.containsKey(principal.getName())) {
            throw new IMException("no user " + (principal == null ? null : principal.getName()));
        }
        return store.grants.computeIfAbsent(principal.getName(), name -> new LinkedHashSet<>());
    }

    private Role checked(Role role) throws IMException {
        if (role == null || store.roles.get(role.getName()) != role) {
            throw new IMException("no role " + role);
        }
        return role;
    }
}
