package oracle.essbase.platform.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.core.ojdl.logging.ODLLogger;

/**
 * Provides the necessary abstractions for logging localized messages
 * through java.util.logging, using ODL message IDs when available.
 */
public class PlatformLogger {
    /**
     * Provide a default messageID if none was resolvable.
     */
    public static final String DEFAULT_MSGID = "99999";


    /**
     * When this is an ODLLogger, messages carry a message ID; a plain JUL logger gets only the
     * text.
     */
    private final Logger _logger;
    /**
     * Holds message texts and their "<key>.MSGID" entries, and supplies the base name for
     * locale-specific lookups.
     */
    private final ResourceBundle _bundle;

    protected PlatformLogger(Logger logger, ResourceBundle bundle) {
        _logger = logger;
        _bundle = bundle;
    }

    /**
     * Both the text and the ID come from messageKey; the ID is the bundle entry
     * "<messageKey>.MSGID".
     */
    public void error(String messageKey, Object[] params) {
        String message = getMessage(messageKey, params);
        String msgID = getMessageID(messageKey);

        if (_logger instanceof ODLLogger) {
            ((ODLLogger)_logger).log(Level.SEVERE, msgID, message, null);
        } else {
            _logger.severe(message);
        }

    }

    /**
     * Log a SEVERE message with an explicitly provided messageID and substitution variables.
     *
     * @param messageKey The message key from the resource bundle for the logger.
     * @param params     Substitution variables to use in the message.
     * @param msgID      A specific ECID message number to use with the message.
     */
    public void error(String messageKey, Object[] params, String msgID) {
        // Uses msgID as given and skips the ".MSGID" lookup.
        String message = getMessage(messageKey, params);

        if (_logger instanceof ODLLogger) {
            ((ODLLogger)_logger).log(Level.SEVERE, msgID, message, null);
        } else {
            _logger.severe(message);
        }
    }


    public void warn(String messageKey, Object[] params) {
        String message = getMessage(messageKey, params);
        String msgID = getMessageID(messageKey);
        if (_logger instanceof ODLLogger) {
            ((ODLLogger)_logger).log(Level.WARNING, msgID, message, null);
        } else {
            _logger.warning(message);
        }

    }

    /**
     * Log a WARNING message with an explicitly provided messageID and substitution
     * variables.
     *
     * @param messageKey The message key from the resource bundle for the logger.
     * @param params     Substitution variables to use in the message.
     * @param msgID      A specific ECID message number to use with the message.
     */
    public void warn(String messageKey, Object[] params, String msgID) {
        String message = getMessage(messageKey, params);

        if (_logger instanceof ODLLogger) {
            ((ODLLogger)_logger).log(Level.WARNING, msgID, message, null);
        } else {
            _logger.warning(message);
        }
    }

    /**
     * Null params mean the text is not passed through MessageFormat, so braces and single quotes
     * stay literal.
     */
    public void warn(String messageKey) {
        warn(messageKey, null);
    }

    public void info(String messageKey, Object[] params) {
        String message = getMessage(messageKey, params);
        String msgID = getMessageID(messageKey);
        if (_logger instanceof ODLLogger) {
            ((ODLLogger)_logger).log(Level.INFO, msgID, message, null);
        } else {
            _logger.info(message);
        }
    }

    /**
     * Log an INFO message with an explicitly provided messageID and substitution
     * variables.
     *
     * @param messageKey The message key from the resource bundle for the logger.
     * @param params     Substitution variables to use in the message.
     * @param msgID      A specific ECID message number to use with the message.
     */
    public void info(String messageKey, Object[] params, String msgID) {
        String message = getMessage(messageKey, params);

        if (_logger instanceof ODLLogger) {
            ((ODLLogger)_logger).log(Level.INFO, msgID, message, null);
        } else {
            _logger.info(message);
        }
    }

    public void info(String messageKey) {
        info(messageKey, null);
    }


    /**
     * Debug messages carry no message ID and are logged at Level.FINE.
     */
    public void debug(String messageKey, Object... params) {
        String message = getMessage(messageKey, params);
        if (_logger instanceof ODLLogger) {
            _logger.log(Level.FINE, message);
        } else {
            _logger.fine(message);
        }
    }

    public void debug(String messageKey) {
        debug(messageKey, null);
    }


    /**
     * Logs an exception at SEVERE log level.
     *
     * @param e The exception to be logged.
     */
    public void error(Throwable e) {
        // The full stack trace is logged, not just the message.
        logException(e, Level.SEVERE);
    }

    public void error(String messageKey) {
        error(messageKey, null);
    }


    /**
     * Logs an exception at WARNING log level.
     *
     * @param e The exception to be logged.
     */
    public void warn(Throwable e) {
        logException(e, Level.WARNING);
    }

    /**
     * The currentTimeMillis() method is used to get the timestamp.
     *
     * @return The current time as returned by Date.toString().
     */
    public static String getCurrentTime() {
        return new Date(System.currentTimeMillis()).toString();
    }


    /**
     * Reads the named key from the {@code ResourceBundle} associated with this
     * {@code PlatformLogger} and returns the value formatted for the preferred
     * locale.
     *
     * @param messageKey The name of the string property to look up.
     * @return String The localized value of the resource.
     */
    public String getMessage(String messageKey) {
        // A key missing from the bundle is returned as the text itself; a null key returns null.
        String message = null;
        try {
            if (messageKey != null) {
                message = _bundle.getString(messageKey);
            }
        } catch (MissingResourceException ex) {
            message = messageKey;
        }
        return message;
    }


