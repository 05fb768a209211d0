/*
 * Stand-in for com.google.android.gms.maps.model.CameraPosition of Google Maps (play-services-maps
 * 17.0.0): the real map needs the Google Play services app to render, which no machine here has.
 * Plain stand-in, no rendering. What GoogleMap.getCameraPosition() gives back.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
