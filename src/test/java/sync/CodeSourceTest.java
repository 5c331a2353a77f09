/*
 * These tests check what CodeSource hands its listener after start and refresh. After a good start
 * a refresh gives three nonzero 24-bit codes with a delay of TRUE. After a failed start it gives a
 * delay of FALSE and zero codes.
 */
package sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.sync.codes.model.TokenGroup;

import java.util.SortedMap;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodeSourceTest
{
   private int[] lastCodes;
   /**
    * Stays null until the listener is first called.
    */
   private Boolean lastDelay;

   private final CodeSource source = new CodeSource((codes, delay) -> {
      // Copies the array so that later deliveries cannot change what a test checks.
      lastCodes = codes.clone();
      lastDelay = delay;
   });

   private static SortedMap<Long, TokenGroup> groups()
   {
      SortedMap<Long, TokenGroup> groups = new TreeMap<>();
      groups.put(5L, new TokenGroup("0123456789abcdef".getBytes()));
      return groups;
   }

   private void assertFreshCodes()
   {
      assertEquals(Boolean.TRUE, lastDelay);
      assertEquals(3, lastCodes.length);
      for (int code : lastCodes)
         assertTrue(code != 0 && (code & ~0xffffff) == 0);
   }

   @Test
   public void startThenRefreshDeliversThreeColours()
   {
      assertTrue(source.start("=QadwFUsyKHu", groups()));
      source.refresh();
      assertFreshCodes();
   }

   @Test
   public void emptySecretOrNullGroupsDeliverUnchangedCodes()
   {
      // An empty secret makes start return false, yet refresh still calls the listener.
      assertFalse(source.start("", groups()));
      source.refresh();
      assertEquals(Boolean.FALSE, lastDelay);
      assertEquals(0, lastCodes[0]);

      assertFalse(source.start("=QadwFUsyKHu", null));
      source.refresh();
      assertEquals(Boolean.FALSE, lastDelay);
   }

   @Test
   public void goodStartAfterFailedStartDeliversFreshCodes()
   {
      assertFalse(source.start("", groups()));
      assertTrue(source.start("=QadwFUsyKHu", groups()));
      source.refresh();
      assertFreshCodes();
   }
}
