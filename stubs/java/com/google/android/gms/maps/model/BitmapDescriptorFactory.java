/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory of Google Maps (play-
 * services-maps 17.0.0): the real map needs the Google Play services app to render, which no
 * machine here has. Plain stand-in, no rendering.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
