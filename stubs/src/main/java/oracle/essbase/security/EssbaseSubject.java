// Stand-in for the security provider's logged-in subject: a user name and a token that stays live
// until release().
package oracle.essbase.security;

public class EssbaseSubject {

    private final SecurityStore store;
    private final String userName;
    private final String token;

    EssbaseSubject(SecurityStore store, String userName, String token) {
        this.store = store;
        this.userName = userName;
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    /** Ends the login: the token is no longer accepted by authenticateToken. */
    public void release() {
        synchronized (store) {
            store.tokens.remove(token);
        }
    }

    @Override
    public String toString() {
        return userName;
    }
}
