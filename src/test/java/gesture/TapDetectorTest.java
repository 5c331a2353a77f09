/*
 * These Robolectric tests drive TapDetector with hand-built MotionEvents and advance the paused
 * main looper to let its timeouts run out, then compare getState with the codes below. They cover
 * single and double taps, too few pointers, a press held too long, movement past an x-only or a
 * distance limit, and a second finger landing that must not count as movement.
 */
package gesture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TapDetectorTest
{
   /**
    * The values are compared against TapDetector.getState.
    */
   private static final int FAILED = 1;
   private static final int BEGAN = 2;
   private static final int ENDED = 5;

   /**
    * Builds a one-pointer event with down and event time both 0, so timing in these tests comes
    * only from advancing the looper with idle.
    */
   private static void touch(TapDetector detector, int action, float x, float y)
   {
      detector.handle(MotionEvent.obtain(0, 0, action, x, y, 0));
   }

   /** Pointer 0 at (x0, 0), pointer 1 at (x1, 0); the action's pointer index is 1. */
   private static void twoFingers(TapDetector detector, int action, float x0, float x1)
   {
      MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
      MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
      for (int i = 0; i < 2; i++)
      {
         properties[i] = new MotionEvent.PointerProperties();
         properties[i].id = i;
         coords[i] = new MotionEvent.PointerCoords();
         coords[i].x = i == 0 ? x0 : x1;
      }
      // Pointer index 1 goes into the action bits; the trailing arguments are meta state 0, button
      // state 0, precision 1 by 1, device 0, edge flags 0, source 0 and flags 0.
      detector.handle(MotionEvent.obtain(0, 0, action | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, properties,
            coords, 0, 0, 1, 1, 0, 0, 0, 0));
   }

   private static void tap(TapDetector detector)
   {
      touch(detector, MotionEvent.ACTION_DOWN, 10, 10);
      touch(detector, MotionEvent.ACTION_UP, 10, 10);
   }

   private static void idle(long millis)
   {
      // Moves the paused main looper's clock forward, running every delayed message that falls due
      // within the time.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
   }

   @Test
   public void singleAndDoubleTapsSucceed()
   {
      TapDetector single = new TapDetector();
      tap(single);
      assertEquals(ENDED, single.getState());

      TapDetector twice = new TapDetector().setRequiredTaps(2);
      tap(twice);
      // A 400 ms gap between taps still leaves the detector waiting for the second tap.
      idle(400);
      assertEquals(BEGAN, twice.getState());
      tap(twice);
      assertEquals(ENDED, twice.getState());
   }

   @Test
   public void tooFewPointersOrTooLongAPressFails()
   {
      TapDetector twoFingers = new TapDetector().setMinPointers(2);
      tap(twoFingers);
      idle(500);
      assertEquals(FAILED, twoFingers.getState());

      TapDetector slow = new TapDetector().setPressTimeout(300);
      touch(slow, MotionEvent.ACTION_DOWN, 10, 10);
      // At 299 ms of a 300 ms timeout the press is still alive; one more millisecond reaches the
      // limit, so the later release fails.
      idle(299);
      assertEquals(BEGAN, slow.getState());
      idle(1);
      touch(slow, MotionEvent.ACTION_UP, 10, 10);
      assertEquals(FAILED, slow.getState());
   }

   @Test
   public void movingPastALimitFails()
   {
      TapDetector sideways = new TapDetector().setMaxDeltaX(10);
      touch(sideways, MotionEvent.ACTION_DOWN, 0, 0);
      // A dx of 10 equals the limit and passes, and the 50 in y is ignored; -11 then exceeds it.
      touch(sideways, MotionEvent.ACTION_MOVE, 10, 50);
      assertEquals(BEGAN, sideways.getState());
      touch(sideways, MotionEvent.ACTION_MOVE, -11, 0);
      assertEquals(FAILED, sideways.getState());

      TapDetector anyWay = new TapDetector().setMaxMove(10);
      touch(anyWay, MotionEvent.ACTION_DOWN, 0, 0);
      // The distance to (6, 8) is exactly 10 and passes; (7, 8) is about 10.63 and fails.
      touch(anyWay, MotionEvent.ACTION_MOVE, 6, 8);
      assertEquals(BEGAN, anyWay.getState());
      touch(anyWay, MotionEvent.ACTION_MOVE, 7, 8);
      assertEquals(FAILED, anyWay.getState());
   }

   @Test
   public void aSecondFingersJumpIsNotMovement()
   {
      TapDetector detector = new TapDetector().setMinPointers(2).setMaxDeltaX(10);
      touch(detector, MotionEvent.ACTION_DOWN, 100, 0);
      touch(detector, MotionEvent.ACTION_MOVE, 105, 0);
      // The first finger's x goes from 100 to 108, 8 in all, which is under the limit; the second
      // finger landing 200 away must not count as movement.
      twoFingers(detector, MotionEvent.ACTION_POINTER_DOWN, 105, 305);
      twoFingers(detector, MotionEvent.ACTION_MOVE, 108, 308);
      twoFingers(detector, MotionEvent.ACTION_POINTER_UP, 108, 308);
      touch(detector, MotionEvent.ACTION_UP, 108, 0);
      assertEquals(ENDED, detector.getState());
   }
}
