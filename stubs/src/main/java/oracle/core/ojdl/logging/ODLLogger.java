// Stand-in for the ODL logging library's logger: a java.util.logging.Logger that logs each
// message with its message id.
package oracle.core.ojdl.logging;

import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class ODLLogger extends Logger {

    protected ODLLogger(String name) {
        super(name, null);
    }

    public static ODLLogger getODLLogger(String name) {
        LogManager manager = LogManager.getLogManager();
        Logger existing = manager.getLogger(name);
        if (existing instanceof ODLLogger) {
            return (ODLLogger) existing;
        }
        ODLLogger logger = new ODLLogger(name);
        if (!manager.addLogger(logger)) {
            logger.setParent(Logger.getLogger(""));
        }
        return logger;
    }

    public void log(Level level, String messageId, String message, Throwable thrown) {
        log(level, "[" + messageId + "] " + message, thrown);
    }
}
