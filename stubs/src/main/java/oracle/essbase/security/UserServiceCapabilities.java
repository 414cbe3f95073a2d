// Stand-in for the security provider's user-service capabilities: every operation is supported.
package oracle.essbase.security;

public class UserServiceCapabilities {

    public boolean isCreateUserSupported() {
        return true;
    }

    public boolean isDeleteUserSupported() {
        return true;
    }

    public boolean isModifyUserSupported() {
        return true;
    }

    public boolean isChangePasswordSupported() {
        return true;
    }
}
