package analytics.sensor;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reports exceptions caught while building the motion log.
 */
final class ErrorLogger {
    private static final Logger logger = Logger.getLogger(ErrorLogger.class.getName());

    private ErrorLogger() {
    }

    /**
     * Logged at WARNING with the throwable attached, so its stack trace goes into the log record.
     */
    static void logException(Throwable throwable) {
        logger.log(Level.WARNING, "Motion log error", throwable);
    }
}
