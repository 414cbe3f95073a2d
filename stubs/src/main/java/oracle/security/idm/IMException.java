// Stand-in for the directory's checked exception.
package oracle.security.idm;

public class IMException extends Exception {

    public IMException(String message) {
        super(message);
    }
}
