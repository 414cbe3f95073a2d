/*
 * Runs the manual scan program in a child JVM against a scanner on this machine and checks its
 * output and the file it scans. A temporary hosts file given through the JDK's hosts file property
 * makes the program's scanner name resolve to loopback without touching system settings. The file
 * is written before each run and its presence afterwards shows whether the program deleted it.
 */
package oracle.essbase.platform.security.antivirus;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.icap.ScannerServer;

/**
 * The manual check program, run as written: its scanner host name points at this machine through
 * the JVM's hosts file setting, and the scanner listens on the port it names.
 */
class AVTestProgramTest {

    /**
     * The program scans this fixed path, so the test writes its content there.
     */
    private static final File FILE = new File("/scratch/downloads/r2.txt");
    private static ScannerServer scanner;

    @BeforeAll
    static void startScanner() throws Exception {
        scanner = new ScannerServer();
        // A fixed port, unlike the port 0 used in AVManagerTest, so this test fails to start if
        // another process holds the port.
        scanner.start(1344);
        // Creates the parent directory so the file writes below can succeed.
        FILE.getParentFile().mkdirs();
    }

    @AfterAll
    static void stopScanner() throws Exception {
        scanner.stop();
    }

    private static String run(String content) throws Exception {
        Files.write(FILE.toPath(), content.getBytes(StandardCharsets.US_ASCII));
        File hosts = File.createTempFile("hosts", "");
        // Maps both localhost and the scanner name to loopback for the child JVM.
        Files.write(hosts.toPath(), Collections.singletonList("127.0.0.1 localhost av-scanner.example"));
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "-Djdk.net.hosts.file=" + hosts.getPath(), "-cp", System.getProperty("java.class.path"),
                AVTest.class.getName()).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The exit code is not checked; only the printed output and the file are.
        process.waitFor();
        return output;
    }

    @Test
    void aCleanFileIsKeptAndAnInfectedOneDeleted() throws Exception {
        String clean = run("plain text");
        // The clean run must report completion and must not mention infection; the file is kept.
        assertTrue(clean.contains("File scanning complete") && !clean.contains("infected"), clean);
        assertTrue(FILE.exists());

        String infected = run(AVManagerTest.EICAR);
        assertTrue(infected.contains("File is infected, deleting it"), infected);
        assertFalse(FILE.exists());
    }
}
