/*
 * Stand-in for com.google.android.gms.location.LocationListener of the fused location / Google API
 * client (play-services-location 17.0.0, play-services-base 17.5.0): the real ones need the Google
 * Play services app, which no machine here has.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
