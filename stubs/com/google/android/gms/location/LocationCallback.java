/* Stand-in for the Play services location callback: onLocationResult receives each location result. */
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }
}
