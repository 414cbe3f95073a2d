/*
 * Checks a server configuration field by field and throws EmailServiceException with a message key
 * for the first failing check. The order is host, user, password, port, then the user as an email
 * address.
 */
package oracle.essbase.platform.email.manager;

import oracle.essbase.platform.email.utils.EmailServiceException;
import oracle.essbase.platform.email.utils.MailUtility;

/**
 * 
 * This class validates configuration for IMAP and SMTP server
 * 
 *
 */

public class EmailServiceValidator {

	public static boolean validate(ServerConfiguration serverConfiguration)
			throws EmailServiceException {

		// A null configuration fails here with NullPointerException, and the method never returns
		// false.
		if (!MailUtility.hasContent(serverConfiguration.getHost())) {
			throw new EmailServiceException("INVALID_EMPTY_HOST");
		} else if (!MailUtility.hasContent(serverConfiguration.getUser())) {
			throw new EmailServiceException("INVALID_EMPTY_USER");
		} else if (!MailUtility
				.hasContent(serverConfiguration.getPassword())) {
			throw new EmailServiceException("INVALID_EMPTY_PWD");
		} else if (serverConfiguration.getPort() == null) {
			throw new EmailServiceException("INVALID_EMPTY_PORT");
		} else if (!MailUtility.isValidEmailAddress(serverConfiguration
				.getUser())) {
			throw new EmailServiceException("INVALID_USER_EMAIL");
		}

		return true;
	}

}
