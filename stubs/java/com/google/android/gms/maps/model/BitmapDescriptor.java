/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of Google Maps (play-services-
 * maps 17.0.0): the real map needs the Google Play services app to render, which no machine here
 * has. Plain stand-in, no rendering. Holds the marker's bitmap.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
