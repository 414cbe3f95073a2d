/*
 * Checked exception that either wraps another exception or carries a message that
 * CommonLogger.getFormattedMessage builds from a message key and string arguments, before the
 * superclass constructor runs.
 */
package oracle.essbase.platform.util;

public class PlatformSecurityException extends Exception {
    
    private static final CommonLogger LOGGER  = CommonLogger.createLogger(PlatformSecurityException.class);
    
    private static final long serialVersionUID = 1L;

    public PlatformSecurityException() {
        super();
    }

    public PlatformSecurityException(Exception e) {
        super(e);
    }


    public PlatformSecurityException(String messageKey, String... args) {
        super(LOGGER.getFormattedMessage(messageKey, args));
    }
}
