/*
 * Drives Compass through Robolectric: a shadow orientation sensor feeds azimuths, the shadow
 * LocationManager feeds fixes, and granted permissions and the location setting pick which
 * start-up path runs. The screen is opened through the menu by Screens, and its fields and static
 * formatter are checked directly.
 */
package landetix.gpsareameasurement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CompassTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The sensor handle is reused in turnTo so that events come from the same sensor the screen
     * registered for.
     */
    private final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        // Added before each test opens the screen, so the screen can find an orientation sensor
        // when it starts.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(orientation);
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    private Compass open() {
        return Screens.open(Compass.class, R.id.compassButton).get();
    }

    /**
     * Sends an azimuth as value 0 of an orientation event to every registered listener and returns
     * the heading text that results.
     */
    private String turnTo(Compass compass, float azimuth) {
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(orientation, new float[]{azimuth, 0, 0}).build());
        return compass.headingText.getText().toString();
    }

    @Test
    public void showsTheHeadingAndOneFixInDegreesMinutesAndSeconds() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Compass compass = open();

        // 90.2 shows as "90.0", so the heading is whole degrees printed with one decimal, and the
        // dial rotation is its negative, -90.
        assertEquals("90.0 \u00b0E", turnTo(compass, 90.2f));
        assertEquals(-90f, compass.currentRotation, 0f);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.5);
        fix.setLongitude(-0.5);
        locations.simulateLocation(fix);
        // Idling the main looper delivers the simulated fix to the screen's listener.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lat: 12\u00b030'0\"N", compass.latText.getText().toString());
        assertEquals("Lng: 0\u00b030'0\"W", compass.lngText.getText().toString());

        fix.setLatitude(40);
        locations.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // A second fix at latitude 40 must leave the first fix's text, so only one fix is shown.
        assertEquals("Lat: 12\u00b030'0\"N", compass.latText.getText().toString());
    }

    @Test
    public void theSensorStopsWhilePausedAndLocationUpdatesEndWhenClosedBeforeAFix() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<Compass> screen = Screens.open(Compass.class, R.id.compassButton);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);

        screen.pause();
        // Pausing must unregister the sensor listener and resuming must register it again; closing
        // before any fix must also remove the location listener.
        assertFalse(shadowOf(sensors).hasListener(screen.get()));
        screen.resume();
        assertTrue(shadowOf(sensors).hasListener(screen.get()));

        assertFalse(locations.getLocationUpdateListeners().isEmpty());
        screen.pause().stop().destroy();
        assertFalse(shadowOf(sensors).hasListener(screen.get()));
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aTextViewWithNoFontAttributeKeepsTheDefaultTypeface() {
        // TextView here is the package's own class, since android.widget.TextView is not imported;
        // with no font attribute its typeface must equal the platform default.
        TextView view = new TextView(app, Robolectric.buildAttributeSet().build());
        assertEquals(new android.widget.TextView(app).getTypeface(), view.getTypeface());
    }

    @Test
    public void withoutPermissionItAsksForBoth() {
        ShadowActivity.PermissionsRequest request = shadowOf(open()).getLastRequestedPermission();
        // With no permission granted, both location permissions are requested together under
        // request code 1.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                request.requestedPermissions);
        assertEquals(1, request.requestCode);
    }

    @Test
    public void withLocationOffItOpensTheSettingsAndACancelShowsAToast() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Coarse permission alone is granted and location is disabled, so the screen must ask for
        // the location settings for a result.
        locations.setLocationEnabled(false);
        Compass compass = open();

        ShadowActivity.IntentForResult settings = shadowOf(compass).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // A canceled result from settings must produce the toast.
        shadowOf(compass).receiveResult(settings.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Location Services not Enabled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void coordinatesCarryHemispheresAndRoundInArcSeconds() {
        // Rounding is on total arc seconds with carry: -33.8568 gives 0.8568*60=51.408', then
        // 0.408*60=24.48" rounds to 24; 0.99999 is 3599.964" and rounds to 3600, carrying to
        // 1°0'0"E.
        assertEquals("12\u00b030'0\"N 0\u00b030'0\"W", Compass.formatCoordinates(12.5, -0.5));
        assertEquals("33\u00b051'24\"S 151\u00b012'55\"E", Compass.formatCoordinates(-33.8568, 151.2153));
        // -0.0003 is 1.08" and still keeps its S hemisphere although degrees and minutes are zero.
        assertEquals("0\u00b00'1\"S 1\u00b00'0\"E", Compass.formatCoordinates(-0.0003, 0.99999));
    }

    @Test
    public void headingTextFollowsTheRangesAndKeepsTheLastTextOnBoundaries() {
        Compass compass = open();
        assertEquals("10.0 \u00b0N", turnTo(compass, 10));
        // 22 leaves the previous text in place, as 0.3 does after 360 below, so text only changes
        // away from those boundary values.
        assertEquals("10.0 \u00b0N", turnTo(compass, 22));
        assertEquals("45.0 \u00b0NE", turnTo(compass, 45));
        assertEquals("135.0 \u00b0SE", turnTo(compass, 135));
        assertEquals("180.0 \u00b0S", turnTo(compass, 180));
        assertEquals("225.0 \u00b0SW", turnTo(compass, 225));
        assertEquals("280.0 \u00b0W", turnTo(compass, 280));
        assertEquals("300.0 \u00b0NW", turnTo(compass, 300));
        assertEquals("360.0 \u00b0N", turnTo(compass, 360));
        assertEquals("360.0 \u00b0N", turnTo(compass, 0.3f));
    }
}
