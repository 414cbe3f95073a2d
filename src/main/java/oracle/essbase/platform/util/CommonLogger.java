package oracle.essbase.platform.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLogger;

/**
 * Common logging backed by an ODL logger
 * <ul>
 * <li><b>Resource Bundle File Name:</b> CommonLoggerMessages.properties</li>
 * </ul>
 *
 * <p>
 *     <b>Implementation Note:</b> Make sure to immediately add any new message to the CommonLoggerMessages.properties file
 * </p>
 */
@SuppressWarnings({"restriction","PMD"})
public class CommonLogger extends PlatformLogger{

    private static final String RESOURCE_BASE =
            "oracle.essbase.platform.resources.CommonLoggerMessages";
    // Loaded once at class initialization for the locale default at that moment. A missing bundle
    // makes class initialization fail.
    private static final ResourceBundle RESOURCE_BUNDLE =
            ResourceBundle.getBundle(RESOURCE_BASE, Locale.getDefault());

    // Cache of loggers by name; entries are never removed.
    private static final Map<String, PlatformLogger> LOG_MAP =
            new HashMap<String, PlatformLogger>();

    /**
     * Convenience method when all you have is a {@link Class} object
     *
     * @param clazz To be created logger object is based on this Class.
     * @return New instance of a logger.
     *
     * @see #createLogger(String)
     */
    public static CommonLogger createLogger(Class clazz) {
        // The logger name is the fully qualified class name.
        return createLogger(clazz.getName());
    }

    /**
     * If the Logger is created with a specific loggerName, the same
     * instance will be returned for future requests.
     *
     * @param loggerName name of the logger
     * @return the logger for this name
     */
    public static synchronized CommonLogger createLogger(String loggerName) {
        // Only CommonLogger instances are ever put in the map, so the cast holds. The same name
        // returns the same instance.
        if (LOG_MAP.containsKey(loggerName)) {
            return (CommonLogger) LOG_MAP.get(loggerName);
        } else {
            Logger l = ODLLogger.getODLLogger(loggerName);
            CommonLogger commonLogger = new CommonLogger(l, RESOURCE_BUNDLE);
            LOG_MAP.put(loggerName, commonLogger);
            return commonLogger;
        }

    }

    /**
     * Private constructor to create a logger
     *
     * @param l Underlying ODL Logger
     */
    private CommonLogger(Logger l, ResourceBundle bundle) {
        super(l, bundle);
    }

}
