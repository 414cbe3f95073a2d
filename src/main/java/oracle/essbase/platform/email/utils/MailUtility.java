package oracle.essbase.platform.email.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import oracle.essbase.platform.email.manager.EmailConfigurationManager;
import oracle.essbase.platform.email.manager.ServerConfiguration;
import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.EssDBException;
import oracle.essbase.platform.util.PlatformSecurityException;
import oracle.essbase.platform.util.StringUtil;

/**
 * Static helpers for mail connection properties, recipient parsing, multipart bodies and JSON
 * conversion.
 */
public class MailUtility {

	private static final int SLEEP_THOUSAND = 1000;

	/**
	 * Shared static state, rebuilt from scratch on every loadPropertyFile call.
	 */
	private static Properties _cachedPropertyFile = null;

	private static CommonLogger LOGGER = CommonLogger.createLogger(MailUtility.class);

	/*
	 * This Method is responsible to return the SMTP and IMAP mail
	 * properties read from the stored configuration.
	 * 
	 * Method Name : loadPropertyFile 
	 *  Arguments : 
	 *              Parameter 
	 *                  Returns : Properties List, or null if fetching failed
	 */
	public static Properties loadPropertyFile() {

		LOGGER.debug("METHOD.ENTERING", new String[] { "loadPropertyFile" });
		
		EmailConfigurationManager emailConfigurationManager = new EmailConfigurationManager();
		// A new instance replaces the old one, so a Properties returned earlier is not changed by
		// this call.
		_cachedPropertyFile = new Properties();
		
		try {
		getSMTPProperties(emailConfigurationManager);		
		getIMAPProperties(emailConfigurationManager);
		}
		catch (EssDBException | PlatformSecurityException exception) {
			LOGGER.error("Exception occured while fetching details from database.");
			LOGGER.error(exception);
			_cachedPropertyFile.clear();;
			_cachedPropertyFile = null;
		}

		LOGGER.debug("METHOD.EXITING", new String[] { "loadPropertyFile" });

		return _cachedPropertyFile;
	}

	/**
	 * Utility function that adds properties to the property file which would be
	 * fetched from the database.
	 * 
	 * @param propertyKey
	 *            Property key which needs to be set in the property file for
	 *            the given property value
	 * @param propertyValue
	 *            Property value for the given propertyKey
	 */
	private static void addPropertyToCachedPropertyFile(final String propertyKey, final Object propertyValue) {
		
		// Blank keys and null values are skipped, so an unset field adds no entry. Some values are
		// Integer or Boolean, and Properties.getProperty returns null for those; read them with
		// get.
		if (hasContent(propertyKey) && null != propertyValue) {

			_cachedPropertyFile.put(propertyKey, propertyValue);
		}
	}
	
