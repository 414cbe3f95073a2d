package oracle.essbase.platform.email.connection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.search.FlagTerm;

import oracle.essbase.platform.email.objects.MailPayLoad;
import oracle.essbase.platform.email.objects.MailServerSession;
import oracle.essbase.platform.email.utils.MailUtility;
import oracle.essbase.platform.email.utils.TerminationHook;
import oracle.essbase.platform.email.utils.TerminationListener;
import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.Constants;
import oracle.essbase.platform.util.StringUtil;

/**
 * This class represent a MAIL SERVER CONNECTION. This class acts as a wrapper to connect to SMTP and IMAP server,which
 * is responsible for requesting and returning the session.
 */
public class MailConnector implements TerminationListener
{

	/**
	 * session pools.
	 */
	private List<MailServerSession> cachedSession = null;

	/**
	 * mail connectorInstance.
	 */
	private static volatile MailConnector mailConnectorInstance = null;

	/**
	 * mail connector logger.
	 */
	private static CommonLogger LOGGER = CommonLogger.createLogger(MailConnector.class);

	/**
	 * Instantiates a new mail connector.
	 */
	private MailConnector()
	{
		LOGGER.debug("METHOD.ENTERING", new String[]
				{
				"MailConnector"
				});

		// A synchronized list, because prepareSessionPool adds sessions from several threads at
		// once. The pool size passed here is only a capacity hint.
		cachedSession = Collections
				.synchronizedList(new ArrayList<MailServerSession>(MailConnectorDelegate.getDefaultConnectionPoolSize()));
		final Properties props = MailUtility.loadPropertyFile();

		// Without properties, no session is ever added, so callers waiting for a session keep
		// retrying.
		if (props != null)
		{
			prepareSessionPool(props);
		} else
		{
			LOGGER.error("unable to load property file, please check the configurations");
		}

		LOGGER.debug("METHOD.EXITING", new String[]
				{
				"MailConnector"
				});
	}

	/**
	 * This method creates a new MailConnector instance(Singleton), and add it to terminate hook listener. Thread safety
	 * is mandatory here.
	 *
	 * @return mailConnectorInstance connectorInstance
	 */
	public static MailConnector getIntance()
	{
		LOGGER.debug("METHOD.ENTERING", new String[]
				{
				"getIntance"
				});
		// First check (no locking)
		if (mailConnectorInstance == null)
		{
			// The instance and its termination listener are created at most once under the class
			// lock.
			synchronized (MailConnector.class)
			{
				// second check with locking
				if (mailConnectorInstance == null)
				{
					mailConnectorInstance = new MailConnector();
					TerminationHook.addTerminationHookListener(mailConnectorInstance);
				}
			}
		}

		LOGGER.debug("METHOD.EXITING", new String[]
				{
				"getIntance"
				});
		return mailConnectorInstance;
	}

	/**
	 * This method gets Session form session pool.
	 *
	 * @return an unlocked session from the pool, registered as in use, or null if none is available
	 */
	public synchronized MailServerSession getSessionAndRegisterFromPool()
	{
		LOGGER.debug("METHOD.ENTERING", new String[]
				{
				"getIntance"
				});
		MailServerSession mailServerSession = null;

		// A stream can be consumed only once, so the supplier builds a fresh one for the check and
		// another for the fetch.
		Supplier<Stream<MailServerSession>> sessionStream = () ->
		{
			return cachedSession.stream().filter(session -> !session.isLocked());
		};

		if (sessionStream != null)
		{
			if (sessionStream.get().findAny().isPresent())
			{
				mailServerSession = sessionStream.get().findAny().get();
				// Marks the chosen session locked while this lock is still held, so a concurrent
				// caller cannot pick the same one.
				registerSessionInPool(mailServerSession);
			}
		}
		LOGGER.debug("METHOD.EXITING", new String[]
				{
				"getIntance"
				});
		return mailServerSession;
	}

