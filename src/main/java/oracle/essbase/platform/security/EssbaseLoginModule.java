/*
 * Authenticates a user name and password through the JPS login module factory and returns the
 * resulting JAAS Subject. A USER_AUTHENTICATION login context is built around a fresh Subject,
 * with a callback handler that carries the credentials. Any failure, including a missing factory
 * or context, is wrapped in a PlatformSecurityException.
 */
package oracle.essbase.platform.security;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.ExceptionUtil;
import oracle.essbase.platform.util.PlatformSecurityException;
import oracle.security.jps.internal.api.jaas.module.JpsLoginModuleFactory;
import oracle.security.jps.internal.api.jaas.module.JpsLoginModuleType;
import oracle.security.jps.internal.common.callback.JpsCallbackHandler;

public class EssbaseLoginModule {
	private static CommonLogger LOGGER = CommonLogger.createLogger(EssbaseLoginModule.class);

	public static Subject login(String username, String password) throws PlatformSecurityException {

		LOGGER.debug("METHOD.ENTERING", new String[] { "login" });
		Subject essbaseSubject = new Subject();
		try {
			JpsLoginModuleFactory loginModuleFactory = JpsLoginModuleFactory.getLoginModuleFactory();
			if (loginModuleFactory != null) {
				LoginContext loginContext = null;
				loginContext = loginModuleFactory.getLoginContext(JpsLoginModuleType.USER_AUTHENTICATION, essbaseSubject,
						new JpsCallbackHandler(username, password.toCharArray()));

				if (loginContext != null) {
					loginContext.login();
					// The subject is read back from the context after login, so the returned
					// object is the one the login context holds.
					essbaseSubject = loginContext.getSubject();
					LOGGER.debug("METHOD.EXITING.RETURN", new String[] { "login", essbaseSubject.toString()});
				} else {
					// A plain Exception is thrown so that the catch below wraps it the same way as
					// JPS errors.
					throw new Exception("Can't get Authentication context");
				}
			} else {
				throw new Exception("Can't get JpsLoginModuleFactory");
			}
		} catch (Exception e) {
			ExceptionUtil.logAndThrow(new PlatformSecurityException(e));
		}

		return essbaseSubject;
	}
}
