/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate of Google Maps (play-services-maps
 * 17.0.0): the real map needs the Google Play services app to render, which no machine here has.
 * Plain stand-in, no rendering. Holds the target and zoom that GoogleMap.moveCamera applies.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
