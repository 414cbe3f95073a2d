// Stand-in for the security provider's checked exception.
package oracle.essbase.security;

public class EssbaseSecurityException extends Exception {

    private static final long serialVersionUID = 1L;

    public EssbaseSecurityException(String message) {
        super(message);
    }

    public EssbaseSecurityException(Throwable cause) {
        super(cause);
    }
}
