// Stand-in for the policy store's principal entry built by the caller: class name and name of
// the grantee principal.
package oracle.security.jps.internal.policystore.info;

import oracle.security.jps.service.policystore.info.PrincipalEntry;

public class PrincipalEntryImpl implements PrincipalEntry {

    private final String className;
    private final String name;

    /** Only the class name and the name are kept; the other arguments are not used here. */
    public PrincipalEntryImpl(String className, String name, String displayName, String appName, String description) {
        this.className = className;
        this.name = name;
    }

    @Override
    public String getClassName() {
        return className;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return className + ":" + name;
    }
}
