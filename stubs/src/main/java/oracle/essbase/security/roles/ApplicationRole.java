// Stand-in for the security provider's application roles.
package oracle.essbase.security.roles;

public enum ApplicationRole {
    APP_MANAGER("app_manager", "Application Manager"),
    DB_MANAGER("db_manager", "Database Manager"),
    DB_UPDATE("db_update", "Database Update"),
    DB_ACCESS("db_access", "Database Access");

    private final String id;
    private final String roleName;

    ApplicationRole(String id, String roleName) {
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
