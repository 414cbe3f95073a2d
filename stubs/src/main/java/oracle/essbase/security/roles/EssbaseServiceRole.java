// Stand-in for the security provider's service roles (the role a user or group holds on the service).
package oracle.essbase.security.roles;

public enum EssbaseServiceRole {
    SERVICE_ADMINISTRATOR("service_administrator", "Service Administrator"),
    POWER_USER("power_user", "Power User"),
    USER("user", "User");

    private final String id;
    private final String roleName;

    EssbaseServiceRole(String id, String roleName) {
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
