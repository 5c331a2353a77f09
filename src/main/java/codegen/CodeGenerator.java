/*
 * Turns a key, a seed string and a clock time into one blended RGB color per slot of the array
 * given to generate. Slot i uses period PERIODS[i], so there are at most three slots. codeFor
 * builds a 32-byte block from the keyed seed, the period start and the slot index, runs it through
 * the Mac and picks a TABLE color. generate blends the colors of the current and next period by
 * the phase, then blends in white by a sub-second weight. setKey must come before generate.
 */
package codegen;

import java.util.Calendar;
import java.util.Date;

public class CodeGenerator
{
   static final int[] PERIODS = { 24 * 3600, 3600, 15 * 60 };

   static final int[] TABLE =
   {
      0xff0000, 0xffaa00, 0xfffc00, 0xbdff00, 0x00ff03,
      0xaa013f, 0x7f00c0, 0x6465f2, 0x25008d, 0x0003ff,
      0xff00fc, 0x008081, 0x7f7f7f, 0xc95f00, 0x00cccc
   };

   private Clock clock = null;
   private Mac mac = null;
   private byte[] key;
   private String seed;

   public CodeGenerator(Clock clock, Mac mac)
   {
      this.clock = clock;
      this.mac = mac;
   }

   private int tableValue(int period)
   {
      return TABLE[period % TABLE.length];
   }

   /**
    * weight runs from 0 to 1024 in 1/1024 steps, rounded per channel: 0 gives color1 and 1024
    * gives color2. Red going from 0 to 255 at weight 512 gives (255*512+512)>>10 = 128.
    */
   static private int blendColor(int color1, int color2, int weight)
   {
      int blue1 = color1 & 0xff, blue2 = color2 & 0xff;
      int green1 = (color1 >> 8) & 0xff, green2 = (color2 >> 8) & 0xff;
      int red1 = (color1 >> 16) & 0xff, red2 = (color2 >> 16) & 0xff;

      red1 = red1 + ((red2 - red1) * weight + (1 << 9) >> 10);
      green1 = green1 + ((green2 - green1) * weight + (1 << 9) >> 10);
      blue1 = blue1 + ((blue2 - blue1) * weight + (1 << 9) >> 10);

      return (red1 & 0xff) << 16 | (green1 & 0xff) << 8 | (blue1 & 0xff);
   }

   static private int phaseWithin(int index, Calendar date)
   {
      int seconds = date.get(Calendar.HOUR_OF_DAY) * 3600 +
         date.get(Calendar.MINUTE) * 60 + date.get(Calendar.SECOND);

      // Yields 0..1023. At 10:07:30 with a 900 s period, 36450 % 900 = 450 and (450 << 10) / 900 =
      // 512, which is halfway.
      return (seconds % PERIODS[index] << 10) / PERIODS[index];
   }

   private int codeFor(int index, Calendar time, boolean next)
   {
      Calendar date = alignToPeriod(index, time, next);
      byte[] codeBytes = xorBytes(key, seedBytes());

      for (int b = 0; b < codeBytes.length; ++b)
      {
         // Compound assignment keeps the low byte, so byte b is XORed with byte (b & 3) of the
         // constant, counting from its low byte.
         codeBytes[b] ^= 0x0b00b135 >> ((b & 3) << 3);
      }

      byte[] macBytes = packCalendar(date);
      byte[] result = buildBlock(codeBytes, macBytes, index);

      return tableValue(macCode(result));
   }

   private int macCode(byte[] data)
   {
      mac.reset();

      byte[] part = new byte[16];

      System.arraycopy(data, 0, part, 0, 16);
      mac.update(part);

      System.arraycopy(data, 16, part, 0, 16);
      mac.update(part);

      // The remainder is taken before abs, which keeps the table index and stays non-negative
      // for Integer.MIN_VALUE.
      return Math.abs(mac.getValue() % TABLE.length);
   }

   static private byte[] packTime(int year, int month, int day, int hour,
      int minute, int second)
   {
      // Seven bytes: the year big-endian, then month as Calendar gives it, day, hour, minute and
      // second.
      return new byte[]
      {
         (byte)((year >> 8) & 0xff), (byte)(year & 0xff), (byte)month,
         (byte)day, (byte)hour, (byte)minute, (byte)second
      };
   }

   static private byte[] packCalendar(Calendar calendar)
   {
      return packTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
         calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
         calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
   }

   private byte[] xorBytes(byte[] array1, byte[] array2)
   {
      // Returns null on unequal lengths, so the key must be 16 bytes to match seedBytes.
      if (array1.length != array2.length)
         return null;

      byte[] result = new byte[array1.length];

      for (int i = 0; i < result.length; ++i)
         result[i] = (byte)(array1[i] ^ array2[i]);

      return result;
   }

   private byte[] buildBlock(byte[] code, byte[] calendar, int index)
   {
      // The 16 code bytes, 7 time bytes and the slot index fill 24 bytes, and the last 8 stay
      // zero.
      byte[] result = new byte[32];

      System.arraycopy(code, 0, result, 0, code.length);
      System.arraycopy(calendar, 0, result, code.length, calendar.length);

      result[code.length + calendar.length] = (byte)index;

      return result;
   }

   static private Calendar alignToPeriod(int index, Calendar calendar,
      boolean next)
   {
      // Fields are read in the JVM default time zone, and next first shifts the instant by one
      // whole period. With 900 s at 10:07:30, 450 s are dropped, giving 10:00:00.000.
      Calendar cal = Calendar.getInstance();

      Date date = next ? new Date(calendar.getTime().getTime() + PERIODS[index] * 1000)
         : new Date(calendar.getTime().getTime());

      cal.setTime(date);

      int seconds = cal.get(Calendar.HOUR_OF_DAY) * 3600 +
         cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
      int delta = seconds % PERIODS[index];
      int aligned = seconds - delta;

      cal.set(Calendar.HOUR_OF_DAY, aligned / 3600);
      cal.set(Calendar.MINUTE, aligned % 3600 / 60);
      cal.set(Calendar.SECOND, aligned % 60);
      cal.set(Calendar.MILLISECOND, 0);

      return cal;
   }

   private byte[] seedBytes()
   {
      int length = seed.length();
      byte[] result = new byte[16];

      byte[] bytes = seed.getBytes();

      // A 12-char seed fills bytes 0..11, then bytes 0..3 repeat at 12..15. Only seeds of 8 to 16
      // single-byte chars fit both copies; any other seed makes arraycopy throw.
      System.arraycopy(bytes, 0, result, 0, length);

      if (length < 16)
         System.arraycopy(bytes, 0, result, length, 16 - length);

      return result;
   }

   public void resync()
   {
      clock.setToNow();
   }

   public void setTime(long millis)
   {
      clock.setTime(millis);
   }

   public void setKey(String seedIn, byte[] keyIn)
   {
      this.key = keyIn;
      this.seed = seedIn;
   }

   public void generate(int[] codes)
   {
      Calendar calendar = clock.getCalendar();

      // The milliseconds give a weight of 0..1023, which folds to 512..1024. For example, 250 ms
      // gives 256 and then 768, 750 ms stays 768, and 0 ms gives 1024, the pure code color.
      int weight = (int)((calendar.getTimeInMillis() % 1000) << 10) / 1000;

      if (weight < 512)
         weight = 1024 - weight;

      for (int i = 0; i < codes.length; ++i)
      {
         codes[i] = blendColor(codeFor(i, calendar, false),
            codeFor(i, calendar, true), phaseWithin(i, calendar));
         codes[i] = blendColor(0xffffff, codes[i], weight);
      }
   }
}
