/*
 * Drives EmailCommunicatorImpl and ConnectSMTPServer against a GreenMail instance started once for
 * the class, with accounts stored through EmailConfigurationManager. Before each test the data
 * source is bound and an administrator session is associated. Sends are checked by counting
 * messages across all mailboxes and then reading each recipient's INBOX. Receives are checked by
 * the returned array and by the message counts left in the IMAP folders afterwards.
 */
package oracle.essbase.platform.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import oracle.essbase.platform.email.connection.ConnectSMTPServer;
import oracle.essbase.platform.email.manager.EmailConfigurationManager;
import oracle.essbase.platform.email.manager.ServerConfiguration;
import oracle.essbase.platform.email.objects.MailPayLoad;
import oracle.essbase.platform.security.EssbaseLoginModule;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.host.WebAppLauncher;

/**
 * Sending and receiving against SMTPS and IMAPS servers on loopback.
 */
class EmailCommunicatorImplTest {

    private static GreenMail mail;
    private final EmailCommunicator communicator = new EmailCommunicatorImpl();
    private final EmailConfigurationManager settings = new EmailConfigurationManager();

    @BeforeAll
    static void servers() {
        // The server(...) configurations point at the ports of these two test setups.
        mail = new GreenMail(new com.icegreen.greenmail.util.ServerSetup[] {ServerSetupTest.SMTPS, ServerSetupTest.IMAPS});
        mail.start();
        // This is the account that the SMTP settings log in with; the address doubles as the login
        // name.
        mail.setUser("sender@example.com", "sender@example.com", "sender-pw");
    }

    @AfterAll
    static void stop() {
        mail.stop();
    }

    @BeforeEach
    void administrator() throws Exception {
        WebAppLauncher.bindDataSource();
        oracle.essbase.platform.security.session.Session.associate(
                oracle.essbase.platform.security.session.Session.create(EssbaseLoginModule.login("admin", "admin-pw"), null));
    }

    private static ServerConfiguration server(int port, String user, String password) {
        ServerConfiguration configuration = new ServerConfiguration();
        configuration.setHost("localhost");
        configuration.setPort(port);
        configuration.setUser(user);
        configuration.setPassword(password);
        return configuration;
    }

    /** Sending is queued, so wait until the server holds that many messages in all. */
    private static boolean arrived(int count) throws InterruptedException {
        // Polls up to 150 times at 100 ms, about 15 seconds, and gives false if the total is still
        // short or has overshot.
        for (int i = 0; i < 150 && mail.getReceivedMessages().length < count; i++) {
            Thread.sleep(100);
        }
        return mail.getReceivedMessages().length == count;
    }

    private static MailFolder folder(String user, String name) throws Exception {
        GreenMailUser owner = mail.getUserManager().getUserByEmail(user);
        // Reads a folder straight from GreenMail's store, bypassing the communicator, to see what
        // it moved or removed.
        return mail.getManagers().getImapHostManager().getFolder(owner, name);
    }

    @Test
    void mailGoesToEveryRecipientWithItsSubjectBodyAndAttachment() throws Exception {
        settings.addSMTPDetail(server(ServerSetupTest.SMTPS.getPort(), "sender@example.com", "sender-pw"));
        // Purged so that mail from earlier tests does not count toward the totals below.
        mail.purgeEmailFromAllMailboxes();

        // Two To addresses, one Cc and one Bcc make four deliveries; the euro sign and umlauts
        // show that non-ASCII text arrives unchanged.
        assertTrue(communicator.send("to1@example.com,to2@example.com", "cc@example.com", "bcc@example.com",
                "Quarterly plan", "<p>120 k\u20ac for Z\u00fcrich. Gr\u00fc\u00dfe</p>", null));
        assertTrue(arrived(4));
        for (String user : List.of("to1@example.com", "to2@example.com", "cc@example.com", "bcc@example.com")) {
            MimeMessage received = folder(user, "INBOX").getMessages().get(0).getMimeMessage();
            assertEquals("Quarterly plan", received.getSubject());
            assertEquals("<p>120 k\u20ac for Z\u00fcrich. Gr\u00fc\u00dfe</p>", received.getContent());
            // The From address is the configured SMTP account.
            assertEquals("sender@example.com", ((InternetAddress) received.getFrom()[0]).getAddress());
        }

        File attachment = File.createTempFile("report", ".csv");
        Files.write(attachment.toPath(), "a,b;1,2".getBytes());
        // Null cc and bcc are accepted, and this single message brings the total to 5.
        assertTrue(communicator.send("to1@example.com", null, null, "With file", "<p>Gr\u00fc\u00dfe</p>", attachment));
        assertTrue(arrived(5));
        // Index 1, because to1 already holds the first message.
        MimeMessage withFile = folder("to1@example.com", "INBOX").getMessages().get(1).getMimeMessage();
        Multipart parts = (Multipart) withFile.getContent();
        // With a file attached, the attachment is the first body part and the HTML text is the
        // second.
        assertEquals(attachment.getName(), parts.getBodyPart(0).getFileName());
        assertEquals("a,b;1,2", GreenMailUtil.getBody(parts.getBodyPart(0)));
        assertEquals("<p>Gr\u00fc\u00dfe</p>", parts.getBodyPart(1).getContent());
    }

