// Stand-in for a permission held in a policy-store grant.
package oracle.security.jps.service.policystore.info;

import java.util.Objects;

public class PermissionEntry {

    private final String resourceTypeName;
    private final String className;
    private final String resourceName;
    private final String actions;

    PermissionEntry(String resourceTypeName, String className, String resourceName, String actions) {
        this.resourceTypeName = resourceTypeName;
        this.className = className;
        this.resourceName = resourceName;
        this.actions = actions;
    }

    public String getResourceTypeName() {
        return resourceTypeName;
    }

    public String getClassName() {
        return className;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getActions() {
        return actions;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PermissionEntry)) {
            return false;
        }
        PermissionEntry other = (PermissionEntry) obj;
        return Objects.equals(resourceTypeName, other.resourceTypeName) && Objects.equals(className, other.className)
                && Objects.equals(resourceName, other.resourceName) && Objects.equals(actions, other.actions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(resourceTypeName, className, resourceName, actions);
    }

    @Override
    public String toString() {
        return className + "(" + resourceTypeName + ", " + resourceName + ", " + actions + ")";
    }
}
