package oracle.essbase.platform.util;

/**
 * Unchecked exception signalling unauthorized access, with a message
 * resolved from the logger's resource bundle.
 */
public class PlatformUnauthorizedAccessException extends RuntimeException {

    private static final CommonLogger LOGGER = CommonLogger.createLogger(PlatformSecurityException.class);

    public PlatformUnauthorizedAccessException(Throwable cause, String messageKey, String... args) {
        // Example: a pattern "{0} denied" with args {"u1"} gives "u1 denied". The cause is kept
        // for the stack trace.
        super(LOGGER.getFormattedMessage(messageKey, args), cause);
    }

    public PlatformUnauthorizedAccessException(Throwable cause) {
        // Without a key, the message is derived from cause as RuntimeException(Throwable) does.
        super(cause);
    }

    public PlatformUnauthorizedAccessException(String messageKey, String... args) {
        super(LOGGER.getFormattedMessage(messageKey, args));
    }
}
