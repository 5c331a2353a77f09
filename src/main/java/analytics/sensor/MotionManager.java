/*
 * Collects MotionEvent notifications as an Observer and keeps a bounded sample of them for a later
 * log. Each update call routes a non-null event into one of three lists: the first ten events, up
 * to ten events held at least a second apart or of type 2, and the ten with the largest change
 * from the preceding event. computeDelta keeps the previous readings as state shared across calls.
 * After 300 events the manager calls stop. getMotionLog merges the three lists in time order into
 * one semicolon-separated text, a summed figure and the event count.
 */
package analytics.sensor;

import android.os.SystemClock;
import android.util.Pair;

import analytics.sensor.util.Log;
import analytics.sensor.util.Triple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

final class MotionManager implements Observer {
    SensorObservable source = null;
    boolean active = false;
    /**
     * Counts every non-null event passed to update, including ones later discarded; reaching 300
     * triggers stop.
     */
    long eventCount = 0;
    long baseTime = 0;
    /**
     * Timestamp of the last event put in laterEvents; starting at 0, the first event after the
     * initial ten with a timestamp of 1000 or more is held.
     */
    long lastHeldTime = 0;
    ArrayList<MotionEvent> firstEvents = new ArrayList();
    ArrayList<ScoredEvent> strongEvents = new ArrayList();
    ArrayList<MotionEvent> laterEvents = new ArrayList();

    /**
     * Previous readings for computeDelta; they start at 0, so the first event's delta is its
     * largest absolute component.
     */
    private float prevFirstX = 0;
    private float prevFirstY = 0;
    private float prevFirstZ = 0;
    private float prevSecondX = 0;
    private float prevSecondY = 0;
    private float prevSecondZ = 0;
    private float prevThirdX = 0;
    private float prevThirdY = 0;
    private float prevThirdZ = 0;

    // Largest per-axis change against the previous event; also stores this event as the new previous one.
    private float computeDelta(MotionEvent eventArg){

        // The prevFirst fields hold the previous event's second triple and prevSecond its first
        // triple; each group is overwritten right after its difference is taken, so the next call
        // measures against this event.
        float delta1 = Math.max(Math.abs(prevFirstX - eventArg.secondX),
                Math.max(Math.abs(prevFirstY - eventArg.secondY), Math.abs(prevFirstZ - eventArg.secondZ)));
        prevFirstX = eventArg.secondX;
        prevFirstY = eventArg.secondY;
        prevFirstZ = eventArg.secondZ;

        float delta2 = Math.max(Math.abs(prevSecondX - eventArg.firstX),
                Math.max(Math.abs(prevSecondY - eventArg.firstY), Math.abs(prevSecondZ - eventArg.firstZ)));
        prevSecondX = eventArg.firstX;
        prevSecondY = eventArg.firstY;
        prevSecondZ = eventArg.firstZ;

        float delta3 = Math.max(Math.abs(prevThirdX - eventArg.thirdX),
                Math.max(Math.abs(prevThirdY - eventArg.thirdY), Math.abs(prevThirdZ - eventArg.thirdZ)));
        prevThirdX = eventArg.thirdX;
        prevThirdY = eventArg.thirdY;
        prevThirdZ = eventArg.thirdZ;

        // Example: largest changes of 0.3, 1.2 and 0.5 on the three triples give 1.2.
        return Math.max(delta1, Math.max(delta2, delta3));
    }

    public final void stop(){
        // Unregisters the source's listener and drops its observers.
        this.source.unregisterListener();
        this.source.deleteObservers();
    }

    /**
     * Orders events by ascending timestamp; equal timestamps compare as 0, so the stable
     * Collections.sort keeps their merge order.
     */
    final class TimestampComparator implements Comparator {
        @Override
        public final int compare(Object a, Object b) {
            MotionEvent eventA = (MotionEvent)a;
            MotionEvent eventB = (MotionEvent)b;
            long ta = eventA.timestamp;
            long tb = eventB.timestamp;

            if(ta < tb) {
                return -1;
            } else {
                return ta == tb?0:1;
            }
        }
    }

    /**
     * Pairs an event with its computeDelta score so strongEvents can be ranked, letting update
     * drop the weakest entry from the end of the list.
     */
    private static final class ScoredEvent implements Comparable {
        private float score;

        public ScoredEvent(MotionEvent eventArg, float scoreArg) {
            this.event = eventArg;
            this.score = scoreArg;
        }

        // Higher scores sort first.
        @Override
        public final int compareTo(Object o) {
            ScoredEvent that = (ScoredEvent)o;
            float thisScore = this.score;
            float thatScore = that.score;

            if(thisScore > thatScore) {
                return -1;
            } else {
                return thisScore == thatScore?0:1;
            }
        }

        MotionEvent event;
    }

