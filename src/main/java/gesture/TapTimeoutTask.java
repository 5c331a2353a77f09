package gesture;

/**
 * Fails its detector when a press, or the wait for the next tap, lasts too long.
 */
final class TapTimeoutTask implements Runnable
{
   private final BaseDetector<?> detector;

   TapTimeoutTask(BaseDetector<?> detector)
   {
      this.detector = detector;
   }

   @Override
   public void run()
   {
      // fail has no effect once the detector has finished, so a run that comes late changes
      // nothing.
      detector.fail();
   }
}
