// Stand-in for the credential store's checked exception.
package oracle.security.jps.service.credstore;

import oracle.security.jps.JpsException;

public class CredStoreException extends JpsException {

    public CredStoreException(String message) {
        super(message);
    }

    public CredStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
