package oracle.essbase.platform.security.store.oid;

import oracle.security.idm.IdentityStore;
import oracle.security.jps.service.JpsServiceLocator;

/**
 * Gives the directory's identity store, looked up through the JPS service locator.
 */
public class OIdentityStore {

    public static IdentityStore getIdentityStore() {
        return JpsServiceLocator.getServiceLocator().lookup(IdentityStore.class);
    }
}
