package analytics.sensor;

import android.content.Context;
import android.os.SystemClock;

import analytics.sensor.util.Triple;

/**
 * Starts the motion log: a MotionManager observing the device's motion sensors, with gaps measured
 * from the moment it is created. It stops listening by itself after 300 events.
 */
public final class MotionTracker {
    private final MotionManager manager = new MotionManager();

    public MotionTracker(Context context) {
        this.manager.source = new SensorObservable(context);
        // Set before addObserver, so the manager receives no event until its base time is in
        // place.
        this.manager.baseTime = SystemClock.uptimeMillis();
        this.manager.source.addObserver(this.manager);
    }

    /**
     * The joined log, the summed part times and the event count so far.
     */
    public Triple<String, Long, Long> getMotionLog() {
        return this.manager.getMotionLog();
    }
}
