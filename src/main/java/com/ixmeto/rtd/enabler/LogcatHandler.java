/*
 * Sends java.util.logging records to Android logcat, turning each record's level into a logcat
 * priority and using the logger name as the tag. One static formatter, shared by every handler
 * instance, renders the message and appends the stack trace of any attached throwable.
 */
package com.ixmeto.rtd.enabler;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class LogcatHandler extends Handler
{
   private static final Formatter formatter;

   static {
      formatter = new MessageFormatter();
   }


   public LogcatHandler() {
      this.setFormatter(formatter);
   }

   /**
    * Nothing is buffered; publish writes each record to logcat straight away.
    */
   @Override
   public void close() {
   }

   @Override
   public void flush() {
   }

   @Override
   public void publish(LogRecord record) {
      if(this.isLoggable(record)) {
         int level = record.getLevel().intValue();
         // Values match Android Log priorities: 6 ERROR, 5 WARN, 4 INFO, 3 DEBUG. For example,
         // CONFIG (700) is below INFO (800), so it maps to 3.
         int priority = 6;
         if(level < Level.SEVERE.intValue()) {
            if(level >= Level.WARNING.intValue()) {
               priority = 5;
            } else if(level < Level.INFO.intValue()) {
               priority = 3;
            } else {
               priority = 4;
            }
         }

         try {
            Formatter recordFormatter = this.getFormatter();
            String message = record.getMessage();
            // If the formatter has been set to null, the raw message is logged.
            if(recordFormatter != null) {
               message = recordFormatter.format(record);
            }

            Log.println(priority, record.getLoggerName(), message);
            return;
         } catch (RuntimeException e) {
            // Errors from formatting or writing are reported under a fixed tag instead of reaching
            // the logging caller.
            Log.e("AndroidHandler", "Error logging message.", e);
         }
      }
   }

   private static final class MessageFormatter extends Formatter {
      @Override
      public final String format(LogRecord record) {
         Throwable thrown = record.getThrown();
         if (thrown != null)
         {
            StringWriter stringWriter = new StringWriter();
            PrintWriter writer = new PrintWriter(stringWriter);
            // Output order is the message, a newline, then the stack trace.
            stringWriter.write(record.getMessage());
            stringWriter.write("\n");
            thrown.printStackTrace(writer);
            writer.flush();
            return stringWriter.toString();
         }

         // Uses the raw message with no parameter substitution, so placeholders such as {0} stay
         // as written.
         String message = record.getMessage();
         return message;
      }
   }
}
