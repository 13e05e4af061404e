/* Stand-in for the Play services location result: one fix from LocationManager. */
package com.google.android.gms.location;

import android.location.Location;

public class LocationResult {

    /**
     * One fix; the real result holds a list of them.
     */
    private final Location location;

    public LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }
}