	private static void getSMTPProperties(EmailConfigurationManager emailConfigurationManager) throws PlatformSecurityException, EssDBException {
		
		ServerConfiguration smtpDetails = emailConfigurationManager.getSMTPDetails();
		if ( null == smtpDetails ) {
			return;
		}
		
		addPropertyToCachedPropertyFile("mail.smtp.host", smtpDetails.getHost());
		addPropertyToCachedPropertyFile("mail.smtp.port", smtpDetails.getPort());
		addPropertyToCachedPropertyFile("mail.smtp.user", smtpDetails.getUser());
		addPropertyToCachedPropertyFile("mail.smtp.password", smtpDetails.getPassword());
		// SSL from the first byte on the server port; the socket factory port always matches
		// mail.smtp.port.
		addPropertyToCachedPropertyFile("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		addPropertyToCachedPropertyFile("mail.smtp.socketFactory.port", smtpDetails.getPort());
		addPropertyToCachedPropertyFile("mail.smtp.ssl.enable", true);
		addPropertyToCachedPropertyFile("mail.smtp.auth", true);
		// The server's certificate must name the configured host.
		addPropertyToCachedPropertyFile("mail.smtp.ssl.checkserveridentity", true);
		
		// A failed SSL connection is not retried over a plain socket.
		addPropertyToCachedPropertyFile("mail.smtp.socketFactory.fallback", false);
		// Value in milliseconds: 5000 is a five second socket read timeout.
		addPropertyToCachedPropertyFile("mail.smtp.timeout", 5000);
	}
	
	private static void getIMAPProperties(EmailConfigurationManager emailConfigurationManager) throws EssDBException, PlatformSecurityException {
		
		ServerConfiguration imapDetails = emailConfigurationManager.getIMAPDetails();
		if ( null == imapDetails ) {
			return;
		}
		
		addPropertyToCachedPropertyFile("mail.imap.host", imapDetails.getHost());
		addPropertyToCachedPropertyFile("mail.imap.port", imapDetails.getPort());
		addPropertyToCachedPropertyFile("mail.imap.user", imapDetails.getUser());
		addPropertyToCachedPropertyFile("mail.imap.password", imapDetails.getPassword());
		addPropertyToCachedPropertyFile("mail.imap.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		addPropertyToCachedPropertyFile("mail.imap.ssl.checkserveridentity", true);
		// A failed SSL connection is not retried over a plain socket.
		addPropertyToCachedPropertyFile("mail.imap.socketFactory.fallback", false);
		
		// These three keys are not JavaMail settings; they carry the IMAP folder, message action
		// and archive location to code reading this Properties.
		addPropertyToCachedPropertyFile("mailboxfolder", imapDetails.getFolder());
		addPropertyToCachedPropertyFile("mailAction", imapDetails.getMessageAction());
		addPropertyToCachedPropertyFile("archiveFolderName", imapDetails.getMessageLocation());
	}

	
	/**
	 * Get an array of recipient addresses
	 * 
	 * @param emailAddress
	 *            The comma separated email address(es) to construct an address array.
	 * @return If emailAddress contains a single email address, a single element
	 *         array is returned. If emailAddress contains a comma separated list of
	 *         email addresses, a multi-element array is returned.
	 * @throws AddressException 
	 */
	public static Address[] getRecipients(final String emailAddress) throws AddressException {

		LOGGER.debug("METHOD.ENTERING.ARGUMENTS", new String[] { "getRecipients", StringUtil.convertToString(emailAddress) });


		String[] emails = emailAddress.split(",");
		InternetAddress[] addressArray = new InternetAddress[emails.length];
		for (int i = 0; i < emails.length; i++) {
			InternetAddress emailAddressVal = new InternetAddress(emails[i]);
			// validate applies stricter checks than the constructor; the first entry that fails
			// aborts the whole list with AddressException.
			emailAddressVal.validate();
			addressArray[i] = new InternetAddress(emails[i]);
		}
		LOGGER.debug("METHOD.EXITING", new String[] { "getRecipients" });
		
		return addressArray;

	}

	/**
	 * Constructs an multipart for the given attachment file.
	 * 
	 * @param attachmentFile
	 *            The attachment file
	 * @param body
	 *            Optional HTML body added as a further part
	 * @return {@link Multipart}
	 * @throws MessagingException
	 */
	public static Multipart getAttachments(final File attachmentFile,String body) throws MessagingException {

		LOGGER.debug("METHOD.ENTERING", new String[] { "getAttachments" });

		// // Attachments for the mail
		FileDataSource fileDataSource = new FileDataSource(attachmentFile);
		MimeBodyPart filemimeBodyPart = new MimeBodyPart();
		filemimeBodyPart.setDataHandler(new DataHandler(fileDataSource));
		filemimeBodyPart.setFileName(fileDataSource.getName());

		Multipart mp = new MimeMultipart();
		mp.addBodyPart(filemimeBodyPart);
		if (hasContent(body)) {
            MimeBodyPart contentPart = new MimeBodyPart();
            contentPart.setContent(body, "text/html; charset=UTF-8");
            mp.addBodyPart(contentPart);
        }
		LOGGER.debug("METHOD.EXITING", new String[] { "getAttachments" });

		return mp;
	}

	/**
	 * Sleeps for one second.
	 */
	public static void appendSleep() {

		try {
			// An interrupt is logged and the method returns early; the thread's interrupt status
			// is set again.
			Thread.sleep(SLEEP_THOUSAND);
		} catch (InterruptedException e) {
			LOGGER.error(e);
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * This method checks for the content of the passed parameter. <br>
	 * For e.g. - if user passes a name as XYZ, then hasContent(XYZ) will return
	 * true <br>
	 * if user passes null, an empty string or only whitespace, it will
	 * return false <br>
	 * 
	 * @param paramName
	 * @return true if the param is not null and not blank, false otherwise
	 */
	public static boolean hasContent(String paramName) {
		// Whitespace-only text counts as empty: "  " returns false.
		if (null == paramName || paramName.trim().length() <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * Any address InternetAddress rejects yields false; AddressException never escapes this
	 * method.
	 */
	public static boolean isValidEmailAddress(String emailAddress) {

		LOGGER.debug("METHOD.ENTERING.ARGUMENTS", new String[] { "isValidEmailAddress", StringUtil.convertToString(emailAddress) });

		boolean isValid = true;
		try {
			InternetAddress emailAddr = new InternetAddress(emailAddress);
			emailAddr.validate();
		} catch (AddressException ex) {
			isValid = false;
		}

		LOGGER.debug("METHOD.EXITING.RETURN",
				new String[] { "isValidEmailAddress", StringUtil.convertToString(isValid) });

		return isValid;
	}
	
	/**
	 * Writes pretty-printed JSON. On IOException the error is logged and whatever was written so
	 * far is returned, possibly an empty string.
	 */
	public static <T> String marshalToJSON(T objectToMarshal) {

		LOGGER.debug("METHOD.ENTERING", new String[] { "marshalToJSON" });

		StringWriter stringWriter = null;
		ObjectMapper jacksonJSONMapper = new ObjectMapper();
		try {

			stringWriter = new StringWriter();
			jacksonJSONMapper.writerWithDefaultPrettyPrinter().writeValue(stringWriter, objectToMarshal);

		} catch (IOException ioException) {
			LOGGER.error(ioException);
		}

		LOGGER.debug("METHOD.EXITING", new String[] { "marshalToJSON" });

		return stringWriter.toString();
	}

	/**
	 * Always parses into ServerConfiguration, whatever the JSON holds. Jackson parse errors are
	 * IOExceptions, so malformed input returns null.
	 */
	public static Object unmarshalToObject(String jsonString) {

		LOGGER.debug("METHOD.ENTERING", new String[] { "unmarshalToObject" });

		ObjectMapper objectMapper = new ObjectMapper();
		ServerConfiguration unmarshalledObject = null;
		try {

			unmarshalledObject = objectMapper.readValue(new StringReader(jsonString), ServerConfiguration.class);

		} catch (IOException ioException) {
			LOGGER.error(ioException);
		}

		LOGGER.debug("METHOD.EXITING", new String[] { "unmarshalToObject" });

		return unmarshalledObject;
	}

}
