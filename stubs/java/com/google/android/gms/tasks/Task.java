/*
 * Stand-in for com.google.android.gms.tasks.Task (play-services-tasks), part of the Google Play
 * services stand-ins: the real Firebase token needs the Play services app, which no machine here
 * has. Only the member the app calls.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {
    public abstract Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener);
}
