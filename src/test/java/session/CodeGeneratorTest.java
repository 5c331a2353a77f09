package session;

import static org.junit.Assert.assertEquals;

import codegen.CodeGenerator;
import codegen.Mac;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CodeGeneratorTest
{
   private TimeZone savedZone;

   /** Answers the aligned time of the block in quarter hours, so each period start has its own code. */
   private static class QuarterMac implements Mac
   {
      private byte[] last;

      @Override
      public int getValue()
      {
         // Second half of the block: year (2), month, day, hour, minute, second.
         return ((last[4] & 0xff) * 60 + (last[5] & 0xff)) / 15;
      }

      @Override
      public void update(byte[] block)
      {
         // Copied so the kept block stays as passed in, whatever the caller later does with its
         // array.
         last = block.clone();
      }

      @Override
      public void reset()
      {
      }
   }

   @Before
   public void fixZone()
   {
      savedZone = TimeZone.getDefault();
      // Fixed to GMT so results don't depend on the machine's zone; restored after each test.
      TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
   }

   @After
   public void restoreZone()
   {
      TimeZone.setDefault(savedZone);
   }

   private int[] generateAt(int hour, int minute, int second, int millis)
   {
      GmtClock clock = new GmtClock();
      Calendar at = clock.getCalendar();
      // clear() drops every field of the current time, so only the values set below count.
      at.clear();
      at.set(2026, Calendar.MARCH, 4, hour, minute, second);
      at.set(Calendar.MILLISECOND, millis);

      CodeGenerator generator = new CodeGenerator(clock, new QuarterMac());
      generator.setKey("=QadwFUsyKHu", new byte[16]);
      int[] codes = new int[3];
      generator.generate(codes);
      return codes;
   }

   @Test
   public void blendsTowardNextPeriodByPhase()
   {
      // 10:37:30 is half-way through 10:30-10:45: quarter 42 (0x7f7f7f) blends half toward
      // quarter 43 (0xc95f00).
      int[] codes = generateAt(10, 37, 30, 0);
      // Per channel the half-way blend is (0x7f + 0xc9) / 2 = 0xa4, (0x7f + 0x5f) / 2 = 0x6f, and
      // 0x7f / 2 rounded up to 0x40.
      assertEquals(0xa46f40, codes[2]);
      // The day period aligns both ends to midnight: quarter 0 on either side.
      assertEquals(0xff0000, codes[0]);
   }

   @Test
   public void millisecondWeightFadesTowardWhite()
   {
      // Half a second gives weight 512: half-way between white and the code.
      assertEquals(0xff8080, generateAt(0, 0, 0, 500)[0]);
      // 250ms folds to weight 768, which keeps three quarters of the code.
      assertEquals(0xff4040, generateAt(0, 0, 0, 250)[0]);
   }
}
