/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderApi of the fused location /
 * Google API client (play-services-location 17.0.0, play-services-base 17.5.0): the real ones need
 * the Google Play services app, which no machine here has.
 * The location comes from Android's own LocationManager: the GPS and network providers that are
 * on. The newest last known fix among them comes first, then their updates, on the main thread,
 * until removeLocationUpdates.
 * (The real method returns a PendingResult<Status>, which the app does not use.)
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    void removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
