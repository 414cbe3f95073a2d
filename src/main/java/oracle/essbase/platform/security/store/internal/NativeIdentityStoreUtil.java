/*
 * Finds the service role constant whose role name matches, ignoring case. Returns null when no
 * constant matches, including when the name is null.
 */
package oracle.essbase.platform.security.store.internal;

import oracle.essbase.security.roles.EssbaseServiceRole;

public class NativeIdentityStoreUtil {

    private NativeIdentityStoreUtil() {
    }


    public static EssbaseServiceRole getRoleByName(String role) {
        for (EssbaseServiceRole ess : EssbaseServiceRole.values()) {
            if (ess.getRoleName().equalsIgnoreCase(role)) {
                return ess;
            }
        }
        return null;
    }
}
