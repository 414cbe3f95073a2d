// Stand-in for an application policy of the policy store: grants (a set of principals and the
// permission entries given to them) kept in memory.
package oracle.security.jps.service.policystore;

import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.security.auth.Subject;

import oracle.security.jps.ResourcePermission;
import oracle.security.jps.service.policystore.entitymanager.GrantManager;
import oracle.security.jps.service.policystore.info.GrantEntry;
import oracle.security.jps.service.policystore.info.GranteeEntry;
import oracle.security.jps.service.policystore.info.PermissionEntry;
import oracle.security.jps.service.policystore.info.PrincipalEntry;
import oracle.security.jps.service.policystore.search.GrantSearchQuery;

public class ApplicationPolicy {

    private static class Grant {
        final Set<String> keys;
        final List<PrincipalEntry> principals;
        final List<PermissionEntry> permissions = new ArrayList<>();

        Grant(Set<String> keys, List<PrincipalEntry> principals) {
            this.keys = keys;
            this.principals = principals;
        }
    }

    private final List<Grant> grants = new ArrayList<>();

    ApplicationPolicy() {
    }

    /** Adds the permission entries to the grant of exactly these principals (created when absent). */
    public synchronized void grant(List<? extends PrincipalEntry> principalEntries, CodeSource codeSource, List<PermissionEntry> permissionEntries)
            throws PolicyStoreException {
        List<PrincipalEntry> principals = new ArrayList<>(principalEntries);
        Set<String> keys = keys(principals, codeSource);
        Grant grant = find(keys);
        if (grant == null) {
            grant = new Grant(keys, principals);
            grants.add(grant);
        }
        for (PermissionEntry entry : permissionEntries) {
            if (!grant.permissions.contains(entry)) {
                grant.permissions.add(entry);
            }
        }
    }

    /** Removes the permission entries from the grant of exactly these principals; an emptied grant is dropped. */
    public synchronized void revoke(List<? extends PrincipalEntry> principalEntries, CodeSource codeSource, List<PermissionEntry> permissionEntries)
            throws PolicyStoreException {
        Grant grant = find(keys(principalEntries, codeSource));
        if (grant == null || !grant.permissions.containsAll(permissionEntries)) {
            throw new PolicyStoreException("no such grant to revoke: " + principalEntries + " " + permissionEntries);
        }
        grant.permissions.removeAll(permissionEntries);
        if (grant.permissions.isEmpty()) {
            grants.remove(grant);
        }
    }

    /**
     * Only GrantManager is returned here, and any other type throws; the real policy store also
     * hands out other entity managers, such as those for application roles and resource types.
     */
    public Object getEntityManager(Class<?> type) throws PolicyStoreException {
        if (type != GrantManager.class) {
            throw new PolicyStoreException("no entity manager for " + type.getName());
        }
        return (GrantManager) this::getGrants;
    }

    /** Each grant with its permission entries that match the query; grants with none are left out. */
    private synchronized List<GrantEntry> getGrants(GrantSearchQuery query) {
        List<GrantEntry> result = new ArrayList<>();
        for (Grant grant : grants) {
            List<PermissionEntry> matching = grant.permissions.stream().filter(query::matches).collect(Collectors.toList());
            if (!matching.isEmpty()) {
                result.add(new GrantEntry(new GranteeEntry(grant.principals), matching));
            }
        }
        return result;
    }

    /** The resource permissions of every grant whose principals are all held by the subject. */
    public synchronized PermissionCollection getPermissions(Subject subject) {
        Set<String> held = new HashSet<>();
        for (Principal principal : subject.getPrincipals()) {
            held.add(key(principal.getClass().getName(), principal.getName()));
        }
        Permissions result = new Permissions();
        for (Grant grant : grants) {
            if (held.containsAll(grant.keys)) {
                for (PermissionEntry entry : grant.permissions) {
                    if (ResourcePermission.class.getName().equals(entry.getClassName())) {
                        result.add(new ResourcePermission(entry.getResourceTypeName(), entry.getResourceName(), entry.getActions()));
                    }
                }
            }
        }
        return result;
    }

    private Grant find(Set<String> keys) {
        return grants.stream().filter(grant -> grant.keys.equals(keys)).findFirst().orElse(null);
    }

    private static Set<String> keys(List<? extends PrincipalEntry> principalEntries, CodeSource codeSource) throws PolicyStoreException {
        // Any grant tied to a code source is refused here, although the real policy store accepts
        // grants whose grantee includes a code source as well as principals.
        if (codeSource != null) {
            throw new PolicyStoreException("grants to a code source are not kept by this policy store");
        }
        if (principalEntries == null || principalEntries.isEmpty()) {
            throw new PolicyStoreException("a grant needs at least one principal");
        }
        Set<String> keys = new HashSet<>();
        for (PrincipalEntry entry : principalEntries) {
            keys.add(key(entry.getClassName(), entry.getName()));
        }
        return keys;
    }

    private static String key(String className, String name) {
        return className + "\n" + name;
    }
}
