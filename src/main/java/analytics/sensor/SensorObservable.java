package analytics.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import java.util.Observable;

/**
 * Listens to the accelerometer, the magnetometer and the gyroscope, and hands its observers a
 * MotionEvent for each reading. The event holds the latest values of all three groups in that
 * order, and the reading's sensor type as its event type.
 */
final class SensorObservable extends Observable implements SensorEventListener {
    private static final int[] TYPES = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE};

    private final SensorManager sensorManager;
    /**
     * Three floats per sensor group, in TYPES order: accelerometer at 0..2, magnetometer at 3..5,
     * gyroscope at 6..8. A group not yet reported stays at 0.
     */
    private final float[] values = new float[9];

    SensorObservable(Context context) {
        this.sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        for (int type : TYPES) {
            this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(type), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i] == type) {
                // Copies the reading's first three values into its own group. A type not in TYPES
                // leaves the array unchanged but still notifies.
                System.arraycopy(event.values, 0, this.values, 3 * i, 3);
            }
        }

        // Observable only notifies after setChanged. Every reading, even of one group, sends a
        // full event carrying the other groups' last values.
        setChanged();
        notifyObservers(new MotionEvent(values[0], values[1], values[2], values[3], values[4], values[5],
                values[6], values[7], values[8], SystemClock.uptimeMillis(), type));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    final void unregisterListener() {
        this.sensorManager.unregisterListener(this);
    }
}
