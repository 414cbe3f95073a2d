/*
 * Tests that ODBCConfiguration reads and rewrites odbc.ini for an administrator and keeps the
 * previous content in a .orig copy. It also checks that other users and managed services are
 * refused. The file is created once under target/odbc-config with just a section header, and
 * isManaged is cleared after every test so that one test's setting cannot refuse another test's
 * write.
 */
package oracle.essbase.platform.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;

import oracle.essbase.platform.security.EssbaseLoginModule;
import oracle.essbase.platform.security.session.Session;
import oracle.essbase.platform.util.PlatformSecurityException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ODBCConfigurationTest {

    private static File ini;

    @BeforeAll
    static void configFolder() throws Exception {
        File config = new File("target/odbc-config");
        // The configuration resolves bienv/core/odbc.ini under this folder, so the property must
        // be set before any read or write.
        System.setProperty("oracle.domain.config.dir", config.getPath());
        ini = new File(config, "bienv/core/odbc.ini");
        ini.getParentFile().mkdirs();
        // Gives read an existing file to return before anything has been written.
        Files.write(ini.toPath(), "[ODBC Data Sources]\n".getBytes());
    }

    @AfterEach
    void unmanaged() {
        System.clearProperty("isManaged");
    }

    @Test
    void anAdministratorReadsAndWritesTheFileKeepingTheOldOne() throws Exception {
        Session.associate(Session.create(EssbaseLoginModule.login("admin", "admin-pw"), null));
        String old = ODBCConfiguration.read();

        ODBCConfiguration.write("[ODBC Data Sources]\nsales=Driver\n");

        assertEquals("[ODBC Data Sources]\nsales=Driver\n", ODBCConfiguration.read());
        // The .orig copy holds the content from before this write, which is the text read earlier,
        // not the new text.
        assertEquals(old, new String(Files.readAllBytes(new File(ini.getPath() + ".orig").toPath())));
    }

    @Test
    void othersAndManagedServicesAreRefused() throws Exception {
        Session.associate(Session.create(EssbaseLoginModule.login("power", "power-pw"), null));
        assertEquals("Only an administrator can read or change the ODBC configuration.",
                assertThrows(PlatformSecurityException.class, ODBCConfiguration::read).getMessage());

        Session.associate(Session.create(EssbaseLoginModule.login("admin", "admin-pw"), null));
        // TRUE marks the service as managed, and write then fails even for an administrator; the
        // administrator session is set first so that this is the only cause of the refusal.
        System.setProperty("isManaged", "TRUE");
        assertEquals("The ODBC configuration cannot be changed on a managed service.",
                assertThrows(PlatformSecurityException.class, () -> ODBCConfiguration.write("x")).getMessage());
    }
}
