/*
 * Drives the UV index screen under Robolectric against UvServer, which each test starts on the
 * port of the app's api_base_url so the screen's requests reach it. fixAt opens the screen, feeds
 * a simulated GPS fix to the LocationManager, runs the main looper and waits for the progress
 * dialog to close; the tests then read the views by id. One test checks the values, dates and
 * geocoded address of an equatorial fix and a different value with no address further north. The
 * other swaps in a server that answers 500 and checks that the screen stays empty.
 */
package landetix.gpsareameasurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import server.UvServer;

@RunWith(RobolectricTestRunner.class)
public class UvIndexTest {

    /** Android's geocoder as this test needs it: an address near the equator, none elsewhere. */
    @Implements(Geocoder.class)
    public static class EquatorGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            List<Address> found = new ArrayList<>();
            // Only latitudes strictly between -1 and 1 get an address, so the 0.3 fix gets one and
            // the 60 fix gets an empty list, which the first test expects to end in the error
            // toast.
            if (Math.abs(lat) < 1) {
                Address address = new Address(Locale.UK);
                address.setSubLocality("Old Town");
                address.setLocality("Kampala");
                found.add(address);
            }
            return found;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Uri.getPort gives -1 when the URL names no port, and creating the server on -1 then fails,
     * so api_base_url must carry a port.
     */
    private final int port = Uri.parse(app.getString(R.string.api_base_url)).getPort();
    private HttpServer server;

    @Before
    public void setUp() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        server = UvServer.start(port);
    }

    @After
    public void tearDown() {
        // A delay of 0 closes the server without waiting for open exchanges and frees the port for
        // the next test.
        server.stop(0);
    }

    private UVIndex fixAt(double lat, double lon) throws InterruptedException {
        UVIndex uv = Screens.open(UVIndex.class, R.id.uvButton).get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Runs the main looper's queued work, so a listener registered on that looper receives the
        // simulated fix before the wait starts.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.waitFor(() -> !uv.progressDialog.isShowing());
        return uv;
    }

    private static String text(UVIndex uv, int id) {
        return ((TextView) uv.findViewById(id)).getText().toString();
    }

    @Test
    @Config(shadows = EquatorGeocoder.class)
    public void showsTheIndexSixDaysAndTheAddressOfTheFix() throws InterruptedException {
        UVIndex equator = fixAt(0.3, 32.6);
        Screens.waitFor(() -> text(equator, R.id.addresUv).length() > 0);
        assertEquals("Old Town, Kampala", text(equator, R.id.addresUv));
        assertTrue(text(equator, R.id.current_uv).matches("\\d+"));
        assertTrue(text(equator, R.id.currentDateUv).matches("\\d{2}-\\p{L}+-\\d{4}"));
        int[] days = {R.id.day1Uv, R.id.day2Uv, R.id.day3Uv, R.id.day4Uv, R.id.day5Uv, R.id.day6Uv};
        int[] dates = {R.id.day1DateUv, R.id.day2DateUv, R.id.day3DateUv, R.id.day4DateUv, R.id.day5DateUv, R.id.day6DateUv};
        for (int i = 0; i < 6; i++) {
            assertTrue(text(equator, days[i]).matches("\\d+"));
            assertTrue(text(equator, dates[i]).matches("\\d{2}-\\p{L}+"));
        }
        assertNotEquals(text(equator, R.id.day1DateUv), text(equator, R.id.day6DateUv));

        UVIndex north = fixAt(60, 10);
        // UvServer's index falls as the sun gets lower: with a declination of 0, the 0.3 fix has a
        // sun height of 89.7 and an index near 12.5, and the 60 fix has a height of 30 and about
        // 12.5 × 0.5^2.42 ≈ 2.3.
        assertNotEquals(text(equator, R.id.current_uv), text(north, R.id.current_uv));
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error occured while getting address.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(north, R.id.addresUv));
    }

    @Test
    public void aFailingServerShowsNoValueAndClosesTheWait() throws Exception {
        // The setUp server still holds the port, so it must stop before another server can bind
        // it; reassigning the field lets tearDown stop the new one.
        server.stop(0);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the 500 status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        // The client itself must throw IOException on the 500 before the screen is checked; fixAt
        // then also proves the dialog closes on this failure.
        assertThrows(IOException.class, () -> new WeatherApiClient(app).fetchUvCurrent("0", "0"));

        UVIndex uv = fixAt(0, 0);
        assertFalse(uv.progressDialog.isShowing());
        assertEquals("", text(uv, R.id.current_uv));
        assertEquals("", text(uv, R.id.day1Uv));
    }
}
