// Stand-in for the container's group principal, one per group of the logged-in user.
package weblogic.security.principal;

import weblogic.security.spi.WLSGroup;

public class WLSGroupImpl implements WLSGroup {

    private final String name;

    public WLSGroupImpl(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
