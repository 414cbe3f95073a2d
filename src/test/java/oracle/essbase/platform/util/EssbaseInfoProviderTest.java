/*
 * Checks where EssbaseInfoProvider and related helpers get server details. Application and server
 * ids come from database tables, and the logoff URI and cluster name come from a registry file
 * named by a system property. Paths come from settings or from the request, and version data from
 * a properties file under the BI_ORACLE_HOME folder. Some values are cached once read, so the
 * tests either use a freshly loaded class or check that a later change is not seen. The registry
 * property is cleared after each test.
 */
package oracle.essbase.platform.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;

import oracle.essbase.platform.security.session.Session;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.host.WebAppLauncher;

/**
 * Server information from the database, the registry and the settings.
 */
class EssbaseInfoProviderTest {

    private static final String REGISTRY = "standin.registry.file";

    @BeforeAll
    static void data() throws Exception {
        // Seeds one application row and replaces the global row with one server name and one
        // sequence number.
        try (Connection connection = WebAppLauncher.bindDataSource().getConnection(); Statement sql = connection.createStatement()) {
            sql.executeUpdate("INSERT INTO ESSBASE_APPLICATION (APPLICATION_NAME, APPLICATION_HSS_ID) VALUES ('Sample', 'ESB:Sample:1')");
            sql.executeUpdate("DELETE FROM ESSBASE_GLOBAL");
            sql.executeUpdate("INSERT INTO ESSBASE_GLOBAL (SSS_NAME, HUB_REG_SEQUENCE_NUM) VALUES ('olap1', 255)");
        }
    }

    @AfterEach
    void noRegistry() {
        System.clearProperty(REGISTRY);
    }

    private static void registry(String... lines) throws Exception {
        File file = File.createTempFile("registry", ".properties");
        Files.write(file.toPath(), Arrays.asList(lines));
        System.setProperty(REGISTRY, file.getPath());
    }

