// Stand-in for a policy-store grant as read back: a grantee and its permission entries.
package oracle.security.jps.service.policystore.info;

import java.util.List;

public class GrantEntry {

    private final GranteeEntry granteeEntry;
    private final List<PermissionEntry> permissionEntries;

    public GrantEntry(GranteeEntry granteeEntry, List<PermissionEntry> permissionEntries) {
        this.granteeEntry = granteeEntry;
        this.permissionEntries = List.copyOf(permissionEntries);
    }

    public GranteeEntry getGranteeEntry() {
        return granteeEntry;
    }

    public List<PermissionEntry> getPermissionEntries() {
        return permissionEntries;
    }
}
