package oracle.essbase.platform.email.connection;

import java.util.concurrent.Callable;

import oracle.essbase.platform.email.objects.MailPayLoad;
import oracle.essbase.platform.email.objects.MailServerSession;
import oracle.essbase.platform.email.utils.MailUtility;
import oracle.essbase.platform.util.CommonLogger;

/**
 * This class acts as a single SMTP SERVER CONNECTION. This class calls the sendMail method in mailConnector and
 * processes the email to specified addresses. After processing email session would be returned to connection pool.
 *
 * @see MailPayLoad
 * @see MailConnector
 * @see ConnectIMAPServer
 */
public class ConnectSMTPServer implements Callable<Boolean>
{

	/** Connect SMTP application logger. */
	private static CommonLogger LOGGER = CommonLogger.createLogger(ConnectSMTPServer.class);

	/** mail payload. */
	private MailPayLoad mailPayLoad = null;

	/** mail connector. */
	private MailConnector mailConnector = null;

	/**
	 * Instantiates a new connect SMTP server.
	 *
	 * @param mailPayLoad
	 *          the mail pay load
	 */
	public ConnectSMTPServer(final MailPayLoad mailPayLoad)
	{
		LOGGER.debug("METHOD.ENTERING", new String[]
		{
			"ConnectSMTPServer"
		});
		// A null payload is rejected here, so call() never runs without one.
		if (mailPayLoad == null)
		{
			throw new RuntimeException("MailPayload is null.");
		}
		this.mailPayLoad = mailPayLoad;
		mailConnector = MailConnector.getIntance();
		LOGGER.debug("METHOD.EXITING", new String[]
		{
			"ConnectSMTPServer"
		});
	}

	/**
	 * This method is used to execute the ConnectSMTPServer though Thread or ExecutorService.
	 *
	 * @return true, if successful
	 * @throws Exception
	 *           the exception
	 */
	@Override
	public Boolean call() throws Exception
	{
		// Runs sendMail() on whatever thread or executor invokes call().
		return sendMail();
	}

	/**
	 * This method is used to send mail to specified addresses and returns true/false. It would get session from
	 * connectorPool and wait until one is available in the pool. It calls sendMail method in mailConnector.
	 *
	 * @return true, if successful
	 */
	public boolean sendMail()
	{
		LOGGER.debug("METHOD.ENTERING", new String[]
		{
			"sendMail"
		});
		boolean response = false;

		// Waits without limit. The loop sleeps via MailUtility.appendSleep between attempts until
		// a session in the pool is unlocked.
		MailServerSession mailServerSession = mailConnector.getSessionAndRegisterFromPool();

		while (mailServerSession == null)
		{
			MailUtility.appendSleep();
			mailServerSession = mailConnector.getSessionAndRegisterFromPool();
		}
		// sendMail catches every Exception and returns false, so a failed send still reaches the
		// unlock below.
		response = mailConnector.sendMail(mailServerSession, mailPayLoad);
		// Releases the lock taken by getSessionAndRegisterFromPool so other tasks can use the
		// session.
		mailConnector.deRegisterSessionInPool(mailServerSession);

		LOGGER.debug("METHOD.EXITING", new String[]
		{
			"sendMail"
		});
		return response;
	}

}
