// Stand-in for the login-module kinds of the JAAS login factory.
package oracle.security.jps.internal.api.jaas.module;

public enum JpsLoginModuleType {
    USER_AUTHENTICATION
}
