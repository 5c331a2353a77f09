package app.sync.codes.model;

/**
 * An entry of the sync service that is valid for a span of time; EntryListener receives them.
 */
public class TimeBasedEntry
{
}
