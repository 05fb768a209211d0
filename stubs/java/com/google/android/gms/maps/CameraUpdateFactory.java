/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory of Google Maps (play-services-maps
 * 17.0.0): the real map needs the Google Play services app to render, which no machine here has.
 * Plain stand-in, no rendering.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
