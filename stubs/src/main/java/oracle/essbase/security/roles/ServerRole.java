// Stand-in for the security provider's server roles.
package oracle.essbase.security.roles;

public enum ServerRole {
    ADMINISTRATOR("administrator", "Administrator"),
    CREATE_DELETE_APPLICATION("create_delete_application", "Create/Delete Application"),
    SERVER_ACCESS("server_access", "Server Access"),
    PROVISIONING_MANAGER("provisioning_manager", "Provisioning Manager");

    private final String id;
    private final String roleName;

    ServerRole(String id, String roleName) {
        this.id = id;
        this.roleName = roleName;
    }

    public String getId() {
        return id;
    }

    public String getRoleName() {
        return roleName;
    }
}