	/**
	 * This method is used to lock the active(being used) session in the pool, as same session should not be used by
	 * other thread until it is released by the thread that currently using.
	 *
	 * @param mailServerSession
	 *          selected session which is request currently.
	 */
	private synchronized void registerSessionInPool(final MailServerSession mailServerSession)
	{
		LOGGER.debug("METHOD.ENTERING.ARGUMENTS",
				new String[]
						{
						"registerSessionInPool",
						StringUtil.convertToString(mailServerSession)
						});
		// The matching pool entry is found by equals and flagged as in use.
		cachedSession.stream().filter((MailServerSession session) ->
		{
			return mailServerSession.equals(session);
		}).findAny().ifPresent((MailServerSession mailSession) ->
		{
			mailSession.setLocked(true);
		});

		LOGGER.debug("METHOD.EXITING", new String[]
				{
				"registerSessionInPool"
				});
	}

	/**
	 * This method is used to unlock/release the session from pool. So that other thread could use that.
	 *
	 * @param mailServerSession
	 *          session that need to be unlocked
	 */
	public synchronized void deRegisterSessionInPool(final MailServerSession mailServerSession)
	{
		LOGGER.debug("METHOD.ENTERING.ARGUMENTS",
				new String[]
						{
						"deRegisterSessionInPool",
						StringUtil.convertToString(mailServerSession)
						});
		// Clears the lock flag on the matching entry. If the pool was cleared on termination,
		// nothing matches and nothing happens.
		cachedSession.stream().filter((MailServerSession session) ->
		{
			return mailServerSession.equals(session);
		}).findFirst().ifPresent((MailServerSession mailSession) ->
		{
			mailSession.setLocked(false);
		});

		LOGGER.debug("METHOD.EXITING", new String[]
				{
				"deRegisterSessionInPool"
				});
	}

	/**
	 * This method creates a new mail session and adds it to the session pool.
	 *
	 * @param props
	 *          mail properties
	 */
	private synchronized void getSessionFromServer(final Properties props)
	{
		LOGGER.debug("METHOD.ENTERING", new String[]
				{
				"getSessionFromServer"
				});
		final Session session = Session.getInstance(props);
		// New sessions start unlocked and are available at once.
		final MailServerSession mailServerSession = new MailServerSession(session, false, null);
		cachedSession.add(mailServerSession);

		LOGGER.debug("METHOD.EXITING", new String[]
				{
				"getSessionFromServer"
				});
	}

	/**
	 * This method is used to prepare the session pool, which contain number of session equals to
	 * MailConnectorDelegate.getDefaultConnectionPoolSize().
	 *
	 * @param props
	 *          mail properties
	 */
	private void prepareSessionPool(final Properties props)
	{

		LOGGER.debug("METHOD.ENTERING", new String[]
				{
				"prepareSessionPool"
				});
		// Each session is created on its own thread and the constructor does not wait for them, so
		// the pool may hold fewer sessions than the configured size at first.
		for (int i = 0; i < MailConnectorDelegate.getDefaultConnectionPoolSize(); i++)
		{
			new Thread(new Runnable()
					{
				@Override
				public void run()
				{
					getSessionFromServer(props);
				}
					}).start();

		}
		LOGGER.debug("METHOD.EXITING", new String[]
				{
				"prepareSessionPool"
				});
	}

