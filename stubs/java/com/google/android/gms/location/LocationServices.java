/*
 * Stand-in for com.google.android.gms.location.LocationServices of the fused location / Google API
 * client (play-services-location 17.0.0, play-services-base 17.5.0): the real ones need the Google
 * Play services app, which no machine here has. FusedLocationApi reads Android's own
 * LocationManager (see FusedLocationProviderApi).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves FusedLocationApi from Android's own LocationManager rather than Google Play services.
 * Each request makes one forwarding Android listener and registers it on the GPS and network
 * providers that are on. A static map keyed by the app's listener keeps the forwarder so that
 * removeLocationUpdates can unregister it. Of the request, only its interval is used, with no
 * minimum distance.
 */
public class LocationServices {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            Location newest = null;
            android.location.LocationListener forward = androidListener(listener);
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager.isProviderEnabled(provider)) {
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                        newest = last;
                    }
                    manager.requestLocationUpdates(provider, request.interval, 0f, forward, Looper.getMainLooper());
                }
            }
            updates.put(listener, forward);
            final Location first = newest;
            if (first != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLocationChanged(first);
                    }
                });
            }
        }

        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forward = updates.remove(listener);
            if (forward != null) {
                ((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(forward);
            }
        }
    };

    private static final Map<LocationListener, android.location.LocationListener> updates = new HashMap<>();

    private static android.location.LocationListener androidListener(final LocationListener listener) {
        return new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
    }

    private LocationServices() {
    }
}
