// Stand-in for the container's group principal type.
package weblogic.security.spi;

import java.security.Principal;

public interface WLSGroup extends Principal {
}
