/*
 * Checks LimitManager against a temporary oracle_home: listing the allowed limits, storing
 * submitted values in limits.json and reading them back, and reading RAM and disk figures through
 * the session's server connection. Each test gets a fresh folder, and the property is pointed at
 * it before the test runs, so no test sees another test's file.
 */
package oracle.essbase.platform.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import oracle.essbase.platform.security.EssbaseLoginModule;
import oracle.essbase.platform.security.session.Session;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LimitManagerTest {

    @TempDir
    File oracleHome;

    /**
     * JUnit creates a new test instance for each test, so this manager never carries state from
     * one test to the next.
     */
    private final LimitManager manager = new LimitManager();

    @BeforeEach
    void home() {
        // Without this, the manager would resolve limits.json under whatever folder the property
        // last pointed to.
        System.setProperty("oracle_home", oracleHome.getPath());
    }

    @Test
    void withoutAFileEveryAllowedLimitIsEmpty() throws Exception {
        List<Limit> limits = manager.getLimits();
        // There are seven ids, listed in alphabetical order.
        assertEquals(List.of("limit_c", "limit_d", "limit_m", "limit_n", "limit_u", "limit_v", "limit_xmx"),
                limits.stream().map(Limit::getId).collect(Collectors.toList()));
        assertTrue(limits.stream().allMatch(l -> l.getValue().isEmpty() && !l.isUnlimited()));
    }

    @Test
    void submittedValuesAreStoredWithTheHeapSuffixAndReadBackWithoutIt() throws Exception {
        Map<String, String> values = new LinkedHashMap<>();
        // 4096 is stored as "4096m": the heap limit gains an m suffix on write and loses it on
        // read.
        values.put("limit_xmx", "4096");
        values.put("limit_n", "65536");
        // UNLIMITED is not kept as a value; it reads back as the unlimited flag with an empty
        // value.
        values.put("limit_c", "UNLIMITED");
        manager.submitValues(values);

        String json = new String(Files.readAllBytes(new File(oracleHome, "limits.json").toPath()));
        // The expected text relies on the pretty-printed layout, with spaces around the colon; the
        // second argument shows the whole file if the check fails.
        assertTrue(json.contains("\"limit_xmx\" : \"4096m\""), json);

        Map<String, Limit> limits = manager.getLimits().stream().collect(Collectors.toMap(Limit::getId, l -> l));
        assertEquals("4096", limits.get("limit_xmx").getValue());
        assertEquals("65536", limits.get("limit_n").getValue());
        assertTrue(limits.get("limit_c").isUnlimited());
        assertEquals("", limits.get("limit_c").getValue());
        assertFalse(limits.get("limit_n").isUnlimited());
    }

    @Test
    void systemResourcesComeFromTheSessionsServerConnection() throws Exception {
        // A session must be associated first, because the resource figures are read through its
        // server connection.
        Session.associate(Session.create(EssbaseLoginModule.login("user1", "user1-pw"), null));

        List<SystemMaintainableResource> resources = manager.getSystemMaintainableResources();
        assertEquals(List.of("RAM", "DISK"), resources.stream().map(SystemMaintainableResource::getId).collect(Collectors.toList()));
        assertTrue(resources.get(0).getAvailable() > 0 && resources.get(1).getAvailable() > 0);

        try {
            // With both limits at 0 the check reports false; raising the RAM limit to
            // Integer.MAX_VALUE alone makes it true, so one resource past its limit is enough.
            System.setProperty("standin.system.ramLimit", "0");
            System.setProperty("standin.system.diskLimit", "0");
            assertFalse(manager.checkIfSystemResourceLimitReached());
            System.setProperty("standin.system.ramLimit", String.valueOf(Integer.MAX_VALUE));
            assertTrue(manager.checkIfSystemResourceLimitReached());
        } finally {
            // Cleared in finally so a failed assertion does not leave the limits set for later
            // tests.
            System.clearProperty("standin.system.ramLimit");
            System.clearProperty("standin.system.diskLimit");
        }
    }
}
