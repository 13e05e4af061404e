/*
 * Registers nine shadow sensors, opens the Sensors screen through the menu and sends the same
 * three values to all of them. It then checks each reading's unit and rounding, and that paused
 * screens no longer update.
 */
package landetix.gpsareameasurement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorsTest {

    /**
     * One entry per sensor the screen shows; the order only has to match the sensors array filled
     * from it.
     */
    private static final int[] TYPES = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_ORIENTATION, Sensor.TYPE_GYROSCOPE,
            Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_LIGHT, Sensor.TYPE_PROXIMITY, Sensor.TYPE_LINEAR_ACCELERATION,
            Sensor.TYPE_GRAVITY, Sensor.TYPE_PRESSURE};

    private final ShadowSensorManager sensorManager = shadowOf((SensorManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    /**
     * Filled in the test itself, before the screen opens, so every sensor exists when the screen
     * looks for it.
     */
    private final Sensor[] sensors = new Sensor[TYPES.length];

    private void sendToAll(float[] values) {
        for (Sensor sensor : sensors) {
            sensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
        }
    }

    private static String text(Sensors screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEachSensorInItsUnitWhileResumedOnly() {
        for (int i = 0; i < TYPES.length; i++) {
            sensors[i] = ShadowSensor.newInstance(TYPES[i]);
            sensorManager.addSensor(sensors[i]);
        }
        ActivityController<Sensors> controller = Screens.open(Sensors.class, R.id.sensorsButton);
        Sensors screen = controller.get();
        // 1013.25, -2.5 and 120.46 go to every sensor, so each field's text shows its own
        // formatting of the same numbers.
        sendToAll(new float[]{1013.25f, -2.5f, 120.46f});

        assertEquals("1013.25 m/s\u00B2", text(screen, R.id.accelX));
        assertEquals("-2.5 m/s\u00B2", text(screen, R.id.accelY));
        assertEquals("120.46 m/s\u00B2", text(screen, R.id.accelZ));
        assertEquals("1013.25 \u00B0", text(screen, R.id.orientationAzimuth));
        assertEquals("-2.5 \u00B0", text(screen, R.id.orientationPitch));
        assertEquals("120.46 \u00B0", text(screen, R.id.orientationRoll));
        assertEquals("-2.5 rad/s", text(screen, R.id.gyroY));
        assertEquals("-2.5 \u03BCT", text(screen, R.id.magneticY));
        // Light is shown with one decimal, 1013.25 becoming 1013.2, and proximity as a whole
        // number, 1013, while the other readings keep two decimals.
        assertEquals("1013.2 lx", text(screen, R.id.lightLevel));
        assertEquals("1013 cm", text(screen, R.id.proximity));
        assertEquals("-2.5 m/s\u00B2", text(screen, R.id.linearAccelY));
        assertEquals("120.46 m/s\u00B2", text(screen, R.id.gravityZ));
        assertEquals("1013.25 hpa", text(screen, R.id.pressureText));

        // After pause new values must not reach the texts, so the listeners must be gone.
        controller.pause();
        sendToAll(new float[]{1, 2, 3});
        assertEquals("1013.25 m/s\u00B2", text(screen, R.id.accelX));
        assertEquals("1013.25 hpa", text(screen, R.id.pressureText));
    }
}
