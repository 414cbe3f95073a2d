/*
 * Checks EssbaseProperties, which keeps string values in the bound data source keyed by user and
 * property name, with typed getters and setters on top. Each test uses its own users so the tests
 * do not touch each other's entries, and the data source is bound once for the whole class.
 */
package oracle.essbase.platform.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.host.WebAppLauncher;

class EssbasePropertiesTest {

    @BeforeAll
    static void database() throws Exception {
        WebAppLauncher.bindDataSource();
    }

    @Test
    void valuesAreKeptPerUserAndForNoUser() throws Exception {
        EssbaseProperties.set("user1", "grid.rows", "25");
        EssbaseProperties.set(null, "grid.rows", "10");
        // A second set for the same user and key replaces 25 with 30.
        EssbaseProperties.set("user1", "grid.rows", "30");

        assertEquals("30", EssbaseProperties.get("user1", "grid.rows"));
        // The empty string and "NA" reach the same entry as a null user.
        assertEquals("10", EssbaseProperties.get("", "grid.rows"));
        assertEquals("10", EssbaseProperties.get("NA", "grid.rows"));

        EssbaseProperties.delete("user1", "grid.rows");
        // A missing entry reads as an empty string; a user's missing key does not fall back to the
        // no-user value of 10.
        assertEquals("", EssbaseProperties.get("user1", "grid.rows"));
        assertEquals("10", EssbaseProperties.get(null, "grid.rows"));
    }

    @Test
    void typedValuesReadBackAndMissingOnesHaveDefaults() throws Exception {
        EssbaseProperties.setBoolean("user2", "flag", true);
        EssbaseProperties.setInt("user2", "count", 7);
        // 2^40 is beyond the int range, so this shows that longs round-trip without truncation.
        EssbaseProperties.setLong("user2", "size", 1L << 40);
        EssbaseProperties.setDouble("user2", "ratio", 0.25);

        assertTrue(EssbaseProperties.getBoolean("user2", "flag"));
        assertEquals(7, EssbaseProperties.getInt("user2", "count"));
        assertEquals(1L << 40, EssbaseProperties.getLong("user2", "size"));
        assertEquals(0.25, EssbaseProperties.getDouble("user2", "ratio"));

        // For missing keys the boolean getter gives false, and the int and long getters give -1.
        assertFalse(EssbaseProperties.getBoolean("user2", "missing"));
        assertEquals(-1, EssbaseProperties.getInt("user2", "missing"));
        assertEquals(-1, EssbaseProperties.getLong("user2", "missing"));
    }

    @Test
    void aFailedSetKeepsTheOldValue() throws Exception {
        EssbaseProperties.set("user3", "theme", "dark");
        // A null value throws NullPointerException, and the stored "dark" survives the failed
        // call.
        assertThrows(NullPointerException.class, () -> EssbaseProperties.set("user3", "theme", null));
        assertEquals("dark", EssbaseProperties.get("user3", "theme"));
    }

    @Test
    void anEmptyKeyIsRefused() {
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class, () -> EssbaseProperties.set("user1", "", "v"));
        assertEquals("The property key cannot be empty.", refused.getMessage());
        // A null key is refused just like an empty one.
        assertThrows(IllegalArgumentException.class, () -> EssbaseProperties.get("user1", null));
    }
}
