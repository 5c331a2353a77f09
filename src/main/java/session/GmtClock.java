/*
 * Clock backed by one GMT Calendar that is updated in place, so the instance returned by
 * getCalendar reflects every later setTime or setToNow.
 */
package session;

import codegen.Clock;

import java.util.Calendar;
import java.util.TimeZone;

public class GmtClock extends Clock
{
   private Calendar calendar;

   /**
    * The constructor is package-private, so only code in session can create it.
    */
   GmtClock()
   {
      initCalendar();
   }

   private void initCalendar()
   {
      calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
   }

   @Override
   public Calendar getCalendar()
   {
      return calendar;
   }

   @Override
   public void setTime(long millis)
   {
      calendar.setTimeInMillis(millis);
   }

   @Override
   public void setToNow()
   {
      calendar.setTimeInMillis(System.currentTimeMillis());
   }
}
