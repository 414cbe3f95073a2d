package oracle.essbase.platform.email.connection;

import java.util.concurrent.Callable;

import javax.mail.Message;

import oracle.essbase.platform.email.objects.MailServerSession;
import oracle.essbase.platform.email.utils.MailUtility;
import oracle.essbase.platform.util.CommonLogger;

/**
 * This class acts as a single IMAP SERVER CONNECTION. This class connects to mail server and retrieve the mail from the
 * specified folder, and process the mail in specified way.
 *
 */
public class ConnectIMAPServer implements Callable<Message[]>
{
	/** mail connector. */
	private MailConnector mailConnector = null;

	/** connect imap server logger. */
	private static CommonLogger LOGGER = CommonLogger.createLogger(ConnectIMAPServer.class);

	/**
	 * Instantiates a new connect IMAP server.
	 */
	public ConnectIMAPServer()
	{
		LOGGER.debug("METHOD.ENTERING", new String[]
		{
			"ConnectIMAPServer"
		});
		mailConnector = MailConnector.getIntance();
		LOGGER.debug("METHOD.EXITING", new String[]
		{
			"ConnectIMAPServer"
		});
	}

	/**
	 * This method is used to execute the ConnectIMAPServer though Thread or ExecutorService.
	 *
	 * @return Message[]
	 * @throws Exception
	 *           the exception
	 */
	@Override
	public Message[] call() throws Exception
	{

		// Blocks until a pooled session becomes free. There is no timeout.
		return receiveMail();
	}

	/**
	 * This method is used to receive the mail from server, it would get session from connectorPool and wait until one
	 * is available in the pool. it calls receiveMail method in mailConnector.
	 *
	 * @return messagesArray
	 */
	private Message[] receiveMail()
	{
		LOGGER.debug("METHOD.ENTERING", new String[]
		{
			"receiveMail"
		});
		// The pool is filled by background threads, so right after startup, or when every session
		// is locked, null comes back and the loop sleeps and retries.
		MailServerSession mailServerSession = mailConnector.getSessionAndRegisterFromPool();

		while (mailServerSession == null)
		{
			MailUtility.appendSleep();
			mailServerSession = mailConnector.getSessionAndRegisterFromPool();
		}

		// The result is null if the folder is missing or already open, or if the server reports a
		// MessagingException.
		final Message[] messagesArray = mailConnector.receiveMail(mailServerSession);
		// Unlocks the session so the next waiting task can take it.
		mailConnector.deRegisterSessionInPool(mailServerSession);

		LOGGER.debug("METHOD.EXITING", new String[]
		{
			"receiveMail"
		});

		return messagesArray;
	}
}
