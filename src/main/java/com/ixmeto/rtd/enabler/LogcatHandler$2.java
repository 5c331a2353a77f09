package com.ixmeto.rtd.enabler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Emits the raw record message. When an exception is attached, its stack trace follows.
 */
final class LogcatHandler$2 extends Formatter {
    @Override
    public final String format(LogRecord record) {
        // The output is the message, a newline, and then the stack trace. Message parameters are
        // not substituted.
        Throwable thrown = record.getThrown();
        if (thrown != null)
        {
            StringWriter stringWriter = new StringWriter();
            PrintWriter writer = new PrintWriter(stringWriter);
            stringWriter.write(record.getMessage());
            stringWriter.write("\n");
            thrown.printStackTrace(writer);
            // Flushes the PrintWriter before reading the buffer so the whole trace is included.
            writer.flush();
            return stringWriter.toString();
        }

        String message = record.getMessage();
        return message;
    }
}
