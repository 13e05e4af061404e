/* Stand-in for the Play services location settings request and its builder. */
package com.google.android.gms.location;

public class LocationSettingsRequest {

    public static class Builder {
        /**
         * The request is dropped; the real builder keeps it for the settings check.
         */
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        /** Always show the resolution: the stand-in always offers the system settings. */
        public Builder setAlwaysShow(boolean alwaysShow) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
