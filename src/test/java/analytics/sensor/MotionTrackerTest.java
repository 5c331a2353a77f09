/*
 * Drives MotionTracker through Robolectric's shadow SensorManager. Three sensors are registered,
 * readings are pushed to the tracker's listeners, and the log text, total and count from
 * getMotionLog are checked. Robolectric's SystemClock.sleep moves the test clock forward, which
 * sets the gaps the log records.
 */
package analytics.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import analytics.sensor.util.Triple;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MotionTrackerTest
{
   private final ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
         .getSystemService(Context.SENSOR_SERVICE));

   private void read(Sensor sensor, float x, float y, float z)
   {
      sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {x, y, z}).build(), sensor);
   }

   @Test
   public void readingsBecomeTheLogUntil300()
   {
      Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
      Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
      Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
      sensors.addSensor(accelerometer);
      sensors.addSensor(magnetometer);
      sensors.addSensor(gyroscope);

      MotionTracker tracker = new MotionTracker(RuntimeEnvironment.getApplication());
      // The 20 ms sleep becomes the first reading's gap.
      SystemClock.sleep(20);
      read(accelerometer, 0.5f, 0.25f, 0);
      SystemClock.sleep(10);
      read(magnetometer, 1, 2, 3);
      SystemClock.sleep(20);
      read(gyroscope, 0.25f, 0, 0);

      // Each line repeats the latest values of the other sensors, so the magnetometer line still
      // carries the accelerometer's 0.5 and 0.25. Gaps 20, 10 and 20 follow the sleeps, and the
      // last field is the Android sensor type: 1, 2 and 4.
      Triple<String, Long, Long> log = tracker.getMotionLog();
      // Fields: gap, second group, first group, third group (times 100), sensor type.
      assertEquals("20,0,0,0,0.5,0.25,0,0,0,0,1;"
            + "10,1,2,3,0.5,0.25,0,0,0,0,2;"
            + "20,1,2,3,0.5,0.25,0,25,0,0,4;", log.first);
      assertEquals(Long.valueOf(95 + 685 + 3195), log.second);
      // The third element counts readings, three so far.
      assertEquals(Long.valueOf(3), log.third);

      // 296 more readings bring the count to 299, and the tracker is still listening.
      for (int i = 3; i < 299; i++)
         read(accelerometer, i, 0, 0);
      assertFalse(sensors.getListeners().isEmpty());
      // The 300th reading removes the listeners, and the count stops at 300.
      read(accelerometer, 1, 1, 1);
      assertTrue(sensors.getListeners().isEmpty());
      assertEquals(Long.valueOf(300), tracker.getMotionLog().third);
   }
}