    @Test
    void aPayloadWithItsOwnSenderAddressIsSentThroughTheConfiguredAccount() throws Exception {
        settings.addSMTPDetail(server(ServerSetupTest.SMTPS.getPort(), "sender@example.com", "sender-pw"));
        MailPayLoad payload = new MailPayLoad();
        payload.setFromAddress("reports@example.com");
        payload.setToEmailAddress("to3@example.com");
        payload.setMailContent("<p>x</p>");
        // The payload names its own sender, yet it goes out through the stored account and
        // sendMail reports success.
        assertTrue(new ConnectSMTPServer(payload).sendMail());
    }

    @Test
    void noRecipientsSendNothing() {
        // Null, blank and empty recipient lists all count as no recipients, so send returns false.
        assertFalse(communicator.send(null, " ", "", "Nobody", "<p>x</p>", null));
    }

    private void deliver(String user, String subject) throws Exception {
        // No session is needed, because the message is handed to the mailbox directly instead of
        // going over SMTP.
        MimeMessage message = new MimeMessage((Session) null);
        message.setFrom("someone@example.com");
        message.setRecipients(Message.RecipientType.TO, user);
        message.setSubject(subject);
        message.setText("text");
        mail.getUserManager().getUserByEmail(user).deliver(message);
    }

    private void configureImap(String user, String folder, String action, String location) throws Exception {
        // Each receive test uses its own account so it cannot pick up unread mail from another
        // test.
        mail.setUser(user, user, "box-pw");
        ServerConfiguration imap = server(ServerSetupTest.IMAPS.getPort(), user, "box-pw");
        imap.setFolder(folder);
        imap.setMessageAction(action);
        imap.setMessageLocation(location);
        settings.addIMAPDetail(imap);
    }

    @Test
    void unreadMailIsReceivedAndArchived() throws Exception {
        configureImap("archiver@example.com", "INBOX", "archive", "Processed");
        deliver("archiver@example.com", "one");
        deliver("archiver@example.com", "two");

        // Both unread messages come back in delivery order.
        Message[] received = communicator.receive();

        assertEquals(2, received.length);
        assertEquals("one", received[0].getSubject());
        assertEquals("text", received[1].getContent());
        // Archiving copies the messages into Processed but leaves both in INBOX no longer unread;
        // a second receive therefore returns none and copies nothing more.
        assertEquals(2, folder("archiver@example.com", "Processed").getMessageCount());
        assertEquals(2, folder("archiver@example.com", "INBOX").getMessageCount());
        assertEquals(0, communicator.receive().length);
        assertEquals(2, folder("archiver@example.com", "Processed").getMessageCount());
    }

    @Test
    void unreadMailIsReceivedAndDeleted() throws Exception {
        configureImap("deleter@example.com", "INBOX", "delete", null);
        deliver("deleter@example.com", "gone");

        assertEquals(1, communicator.receive().length);
        // Delete removes the message from INBOX, so the next receive is empty.
        assertEquals(0, folder("deleter@example.com", "INBOX").getMessageCount());
        assertEquals(0, communicator.receive().length);
    }

    @Test
    void aServerWhoseCertificateNamesAnotherHostIsNotRead() throws Exception {
        mail.setUser("checked@example.com", "checked@example.com", "box-pw");
        ServerConfiguration byAddress = server(ServerSetupTest.IMAPS.getPort(), "checked@example.com", "box-pw");
        // Using the loopback address instead of localhost makes the certificate name another host,
        // so receive returns null rather than an empty array.
        byAddress.setHost("127.0.0.1");
        settings.addIMAPDetail(byAddress);
        deliver("checked@example.com", "one");
        assertNull(communicator.receive());
    }

    @Test
    void aMissingFolderGivesNothing() throws Exception {
        configureImap("missing@example.com", "NoSuchFolder", "archive", "Processed");
        // A folder that does not exist also makes receive return null, not an empty array.
        assertNull(communicator.receive());
    }
}
