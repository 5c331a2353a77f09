package analytics.sensor.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging for the sensor classes: each tag names a java.util.logging logger.
 */
public final class Log {

    private Log() {
    }

    /**
     * Logs at SEVERE to the logger named by the tag, with the throwable's stack trace attached.
     */
    public static void error(String tag, String message, Throwable throwable) {
        Logger.getLogger(tag).log(Level.SEVERE, message, throwable);
    }
}
