// Stand-in for the security provider's authentication service: logs a user in and hands out a token.
package oracle.essbase.security;

import java.util.Arrays;

import javax.security.auth.Subject;

import oracle.essbase.security.utils.SecurityUtils;

public class AuthenticationService {

    private final SecurityStore store;

    AuthenticationService(SecurityStore store) {
        this.store = store;
    }

    /** The host has already authenticated the Subject; its user principal must be a known user. */
    public EssbaseSubject authenticateSubject(Subject subject) throws EssbaseSecurityException {
        String name = SecurityUtils.getUserName(subject);
        if (name == null) {
            throw new EssbaseSecurityException("The subject holds no user principal");
        }
        synchronized (store) {
            return store.issueToken(store.user(name).name);
        }
    }

    public EssbaseSubject authenticateUser(String name, char[] password) throws EssbaseSecurityException {
        synchronized (store) {
            SecurityStore.UserRecord user = name == null ? null : store.users.get(name);
            if (user == null || password == null || !Arrays.equals(user.password, password)) {
                throw new EssbaseSecurityException("Invalid user name or password");
            }
            return store.issueToken(user.name);
        }
    }

    /** The live subject of a token that was issued and not yet released. */
    public EssbaseSubject authenticateToken(String token) throws EssbaseSecurityException {
        synchronized (store) {
            EssbaseSubject subject = token == null ? null : store.tokens.get(token);
            if (subject == null || !store.users.containsKey(subject.getUserName())) {
                throw new EssbaseSecurityException("The token is not valid");
            }
            return subject;
        }
    }
}
