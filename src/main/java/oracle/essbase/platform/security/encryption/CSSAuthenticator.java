/*
 * Declares an empty class with no fields or methods.
 */
package oracle.essbase.platform.security.encryption;

public class CSSAuthenticator {
}
