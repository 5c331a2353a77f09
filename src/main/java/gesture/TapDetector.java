/*
 * Recognizes a tap or multi-tap from MotionEvents by driving the BaseDetector state. onHandle
 * tracks movement across pointer changes and fails once that movement exceeds the configured
 * limits. It also restarts a press timer on each down. Each ACTION_UP in state 2 counts a tap,
 * which either completes the gesture or arms the multi-tap timer. One lazily created Handler
 * carries both timers, and reset or cancel clears its pending callbacks.
 */
package gesture;

import android.os.Handler;
import android.view.MotionEvent;

public class TapDetector extends BaseDetector<TapDetector>
{
   /**
    * Float.MIN_VALUE is the smallest positive float, and any limit left at this value is skipped
    * in movedBeyondSlop.
    */
   private static float UNSET = Float.MIN_VALUE;

   private float downX;
   private float downY;
   private float lastX;
   private float lastY;
   /**
    * Movement from earlier pointer sets, folded in whenever a pointer goes down or up.
    */
   private float accumDeltaX;
   private float accumDeltaY;

   private int tapCount = 0;
   /**
    * Highest pointer count seen in the gesture, compared with minPointers when the last tap lands.
    */
   private int maxPointers = 1;
   private int minPointers = 1;
   private int requiredTaps = 1;
   private long pressTimeout = 500;

   private float maxDeltaX = UNSET;
   private float maxDeltaY = UNSET;
   private float maxMoveSquared = UNSET;

   private long multiTapTimeout = 500;
   private Handler handler;
   private final Runnable timeoutTask;

   public TapDetector()
   {
      timeoutTask = new TapTimeoutTask(this);

      setShouldCancelWhenOutside(true);
   }

   @Override
   protected void onHandle(MotionEvent event)
   {
      int st = getState();

      int action = event.getActionMasked();

      if (st == 0)
      {
         accumDeltaX = accumDeltaY = 0;
         downX = event.getRawX();
         downY = event.getRawY();
      }

      // A pointer change moves the tracked position without any finger moving, so the movement so
      // far is banked and the start point is rebased.
      if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP )
      {
         accumDeltaX += lastX - downX;
         accumDeltaY += lastY - downY;

         lastX = GestureUtils.lastPointerX(event, true);
         lastY = GestureUtils.lastPointerY(event, true);

         downX = lastX;
         downY = lastY;
      }
      else
      {
         lastX = GestureUtils.lastPointerX(event, true);
         lastY = GestureUtils.lastPointerY(event, true);
      }

      if (maxPointers < event.getPointerCount())
         maxPointers = event.getPointerCount();

      // This is checked on every event before state handling, so too much motion fails the gesture
      // in any state.
      if (movedBeyondSlop())
         fail();
      else if (st == 0)
      {
         if (action == MotionEvent.ACTION_DOWN)
            begin();

         startTimeout();
      }
      else if (st == 2)
      {
         if (action == MotionEvent.ACTION_UP)
            finishTap();
         else if (action == MotionEvent.ACTION_DOWN)
            startTimeout();
      }
   }

   private boolean movedBeyondSlop()
   {
      // Check if the gesture moved beyond the allowed slop
      float deltaX = lastX - downX + accumDeltaX;

      if (maxDeltaX != UNSET && Math.abs(deltaX) > maxDeltaX)
         return true;

      float deltaY = lastY - downY + accumDeltaY;

      if (maxDeltaY != UNSET && Math.abs(deltaY) > maxDeltaY)
         return true;

      // setMaxMove(10) stores 100: a move of (6, 8) gives 100 and passes, while (6, 9) gives 117
      // and fails.
      return maxMoveSquared != UNSET && deltaX * deltaX + deltaY * deltaY > maxMoveSquared;
   }

   private void finishTap()
   {
      // new Handler() binds to the calling thread's Looper, and pending timers are cleared before
      // the next one is posted.
      if (handler == null)
         handler = new Handler();
      else
         handler.removeCallbacksAndMessages(null);

      tapCount += 1;

      if (tapCount == requiredTaps && maxPointers >= minPointers)
      {
         activate();
         end();
      }
      else
         handler.postDelayed(timeoutTask, multiTapTimeout);
   }

   @Override
   protected void onReset()
   {
      tapCount = 0;
      // Resets to 0 rather than the initial 1, and the next event raises it to that event's
      // pointer count.
      maxPointers = 0;

      if (handler != null)
         handler.removeCallbacksAndMessages(null);
   }

   @Override
   protected void onCancel()
   {
      if (handler != null)
         handler.removeCallbacksAndMessages(null);
   }

   public TapDetector setRequiredTaps(int requiredTaps)
   {
      this.requiredTaps = requiredTaps;

      return this;
   }

   public TapDetector setPressTimeout(long pressTimeout)
   {
      this.pressTimeout = pressTimeout;

      return this;
   }

   public TapDetector setMultiTapTimeout(long multiTapTimeout)
   {
      this.multiTapTimeout = multiTapTimeout;

      return this;
   }

   public TapDetector setMinPointers(int minPointers)
   {
      this.minPointers = minPointers;

      return this;
   }

   public TapDetector setMaxDeltaX(float maxDeltaX)
   {
      this.maxDeltaX = maxDeltaX;

      return this;
   }

   public TapDetector setMaxDeltaY(float maxDeltaY)
   {
      this.maxDeltaY = maxDeltaY;

      return this;
   }

   public TapDetector setMaxMove(float maxMove)
   {
      maxMoveSquared = maxMove * maxMove;

      return this;
   }

   private void startTimeout()
   {
      if (handler == null)
         handler = new Handler();
      else
         handler.removeCallbacksAndMessages(null);

      handler.postDelayed(timeoutTask, pressTimeout);
   }
}
