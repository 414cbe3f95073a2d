// Stand-in for a policy-store principal type that PrincipalType recognises.
package oracle.security.jps.principals;

import java.security.Principal;

public interface JpsEnterpriseRole extends Principal {
}
