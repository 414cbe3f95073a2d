// Stand-in for the container's user principal, put into the Subject by the login stand-in.
package weblogic.security.principal;

import weblogic.security.spi.WLSUser;

public class WLSUserImpl implements WLSUser {

    private final String name;

    public WLSUserImpl(String name) {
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
