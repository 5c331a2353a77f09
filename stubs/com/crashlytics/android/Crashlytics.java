// Stand-in for Crashlytics (a Google crash-reporting service, not rebuilt here), under the
// minified names the app calls: the messages go to a java.util.logging logger.
package com.crashlytics.android;

import java.util.logging.Logger;

public final class Crashlytics {
    private static final Logger logger = Logger.getLogger(Crashlytics.class.getName());

    private Crashlytics() {
    }

    public static void log(String message) {
        logger.info(message);
    }

    /**
     * Logs a message about a failure the app has caught.
     */
    public static void a(String message) {
        logger.warning(message);
    }
}
