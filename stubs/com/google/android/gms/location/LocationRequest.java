/* Stand-in for the Play services location request: setInterval sets the update interval in milliseconds. */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    public long interval;

    /**
     * Returns nothing, whereas the real setInterval returns the LocationRequest so calls can
     * chain.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /** The fastest interval: LocationManager delivers at the interval that setInterval sets. */
    public void setFastestInterval(long fastestInterval) {
    }

    /** The priority: the stand-in client asks every enabled provider. */
    public void setPriority(int priority) {
    }
}
