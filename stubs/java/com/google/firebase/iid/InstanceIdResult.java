/*
 * Stand-in for com.google.firebase.iid.InstanceIdResult (firebase-iid 20.1.5): the real token
 * needs the Google Play services app, which no machine here has. Only the member the app calls.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