    /**
     * Reads the named key from the {@code ResourceBundle} associated with this
     * {@code PlatformLogger} and returns the value formatted for the given locale.
     *
     * @param messageKey The name of the string property to look up.
     * @param locale     The {@link Locale} to use in searching for the property value
     * @return String The localized value of the resource.
     */
    public String getMessage(String messageKey, Locale locale) {
        if (locale == null) {
            return getMessage(messageKey);
        }

        // Loads the bundle for the given locale by _bundle's base name. A missing bundle or key
        // also throws MissingResourceException, so either case returns the key.
        String message = null;
        ResourceBundle bundle = null;
        try {
            if (messageKey != null) {
                // get the string from the provided locale
                bundle = ResourceBundle.getBundle(_bundle.getBaseBundleName(), locale);
                message = bundle.getString(messageKey);
            }
        } catch (MissingResourceException ex) {
            message = messageKey;
        } finally {
            bundle = null;
        }
        return message;
    }


    /**
     * Returns a formatted message based on the message bundle the instance of
     * {@code PlatformLogger} was initialized with, the message key, and the parameters.
     *
     * @param messageKey The key of the message to retrieve.
     * @param params     The parameters to add to the message prior to returning it.
     * @return String The formatted message, based on the provided key and parameters.
     */
    public String getFormattedMessage(String messageKey, Object... params) {
        // MessageFormat needs a non-null pattern, so a null key is not allowed here. Example:
        // "File {0} missing" with {"a.txt"} gives "File a.txt missing". A single quote in the
        // bundle text escapes, so apostrophes must be doubled.
        String message = getMessage(messageKey);
        return MessageFormat.format(message, params);
    }


    /**
     * Retrieves message using {@code messageKey} and either formats it with {@code params}
     * or just returns it when {@code params} is null.
     *
     * @param messageKey The key to look up in message bundle
     * @param params     {@code Object} array to format {@code message} with
     * @return String The retrieved message identified by {@code messageKey}
     */
    private String getMessage(String messageKey, Object[] params) {
        // A null result is replaced by the key, so any non-null key yields non-null text.
        String message = null;
        if (params != null) {
            message = getFormattedMessage(messageKey, params);
        } else {
            message = getMessage(messageKey);
        }
        if (message == null) {
            message = messageKey;
        }
        return message;
    }

    /**
     * DEFAULT_MSGID is used only for a null key. A key without an ID entry gets its own lookup
     * name, e.g. "FILE.SPACE.NOTENOUGH" gives "FILE.SPACE.NOTENOUGH.MSGID".
     */
    private String getMessageID(String messageKey) {
        String msgID = null;
        if (messageKey != null) {
            msgID = getMessage(messageKey + ".MSGID");
        } else {
            // place a default msgID if no messageKey was sent in
            msgID = DEFAULT_MSGID;
        }
        return msgID;
    }

    /**
     * Log an exception using the specified JUL logging level.
     *
     * @param t The exception to be logged.
     * @param level The java.util.logging Level to log the exception at.
     */
    private void logException(Throwable t, java.util.logging.Level level) {
        if (_logger instanceof ODLLogger ) {
            // ODL receives the Throwable itself, so its handlers format the trace.
            _logger.log(level, t.getMessage(), t);
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            // The leading newline puts the stack trace on its own lines after the "Exception:"
            // part.
            ps.println();
            t.printStackTrace(ps);

            try {
                baos.flush();
            } catch (IOException ioe) {
                System.out.println(ioe.getLocalizedMessage());
            }

            // baos.toString decodes with the platform default charset, the same one PrintStream
            // used to encode.
            _logger.log(level, "Time: " + getCurrentTime() + ", Exception: " + t.toString() + baos.toString());
        }
    }
    /**
     * Indicates whether the Logger has been created at a level that
     * allows for logging debug level.
     *
     * @return True if debug logging is enabled.
     */
    public boolean isDebugEnabled() {
        // These checks use ODLLevel constants, while debug, info, warn and error log at the JUL
        // levels FINE, INFO, WARNING and SEVERE.
        return _logger.isLoggable(ODLLevel.TRACE);
    }

    /**
     * Indicates whether the Logger has been created at a level that
     * allows for logging information level.
     *
     * @return True if info logging is enabled.
     */
    public boolean isInfoEnabled() {
        return _logger.isLoggable(ODLLevel.NOTIFICATION);
    }

    /**
     * Indicates whether the Logger has been created at a level that
     * allows for logging error level.
     *
     * @return True if error logging is enabled.
     */
    public boolean isErrorEnabled() {
        return _logger.isLoggable(ODLLevel.ERROR);
    }

    /**
     * Indicates whether the Logger has been created at a level that
     * allows for logging fatal level.
     *
     * @return True if fatal logging is enabled.
     */
    public boolean isFatalEnabled() {
        return _logger.isLoggable(ODLLevel.INCIDENT_ERROR);
    }

    /**
     * Indicates whether the Logger has been created at a level that
     * allows for logging warn level.
     *
     * @return True if warn logging is enabled.
     */
    public boolean isWarnEnabled() {
        return _logger.isLoggable(ODLLevel.WARNING);
    }


}
