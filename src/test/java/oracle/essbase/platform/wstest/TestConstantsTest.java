/*
 * Tests that TestConstants reads its values from the file named by test.properties.location,
 * inside the folder in current.dir. The @BeforeAll method writes that file into a new temporary
 * folder and sets both properties before any test runs.
 */
package oracle.essbase.platform.wstest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TestConstantsTest {

    @BeforeAll
    static void propertiesFile() throws Exception {
        File folder = Files.createTempDirectory("wstest").toFile();
        Files.write(new File(folder, "ws.properties").toPath(),
                Arrays.asList("admin.user=admin", "admin.password=admin-pw", "ess.port=1423", "ess.cube=Basic"));
        System.setProperty("current.dir", folder.getPath());
        System.setProperty("test.properties.location", "ws.properties");
    }

    @Test
    void valuesComeFromTheFileRelativeToTheCurrentFolder() {
        assertEquals("admin", TestConstants.getAdminUser());
        assertEquals("admin-pw", TestConstants.getAdminPassword());
        assertEquals(1423, TestConstants.getEssPort());
        assertEquals("Basic", TestConstants.getEssCube());
    }

    @Test
    void aMissingKeyIsNamed() {
        // A missing key must raise a RuntimeException whose message names the key.
        RuntimeException missing = assertThrows(RuntimeException.class, TestConstants::getEssServer);
        assertEquals("'ess.server' property not found in test properties file", missing.getMessage());
    }
}
