/*
 * Displays live readings of up to nine device sensors, with units, in per-axis text views.
 * onCreate finds the views and the default sensor of each type. onResume registers this activity
 * as the listener for each sensor and onPause removes it, so readings arrive only while the screen
 * is in the foreground. onSensorChanged checks each event's sensor type and formats its values
 * into the matching views.
 */
package landetix.gpsareameasurement;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;

public class Sensors extends AppCompatActivity implements SensorEventListener {

    /**
     * Null if the system returns no sensor service; every lookup and registration is guarded by
     * that check.
     */
    private SensorManager sensorManager;
    /**
     * These are this package's own font-applying TextView, not android.widget.TextView. Layout
     * views must use that class.
     */
    private TextView accelX, accelY, accelZ, orientationAzimuth, orientationPitch,
            orientationRoll, gyroX, gyroY, gyroZ, magneticX, magneticY, magneticZ, lightLevel,
            proximity, linearAccelX, linearAccelY, linearAccelZ, gravityX, gravityY, gravityZ, pressureText;
    /**
     * Each is null when the device has no default sensor of that type, and its views then keep
     * their layout text.
     */
    private Sensor accelerometerSensor, orientationSensor, gyroscopeSensor, magneticSensor, lightSensor,
            proximitySensor, linearAccelSensor, gravitySensor, pressureSensor;
    private ActionBar actionBar;
    private Typeface typeface;


    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.sensors_layout);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        typeface = Typeface.createFromAsset(getAssets(), "Muli-SemiBold.ttf");
        SpannableString s = new SpannableString("Sensors");
        // The FontType span applies the asset font to the whole "Sensors" title.
        s.setSpan(new FontType("", typeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar = getSupportActionBar();
        actionBar.setTitle(s);
        // The up arrow is handled in onOptionsItemSelected by finishing the activity.
        actionBar.setDisplayHomeAsUpEnabled(true);

        accelX = findViewById(R.id.accelX);
        accelY = findViewById(R.id.accelY);
        accelZ = findViewById(R.id.accelZ);
        orientationAzimuth = findViewById(R.id.orientationAzimuth);
        orientationPitch = findViewById(R.id.orientationPitch);
        orientationRoll = findViewById(R.id.orientationRoll);
        gyroX = findViewById(R.id.gyroX);
        gyroY = findViewById(R.id.gyroY);
        gyroZ = findViewById(R.id.gyroZ);
        magneticX = findViewById(R.id.magneticX);
        magneticY = findViewById(R.id.magneticY);
        magneticZ = findViewById(R.id.magneticZ);
        lightLevel = findViewById(R.id.lightLevel);
        proximity = findViewById(R.id.proximity);
        gravityX = findViewById(R.id.gravityX);
        gravityY = findViewById(R.id.gravityY);
        gravityZ = findViewById(R.id.gravityZ);
        linearAccelX = findViewById(R.id.linearAccelX);
        linearAccelY = findViewById(R.id.linearAccelY);
        linearAccelZ = findViewById(R.id.linearAccelZ);
        pressureText = findViewById(R.id.pressureText);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager != null) {
            // Each lookup has its own try, so an exception for one sensor type does not stop the
            // lookups that follow it.
            try {
                accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                linearAccelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only calls the superclass; listener removal is done in onPause, not here.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up arrow finishes the activity, then the call falls through to the superclass
            // handler.
            case android.R.id.home:
                finish();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null) {
            try {
                // unregisterListener with only the listener removes it from every sensor at once,
                // so this one call balances all nine registrations made in onResume.
                sensorManager.unregisterListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sensorManager != null) {
            try {
                // Registration is repeated on every resume at SENSOR_DELAY_NORMAL; a null sensor
                // fails or throws inside its own try without stopping the rest.
                sensorManager.registerListener(this, accelerometerSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sensorManager.registerListener(this, orientationSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sensorManager.registerListener(this, gyroscopeSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sensorManager.registerListener(this, magneticSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sensorManager.registerListener(this, lightSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sensorManager.registerListener(this, proximitySensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sensorManager.registerListener(this, linearAccelSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sensorManager.registerListener(this, gravitySensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sensorManager.registerListener(this, pressureSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Each event comes from one sensor, so at most one of these separate if blocks matches per
        // call.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            try {
                float xAxis = sensorEvent.values[0];
                float yAxis = sensorEvent.values[1];
                float zAxis = sensorEvent.values[2];
                // "##.#####" shows up to five fraction digits and drops trailing zeros; 9.8 gives
                // "9.8" and 1.234567 rounds to "1.23457". The "##" does not cap the integer part,
                // so 123.4 gives "123.4".
                accelX.setText(new DecimalFormat("##.#####").format(xAxis) + " m/s\u00B2");
                accelY.setText(new DecimalFormat("##.#####").format(yAxis) + " m/s\u00B2");
                accelZ.setText(new DecimalFormat("##.#####").format(zAxis) + " m/s\u00B2");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // values[0..2] are azimuth, pitch and roll, shown in degrees with the same five-digit
        // format.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            try {
                float azimuth = sensorEvent.values[0];
                float pitch = sensorEvent.values[1];
                float roll = sensorEvent.values[2];
                orientationAzimuth.setText("" + new DecimalFormat("##.#####").format(azimuth) + " \u00B0");
                orientationPitch.setText("" + new DecimalFormat("##.#####").format(pitch) + " \u00B0");
                orientationRoll.setText(new DecimalFormat("##.#####").format(roll) + " \u00B0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Angular speed around each axis, shown in rad/s.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            try {
                float xAxis = sensorEvent.values[0];
                float yAxis = sensorEvent.values[1];
                float zAxis = sensorEvent.values[2];
                gyroX.setText(new DecimalFormat("##.#####").format(xAxis) + " rad/s");
                gyroY.setText(new DecimalFormat("##.#####").format(yAxis) + " rad/s");
                gyroZ.setText(new DecimalFormat("##.#####").format(zAxis) + " rad/s");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Field strength per axis in microtesla, the μT suffix.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            try {
                float xAxis = sensorEvent.values[0];
                float yAxis = sensorEvent.values[1];
                float zAxis = sensorEvent.values[2];
                magneticX.setText(new DecimalFormat("##.#####").format(xAxis) + " \u03BCT");
                magneticY.setText(new DecimalFormat("##.#####").format(yAxis) + " \u03BCT");
                magneticZ.setText(new DecimalFormat("##.#####").format(zAxis) + " \u03BCT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (sensorEvent.sensor.getType() == Sensor.TYPE_LIGHT) {
            try {
                float lux = sensorEvent.values[0];
                // "##.#" keeps one fraction digit, so 320.46 lux shows as "320.5 lx".
                lightLevel.setText(new DecimalFormat("##.#").format(lux) + " lx");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (sensorEvent.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            try {
                float distance = sensorEvent.values[0];
                // "###" keeps no fraction digits, so 5.0 shows as "5 cm".
                proximity.setText(new DecimalFormat("###").format(distance) + " cm");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (sensorEvent.sensor.getType() == Sensor.TYPE_GRAVITY) {
            try {
                float xAxis = sensorEvent.values[0];
                float yAxis = sensorEvent.values[1];
                float zAxis = sensorEvent.values[2];
                gravityX.setText(new DecimalFormat("##.#####").format(xAxis) + " m/s\u00B2");
                gravityY.setText(new DecimalFormat("##.#####").format(yAxis) + " m/s\u00B2");
                gravityZ.setText(new DecimalFormat("##.#####").format(zAxis) + " m/s\u00B2");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (sensorEvent.sensor.getType() == Sensor.TYPE_PRESSURE) {
            try {
                float pressure = sensorEvent.values[0];
                // String.valueOf prints the float's full text without rounding, so 1013.25 shows
                // as "1013.25 hpa", unlike the other DecimalFormat readings.
                pressureText.setText(String.valueOf(pressure) + " hpa");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Acceleration per axis, shown in m/s² with the same five-digit format as the
        // accelerometer.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
            try {
                float xAxis = sensorEvent.values[0];
                float yAxis = sensorEvent.values[1];
                float zAxis = sensorEvent.values[2];
                linearAccelX.setText(new DecimalFormat("##.#####").format(xAxis) + " m/s\u00B2");
                linearAccelY.setText(new DecimalFormat("##.#####").format(yAxis) + " m/s\u00B2");
                linearAccelZ.setText(new DecimalFormat("##.#####").format(zAxis) + " m/s\u00B2");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Accuracy changes are ignored; only readings update the screen.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