	/**
	 * This method sends the mail and returns true/false based on status, this implementation mail just do the job of
	 * sending the mail to concern addressed that are specified.
	 *
	 * @param mailServerSession
	 *          current active server session
	 * @param mailPayLoad
	 *          mail information who needs to send ,i.e., subject ,attachments,to address etc
	 * @return mailSent status ,if send sucess true or false otherwise
	 */
	public boolean sendMail(final MailServerSession mailServerSession, final MailPayLoad mailPayLoad)
	{

		LOGGER.debug("METHOD.ENTERING", new String[]
				{
				"sendMail"
				});
		LOGGER.debug(mailServerSession + " /n " + mailPayLoad);
		boolean mailSent = true;
		Transport tr = null;
		try
		{
			final Session session = mailServerSession.getSession();
			final javax.mail.internet.MimeMessage message = new MimeMessage(session);
			message.setHeader("Content-type", "text/HTML; charset=UTF-8");

			// email settings
			message.setFrom(
					new InternetAddress(session.getProperty("mail.smtp.user"), session.getProperty("mail.smtp.user")));

			if (MailUtility.hasContent(mailPayLoad.getSubject()))
			{
				message.setSubject(mailPayLoad.getSubject());
			}

			if (mailPayLoad.getAttachmentFile() != null)
			{
				message.setContent(MailUtility.getAttachments(mailPayLoad.getAttachmentFile(), mailPayLoad.getText()));

			} else
			{
				// A null body is sent as an empty HTML body.
				String body = mailPayLoad.getText() != null ? mailPayLoad.getText() : new String();

				message.setContent(body, "text/html; charset=UTF-8");

			}

			String host = session.getProperty("mail.smtp.host");
			// The configured SMTP account, whose password is used, signs in.
			String from = session.getProperty("mail.smtp.user");
			Object port = session.getProperties().get("mail.smtp.port");
			// A non-numeric mail.smtp.port makes parseInt throw. The catch below turns that into a
			// false result.
			Integer portNumber = port != null ? Integer.parseInt(port.toString()) : Constants.MAIL_DEFAULT_PORT;

			String password = session.getProperty("mail.smtp.password");
			tr = session.getTransport("smtp");
			tr.connect(host, portNumber, from, password);

			// Each recipient type is set only when its field has content; EmailCommunicatorImpl
			// ensures at least one is present.
			if (MailUtility.hasContent(mailPayLoad.getToEmailAddress()))
			{
				message.setRecipients(Message.RecipientType.TO,
						MailUtility.getRecipients(mailPayLoad.getToEmailAddress()));
			}

			if (MailUtility.hasContent(mailPayLoad.getCcEmailAddress()))
			{
				message.setRecipients(Message.RecipientType.CC,
						MailUtility.getRecipients(mailPayLoad.getCcEmailAddress()));
			}

			if (MailUtility.hasContent(mailPayLoad.getBccEmailAddress()))
			{
				message.setRecipients(Message.RecipientType.BCC,
						MailUtility.getRecipients(mailPayLoad.getBccEmailAddress()));
			}

			// The static Transport.send connects on its own using mail.smtp.user and
			// mail.smtp.password.
			Transport.send(message, session.getProperty("mail.smtp.user"), session.getProperty("mail.smtp.password"));

			LOGGER.debug("mail has been sent to cc or bcc");
		} catch (final Exception e)
		{
			// Any failure, whether in building the message, connecting or sending, is logged and
			// reported as false instead of being thrown.
			mailSent = false;
			LOGGER.error(e);
		} finally
		{
			// The transport is closed even after a failure; errors on close are only logged.
			if (tr != null)
			{
				try
				{
					tr.close();
				} catch (final MessagingException e)
				{
					LOGGER.error(e);
				}
			}
		}

		LOGGER.debug("METHOD.EXITING.RETURN", new String[]
				{
				"sendMail",
				StringUtil.convertToString(mailSent)
				});
		return mailSent;
	}

