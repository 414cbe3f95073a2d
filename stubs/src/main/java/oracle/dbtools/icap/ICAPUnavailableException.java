// Stand-in for the ICAP client library's exception: nothing answers at the scanner's host and port.
package oracle.dbtools.icap;

public class ICAPUnavailableException extends Exception {

    private static final long serialVersionUID = 1L;

    public ICAPUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
