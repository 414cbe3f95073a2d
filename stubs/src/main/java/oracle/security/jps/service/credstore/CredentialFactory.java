// Stand-in for the credential store's factory of credentials.
package oracle.security.jps.service.credstore;

public class CredentialFactory {

    /** The value is kept as its String form, as the wallet file holds it. */
    public static GenericCredential newGenericCredential(Object value) {
        return new GenericCredential(String.valueOf(value));
    }

    public static PasswordCredential newPasswordCredential(String name, char[] password) {
        return new PasswordCredential(name, password);
    }
}
