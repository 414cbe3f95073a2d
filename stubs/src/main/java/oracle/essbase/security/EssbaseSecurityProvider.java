// Stand-in for the security provider: its services, all working on one in-memory store.
package oracle.essbase.security;

public class EssbaseSecurityProvider {

    private final AuthenticationService authenticationService;
    private final AuthorizationService authorizationService;
    private final UserGroupService userGroupService;
    private final ProvisioningService provisioningService;

    EssbaseSecurityProvider(SecurityStore store) {
        authenticationService = new AuthenticationService(store);
        authorizationService = new AuthorizationService(store);
        userGroupService = new UserGroupService(store);
        provisioningService = new ProvisioningService(store);
    }

    public AuthenticationService getAuthenticationService() {
        return authenticationService;
    }

    public AuthorizationService getAuthorizationService() {
        return authorizationService;
    }

    public UserGroupService getUserGroupService() {
        return userGroupService;
    }

    public ProvisioningService getProvisioningService() {
        return provisioningService;
    }
}
