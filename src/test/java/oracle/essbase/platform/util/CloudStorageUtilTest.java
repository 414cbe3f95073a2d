/*
 * Runs CloudStorageUtil against a local object-store server backed by a temporary directory, so
 * each upload can be checked as a file on disk. Setup starts that server and writes the
 * credentials and the container URI into bin/cloudstorage.props under the folder named by the
 * standin.arbor.path property, which is where getInstance looks for them. The tests cover a round
 * trip of objects, that repeated calls leave no sockets open, and the error when the properties
 * file is missing. Managed mode is covered by running main in a child JVM.
 */
package oracle.essbase.platform.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.objectstore.ObjectStoreServer;

/**
 * Objects kept in the object store stand-in, whose token endpoint listens on port 80 of loopback.
 */
class CloudStorageUtilTest {

    /**
     * Account segment of the object URIs. It is also the folder under storeDir in which that
     * account's containers appear.
     */
    private static final String ACCOUNT = "Storage-acme";
    private static ObjectStoreServer store;
    private static File storeDir;

    @BeforeAll
    static void storeAndProperties() throws Exception {
        // Backing folder of the object store. Containers show up inside it as ACCOUNT/container
        // folders.
        storeDir = Files.createTempDirectory("objects").toFile();
        store = new ObjectStoreServer(storeDir.toPath(), "cloud-user", "cloud-pw");
        // Port 0 leaves the choice of port to the system, and getPort later reports it for the
        // URI.
        store.start(0, 80);
        // The container written here is container_from_file, yet the first test finds a container
        // built from the type and the host name. So outside managed mode the last segment of the
        // URI does not pick the container.
        writeProperties(new File(System.getProperty("standin.arbor.path")), "container_from_file");
    }

    @AfterAll
    static void stopStore() {
        store.stop();
    }

    static void writeProperties(File arbor, String container) throws IOException {
        File props = new File(arbor, "bin/cloudstorage.props");
        // mkdirs is needed because a fresh arbor folder has no bin subfolder.
        props.getParentFile().mkdirs();
        Files.write(props.toPath(), Arrays.asList("APPLICATION.USERNAME=cloud-user", "APPLICATION.PASSWORD=cloud-pw",
                "APPLICATION.URI=http://127.0.0.1:" + store.getPort() + "/v1/" + ACCOUNT + "/" + container));
    }

