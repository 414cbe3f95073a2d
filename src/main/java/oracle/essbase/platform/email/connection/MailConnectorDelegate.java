/*
 * Runs outgoing and incoming mail work on two fixed-size thread pools owned by a lazily created
 * singleton. getInstance builds the instance once, sizing both pools from the connnectionPoolSize
 * property, and registers it with TerminationHook. sendEmail queues a ConnectSMTPServer task
 * without waiting, while recieveEmail blocks until a ConnectIMAPServer task returns its messages.
 * The termination callback shuts both pools down and clears the singleton, so the next getInstance
 * call builds fresh pools.
 */
package oracle.essbase.platform.email.connection;

import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.mail.Message;

import oracle.essbase.platform.email.objects.MailPayLoad;
import oracle.essbase.platform.email.utils.MailUtility;
import oracle.essbase.platform.email.utils.TerminationHook;
import oracle.essbase.platform.email.utils.TerminationListener;
import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.StringUtil;

public class MailConnectorDelegate implements TerminationListener {
	private ThreadPoolExecutor executorToSendMail = null;
	private ThreadPoolExecutor executorToRecieveMail = null;
	/**
	 * Volatile so that the unsynchronized first check in getInstance never sees a partly
	 * constructed instance.
	 */
	private static volatile MailConnectorDelegate mailConnectorDelegate = null;
	/**
	 * Starts at 1 and is overwritten by each construction when the property is set, so
	 * getDefaultConnectionPoolSize reports 1 until an instance exists.
	 */
	private static int defaultConnectionPoolSize = 1;
	private static CommonLogger LOGGER = CommonLogger
			.createLogger(MailConnectorDelegate.class);

	private MailConnectorDelegate() {
		LOGGER.debug("METHOD.ENTERING", "MailConnectorDelegate");
		Properties properties = MailUtility.loadPropertyFile();

		if (properties != null) {
			// A non-numeric value makes parseInt throw NumberFormatException out of the
			// constructor, so getInstance leaves the singleton null.
			defaultConnectionPoolSize = (properties.getProperty("connnectionPoolSize") != null) ? Integer
					.parseInt(properties.getProperty("connnectionPoolSize"))
					: defaultConnectionPoolSize;
		}
		executorToSendMail = (ThreadPoolExecutor) Executors
				.newFixedThreadPool(defaultConnectionPoolSize);
		executorToRecieveMail = (ThreadPoolExecutor) Executors
				.newFixedThreadPool(defaultConnectionPoolSize);
		LOGGER.debug("METHOD.EXITING", "MailConnectorDelegate");
	}

	public static MailConnectorDelegate getInstance() {
		LOGGER.debug("METHOD.ENTERING", "getInstance");
		if (mailConnectorDelegate == null) {
			synchronized (MailConnectorDelegate.class) {

				if (mailConnectorDelegate == null) {

					mailConnectorDelegate = new MailConnectorDelegate();
					TerminationHook
							.addTerminationHookListener(mailConnectorDelegate);
				}
			}
		}
		LOGGER.debug("METHOD.EXITING", "getInstance");
		return mailConnectorDelegate;
	}

	public boolean sendEmail(MailPayLoad mailPayLoad) {
		LOGGER.debug("METHOD.ENTERING", "sendEmail");
		try {
			// Returns true once the task is queued, not once the mail is sent, and a failure
			// inside the task is never seen here. After shutdown the submit is rejected, and the
			// method returns false.
			executorToSendMail.submit(new ConnectSMTPServer(mailPayLoad));
			LOGGER.debug("METHOD.EXITING", "sendEmail");
			return true;
		} catch (Exception exception) {
			LOGGER.error(exception);

			LOGGER.debug("METHOD.EXITING.RETURN", "sendEmail",
					StringUtil.convertToString(false));
			return false;
		}
	}

	public Message[] recieveEmail() {
		LOGGER.debug("METHOD.ENTERING", "recieveEmail");
		try {
			Message[] recievedMessages = executorToRecieveMail.submit(
					new ConnectIMAPServer()).get();
			LOGGER.debug("METHOD.EXITING", "recieveEmail");
			return recievedMessages;
		} catch (InterruptedException | ExecutionException exception) {
			LOGGER.error(exception);

			LOGGER.debug("METHOD.EXITING.RETURN", "recieveEmail",
					StringUtil.convertToString(null));
			return null;
		}
	}

	public static int getDefaultConnectionPoolSize() {
		return defaultConnectionPoolSize;
	}

	@Override
	public void onProcessTerminationListener() {
		LOGGER.debug("METHOD.ENTERING", "onProcessTerminationListener");
		if (executorToRecieveMail != null) {
			// shutdown lets already queued tasks finish but rejects new ones.
			executorToRecieveMail.shutdown();
		}
		if (executorToSendMail != null) {
			executorToSendMail.shutdown();
		}
		// Clearing the field makes the next getInstance build and register a new instance. Code
		// still holding this one keeps its shut-down pools.
		mailConnectorDelegate = null;
		LOGGER.debug("METHOD.EXITING", "onProcessTerminationListener");
	}
}
