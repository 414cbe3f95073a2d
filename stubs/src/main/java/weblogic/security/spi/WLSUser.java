// Stand-in for the container's user principal type.
package weblogic.security.spi;

import java.security.Principal;

public interface WLSUser extends Principal {
}
