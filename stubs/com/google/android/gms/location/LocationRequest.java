/* Stand-in for the Play services location request: Q sets the update interval in milliseconds. */
package com.google.android.gms.location;

public class LocationRequest {

    public long interval;

    public void Q(long interval) {
        this.interval = interval;
    }

    /** The fastest interval: LocationManager delivers at the interval that Q sets. */
    public void P(long fastestInterval) {
    }

    /** The priority: the stand-in client asks every enabled provider. */
    public void R(int priority) {
    }
}
