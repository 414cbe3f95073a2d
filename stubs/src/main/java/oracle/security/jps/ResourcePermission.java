// Stand-in for the policy store's resource permission: a resource type, a resource name and a
// comma-separated list of actions.
package oracle.security.jps;

import java.security.Permission;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class ResourcePermission extends Permission {

    private final String type;
    private final String actions;

    public ResourcePermission(String type, String resourceName, String actions) {
        super(resourceName);
        this.type = type;
        this.actions = actions == null ? "" : actions;
    }

    public String getType() {
        return type;
    }

    public String getResourceName() {
        return getName();
    }

    @Override
    public String getActions() {
        return actions;
    }

    /** Same type and resource name, and every action of the other permission is held here. */
    @Override
    public boolean implies(Permission permission) {
        if (!(permission instanceof ResourcePermission)) {
            return false;
        }
        ResourcePermission other = (ResourcePermission) permission;
        return Objects.equals(type, other.type) && Objects.equals(getName(), other.getName())
                && actionSet(actions).containsAll(actionSet(other.actions));
    }

    private static Set<String> actionSet(String actions) {
        return new HashSet<>(Arrays.asList(actions.split(",")));
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ResourcePermission)) {
            return false;
        }
        ResourcePermission other = (ResourcePermission) obj;
        return Objects.equals(type, other.type) && Objects.equals(getName(), other.getName())
                && actions.equals(other.actions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, getName(), actions);
    }
}
