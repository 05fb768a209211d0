/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid 20.1.5): the real token
 * comes from the Google Play services app, which no machine here has. Here the token is made once
 * on the device (a random UUID) and kept in the app's own SharedPreferences file
 * "firebase_iid_standin". When it is made, it is handed to the app's messaging service (the one
 * declared for com.google.firebase.MESSAGING_EVENT) as a NEW_TOKEN intent, which ends in
 * onNewToken, as the system would hand it over. Listeners get the result later on the main thread.
 */
package com.google.firebase.iid;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "firebase_iid_standin";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        Context context = currentApplication();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
            deliverNewToken(context, token);
        }
        final String result = token;
        return new ResultTask<InstanceIdResult>(new InstanceIdResult() {
            @Override
            public String getToken() {
                return result;
            }
        });
    }

    private static void deliverNewToken(Context context, String token) {
        Intent query = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        ResolveInfo service = context.getPackageManager().resolveService(query, 0);
        if (service != null) {
            context.startService(new Intent("com.google.firebase.messaging.NEW_TOKEN")
                    .setClassName(service.serviceInfo.packageName, service.serviceInfo.name)
                    .putExtra("token", token));
        }
    }

    private static Context currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application", e);
        }
    }

    private static class ResultTask<TResult> extends Task<TResult> {
        private final TResult result;

        ResultTask(TResult result) {
            this.result = result;
        }

        @Override
        public Task<TResult> addOnSuccessListener(Activity activity, final OnSuccessListener<? super TResult> listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(result);
                }
            });
            return this;
        }
    }
}
