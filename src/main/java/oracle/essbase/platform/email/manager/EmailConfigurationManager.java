/*
 * Stores one SMTP and one IMAP server configuration as JSON in the ESSBASE_PLATFORM_OBJECTS table,
 * keyed by the TYPE column, and keeps a static in-memory copy of each. The add methods validate
 * the input. Then create encrypts the password, serializes the object, and updates or inserts the
 * row in one transaction. get reads the row back, unmarshals it and decrypts the password. Every
 * add or delete clears the matching cache and calls MailConnector's termination callback, so the
 * next read goes to the database.
 */
package oracle.essbase.platform.email.manager;

import java.io.ByteArrayInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.essbase.platform.db.DBQuery;
import oracle.essbase.platform.db.DBTransaction;
import oracle.essbase.platform.email.connection.MailConnector;
import oracle.essbase.platform.email.utils.EmailServiceException;
import oracle.essbase.platform.email.utils.MailUtility;
import oracle.essbase.platform.security.session.Session;
import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.EssDBException;
import oracle.essbase.platform.util.PlatformSecurityException;
import oracle.essbase.security.utils.SecurityUtils;

@SuppressWarnings("deprecation")
public class EmailConfigurationManager {

	private static final String SMTP_TYPE = "EMAIL_SMTP";
	private static final String IMAP_TYPE = "EMAIL_IMAP";
	private static final CommonLogger LOGGER = CommonLogger.createLogger(EmailConfigurationManager.class);
	private static final String GET_SERVER_DETAIL_JSON = "SELECT UTL_RAW.CAST_TO_VARCHAR2(VALUE) FROM ESSBASE_PLATFORM_OBJECTS WHERE TYPE=?";
	private static final String ADD_SERVER_DETAIL = "INSERT INTO ESSBASE_PLATFORM_OBJECTS (USER_ID,TYPE,VALUE) VALUES (?,?,?)";
	private static final String UPDATE_SERVER_DETAIL = "UPDATE ESSBASE_PLATFORM_OBJECTS SET VALUE = ? WHERE TYPE = ?";
	private static final String DELETE_SERVER_DETAIL = "DELETE FROM ESSBASE_PLATFORM_OBJECTS WHERE TYPE=?";
	/**
	 * Shared by all instances because it is static. Null means not loaded, and it stays null while
	 * no row exists, so each read then queries the database again.
	 */
	private static ServerConfiguration cachedSMTPServerConfiguration = null;
	private static ServerConfiguration cachedIMAPServerConfiguration = null;

	public boolean addSMTPDetail(ServerConfiguration smtpAddServerConfiguration)
			throws EmailServiceException, PlatformSecurityException {
		LOGGER.debug("METHOD.ENTERING", "addSMTPDetail");

		boolean addSMTPFlag = false;
		// Validate SMTP configuration
		if (EmailServiceValidator.validate(smtpAddServerConfiguration)) {

			// validate either returns true or throws, so a false result here comes only from
			// create catching a database error. The session user id is stored only when a new row
			// is inserted.
			addSMTPFlag = create(Session.getSession().getUser().getId(), SMTP_TYPE,
					smtpAddServerConfiguration);
			// Cleared even when create returned false, which forces the next read to reload from
			// the database.
			cachedSMTPServerConfiguration = null;
			MailConnector.getIntance().onProcessTerminationListener();
		}
		LOGGER.debug("METHOD.EXITING", "addSMTPDetail");
		return addSMTPFlag;
	}

	public boolean addIMAPDetail(ServerConfiguration imapAddServerConfiguration)
			throws EmailServiceException, PlatformSecurityException {
		LOGGER.debug("METHOD.ENTERING", "addIMAPDetail");

		boolean addIMAPFlag = false;
		if (EmailServiceValidator.validate(imapAddServerConfiguration)) {

			addIMAPFlag = create(Session.getSession().getUser().getId(), IMAP_TYPE,
					imapAddServerConfiguration);
			cachedIMAPServerConfiguration = null;
			// Same order as addSMTPDetail: write, clear the cache, then notify MailConnector.
			MailConnector.getIntance().onProcessTerminationListener();
		}
		LOGGER.debug("METHOD.EXITING", "addIMAPDetail");
		return addIMAPFlag;
	}

	public ServerConfiguration getSMTPDetails() throws PlatformSecurityException, EssDBException {
		LOGGER.debug("METHOD.ENTERING", "getSMTPDetails");
		if(cachedSMTPServerConfiguration!=null){
			// Each caller gets the same cached object, whose password is already decrypted, so
			// changes made to it are seen by later callers.
			return cachedSMTPServerConfiguration;
		}
		LOGGER.debug("cachedSMTPServerConfiguration is null. Going to fetch from db.");
		cachedSMTPServerConfiguration = get(SMTP_TYPE);
		LOGGER.debug("METHOD.EXITING", "getSMTPDetails");
		return cachedSMTPServerConfiguration;
	}

	public ServerConfiguration getIMAPDetails() throws EssDBException, PlatformSecurityException {
		LOGGER.debug("METHOD.ENTERING", "getIMAPDetails");
		if(cachedIMAPServerConfiguration!=null){
			return cachedIMAPServerConfiguration;
		}
		LOGGER.debug("cachedIMAPServerConfiguration is null. Going to fetch from db.");
		cachedIMAPServerConfiguration = get(IMAP_TYPE);
		LOGGER.debug("METHOD.EXITING", "getIMAPDetails");
		return cachedIMAPServerConfiguration;
	}