    @Test
    void objectsAreUploadedDownloadedCopiedAndDeleted() throws Exception {
        CloudStorageUtil storage = CloudStorageUtil.getInstance(CloudContainerType.APPLICATION);
        // Outside managed mode the container is named after the type and the canonical local host
        // name, and getInstance has already created it on the server.
        String container = "APPLICATION_" + InetAddress.getLocalHost().getCanonicalHostName();
        assertTrue(new File(storeDir, ACCOUNT + "/" + container).isDirectory());

        File local = Files.createTempDirectory("local").toFile();
        File report = new File(local, "report.csv");
        Files.write(report.toPath(), "a,b\n1,2\n".getBytes(StandardCharsets.UTF_8));
        // With a remote folder ending in a slash, the local file keeps its own name, so the object
        // becomes /exports/report.csv, as the later copy and delete paths show.
        storage.sendToCloudStorage(report.getPath(), "/exports/");
        storage.sendToCloudStorage(new ByteArrayInputStream("streamed".getBytes(StandardCharsets.UTF_8)), "/exports/stream.txt");

        File copyBack = new File(Files.createTempDirectory("back").toFile(), "report.csv");
        // In the download direction the local path names the target file, and the remote folder
        // together with that file name gives the object /exports/report.csv.
        storage.downloadFromCloudStorage(copyBack.getPath(), "/exports/");
        assertArrayEquals(Files.readAllBytes(report.toPath()), Files.readAllBytes(copyBack.toPath()));
        try (InputStream in = storage.downloadFromCloudStorage("/exports/stream.txt")) {
            assertEquals("streamed", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // Copies within the store. The source stays in place, as the later delete of it shows.
        storage.copyObjectsInCloudStorage("/exports/report.csv", "/archive/report.csv");
        try (InputStream in = storage.downloadFromCloudStorage("/archive/report.csv")) {
            assertEquals("a,b\n1,2\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        storage.deleteFromCloudStorage("/exports/report.csv");
        // Once the object is deleted, both reading it and deleting it again fail with IOException.
        assertThrows(IOException.class, () -> storage.downloadFromCloudStorage("/exports/report.csv"));
        assertThrows(IOException.class, () -> storage.deleteFromCloudStorage("/exports/report.csv"));
    }

    @Test
    void storageCallsLeaveNoConnectionOpen() throws Exception {
        CloudStorageUtil storage = CloudStorageUtil.getInstance(CloudContainerType.APPLICATION);
        File report = new File(Files.createTempDirectory("calls").toFile(), "calls.csv");
        Files.write(report.toPath(), "1,2\n".getBytes(StandardCharsets.UTF_8));
        // The baseline is taken after getInstance, so the sockets getInstance opened are not
        // counted.
        long before = openSockets();
        // Ten rounds of every operation, the failing ones included, so a socket left open per call
        // would add dozens.
        for (int i = 0; i < 10; i++) {
            storage.sendToCloudStorage(report.getPath(), "/calls/");
            storage.sendToCloudStorage(new ByteArrayInputStream("s".getBytes(StandardCharsets.UTF_8)), "/calls/s.txt");
            storage.downloadFromCloudStorage(report.getPath(), "/calls/");
            storage.downloadFromCloudStorage("/calls/s.txt").close();
            storage.copyObjectsInCloudStorage("/calls/s.txt", "/calls/t.txt");
            storage.deleteFromCloudStorage("/calls/t.txt");
            assertThrows(IOException.class, () -> storage.deleteFromCloudStorage("/calls/t.txt"));
            assertThrows(IOException.class, () -> storage.downloadFromCloudStorage("/calls/t.txt"));
        }
        // Gives sockets that are being closed time to leave the descriptor table before counting
        // again.
        Thread.sleep(500);
        // A margin of fewer than three extra sockets allows for a few that linger without growing
        // with the number of calls.
        assertTrue(openSockets() - before < 3, "sockets left open: " + (openSockets() - before));
    }

    /** Sockets this process holds open, client and server side. */
    private static long openSockets() throws IOException {
        // Counts the entries of the process's descriptor table whose link target starts with
        // socket:, which works only where /proc exists. A descriptor that vanishes while being
        // read maps to an empty string and is not counted.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.map(fd -> { try { return Files.readSymbolicLink(fd).toString(); } catch (IOException e) { return ""; } })
                    .filter(link -> link.startsWith("socket:")).count();
        }
    }

    @Test
    void withoutThePropertiesFileNoInstanceIsMade() throws Exception {
        // The old value is restored in finally so later tests find the real properties file.
        String arbor = System.getProperty("standin.arbor.path");
        File empty = Files.createTempDirectory("arbor").toFile();
        System.setProperty("standin.arbor.path", empty.getPath());
        try {
            IllegalArgumentException missing = assertThrows(IllegalArgumentException.class, () -> CloudStorageUtil.getInstance(CloudContainerType.CATALOG));
            // The exception message is exactly the absolute path of the properties file that was
            // not found.
            assertEquals(new File(empty, "bin/cloudstorage.props").getAbsolutePath(), missing.getMessage());
        } finally {
            System.setProperty("standin.arbor.path", arbor);
        }
    }

    /** Uploads and reads back one object; run in a process whose environment says isManaged=true. */
    public static void main(String[] args) throws Exception {
        // Takes its settings from the arbor path that the parent passes to this JVM as a system
        // property.
        CloudStorageUtil storage = CloudStorageUtil.getInstance(CloudContainerType.APPLICATION);
        storage.sendToCloudStorage(new ByteArrayInputStream("managed".getBytes(StandardCharsets.UTF_8)), "/note.txt");
        try (InputStream in = storage.downloadFromCloudStorage("/note.txt")) {
            System.out.println("read back: " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    void aManagedServiceUsesBasicAuthenticationAndTheUriAsGiven() throws Exception {
        File arbor = Files.createTempDirectory("managed").toFile();
        // A separate arbor folder whose URI names managed_container. That container is created on
        // disk by the test before the child runs.
        writeProperties(arbor, "managed_container");
        new File(storeDir, ACCOUNT + "/managed_container").mkdirs();

        // Uses the same Java runtime and class path as this test, so the child loads the same
        // classes.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder child = new ProcessBuilder(java, "-Dstandin.arbor.path=" + arbor.getPath(), "-cp",
                System.getProperty("java.class.path"), CloudStorageUtilTest.class.getName()).redirectErrorStream(true);
        // The isManaged=true environment variable is what puts the child's storage into managed
        // mode.
        child.environment().put("isManaged", "true");
        Process process = child.start();
        // Reading all of the output before waitFor keeps a full pipe from stalling the child.
        // Errors are merged into the output, so a failure shows in the assertion message.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();

        assertTrue(output.contains("read back: managed"), output);
        // In managed mode the object lands in the container named in the URI, not in one built
        // from the host name.
        assertEquals("managed", new String(Files.readAllBytes(new File(storeDir, ACCOUNT + "/managed_container/note.txt").toPath()), StandardCharsets.UTF_8));
    }
}
