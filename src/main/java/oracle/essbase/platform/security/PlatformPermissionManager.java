package oracle.essbase.platform.security;

import java.util.List;

import javax.security.auth.Subject;

import oracle.essbase.platform.security.beans.PermissionEntry;
import oracle.essbase.platform.util.PlatformSecurityException;

/**
 * Grants, reads, moves and revokes permissions on resources, each addressed by a resource type
 * plus a resource name. Implementations are obtained through PlatformPermissionManagerFactory.get
 * for a PlatformPermissionManagerType. The permission check takes resource names as varargs, so
 * one call can name several resources of the same type for a single action.
 */
public interface PlatformPermissionManager {

    /**
     * Grant the permissions to a resource
     * @param resourceType       resource type
     * @param resourceName       resource name
     * @param permissionEntries  list of permission entries
     * @throws PlatformSecurityException
     */
    public void grantPermissions(String resourceType, String resourceName,
                                 List<PermissionEntry> permissionEntries) throws PlatformSecurityException;
    
    /**
     * Get existing granted permission and resource type/name
     * @param resourceType         resource type
     * @param resourceName         resource name
     * @return                     list of permission entries
     * @throws PlatformSecurityException
     */
    public List<PermissionEntry> getGrantedPermissions(String resourceType, String resourceName) throws PlatformSecurityException;
    
    /**
     * Migration permission from old resource to new resource
     * @param resourceType the resource type
     * @param oldResourceName the old resource name
     * @param newResourceName the new resource name
     * @throws PlatformSecurityException
     */
    public void migratePermissions(String resourceType, String oldResourceName, String newResourceName) throws PlatformSecurityException;
    
    /**
     * Revoke a resource all permissions
     * @param resourceType        resource type
     * @param resourceName        resource name
     * @throws PlatformSecurityException
     */
    public void revokeAllPermissions(String resourceType, String resourceName) throws PlatformSecurityException;
    
    /**
     * Check whether the specified subject has permission for a resource with an action
     * 
     * @param subject       the subject to check
     * @param resourceType  resource type
     * @param action        the action
     * @param resourceNames resource names
     * @return              true if the subject has the permission
     * @throws PlatformSecurityException
     */
    public boolean checkIfSubjectHasSpecifiedPermissionAction(Subject subject,
                                                             String resourceType, String action, 
                                                             String... resourceNames) throws PlatformSecurityException;
}