	public void deleteSMTPDetails() throws PlatformSecurityException, EssDBException {
		LOGGER.debug("METHOD.ENTERING", "deleteSMTPDetails");
		delete(SMTP_TYPE);
		cachedSMTPServerConfiguration = null;
		// Runs only after the delete succeeded, because if delete throws, neither the cache nor
		// MailConnector is touched.
		MailConnector.getIntance().onProcessTerminationListener();
		LOGGER.debug("METHOD.EXITING", "deleteSMTPDetails");
	}

	public void deleteIMAPDetails() throws PlatformSecurityException, EssDBException {
		LOGGER.debug("METHOD.ENTERING", "deleteIMAPDetails");
		delete(IMAP_TYPE);
		cachedIMAPServerConfiguration = null;
		MailConnector.getIntance().onProcessTerminationListener();
		LOGGER.debug("METHOD.EXITING", "deleteIMAPDetails");
	}

	private synchronized void delete(final String type) throws EssDBException {

		LOGGER.debug("METHOD.ENTERING", "delete");
		DBTransaction dbTransaction = new DBTransaction() {

			@Override
			protected void process() throws SQLException, EssDBException {

				// Removes every row of this type. Deleting a type with no row updates zero rows
				// and raises no error here.
				PreparedStatement psDel = getConnection().prepareStatement(DELETE_SERVER_DETAIL);
				psDel.setString(1, type);
				psDel.executeUpdate();
			}

		};
		dbTransaction.execute();
		LOGGER.debug("METHOD.EXITING", "delete");
	}

	private synchronized boolean create(final String user_id, final String type,
			final ServerConfiguration smtpConfiguration) {
		LOGGER.debug("METHOD.ENTERING", "create");
		boolean flag = false;

		// Encrypts in place, so the caller's object holds the encoded password after this call,
		// and the JSON below carries only that form.
		encryptPassword(smtpConfiguration);

		final String serverConfigurationJSON = MailUtility.marshalToJSON(smtpConfiguration);

		DBTransaction dbTransaction = new DBTransaction() {

			@Override
			protected void process() throws SQLException, EssDBException {

				// Update the stored record if one exists for this type, otherwise insert it
				ServerConfiguration serverConfiguration = EmailConfigurationManager.this.get(type);
				// get re-enters this instance's lock, which Java allows because synchronized is
				// reentrant. It also decrypts the stored password, but only whether it returned
				// null is used here.
				if (serverConfiguration != null) {

					PreparedStatement psUpdate = getConnection().prepareStatement(UPDATE_SERVER_DETAIL);
					// getBytes uses the platform default charset. USER_ID is left unchanged on
					// update.
					psUpdate.setBlob(1, new ByteArrayInputStream(serverConfigurationJSON.getBytes()));
					psUpdate.setString(2, type);
					psUpdate.executeUpdate();
					LOGGER.debug("Record has been updated");
				} else {

					PreparedStatement psAdd = getConnection().prepareStatement(ADD_SERVER_DETAIL);
					psAdd.setString(1, user_id);
					psAdd.setString(2, type);
					psAdd.setBlob(3, new ByteArrayInputStream(serverConfigurationJSON.getBytes()));
					psAdd.executeUpdate();
					LOGGER.debug("Record has been created");
				}

			}
		};

		try {
			dbTransaction.execute();
			flag = true;
		} catch (EssDBException exception) {
			LOGGER.error(exception);
		}
		LOGGER.debug("METHOD.EXITING", "create");
		return flag;
	}

	private synchronized ServerConfiguration get(final String type) throws EssDBException {
		LOGGER.debug("METHOD.ENTERING", "get");
		String configurationString = null;
		ServerConfiguration serverConfiguration = null;
		DBQuery<String> query = new DBQuery<String>() {

			@Override
			protected String process() throws SQLException, EssDBException {

				LOGGER.debug("METHOD.ENTERING", "process");
				PreparedStatement psGet = getConnection().prepareStatement(GET_SERVER_DETAIL_JSON);

				psGet.setString(1, type);
				ResultSet resultSet = psGet.executeQuery();
				String jsonString = null;

				// If several rows share the type, the loop keeps the last one returned. With none,
				// null is returned.
				while (resultSet.next()) {
					jsonString = resultSet.getString(1);
				}
				LOGGER.debug("METHOD.EXITING", "process");
				return jsonString;
			}

		};

		configurationString = query.execute();
		if (configurationString != null) {
			serverConfiguration = (ServerConfiguration) MailUtility.unmarshalToObject(configurationString);
			// The password is decrypted in place before the object is returned and cached by the
			// public getters.
			decryptPassword(serverConfiguration);
		} else {
			LOGGER.debug("configurationString is null from  database");
		}
		LOGGER.debug("METHOD.EXITING", "get");
		return serverConfiguration;
	}

	private static void encryptPassword(ServerConfiguration serverConfiguration) {
		LOGGER.debug("METHOD.ENTERING", "encryptPassword");
		// Passwords that hasContent rejects are left as they are. Otherwise the bytes, taken in
		// the default charset, go through encryptAndEncode.
		if (serverConfiguration != null && MailUtility.hasContent(serverConfiguration.getPassword())) {
			serverConfiguration.setPassword(SecurityUtils.encryptAndEncode(serverConfiguration.getPassword()
					.getBytes()));
		}
		LOGGER.debug("METHOD.EXITING", "encryptPassword");
	}

	private static void decryptPassword(ServerConfiguration serverConfiguration) {
		LOGGER.debug("METHOD.ENTERING", "decryptPassword");
		// Reverses encryptPassword, and a password that hasContent rejects stays as stored.
		if (serverConfiguration != null && MailUtility.hasContent(serverConfiguration.getPassword())) {
			serverConfiguration.setPassword(new String(
					SecurityUtils.decodeAndDecrypt(serverConfiguration.getPassword())));
		}
		LOGGER.debug("METHOD.EXITING", "decryptPassword");
	}
}
