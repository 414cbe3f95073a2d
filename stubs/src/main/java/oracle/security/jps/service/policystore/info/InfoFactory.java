// Stand-in for the policy store's factory of permission entries.
package oracle.security.jps.service.policystore.info;

public class InfoFactory {

    public static PermissionEntry newPermissionEntry(String resourceTypeName, String className, String resourceName,
            String actions) {
        return new PermissionEntry(resourceTypeName, className, resourceName, actions);
    }
}
