// Stand-in for one named map of the credential store: credentials by key.
package oracle.security.jps.service.credstore;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class CredentialMap {

    private final Map<String, Credential> credentials;

    CredentialMap(Map<String, Credential> credentials) {
        this.credentials = new TreeMap<>(credentials);
    }

    public Set<String> keySet() {
        return credentials.keySet();
    }

    public Credential getCredential(String key) {
        return credentials.get(key);
    }
}
