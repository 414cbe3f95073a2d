/*
 * Checks what web-app startup does to stored state. Job rows left with the running code are
 * rewritten as failed, finished rows stay as they are, and the folder named by
 * HPAService.getOutputPath exists afterwards. The table is emptied and seeded before the server
 * starts, so startup sees exactly these rows.
 */
package oracle.essbase.platform.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.sql.DataSource;

import oracle.essbase.platform.config.hpa.HPAService;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

import standin.host.WebAppLauncher;

class PlatformServletTest {

    @Test
    void startMarksUnfinishedJobsFailedAndCreatesTheAnalyzerFolder() throws Exception {
        DataSource dataSource = WebAppLauncher.bindDataSource();
        try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
            // Clearing the table first means the ordered read below sees only the two rows
            // inserted here.
            statement.executeUpdate("DELETE FROM ESSBASE_PLATFORM_JOBS");
            statement.executeUpdate("INSERT INTO ESSBASE_PLATFORM_JOBS (JOB_STATUS_CODE, JOB_STATUS_MESSAGE) VALUES (100, 'RUNNING')");
            statement.executeUpdate("INSERT INTO ESSBASE_PLATFORM_JOBS (JOB_STATUS_CODE, JOB_STATUS_MESSAGE) VALUES (200, 'DONE')");
        }

        Server server = WebAppLauncher.start();
        try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT JOB_STATUS_CODE, JOB_STATUS_MESSAGE FROM ESSBASE_PLATFORM_JOBS ORDER BY JOB_STATUS_CODE")) {
            // Ordered by code, the untouched 200/DONE row comes first and the rewritten row, now
            // 400/FAILED, comes second. No row with code 100 is left.
            rs.next();
            assertEquals(200, rs.getInt(1));
            assertEquals("DONE", rs.getString(2));
            rs.next();
            assertEquals(400, rs.getInt(1));
            assertEquals("FAILED", rs.getString(2));
            assertTrue(new File(HPAService.getOutputPath()).isDirectory());
        } finally {
            // Stopping in finally releases the server even when an assertion fails.
            server.stop();
        }
    }
}
