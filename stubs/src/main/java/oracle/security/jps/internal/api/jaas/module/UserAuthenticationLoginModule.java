// Stand-in for the JAAS login module: checks name and password against the security provider
// stand-in and, on commit, puts the user principal and one principal per group into the Subject.
package oracle.security.jps.internal.api.jaas.module;

import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import oracle.essbase.security.EssbaseSecurityException;
import oracle.essbase.security.EssbaseSecurityProvider;
import oracle.essbase.security.EssbaseSecurityProviderFactory;
import oracle.essbase.security.EssbaseSubject;
import oracle.essbase.security.Group;
import oracle.essbase.security.UserGroupService;
import weblogic.security.principal.WLSGroupImpl;
import weblogic.security.principal.WLSUserImpl;

public class UserAuthenticationLoginModule implements LoginModule {

    private Subject subject;
    private CallbackHandler handler;
    private String userName;
    private final List<String> groupNames = new ArrayList<>();
    private final List<Principal> added = new ArrayList<>();

    @Override
    public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> sharedState, Map<String, ?> options) {
        this.subject = subject;
        this.handler = handler;
    }

    @Override
    public boolean login() throws LoginException {
        if (handler == null) {
            throw new LoginException("No callback handler for the name and password");
        }
        NameCallback nameCallback = new NameCallback("name: ");
        PasswordCallback passwordCallback = new PasswordCallback("password: ", false);
        try {
            handler.handle(new Callback[] {nameCallback, passwordCallback});
        } catch (IOException | UnsupportedCallbackException e) {
            throw (LoginException) new LoginException(e.getMessage()).initCause(e);
        }
        String name = nameCallback.getName();
        char[] password = passwordCallback.getPassword();
        passwordCallback.clearPassword();

        EssbaseSecurityProvider provider;
        try {
            provider = EssbaseSecurityProviderFactory.getDefaultSecurityProvider();
        } catch (EssbaseSecurityException e) {
            throw (LoginException) new LoginException(e.getMessage()).initCause(e);
        }
        List<String> groups = new ArrayList<>();
        try {
            EssbaseSubject essbaseSubject = provider.getAuthenticationService().authenticateUser(name, password);
            try {
                UserGroupService userGroupService = provider.getUserGroupService();
                for (Group group : userGroupService.getUserMemberOf(userGroupService.findUser(name), true)) {
                    groups.add(group.getName());
                }
            } finally {
                essbaseSubject.release();
            }
        } catch (EssbaseSecurityException e) {
            throw new FailedLoginException(e.getMessage());
        } finally {
            if (password != null) {
                Arrays.fill(password, '\0');
            }
        }
        userName = name;
        groupNames.clear();
        groupNames.addAll(groups);
        return true;
    }

    @Override
    public boolean commit() throws LoginException {
        if (userName == null) {
            return false;
        }
        added.add(new WLSUserImpl(userName));
        for (String group : groupNames) {
            added.add(new WLSGroupImpl(group));
        }
        subject.getPrincipals().addAll(added);
        return true;
    }

    @Override
    public boolean abort() throws LoginException {
        if (userName == null) {
            return false;
        }
        logout();
        return true;
    }

    @Override
    public boolean logout() throws LoginException {
        subject.getPrincipals().removeAll(added);
        added.clear();
        groupNames.clear();
        userName = null;
        return true;
    }
}
