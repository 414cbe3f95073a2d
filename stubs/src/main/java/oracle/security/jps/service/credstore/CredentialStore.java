// Stand-in for the file-based credential store: maps of credentials kept in memory and written
// to a plain JSON wallet file (cwallet.sso) by persist().
package oracle.security.jps.service.credstore;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

public class CredentialStore {

    private static final String WALLET_FILE = "cwallet.sso";

    private static final ObjectMapper JSON = new ObjectMapper();

    private final File wallet;
    private final Map<String, Map<String, Credential>> maps = new TreeMap<>();

    /** Opens the store of the wallet in the given folder, loading the wallet when it exists. */
    public CredentialStore(File folder) throws CredStoreException {
        wallet = new File(folder, WALLET_FILE);
        if (wallet.isFile()) {
            load();
        }
    }

    public synchronized boolean containsMap(String mapName) {
        return maps.containsKey(mapName);
    }

    public synchronized void deleteCredentialMap(String mapName) throws CredStoreException {
        if (maps.remove(mapName) == null) {
            throw new CredStoreException("no credential map " + mapName);
        }
    }

    public synchronized void setCredential(String mapName, String key, Credential credential) throws CredStoreException {
        if (credential == null) {
            throw new CredStoreException("no credential given for " + mapName + "/" + key);
        }
        maps.computeIfAbsent(mapName, m -> new TreeMap<>()).put(key, credential);
    }

    /** A copy of the named map, or null when the store has no such map. */
    public synchronized CredentialMap getCredentialMap(String mapName) {
        Map<String, Credential> map = maps.get(mapName);
        return map == null ? null : new CredentialMap(map);
    }

    public synchronized Set<String> getMapNames() {
        return Set.copyOf(maps.keySet());
    }

    /** Writes every map to the wallet file: {map: {key: {"type": "generic", "value": ...} or {"type": "password", "name": ..., "password": ...}}}. */
    public synchronized void persist() throws CredStoreException {
        Map<String, Map<String, Map<String, String>>> out = new TreeMap<>();
        maps.forEach((mapName, map) -> {
            Map<String, Map<String, String>> entries = new TreeMap<>();
            map.forEach((key, credential) -> entries.put(key, toJson(credential)));
            out.put(mapName, entries);
        });
        try {
            // The security services' real credential store keeps cwallet.sso as an auto-login
            // wallet in a binary format, while this stub writes JSON here and reads only JSON in
            // load(). A wallet written by one of them therefore cannot be opened by the other.
            JSON.writerWithDefaultPrettyPrinter().writeValue(wallet, out);
        } catch (IOException e) {
            throw new CredStoreException("cannot write wallet " + wallet, e);
        }
    }

    private void load() throws CredStoreException {
        Map<String, Map<String, Map<String, String>>> in;
        try {
            in = JSON.readValue(wallet, new TypeReference<Map<String, Map<String, Map<String, String>>>>() { });
        } catch (IOException e) {
            throw new CredStoreException("cannot read wallet " + wallet, e);
        }
        for (Map.Entry<String, Map<String, Map<String, String>>> map : in.entrySet()) {
            Map<String, Credential> credentials = new TreeMap<>();
            for (Map.Entry<String, Map<String, String>> entry : map.getValue().entrySet()) {
                credentials.put(entry.getKey(), fromJson(entry.getValue()));
            }
            maps.put(map.getKey(), credentials);
        }
    }

    private static Map<String, String> toJson(Credential credential) {
        Map<String, String> json = new TreeMap<>();
        if (credential instanceof PasswordCredential) {
            PasswordCredential password = (PasswordCredential) credential;
            json.put("type", "password");
            json.put("name", password.getName());
            json.put("password", new String(password.getPassword()));
        } else {
            json.put("type", "generic");
            json.put("value", String.valueOf(((GenericCredential) credential).getCredential()));
        }
        return json;
    }

    private Credential fromJson(Map<String, String> json) throws CredStoreException {
        String type = json.get("type");
        if ("generic".equals(type)) {
            return new GenericCredential(json.get("value"));
        }
        if ("password".equals(type)) {
            return new PasswordCredential(json.get("name"), json.get("password").toCharArray());
        }
        throw new CredStoreException("unknown credential type " + type + " in wallet " + wallet);
    }
}
