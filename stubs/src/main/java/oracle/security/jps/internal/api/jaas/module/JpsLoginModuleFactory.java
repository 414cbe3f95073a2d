// Stand-in for the JAAS login factory: a LoginContext with a programmatic configuration naming
// UserAuthenticationLoginModule, so no JAAS configuration file is needed.
package oracle.security.jps.internal.api.jaas.module;

import java.util.Collections;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public class JpsLoginModuleFactory {

    private static final JpsLoginModuleFactory INSTANCE = new JpsLoginModuleFactory();

    private static final Configuration CONFIGURATION = new Configuration() {
        @Override
        public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
            return new AppConfigurationEntry[] {
                new AppConfigurationEntry(UserAuthenticationLoginModule.class.getName(),
                    AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Collections.<String, Object>emptyMap())
            };
        }
    };

    public static JpsLoginModuleFactory getLoginModuleFactory() {
        return INSTANCE;
    }

    /** The callback handler supplies name and password (a JpsCallbackHandler). */
    public LoginContext getLoginContext(JpsLoginModuleType type, Subject subject, CallbackHandler handler) throws LoginException {
        return new LoginContext(type.name(), subject != null ? subject : new Subject(), handler, CONFIGURATION);
    }
}
