package com.ixmeto.rtd.enabler.common;

import java.io.PrintWriter;
import java.io.StringWriter;

public class OtherUtils {
    private OtherUtils() {
    }

    /**
     * Print stack trace.
     *
     * @param t the throwable to print
     * @return the stack trace
     */
    public static String getStackTrace(Throwable t) {
        final StringWriter writer = new StringWriter();
        // A null throwable throws NullPointerException here; the trace includes causes.
        t.printStackTrace(new PrintWriter(writer));

        return writer.toString();
    }
}
