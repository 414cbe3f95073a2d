// Stand-in for the security provider's provisioning service: sets or clears the service role a user
// or group holds directly.
package oracle.essbase.security;

import oracle.essbase.security.roles.EssbaseServiceRole;

public class ProvisioningService {

    private final SecurityStore store;

    ProvisioningService(SecurityStore store) {
        this.store = store;
    }

    public void assignEssbaseServiceRole(EssbaseSubject actor, String name, boolean isGroup,
                                         EssbaseServiceRole role) throws EssbaseSecurityException {
        if (role == null) {
            throw new EssbaseSecurityException("No service role given");
        }
        setRole(name, isGroup, role);
    }

    public void revokeEssbaseServiceRole(EssbaseSubject actor, String name, boolean isGroup) throws EssbaseSecurityException {
        setRole(name, isGroup, null);
    }

    private void setRole(String name, boolean isGroup, EssbaseServiceRole role) throws EssbaseSecurityException {
        synchronized (store) {
            if (isGroup) {
                store.group(name).role = role;
            } else {
                store.user(name).role = role;
            }
        }
    }
}