	/**
	 * This method is used to receive the mail and sends the message form message mailServer Session session, which
	 * using.
	 *
	 * @param mailServerSession
	 *          active session
	 * @return message received messages
	 */
	public Message[] receiveMail(final MailServerSession mailServerSession)
	{
		LOGGER.debug("METHOD.ENTERING", new String[]
				{
				"receiveMail"
				});
		Message[] messages = null;
		Store store = null;
		Folder folder = null;

		try
		{
			final Session session = mailServerSession.getSession();
			store = session.getStore("imap");
			store.connect(session.getProperty("mail.imap.user"),session.getProperty("mail.imap.password"));

			// Uses the mailboxfolder property, or INBOX when it is not set.
			String mailBoxFolder = session.getProperty("mailboxfolder") != null ? session.getProperty("mailboxfolder")
					: "INBOX";
			folder = store.getFolder(mailBoxFolder);
			// Only a folder that exists and is not already open is read. Otherwise nothing is
			// fetched and null is returned.
			if (folder.exists() && !folder.isOpen())
			{
				// open mail box in readWrite mode
				folder.open(Folder.READ_WRITE);

				// Get unread messages from mail box
				messages = folder.search(new FlagTerm(new Flags(Flags.Flag.SEEN), false));

				// Process messages based on action property
				processMail(messages, session, folder, store);

				// Copied while the folder is open, so they can be read after it closes; reading them
				// marks them seen.
				Message[] copies = new Message[messages.length];
				for (int i = 0; i < messages.length; i++)
				{
					copies[i] = new MimeMessage((MimeMessage) messages[i]);
				}
				messages = copies;

				// Expunges the messages flagged DELETED above; archived messages are left in place.
				folder.close(!"archive".equalsIgnoreCase(session.getProperty("mailAction")));
				store.close();

			} else
			{
				LOGGER.info("mail box exists " + folder.exists() + " and is open " + folder.isOpen());
			}
		} catch (MessagingException messagingException)
		{
			LOGGER.error(messagingException);
		} finally
		{
			// Closes the folder and store if an exception left them open.
			if (folder != null && folder.isOpen())
			{
				try
				{
					folder.close(false);
				} catch (MessagingException messagingException)
				{
					LOGGER.error(messagingException);
				}
			}
			if (store != null && store.isConnected())
			{
				try
				{
					store.close();
				} catch (MessagingException messagingException)
				{
					LOGGER.error(messagingException);
				}
			}
		}
		LOGGER.debug("METHOD.EXITING", new String[]
				{
				"receiveMail"
				});
		return messages;
	}

	/**
	 * Process mail.
	 *
	 * @param messages
	 *          the messages
	 * @param session
	 *          the session
	 * @param folder
	 *          the folder
	 * @param store
	 *          the store
	 */
	private void processMail(final Message[] messages, final Session session, final Folder folder, final Store store)
	{
		LOGGER.debug("METHOD.ENTERING", new String[]
				{
				"processMail"
				});
		try
		{
			// With mailAction "archive", messages are copied to archiveFolderName (created if
			// missing) and the originals are left unflagged. Any other value flags them DELETED.
			if ("archive".equalsIgnoreCase(session.getProperty("mailAction"))) // copy to archive
			{
				Folder archiveFolder = store.getFolder(session.getProperty("archiveFolderName"));

				if (!archiveFolder.exists())
				{
					archiveFolder.create(Folder.HOLDS_MESSAGES);
				}

				folder.copyMessages(messages, archiveFolder);
			} else // flag messages as deleted
			{
				for (Message message : messages)
				{
					message.setFlag(Flags.Flag.DELETED, true);
				}
			}
		} catch (Exception exception)
		{
			LOGGER.error(exception);
		}
		LOGGER.debug("METHOD.EXITING", new String[]
				{
				"processMail"
				});
	}

	/**
	 * This method is used to handle the termination hook event. So that properly clean the all available sessions and
	 * their related resources. It clears all sessions available in the pool and nullifies the current instance.
	 */
	@Override
	public void onProcessTerminationListener()
	{
		LOGGER.debug("METHOD.ENTERING", new String[]
				{
				"onProcessTerminationListener"
				});
		// Empties the pool; sessions still held by running tasks are then not found on
		// deregistration.
		releaseSession();
		// Clearing the singleton makes the next getIntance call build a new connector and a new
		// pool.
		mailConnectorInstance = null;
		LOGGER.debug("METHOD.EXITING", new String[]
				{
				"onProcessTerminationListener"
				});
	}

	/**
	 * Release session.
	 */
	private synchronized void releaseSession()
	{
		if (cachedSession != null)
		{
			cachedSession.clear();
		}

	}

}
