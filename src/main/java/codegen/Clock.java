/*
 * Time source exposing a Calendar that callers set explicitly or reset to now.
 */
package codegen;

import java.util.Calendar;

public abstract class Clock
{
   public abstract Calendar getCalendar();

   public abstract void setTime(long millis);

   public abstract void setToNow();
}
