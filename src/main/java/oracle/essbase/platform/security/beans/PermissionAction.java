/*
 * Maps each permission action to the lower-case name used in comma-separated permission strings.
 */
package oracle.essbase.platform.security.beans;

public enum PermissionAction {
    READ("read"),
    DELETE("delete"),
    WRITE("write"),
    EXECUTE("execute"),
    CHANGE_PERMISSION("changepermission");
    
    private String actualActionName;
    
    private PermissionAction(String actualActionName)
    {
        this.actualActionName = actualActionName;
    }
    
    public String getActualActionName()
    {
        return actualActionName;
    }
    
    /**
     * The match is exact and case-sensitive, so "Read" or null returns null. CHANGE_PERMISSION is
     * found by "changepermission".
     */
    public static PermissionAction getPermissionAction(String actualActionName)
    {
        for(PermissionAction permissionAction : values())
        {
            if(permissionAction.getActualActionName().equals(actualActionName))
            {
                return permissionAction;
            }
        }
        return null;
    }
    
    

}
