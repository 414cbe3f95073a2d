// Stand-in for the security provider's group: a read-only view of a stored group, equal by name.
package oracle.essbase.security;

import java.security.Principal;

public class Group implements Principal {

    private final String name;
    private final String description;

    Group(String name, String description) {
        this.name = name;
        this.description = description;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Group && name.equals(((Group) obj).name);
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
