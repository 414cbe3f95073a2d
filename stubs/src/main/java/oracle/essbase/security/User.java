// Stand-in for the security provider's user: a read-only view of a stored user, equal by name.
package oracle.essbase.security;

import java.security.Principal;

public class User implements Principal {

    private final String name;
    private final String displayName;
    private final String mail;

    User(String name, String displayName, String mail) {
        this.name = name;
        this.displayName = displayName;
        this.mail = mail;
    }

    /** The login id. */
    @Override
    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMail() {
        return mail;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof User && name.equals(((User) obj).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
