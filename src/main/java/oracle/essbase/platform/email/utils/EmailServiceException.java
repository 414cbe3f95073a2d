package oracle.essbase.platform.email.utils;

import oracle.essbase.platform.util.CommonLogger;

/**
 * EmailServiceException extending Exception class is being defined.
 *
 */
@SuppressWarnings("serial")
public class EmailServiceException extends Exception {
	
	private static final CommonLogger LOG = CommonLogger.createLogger(EmailServiceException.class);
	
	/**
	 * The message is looked up as a key in the logger's message catalog; if no text is found, the
	 * key itself becomes the message.
	 */
	private static String getMessageFromLogger(String message) {
		return LOG.getMessage(message) != null ? LOG.getMessage(message) : message;
		
	}

	/**
	 * EmailServiceException constructor 
	 */
	public EmailServiceException() {
		super();
	}
	
	/**
	 * EmailServiceException constructor with message as parameter.
	 * @param message
	 */
	public EmailServiceException(String message) {
		// Only this constructor translates the message; the (String, Throwable) constructor keeps
		// it unchanged.
		super(getMessageFromLogger(message));
	}

	/**
	 * EmailServiceException constructor with parameter.
	 * @param exception
	 */
	public EmailServiceException(EmailServiceException exception) {
		// The wrapped exception becomes the cause, and this exception's message is taken from
		// cause.toString().
		super(exception);
	}
	
	/**
	 * EmailServiceException constructor with parameters.
	 * @param message
	 * @param exception
	 */
	public EmailServiceException(String message, Throwable exception) {
		super(message, exception);
	}
	
	/**
	 * EmailServiceException constructor with parameter.
	 * @param exception
	 */
	public EmailServiceException(Throwable exception) {
		super(exception);
	}
}
