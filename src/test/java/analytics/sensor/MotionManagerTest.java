/*
 * Tests the log MotionManager builds from the events passed to update: which events it keeps and
 * the gap it records for each. add builds an event with only its value, timestamp and type set,
 * and field splits the log on semicolons and commas to pull one column from every kept event.
 */
package analytics.sensor;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MotionManagerTest
{
   private final MotionManager manager = new MotionManager();

   private void add(float value, long timestamp, int type)
   {
      manager.update(null, new MotionEvent(value, 0, 0, 0, 0, 0, 0, 0, 0, timestamp, type));
   }

   /** The given field of each logged event, in log order. */
   private String[] field(int index)
   {
      String[] events = manager.getMotionLog().first.split(";");
      String[] fields = new String[events.length];
      for (int i = 0; i < events.length; i++)
         fields[i] = events[i].split(",")[index];
      return fields;
   }

   @Test
   public void firstTenAndTenStrongestOfTheRestAreKept()
   {
      for (int i = 0; i < 10; i++)
         add(0, 0, 1);
      // Values 1, 3, 6, 10 ... change by 1, 2, 3, 4 ... from the one before.
      for (int i = 1; i <= 15; i++)
         add(i * (i + 1) / 2, i, 1);

      // The fifteen later events change by 1 to 15, so the ten largest changes are i = 6 to 15,
      // values 21 to 120. The ten leading zeros are kept as they came.
      assertArrayEquals(new String[] {"0", "0", "0", "0", "0", "0", "0", "0", "0", "0",
            "21", "28", "36", "45", "55", "66", "78", "91", "105", "120"}, field(4));
   }

   @Test
   public void spacedEventsAreHeldAndEarlyOnesGetGapZero()
   {
      manager.baseTime = 100;
      add(0, 40, 1);
      for (int i = 0; i < 9; i++)
         add(0, 100, 1);
      // Unchanged values: only a spaced event, or one of type 2, is held.
      add(0, 1500, 1);
      add(0, 1600, 2);
      add(0, 1700, 1);

      // The event at 40 comes before baseTime 100 and gets gap 0; the next gets 60 = 100 - 40.
      // After the first ten, 1500 is held with gap 1400 and 1600 with gap 100, and 1700 is
      // dropped.
      assertArrayEquals(new String[] {"0", "60", "0", "0", "0", "0", "0", "0", "0", "0", "1400", "100"},
            field(0));
   }
}
