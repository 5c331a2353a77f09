/*
 * Callback that receives a list of TimeBasedEntry objects in one call.
 */
package sync;

import app.sync.codes.model.TimeBasedEntry;

import java.util.List;

public interface EntryListener
{
   public void deliver(List<TimeBasedEntry> timeBasedEntries);
}