    public final Triple<String, Long,Long> getMotionLog(){
        MotionEvent currEvent;
        Pair pair;


        try {
            // Gathers at most 30 events, ten from each list, before sorting them by time.
            ArrayList confidentList = new ArrayList(30);
            confidentList.addAll(this.firstEvents);
            confidentList.addAll(this.laterEvents);
            Iterator scoredEvents = this.strongEvents.iterator();

            while(scoredEvents.hasNext()) {
                ScoredEvent scored = (ScoredEvent)scoredEvents.next();
                confidentList.add(scored.event);
            }

            Collections.sort(confidentList, new MotionManager.TimestampComparator());
            ValueFormatter valueformatter = new ValueFormatter();
            // tsBase starts at baseTime and then, through the loop's update clause, becomes each
            // processed event's timestamp, so every record holds the gap since the record before
            // it.
            long tsBase = this.baseTime;
            long timeSpent = 0;
            String logString1 = "";

            for(Iterator ti = confidentList.iterator(); ti.hasNext(); tsBase = currEvent.timestamp){
                currEvent = (MotionEvent)ti.next();

                String currX2 = valueformatter.decimalFormat.format(currEvent.secondX);
                String currY2 = valueformatter.decimalFormat.format(currEvent.secondY);
                String currZ2 = valueformatter.decimalFormat.format(currEvent.secondZ);
                String currX1 = valueformatter.decimalFormat.format(currEvent.firstX);
                String currY1 = valueformatter.decimalFormat.format(currEvent.firstY);
                String currZ1 = valueformatter.decimalFormat.format(currEvent.firstZ);
                String currX3 = valueformatter.decimalFormat.format(currEvent.thirdX);
                String currY3 = valueformatter.decimalFormat.format(currEvent.thirdY);
                String currZ3 = valueformatter.decimalFormat.format(currEvent.thirdZ);

                long logTimestamp = currEvent.timestamp - tsBase;
                // With the list sorted, only the first record can be negative, when baseTime is
                // later than its timestamp; it is then logged as 0.
                if(logTimestamp < 0) {
                    logTimestamp = 0;
                }

                // Adds the gap to the nine formatted values summed, scaled by 100 and rounded;
                // example: a gap of 40 and values summing to 1.25 give 40 + 125 = 165. Parsing the
                // formatted strings makes the sum use the same two-decimal rounding as the log.
                long partTime = logTimestamp + Math.round((Float.parseFloat(currX2) + Float.parseFloat(currY2) + Float.parseFloat(currZ2)
                        + Float.parseFloat(currX1) + Float.parseFloat(currY1) + Float.parseFloat(currZ1)
                        + Float.parseFloat(currX3) + Float.parseFloat(currY3) + Float.parseFloat(currZ3)) * 100.0F);

                // Each record is the gap, then the second, first and third triples, then the event
                // type, comma-separated and closed by ';'.
                String currLog = logTimestamp + "," + currX2 + "," + currY2 + "," + currZ2 + "," + currX1 + "," + currY1 + "," + currZ1 + ","
                        + currX3 + "," + currY3 + "," + currZ3 + "," + currEvent.eventType + ";";

                StringBuilder sb = (new StringBuilder()).append("Motion string : ").append(currLog).append(" time(ms): ");
                long passedTime = SystemClock.uptimeMillis() - currEvent.timestamp;
                sb.append(passedTime);

                pair = new Pair(currLog,partTime);

                // Records are concatenated into one string while their partTime values are summed
                // into timeSpent.
                logString1 += pair.first;
                timeSpent += (Long)pair.second;
            }

            return new Triple(logString1, timeSpent, eventCount);

        } catch (Exception e){
            Log.error("MotionManager", "Exception in getting motion events", e);
            ErrorLogger.logException(e);
            // Any failure yields an empty log with zero totals instead of a partial result.
            return new Triple("",new Long(0),new Long(0));
        }
    }

    @Override
    public final void update(Observable arg0, Object arg1) {
        // Null notifications are ignored and not counted.
        if(arg1 == null) {
            return;
        } else {
            float maxDelta = 0;
            try {
                this.eventCount++;

                MotionEvent eventArg = (MotionEvent)arg1;

                // The first ten events are kept unconditionally and also seed the previous
                // readings for later deltas.
                if (this.firstEvents.size() < 10) {
                    this.firstEvents.add(eventArg);
                    maxDelta = computeDelta(eventArg);
                } else {
                    // Keep only the ten events with the largest change, plus up to ten spaced-out events.
                    if(eventArg.timestamp - this.lastHeldTime < 1000 && eventArg.eventType != 2 || this.laterEvents.size() >= 10) {
                        maxDelta = computeDelta(eventArg);
                        // An event identical to the previous one scores 0 and is not kept.
                        if (maxDelta != 0.0F) {
                            ScoredEvent scoredEv = new ScoredEvent(eventArg, maxDelta);
                            this.strongEvents.add(scoredEv);
                            // When an eleventh entry arrives, sorting puts the highest scores
                            // first and the smallest is removed, so ten remain.
                            if (this.strongEvents.size() > 10) {
                                Collections.sort(this.strongEvents);
                                this.strongEvents.remove(this.strongEvents.size() - 1);
                            }
                        }
                    } else {
                        this.laterEvents.add(eventArg);
                        this.lastHeldTime = eventArg.timestamp;
                        // Held events still update the previous readings so the next delta is
                        // measured against them.
                        computeDelta(eventArg);
                    }
                }

                // Checked after the event is stored, so the 300th event is kept before stop runs.
                if (this.eventCount >= 300L) {
                    this.stop();
                }
            } catch (Exception e) {
                Log.error("MotionManager", "Exception in processing motion event", e);
                ErrorLogger.logException(e);
            }
        }

    }
}
