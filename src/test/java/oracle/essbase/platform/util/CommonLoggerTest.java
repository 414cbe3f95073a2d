/*
 * Tests message lookup and logger creation. Keys are formatted from a resource bundle with
 * positional parameters, and unknown keys come back unchanged. createLogger returns one instance
 * per name even when several threads call it at once. A throwable passed to PlatformLogger.warn is
 * logged at the java.util.logging WARNING level.
 */
package oracle.essbase.platform.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class CommonLoggerTest {

    private final CommonLogger logger = CommonLogger.createLogger(CommonLoggerTest.class);

    @Test
    void formatsAKeyWithItsParametersFromTheBundle() {
        // The three parameters fill the placeholders in order: interval, 5 and 60.
        assertEquals("The value of interval must be between 5 and 60.",
                logger.getFormattedMessage("HPA_PROP_VALIDATION", "interval", "5", "60"));
        // PlatformSecurityException builds its message from the same bundle, putting 42 into the
        // id slot.
        assertEquals("No session exists with id 42.", new PlatformSecurityException("SESSION.NOT.FOUND.FOR.ID", "42").getMessage());
    }

    @Test
    void anUnknownKeyComesBackAsItself() {
        // Both the plain and the formatted lookup return the key itself when the bundle lacks it,
        // rather than failing.
        assertEquals("NO.SUCH.KEY", logger.getMessage("NO.SUCH.KEY"));
        assertEquals("NO.SUCH.KEY", logger.getFormattedMessage("NO.SUCH.KEY"));
    }

    @Test
    void threadsAskingForOneNameGetOneLogger() throws Exception {
        // Eight threads each ask for the same 500 names in the same order, so that first creation
        // of a name races between threads.
        ExecutorService threads = Executors.newFixedThreadPool(8);
        List<Future<List<CommonLogger>>> made = new ArrayList<>();
        for (int t = 0; t < 8; t++) {
            made.add(threads.submit(() -> {
                List<CommonLogger> loggers = new ArrayList<>();
                for (int i = 0; i < 500; i++) {
                    loggers.add(CommonLogger.createLogger("parallel." + i));
                }
                return loggers;
            }));
        }
        for (Future<List<CommonLogger>> loggers : made) {
            for (int i = 0; i < 500; i++) {
                // Every thread's logger for a name must be the very instance returned now, so no
                // race produced a second one.
                assertSame(CommonLogger.createLogger("parallel." + i), loggers.get().get(i), "parallel." + i);
            }
        }
        threads.shutdown();
    }

    @Test
    void aThrowableWarnedOnAPlainLoggerIsAWarning() {
        Logger plain = Logger.getLogger("plain.jul");
        List<Level> levels = new ArrayList<>();
        // The filter records each level and returns false, because add returns true. Nothing is
        // published, and only the levels are kept.
        plain.setFilter(record -> !levels.add(record.getLevel()));
        // An empty anonymous subclass makes a PlatformLogger directly over the plain logger, with
        // null as its second argument.
        new PlatformLogger(plain, null) {}.warn(new IllegalStateException("boom"));
        assertEquals(List.of(Level.WARNING), levels);
    }
}
