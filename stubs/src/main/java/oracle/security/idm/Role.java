// Stand-in for a role of the in-memory directory.
package oracle.security.idm;

import java.security.Principal;

import weblogic.security.principal.WLSGroupImpl;

public class Role implements Identity {

    private final String name;

    Role(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public Principal getPrincipal() {
        return new WLSGroupImpl(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
