/*
 * Tests that mail server settings are stored in the platform objects table, read back, validated
 * and deleted, for both SMTP and IMAP. Each test runs under an administrator session that is set
 * up first, and the manager's results are checked against the raw stored rows. Validation errors
 * are read from the exception message. The checks run from an empty field up to a complete but
 * badly formed user.
 */
package oracle.essbase.platform.email.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import oracle.essbase.platform.email.utils.EmailServiceException;
import oracle.essbase.platform.security.EssbaseLoginModule;
import oracle.essbase.platform.security.session.Session;
import oracle.essbase.platform.util.Constants;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.host.WebAppLauncher;

/**
 * Mail server settings kept in the database.
 */
class EmailConfigurationManagerTest {

    /**
     * JUnit makes a new test instance for each test by default, so each test gets its own manager.
     */
    private final EmailConfigurationManager manager = new EmailConfigurationManager();

    /**
     * Runs before each test so the manager calls run with a bound data source and a logged-in
     * administrator session already associated.
     */
    @BeforeEach
    void administrator() throws Exception {
        WebAppLauncher.bindDataSource();
        Session.associate(Session.create(EssbaseLoginModule.login("admin", "admin-pw"), null));
    }

    /**
     * Builds the settings used by every test; null arguments leave that field unset, which the
     * validation test relies on.
     */
    static ServerConfiguration server(String host, Integer port, String user, String password) {
        ServerConfiguration configuration = new ServerConfiguration();
        configuration.setHost(host);
        configuration.setPort(port);
        configuration.setUser(user);
        configuration.setPassword(password);
        return configuration;
    }

    /**
     * Reads the stored VALUE bytes of the first row with the given TYPE and decodes them with the
     * platform charset; it returns null when no row exists, which is how deletion is checked.
     */
    private static String stored(String type) throws Exception {
        try (Connection connection = WebAppLauncher.bindDataSource().getConnection();
             PreparedStatement select = connection.prepareStatement("SELECT VALUE FROM ESSBASE_PLATFORM_OBJECTS WHERE TYPE = ?")) {
            select.setString(1, type);
            ResultSet rs = select.executeQuery();
            return rs.next() ? new String(rs.getBytes(1)) : null;
        }
    }

    @Test
    void smtpSettingsAreStoredWithTheirPasswordEncryptedAndReplacedByTheNext() throws Exception {
        // Both adds must report success; the second one replaces the first rather than adding a
        // second entry, as the reads below show.
        assertTrue(manager.addSMTPDetail(server("mail.example.com", 465, "first@example.com", "first-secret")));
        assertTrue(manager.addSMTPDetail(server("smtp.example.com", 587, "second@example.com", "second-secret")));

        ServerConfiguration read = manager.getSMTPDetails();
        assertEquals("smtp.example.com", read.getHost());
        assertEquals(587, read.getPort());
        // The getter hands back the plain password even though the stored text must not contain
        // it.
        assertEquals("second-secret", read.getPassword());
        String json = stored("EMAIL_SMTP");
        assertTrue(json.contains("second@example.com"));
        // The user is stored in readable form but the password is not, so the stored value holds
        // it in encrypted form only.
        assertFalse(json.contains("second-secret"));

        manager.deleteSMTPDetails();
        assertNull(manager.getSMTPDetails());
        // Deleting removes the row itself, not just its contents, so the raw read finds nothing.
        assertNull(stored("EMAIL_SMTP"));
    }

    @Test
    void imapSettingsKeepTheirFolderAndAction() throws Exception {
        // Uses the default mail port constant instead of a literal port.
        ServerConfiguration imap = server("imap.example.com", Constants.MAIL_DEFAULT_PORT, "inbox@example.com", "imap-secret");
        imap.setFolder("INBOX");
        imap.setMessageAction("archive");
        imap.setMessageLocation("Archive");
        assertTrue(manager.addIMAPDetail(imap));

        ServerConfiguration read = manager.getIMAPDetails();
        assertEquals("imap-secret", read.getPassword());
        assertEquals("archive", read.getMessageAction());
        assertEquals("Archive", read.getMessageLocation());

        manager.deleteIMAPDetails();
        assertNull(manager.getIMAPDetails());
    }

    @Test
    void settingsAreValidatedInOrder() {
        // Each line fixes one more field than the last, so the message shows which check comes
        // first: a blank host counts as empty, then the user, the password and the port are
        // checked, and the address format is checked last, only once all four fields are set.
        assertEquals("The host cannot be empty.", refused(server(" ", null, null, null)));
        assertEquals("The user cannot be empty.", refused(server("h", null, null, null)));
        assertEquals("The password cannot be empty.", refused(server("h", null, "not an address", null)));
        assertEquals("The port cannot be empty.", refused(server("h", null, "not an address", "pw")));
        assertEquals("The user must be a valid email address.", refused(server("h", 25, "not an address", "pw")));
    }

    /**
     * Returns the message of the exception that adding these settings must throw; the test fails
     * if nothing is thrown.
     */
    private String refused(ServerConfiguration configuration) {
        return assertThrows(EmailServiceException.class, () -> manager.addSMTPDetail(configuration)).getMessage();
    }
}
