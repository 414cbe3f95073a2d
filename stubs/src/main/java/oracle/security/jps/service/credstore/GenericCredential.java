// Stand-in for a generic credential: one value, kept as a String.
package oracle.security.jps.service.credstore;

public class GenericCredential implements Credential {

    private final String value;

    GenericCredential(String value) {
        this.value = value;
    }

    public Object getCredential() {
        return value;
    }
}
