// Stand-in for a credential kept in the credential store.
package oracle.security.jps.service.credstore;

public interface Credential {
}
