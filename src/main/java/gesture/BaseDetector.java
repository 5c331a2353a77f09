package gesture;

import android.view.MotionEvent;

/**
 * Recognizes a gesture from the MotionEvents passed to handle. The state starts undetermined (0),
 * may begin (2) and become active (4), and finishes failed (1), cancelled (3) or ended (5). A
 * finished detector ignores events until reset returns it to undetermined.
 *
 * @param <T> the detector's own type, returned by its setters
 */
public abstract class BaseDetector<T extends BaseDetector<T>>
{
   private int state = 0;
   private boolean shouldCancelWhenOutside;

   public int getState()
   {
      return state;
   }

   /**
    * Passes the event to onHandle unless the gesture is finished. With shouldCancelWhenOutside, an
    * ACTION_OUTSIDE event cancels the gesture instead.
    */
   public void handle(MotionEvent event)
   {
      if (isFinished())
         return;

      // An outside touch cancels without reaching onHandle; cancel then calls onCancel.
      if (shouldCancelWhenOutside && event.getActionMasked() == MotionEvent.ACTION_OUTSIDE)
         cancel();
      else
         onHandle(event);
   }

   public void reset()
   {
      onReset();
      // onReset runs while the old state is still set, so a subclass can read it through getState.
      state = 0;
   }

   @SuppressWarnings("unchecked")
   public T setShouldCancelWhenOutside(boolean shouldCancelWhenOutside)
   {
      this.shouldCancelWhenOutside = shouldCancelWhenOutside;

      // The unchecked cast holds as long as each subclass passes itself as T.
      return (T) this;
   }

   protected void begin()
   {
      // Only from undetermined; a repeated begin has no effect.
      if (state == 0)
         state = 2;
   }

   protected void activate()
   {
      // begin may be skipped, since an undetermined gesture can go straight to active.
      if (state == 0 || state == 2)
         state = 4;
   }

   protected void end()
   {
      // An undetermined gesture cannot end; it has to begin or activate first.
      if (state == 2 || state == 4)
         state = 5;
   }

   protected void fail()
   {
      // Unlike cancel, fail does not call onCancel.
      if (!isFinished())
         state = 1;
   }

   protected void cancel()
   {
      if (isFinished())
         return;

      // The state is set before onCancel, so a cancel called from inside onCancel returns early.
      state = 3;
      onCancel();
   }

   private boolean isFinished()
   {
      return state == 1 || state == 3 || state == 5;
   }

   protected abstract void onHandle(MotionEvent event);

   protected abstract void onReset();

   protected abstract void onCancel();
}
