// Stand-in for the security service locator: serves the credential store and the directory
// (identity store), one shared instance of each.
package oracle.security.jps.service;

import java.io.File;

import oracle.security.idm.IdentityStore;
import oracle.security.jps.service.credstore.CredStoreException;
import oracle.security.jps.service.credstore.CredentialStore;

public class JpsServiceLocator {

    /** Read by the project's code too; the wallet sits in the folder of the file it names. */
    private static final String CONFIG_PROPERTY = "oracle.security.jps.config";

    private static final JpsServiceLocator LOCATOR = new JpsServiceLocator();

    private final IdentityStore identityStore = new IdentityStore();
    private CredentialStore credentialStore;
    private File credentialFolder;

    public static JpsServiceLocator getServiceLocator() {
        return LOCATOR;
    }

    /**
     * The credential store is reopened (its wallet loaded again) only when the wallet folder has
     * changed since the last lookup; otherwise the same instance is returned.
     */
    public synchronized <T> T lookup(Class<T> service) {
        if (service == IdentityStore.class) {
            return service.cast(identityStore);
        }
        if (service == CredentialStore.class) {
            File folder = walletFolder();
            if (credentialStore == null || !folder.equals(credentialFolder)) {
                try {
                    credentialStore = new CredentialStore(folder);
                } catch (CredStoreException e) {
                    throw new IllegalStateException(e.getMessage(), e);
                }
                credentialFolder = folder;
            }
            return service.cast(credentialStore);
        }
        throw new IllegalArgumentException("no such service: " + service.getName());
    }

    private static File walletFolder() {
        String config = System.getProperty(CONFIG_PROPERTY);
        if (config != null) {
            return new File(config).getAbsoluteFile().getParentFile();
        }
        return new File(System.getProperty("user.dir")).getAbsoluteFile();
    }
}
