package com.ixmeto.rtd.enabler;

import android.util.Log;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Forwards java.util.logging records to Android logcat, with the logger name as the tag.
 */
public class LogcatHandler extends Handler
{
   private static final Formatter formatter;
   private static int guardState;
   private static int guardSeed;

   static {
      guardState = 1;
      // A single formatter instance is shared by every handler.
      formatter = new LogcatHandler$2();
      int seed = guardState + 5;
      guardSeed = seed % 128;
      if(seed % 2 != 0) {
         Object[] none = null;
         int length = none.length;
      }

   }


   public LogcatHandler() {
      this.setFormatter(formatter);
   }

   @Override
   public void close() {
      int seed = guardState + 87;
      guardSeed = seed % 128;
      if(seed % 2 != 0) {
         LogcatHandler none = null;
         none.hashCode();
      }

   }

   @Override
   public void flush() {
      int seed = guardState + 45;
      guardSeed = seed % 128;
   }

   @Override
   public void publish(LogRecord record) {
      if(this.isLoggable(record)) {
         int seed = guardState + 107;
         guardSeed = seed % 128;

         int level = record.getLevel().intValue();
         // Priorities are android.util.Log values: 6 ERROR, 5 WARN, 4 INFO, 3 DEBUG. SEVERE (1000)
         // and above stays 6. Below INFO (800), for example FINE at 500, becomes 3.
         int priority = 6;
         if(level < Level.SEVERE.intValue()) {
            if(level >= Level.WARNING.intValue()) {
               seed = guardSeed + 33;
               guardState = seed % 128;
               if(seed % 2 != 0) {
                  priority = 5;
               } else {
                  priority = 4;
               }
            } else if(level < Level.INFO.intValue()) {
               priority = 3;
            } else {
               priority = 4;
            }
         }

         try {
            // The formatter can be replaced or set to null through setFormatter. With null, the
            // raw message is logged.
            Formatter recordFormatter = this.getFormatter();
            String message = record.getMessage();
            if(recordFormatter != null) {
               message = recordFormatter.format(record);
            }

            Log.println(priority, record.getLoggerName(), message);
            return;
         } catch (RuntimeException e) {
            // Failures while formatting or writing are reported to logcat and swallowed, so
            // logging never throws into the caller.
            Log.e("AndroidHandler", "Error logging message.", e);
         }
      }

      int seed = guardSeed + 39;
      guardState = seed % 128;
      if(seed % 2 == 0) {
         int zero = 0;
         seed = 76 / zero;
      }
   }
}
