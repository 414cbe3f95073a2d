package oracle.essbase.platform.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CommonLoggerTest {

    private final CommonLogger logger = CommonLogger.createLogger(CommonLoggerTest.class);

    @Test
    void formatsAKeyWithItsParametersFromTheBundle() {
        assertEquals("The value of interval must be between 5 and 60.",
                logger.getFormattedMessage("HPA_PROP_VALIDATION", "interval", "5", "60"));
        assertEquals("No session exists with id 42.", new PlatformSecurityException("SESSION.NOT.FOUND.FOR.ID", "42").getMessage());
    }

    @Test
    void anUnknownKeyComesBackAsItself() {
        assertEquals("NO.SUCH.KEY", logger.getMessage("NO.SUCH.KEY"));
        assertEquals("NO.SUCH.KEY", logger.getFormattedMessage("NO.SUCH.KEY"));
    }
}
