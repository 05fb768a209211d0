/*
 * Stand-in for com.google.android.gms.common.ConnectionResult of the fused location / Google API
 * client (play-services-location 17.0.0, play-services-base 17.5.0): the real ones need the Google
 * Play services app, which no machine here has. The stand-in client never fails to connect, so
 * nothing makes one.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    private ConnectionResult() {
    }
}
