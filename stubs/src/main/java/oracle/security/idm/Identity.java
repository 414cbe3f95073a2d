// Stand-in for an entry of the directory (a user or a role).
package oracle.security.idm;

import java.security.Principal;

public interface Identity {

    String getName();

    String getDisplayName();

    Principal getPrincipal();
}
