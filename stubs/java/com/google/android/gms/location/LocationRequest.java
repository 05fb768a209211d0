/*
 * Stand-in for com.google.android.gms.location.LocationRequest of the fused location / Google API
 * client (play-services-location 17.0.0, play-services-base 17.5.0): the real ones need the Google
 * Play services app, which no machine here has. Keeps the interval that FusedLocationApi passes on
 * to Android's LocationManager.
 */
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    long interval = 3600000L;

    public LocationRequest() {
    }

    public final LocationRequest setPriority(int priority) {
        return this;
    }

    public final LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public final LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
