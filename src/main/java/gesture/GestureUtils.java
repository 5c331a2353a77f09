package gesture;

import android.view.MotionEvent;

/**
 * Pointer positions in raw screen coordinates.
 */
final class GestureUtils
{
   private GestureUtils()
   {
   }

   static float lastPointerX(MotionEvent event, boolean averageTouches)
   {
      return lastPointer(event, averageTouches, true);
   }

   static float lastPointerY(MotionEvent event, boolean averageTouches)
   {
      return lastPointer(event, averageTouches, false);
   }

   /**
    * With averageTouches, the mean of the pointers that stay down (the one lifting in
    * ACTION_POINTER_UP is left out); otherwise the last pointer. The event's raw offset turns view
    * coordinates into screen ones.
    */
   private static float lastPointer(MotionEvent event, boolean averageTouches, boolean horizontal)
   {
      // The primary pointer's raw position minus its view position; the same offset is added to
      // every pointer.
      float offset = horizontal ? event.getRawX() - event.getX() : event.getRawY() - event.getY();
      int count = event.getPointerCount();

      if (!averageTouches)
         return offset + (horizontal ? event.getX(count - 1) : event.getY(count - 1));

      int lifting = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
      float sum = 0;
      int used = 0;

      for (int i = 0; i < count; i++)
      {
         if (i != lifting)
         {
            sum += horizontal ? event.getX(i) : event.getY(i);
            used++;
         }
      }

      // ACTION_POINTER_UP only comes with two or more pointers down, so used is at least 1.
      // Example: x of 100, 200 and 300 with the middle one lifting gives 200 plus the offset.
      return offset + sum / used;
   }
}