    /** Calls a static getter of a freshly loaded copy of the class, so its cached value starts empty. */
    private static Object fresh(String className, String method) throws Exception {
        // Puts every class path entry into a new loader whose parent is the platform loader, so
        // the application classes are loaded anew instead of shared with this test's loader.
        List<URL> urls = new java.util.ArrayList<>();
        for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(path).toURI().toURL());
        }
        try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
            // Invokes the named public static no-argument method, then closes the loader once the
            // call returns.
            return loader.loadClass(className).getMethod(method).invoke(null);
        }
    }

    @Test
    void idsComeFromTheDatabase() throws Exception {
        // The lookup ignores case: sAMPLE finds the Sample row.
        assertEquals("ESB:Sample:1", EssbaseInfoProvider.getAppHSSId("sAMPLE"));
        try (Connection connection = WebAppLauncher.bindDataSource().getConnection(); Statement sql = connection.createStatement()) {
            sql.executeUpdate("UPDATE ESSBASE_APPLICATION SET APPLICATION_HSS_ID = 'changed' WHERE APPLICATION_NAME = 'Sample'");
        }
        // After the row changes in the database the old id still comes back, so the value is
        // cached from the first lookup.
        assertEquals("ESB:Sample:1", EssbaseInfoProvider.getAppHSSId("Sample"));
        // An unknown application yields null rather than an exception.
        assertNull(EssbaseInfoProvider.getAppHSSId("Unknown"));
        // Built from the global row: server name olap1 and sequence number 255, written in hex as
        // ff.
        assertEquals("ESB:Analytic Servers:olap1:ff", EssbaseInfoProvider.getEssbaseServerHSSId());
    }

    @Test
    void theLogoffUriAndTheClusterComeFromTheRegistryElseTheDefaults() throws Exception {
        // With no registry file the logoff URI falls back to its default.
        assertEquals("/oamsso/logout.html?end_url=/essbase/faces/home", fresh(EssbaseInfoProvider.class.getName(), "getPostLogoffUri"));
        // The cluster name falls back to a default as well.
        assertEquals("EssbaseCluster", Session.getClusterName());

        // Once the registry names clusters, the first entry of the comma-separated list is used:
        // east from east,west.
        registry("ESSBASE_SERVER.PostLogoffUri=/bye.html", "ESSBASE_SERVER.clusterNames=east,west");
        // A fresh copy of the class is needed for the logoff URI. Session.getClusterName is called
        // on the shared class and still sees the change, so it is read again on each call.
        assertEquals("/bye.html", fresh(EssbaseInfoProvider.class.getName(), "getPostLogoffUri"));
        assertEquals("east", Session.getClusterName());
    }

    @Test
    void theExportPathReplacesTheInstancePlaceholder() throws Exception {
        // With no registry file the path defaults to ./.
        assertEquals("./", FileManagementUtil.getExportImportPath());

        // The padding spaces and backslashes check that the value is trimmed and that separators
        // become forward slashes.
        System.setProperty("EPM_ORACLE_INSTANCE", " C:\\epm\\instance ");
        registry("SHARED_SERVICES_PRODUCT.filesystem.artifact.path=<epm_oracle_instance>/import_export");
        // The <epm_oracle_instance> placeholder is replaced by the trimmed instance path with its
        // backslashes turned into slashes, giving C:/epm/instance/import_export.
        assertEquals("C:/epm/instance/import_export", FileManagementUtil.getExportImportPath());

        registry("SHARED_SERVICES_PRODUCT.filesystem.artifact.path=D:\\\\data\\\\lcm");
        // The backslashes written in the registry file come out as forward slashes.
        assertEquals("D:/data/lcm", FileManagementUtil.getExportImportPath());
    }

    @Test
    void pathsAndUrlsComeFromTheSettingsElseTheRequest() {
        // The arbor path resolves to target/arbor made absolute.
        assertEquals(new File("target/arbor").getAbsolutePath(), EssbaseInfoProvider.getArborPath());

        // A dynamic proxy serves as the request. getScheme and getServerName return fixed strings,
        // and every other method returns 9443, which is used as the port.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getScheme":
                            return "https";
                        case "getServerName":
                            return "olap.example.com";
                        default:
                            return 9443;
                    }
                });
        // Without a configured URL, the discovery URL is built from the request's scheme, host and
        // port followed by /essbase/agent.
        assertEquals("https://olap.example.com:9443/essbase/agent", EssbaseInfoProvider.getDiscoveryUrl(request));
        System.setProperty("standin.discovery.url", "http://agent:1423/essbase/agent");
        try {
            // A configured URL takes precedence over the request.
            assertEquals("http://agent:1423/essbase/agent", EssbaseInfoProvider.getDiscoveryUrl(request));
        } finally {
            System.clearProperty("standin.discovery.url");
        }
    }

    @Test
    void theAboutBoxTakesVersionAndBuildFromTheRegistryFile() throws Exception {
        File home = Files.createTempDirectory("mw").toFile();
        // The registry file is placed at the path, relative to the home folder, from which the
        // about box reads.
        File properties = new File(home, "bi-epm-registry/baseproperties/essbase/essbase_registry.properties");
        properties.getParentFile().mkdirs();
        Files.write(properties.toPath(), Arrays.asList("version=21.4.0", "GenericBuildNumber=105"));
        System.setProperty("BI_ORACLE_HOME", home.getPath());

        // first use from several threads at once: each sees the version
        ExecutorService threads = Executors.newFixedThreadPool(4);
        // Four threads make the first call at once, and each must see the version, so the lazy
        // load never hands out a partly filled result.
        for (Future<String> version : threads.invokeAll(Collections.nCopies(4, (Callable<String>) () -> AboutUtil.getAbout().getVersion()))) {
            assertEquals("21.4.0", version.get());
        }
        threads.shutdown();
        AboutUtil.About about = AboutUtil.getAbout();
        assertEquals("Platform Services", about.getName());
        assertEquals("21.4.0", about.getVersion());
        assertEquals("105", about.getBuild());
        // Later calls return the same cached About object.
        assertSame(about, AboutUtil.getAbout());
        // the registry file is not held open
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            // No descriptor of this process points at the registry file, so the file was closed
            // after reading; this check needs /proc.
            assertFalse(fds.anyMatch(fd -> { try { return Files.isSameFile(fd, properties.toPath()); } catch (IOException e) { return false; } }));
        }
    }
}
