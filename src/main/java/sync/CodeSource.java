/*
 * Thin entry point that creates a CodeSession for the given listener and forwards refresh, start
 * and stop to it unchanged, including start's boolean result.
 */
package sync;

import app.sync.codes.model.TokenGroup;
import session.CodeSession;

import java.util.SortedMap;

public class CodeSource
{
   private CodeSession session;

   public CodeSource(ResultListener resultListener)
   {
      session = new CodeSession(resultListener);
   }

   public void refresh()
   {
      session.refresh();
   }

   public boolean start(String secret, SortedMap<Long, TokenGroup> tokenGroups)
   {
      return session.start(secret, tokenGroups);
   }

   public void stop()
   {
      session.stop();
   }
}
