/*
 * Tests HPAService in four areas: settings stored as properties, with defaults and range taken
 * from hpa.json; the stored interval passed to the analyzer at web app start; the metric CSV files
 * in its output folder; and refusal of non-administrators. Before each test the data source is
 * bound, both stored settings are deleted so the defaults apply, and an administrator session is
 * associated. Tests that need another role replace that session.
 */
package oracle.essbase.platform.config.hpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import oracle.essbase.analyzer.Executor.MainExecutor;
import oracle.essbase.platform.db.EssbaseProperties;
import oracle.essbase.platform.security.EssbaseLoginModule;
import oracle.essbase.platform.security.session.Session;
import oracle.essbase.platform.util.EssDBException;
import oracle.essbase.platform.util.PlatformSecurityException;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.host.WebAppLauncher;

class HPAServiceTest {

    @BeforeEach
    void administrator() throws Exception {
        WebAppLauncher.bindDataSource();
        // The settings are stored for no user; deleting them makes getConfig fall back to the
        // hpa.json defaults.
        EssbaseProperties.delete(null, HPAEnum.INTERVAL.getValue());
        EssbaseProperties.delete(null, HPAEnum.ENABLED.getValue());
        Session.associate(Session.create(EssbaseLoginModule.login("admin", "admin-pw"), null));
    }

    @Test
    void settingsDefaultToHpaJsonAndStoreWithinTheRange() throws Exception {
        HPA config = HPAService.getConfig();
        assertFalse(config.isEnabled());
        // With nothing stored, enabled is false and the interval is 15; the allowed interval range
        // is 5 to 60.
        assertEquals(15, config.getInterval());
        assertEquals(5, HPAService.getDefaults().getInterval().getMin());
        assertEquals(60, HPAService.getDefaults().getInterval().getMax());

        HPA wanted = new HPA();
        wanted.setEnabled(true);
        wanted.setInterval(61);
        // 61 is one above the maximum of 60, so setConfig refuses it and names the range in the
        // message; 60 itself is accepted.
        EssDBException refused = assertThrows(EssDBException.class, () -> HPAService.setConfig(wanted));
        assertEquals("The value of performance-analyzer-interval must be between 5 and 60.", refused.getMessage());

        wanted.setInterval(60);
        HPAService.setConfig(wanted);
        assertTrue(HPAService.getConfig().isEnabled());
        assertEquals(60, HPAService.getConfig().getInterval());
    }

    @Test
    void theStartPassesTheStoredIntervalToTheAnalyzer() throws Exception {
        // Only the interval is set and enabled stays false, yet the start still passes the
        // interval to the analyzer.
        HPA hpa = new HPA();
        hpa.setInterval(30);
        HPAService.setConfig(hpa);

        StringBuilder logged = new StringBuilder();
        // Collects every message published on the analyzer's logger; flush and close have nothing
        // to release.
        Handler capture = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.append(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger analyzer = Logger.getLogger(MainExecutor.class.getName());
        analyzer.addHandler(capture);
        // Starting the web app runs the start-up that launches the analyzer; the server is stopped
        // at once because only the log matters here.
        Server server = WebAppLauncher.start();
        server.stop();
        // Removed before the assertion so the handler does not stay on the shared logger for later
        // tests.
        analyzer.removeHandler(capture);
        // The arguments are logged in list form, so "-interval, 30]" means 30 was the last
        // argument, right after the -interval flag.
        assertTrue(logged.toString().contains("-interval, 30]"), logged.toString());
    }

    @Test
    void metricFilesAreListedReadAndDeleted() throws Exception {
        File folder = new File(HPAService.getOutputPath());
        // A subfolder, List.csv and a file one level up are created to show that only metrics1.csv
        // is listed.
        new File(folder, "sub").mkdirs();
        Files.write(new File(folder, "metrics1.csv").toPath(), "a,b\n".getBytes());
        Files.write(new File(folder, "List.csv").toPath(), "list\n".getBytes());
        // This file sits beside the output folder, so it can be reached only through a ../ path.
        Files.write(new File(folder.getParentFile(), "outside.csv").toPath(), "secret\n".getBytes());

        List<String> names = HPAService.getCSVFiles().stream().map(File::getName).collect(Collectors.toList());
        assertEquals(List.of("metrics1.csv"), names);
        try (InputStream in = HPAService.getFileContent("metrics1.csv")) {
            assertEquals("a,b\n", new String(in.readAllBytes()));
        }
        // A name that climbs out of the folder is refused with an IOException instead of being
        // read.
        IOException escape = assertThrows(IOException.class, () -> HPAService.getFileContent("../outside.csv"));
        assertEquals("The file does not exist in the performance analyzer folder.", escape.getMessage());

        // deleteFiles empties the folder, subfolder included, but keeps the folder itself.
        HPAService.deleteFiles();
        assertEquals(0, folder.list().length);
        assertTrue(folder.isDirectory());
    }

    @Test
    void onlyAnAdministratorMayUseTheAnalyzer() throws Exception {
        // A power user is refused both when reading the settings and when listing files.
        Session.associate(Session.create(EssbaseLoginModule.login("power", "power-pw"), null));
        assertEquals("Only an administrator can use the performance analyzer.",
                assertThrows(PlatformSecurityException.class, HPAService::getConfig).getMessage());
        assertThrows(PlatformSecurityException.class, HPAService::getCSVFiles);
    }
}
