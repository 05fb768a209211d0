/*
 * Stand-in for com.google.android.gms.tasks.OnSuccessListener (play-services-tasks), part of the
 * Google Play services stand-ins: the real Firebase token needs the Play services app, which no
 * machine here has.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
