// Stand-in for the security provider's group-service capabilities: every operation is supported.
package oracle.essbase.security;

public class GroupServiceCapabilities {

    public boolean isCreateGroupSupported() {
        return true;
    }

    public boolean isDeleteGroupSupported() {
        return true;
    }

    public boolean isModifyGroupSupported() {
        return true;
    }
}
