/*
 * Stand-in for the Play services location client (the real one needs the Play services app of a
 * device). It does the work through Android's own LocationManager: location updates, and the
 * location settings check.
 */
package G1;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.HashMap;
import java.util.Map;

import O1.h_2;
import k1.i_2;

public class b_2 {

    private final Context context;
    private final LocationManager locationManager;
    private final Map<d_2, LocationListener> listeners = new HashMap<>();

    b_2(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Requests updates from every enabled provider at the request's interval; each fix goes to callback.b. */
    public h_2<Void> t(LocationRequest request, final d_2 callback, Looper looper) {
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.b(new LocationResult(location));
            }
        };
        listeners.put(callback, listener);
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, request.interval, 0, listener, looper);
        }
        return new h_2<>(null, null);
    }

    /** Removes the updates that t started for this callback. */
    public h_2<Void> s(d_2 callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return new h_2<>(null, null);
    }

    /** The settings check: satisfied when a location provider is enabled, else resolvable in the system settings. */
    public h_2<g_2> s(LocationSettingsRequest request) {
        if (!locationManager.getProviders(true).isEmpty()) {
            return new h_2<>(new g_2(), null);
        }
        return new h_2<>(null, new i_2(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
    }
}
