package oracle.essbase.platform.email;

import java.io.File;

import javax.mail.Message;

import oracle.essbase.platform.email.connection.MailConnectorDelegate;
import oracle.essbase.platform.email.objects.MailPayLoad;
import oracle.essbase.platform.email.utils.MailUtility;
import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.StringUtil;

/**
 * mail helper to handle mail related functionalities 
 */
public class EmailCommunicatorImpl implements EmailCommunicator {
	
	/** email communicator logger*/
	private static CommonLogger LOGGER = CommonLogger.createLogger(EmailCommunicatorImpl.class);

	/**
	 * sending methods
	 * @param toMailAddress email address to whom to send which are separated by comma
	 * @param ccEmailAddress cc email addresses
	 * @param bccEmailAddress bcc email address
	 * @param SubjectText subject of an email
	 * @param EmailText email itself
	 * @param attachFile file which need to attached
	 * @return boolean, if mail send success return true false otherwise
	 */
	@Override
	public boolean send(String toMailAddress, String ccEmailAddress, String bccEmailAddress, String SubjectText,
			String EmailText, File attachFile) {

		LOGGER.info("METHOD.ENTERING", new String[] { "send" });
		// Logs the full body and all addresses at debug level.
		LOGGER.debug("ToMailAddress - [" + toMailAddress + "] ccEmailAddress - [" + ccEmailAddress
				+ "] bccEmailAddress - [" + bccEmailAddress + "] subject - [" + SubjectText + "] mailContent - ["
				+ EmailText + "]");
		// With no recipients at all, false is returned without building a payload or touching the
		// mail server.
		if (!MailUtility.hasContent(toMailAddress) && !MailUtility.hasContent(ccEmailAddress)
				&& !MailUtility.hasContent(bccEmailAddress)) {
			return false;
		}

		// Every field is copied as given, including nulls. MailConnector.sendMail skips an empty
		// subject and empty recipient fields, and turns a null body into an empty one.
		MailPayLoad mailPayLoad = new MailPayLoad();
		mailPayLoad.setToEmailAddress(toMailAddress);
		mailPayLoad.setCcEmailAddress(ccEmailAddress);
		mailPayLoad.setBccEmailAddress(bccEmailAddress);
		mailPayLoad.setSubject(SubjectText);
		mailPayLoad.setMailContent(EmailText);
		mailPayLoad.setAttachmentFile(attachFile);

		// A false result means the send failed; exceptions during sending are caught further down
		// and reported as false.
		boolean isMailSend = MailConnectorDelegate.getInstance().sendEmail(mailPayLoad);
		LOGGER.info("METHOD.EXITING.RETURN", new String[] { "send", StringUtil.convertToString(isMailSend) });

		return isMailSend;
	}
	
	@Override
	public Message[] receive() {
		LOGGER.info("METHOD.ENTERING", new String[] { "receive" });
		Message[] messagesArray = MailConnectorDelegate.getInstance().recieveEmail();
		LOGGER.info("METHOD.EXITING", new String[] { "receive" });
		return messagesArray;
	}
}
