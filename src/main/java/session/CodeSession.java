/*
 * Holds the state behind CodeSource: a CodeGenerator built from a GMT clock and an AES Mac, the
 * secret and token groups, and a three-slot codes array. start validates and stores its input,
 * then keys the generator from the token group with the smallest key. refresh either delivers the
 * codes array marked false when there is no data, or regenerates it for the current time and
 * delivers it marked true. TickTask shares the package-level fields.
 */
package session;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import sync.ResultListener;
import codegen.AesMac;
import codegen.CodeGenerator;
import app.sync.codes.model.TokenGroup;

import java.util.SortedMap;

public class CodeSession
{
   private ResultListener listener;
   private CodeGenerator generator;

   private String secret;

   private SortedMap<Long, TokenGroup> tokens = null;
   private boolean noData = false;
   private int[] codes;

   Handler handler = null;
   Runnable tickTask = null;
   boolean paused = false;
   /**
    * Wall-clock milliseconds of the next tick, or -1 when none is due.
    */
   long nextTickTime = -1;

   private Handler timeoutHandler = null;
   private Runnable timeoutTask = null;
   private boolean cancelled = false;

   public CodeSession(ResultListener listener)
   {
      this.listener = listener;

      GmtClock clock = new GmtClock();
      AesMac mac = new AesMac();

      generator = new CodeGenerator(clock, mac);
      codes = new int[3];
   }

   public static String getConstant()
   {
      return new String("=QadwFUsyKHu");
   }

   final long remainingDelay()
   {
      // Converts the wall-clock nextTickTime to the uptime base that postAtTime uses. With uptime
      // 200, wall time 1000 and nextTickTime 1500, the result is 700.
      return SystemClock.uptimeMillis() + nextTickTime - System.currentTimeMillis();
   }

   private void deliverEmpty()
   {
      listener.retrieved(codes, false);
   }

   private void deliverFresh()
   {
      generateAndDeliver();
   }

   private void scheduleTick()
   {
      if (handler == null)
      {
         handler = new Handler();
         tickTask = new TickTask(this);
         // The first call runs a tick at once, on this thread.
         tickTask.run();
      }
      else
      {
         handler.removeCallbacksAndMessages(tickTask);
         if (nextTickTime != -1)
         {
            long remaining = remainingDelay();
            handler.postAtTime(tickTask, remaining);
         }
      }
   }

   final void refreshCodes()
   {
      long now = System.currentTimeMillis();

      generator.setTime(now);
      nextTickTime = -1;

      // firstKey throws on an empty map, and start only calls this when the map has entries.
      long key0 = tokens.firstKey();
      TokenGroup tokenGroup = tokens.get(key0);
      byte[] keyData = tokenGroup.getKeyData();

      generator.setKey(secret, keyData);
   }

   private void cancelTimeout()
   {
      if (timeoutHandler != null)
      {
         cancelled = true;
         timeoutHandler.removeCallbacksAndMessages(null);
         timeoutTask = null;
         timeoutHandler = null;
      }
   }

   private void generateAndDeliver()
   {
      generator.resync();
      generator.generate(codes);

      listener.retrieved(codes, true);
   }

   public boolean start(String secret, SortedMap<Long, TokenGroup> tokenGroups)
   {
      resetFlags();

      // An empty secret or a null map marks no data and returns false, whereas an empty map is
      // stored, marks no data and still returns true.
      if (TextUtils.isEmpty(secret) || tokenGroups == null)
      {
         noData = true;

         return false;
      }

      noData = false;
      this.secret = secret;
      this.tokens = tokenGroups;

      if (tokens.size() == 0)
         noData = true;
      else
      {
         refreshCodes();

         if (nextTickTime != -1)
            scheduleTick();
      }

      return true;
   }

   public void resetFlags()
   {
      paused = false;
      cancelled = false;
   }

   public void refresh()
   {
      resetFlags();

      if (noData)
         deliverEmpty();
      else
         deliverFresh();
   }

   public void stop()
   {
      cancelTimeout();
   }
}
