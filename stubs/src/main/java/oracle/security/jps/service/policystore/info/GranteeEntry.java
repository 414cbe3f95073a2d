// Stand-in for the grantee of a policy-store grant: the principals it is granted to.
package oracle.security.jps.service.policystore.info;

import java.util.List;

public class GranteeEntry {

    private final List<PrincipalEntry> principalEntries;

    public GranteeEntry(List<PrincipalEntry> principalEntries) {
        this.principalEntries = List.copyOf(principalEntries);
    }

    public List<PrincipalEntry> getPrincipalEntries() {
        return principalEntries;
    }
}
