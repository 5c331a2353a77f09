/*
 * Unless the session is paused, refreshes the session's key and time, then reposts itself when the
 * session has a next tick time.
 */
package session;

class TickTask implements Runnable
{
   final CodeSession session;

   TickTask(CodeSession session)
   {
      this.session = session;
   }

   @Override
   public void run()
   {
      if (session.paused)
         return;

      session.refreshCodes();

      if (session.nextTickTime != -1)
      {
         long remaining = session.remainingDelay();
         session.handler.postAtTime(session.tickTask, remaining);
      }
   }
}
