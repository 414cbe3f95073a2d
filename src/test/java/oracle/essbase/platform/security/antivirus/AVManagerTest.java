/*
 * Tests the virus scan manager against a scanner server on loopback: storing and reading its host
 * and port, scanning files and streams, deleting files found infected, and the statuses for a
 * missing configuration or a scanner that does not answer. The stored configuration row is deleted
 * before each test, so every test sets up its own.
 */
package oracle.essbase.platform.security.antivirus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;

import oracle.essbase.platform.util.PlatformSecurityException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.WebAppLauncher;
import standin.icap.ScannerServer;

/**
 * Scanning through an ICAP scanner on loopback.
 */
class AVManagerTest {

    /**
     * Content that the loopback scanner reports as infected, as the assertions below show; it is
     * also used by the program test.
     */
    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    /**
     * Shared by all tests, so it is started once before them and stopped once after them.
     */
    private static ScannerServer scanner;
    private final AVManager manager = new AVManager();

    /**
     * JUnit gives each test a new temporary directory, so files from one test never reach another.
     */
    @TempDir
    File dir;

    @BeforeAll
    static void startScanner() throws Exception {
        scanner = new ScannerServer();
        // Port 0 lets the system pick a free port; tests read it back through getPort.
        scanner.start(0);
    }

    @AfterAll
    static void stopScanner() throws Exception {
        scanner.stop();
    }

    @BeforeEach
    void noConfiguration() throws Exception {
        try (Connection connection = WebAppLauncher.bindDataSource().getConnection(); Statement sql = connection.createStatement()) {
            sql.executeUpdate("DELETE FROM ESSBASE_PLATFORM_OBJECTS WHERE TYPE = 'AVCLIENT_CONFIG'");
        }
    }

    /**
     * Stores only host and port; isConfigured and fetchConfiguration then read this stored row.
     */
    private void configure(int port) throws PlatformSecurityException {
        AVClientInfo info = new AVClientInfo();
        info.setHost("localhost");
        info.setPort(port);
        manager.storeConfiguration(info);
    }

    private File file(String name, String content) throws IOException {
        File file = new File(dir, name);
        // Writes ASCII bytes so the file holds exactly the characters of the string.
        Files.write(file.toPath(), content.getBytes(StandardCharsets.US_ASCII));
        return file;
    }

    /**
     * Binds port 0 and closes at once, returning a port on which nothing listens afterwards.
     */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    void filesAndStreamsAreScannedAndInfectedFilesDeleted() throws Exception {
        configure(scanner.getPort());
        assertTrue(manager.isConfigured());
        assertEquals("localhost", manager.fetchConfiguration().getHost());
        assertEquals(scanner.getPort(), manager.fetchConfiguration().getPort());

        File clean = file("clean.txt", "quarterly numbers");
        assertEquals(ScannerStatus.CLEAN, manager.scan(clean));
        // A clean file is left in place.
        assertTrue(clean.exists());

        File infected = file("infected.txt", "header " + EICAR + " trailer");
        // The infected string is found even with other text around it, and the file is deleted.
        assertEquals(ScannerStatus.INFECTED, manager.scan(infected));
        assertFalse(infected.exists());

        byte[] eicar = EICAR.getBytes(StandardCharsets.US_ASCII);
        // Streams are scanned with a name and a length; the length here is the exact byte count.
        assertEquals(ScannerStatus.INFECTED, manager.scanStream(new ByteArrayInputStream(eicar), "upload.txt", eicar.length));
        assertEquals(ScannerStatus.CLEAN, manager.scanStream(new ByteArrayInputStream(new byte[] {1, 2, 3}), "upload.bin", 3));
    }

    @Test
    void withoutAConfigurationNothingIsScanned() throws Exception {
        assertFalse(manager.isConfigured());
        File infected = file("infected.txt", EICAR);
        // Without a stored configuration the scan returns UNCONFIGURED and the file is left alone,
        // even if it is infected.
        assertEquals(ScannerStatus.UNCONFIGURED, manager.scan(infected));
        assertTrue(infected.exists());
    }

    @Test
    void aScannerThatIsDownIsUnavailable() throws Exception {
        int down = freePort();
        configure(down);
        File file = file("any.txt", "text");
        // A configured but silent port gives UNAVAILABLE for files and streams, and the file is
        // kept.
        assertEquals(ScannerStatus.UNAVAILABLE, manager.scan(file));
        assertTrue(file.exists());
        assertEquals(ScannerStatus.UNAVAILABLE, manager.scanStream(new ByteArrayInputStream(new byte[1]), "x", 1));
    }

    @Test
    void validationNeedsAnAnsweringScanner() throws Exception {
        // Validation passes without an exception when the scanner answers.
        AVManager.validate("localhost", scanner.getPort());
        PlatformSecurityException refused = assertThrows(PlatformSecurityException.class, () -> AVManager.validate("localhost", freePort()));
        assertEquals("The virus scanner does not answer at the given host and port.", refused.getMessage());
    }
}
