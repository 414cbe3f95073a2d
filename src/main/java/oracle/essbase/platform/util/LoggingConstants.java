/*
 * Declares shared string constants, each valued exactly as its own name, for invalid email and
 * empty port, user, host, PWD or request input.
 */
package oracle.essbase.platform.util;

public interface LoggingConstants {
    
    String INVALID_USER_EMAIL = "INVALID_USER_EMAIL";
    String INVALID_EMPTY_PORT = "INVALID_EMPTY_PORT";
    String INVALID_EMPTY_USER = "INVALID_EMPTY_USER";
    String INVALID_EMPTY_HOST = "INVALID_EMPTY_HOST";
    String INVALID_EMPTY_PWD = "INVALID_EMPTY_PWD";
    String INVALID_EMPTY_REQUEST = "INVALID_EMPTY_REQUEST";
}
