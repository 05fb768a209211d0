/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging 20.1.5): real pushes
 * come through the Google Play services app, which no machine here has. Like the real class it
 * wraps the push's Bundle (public RemoteMessage(Bundle)); getData() gives the data keys, leaving out
 * the "google."/"gcm." keys and "from", "message_type", "collapse_key".
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import androidx.collection.ArrayMap;

import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    public final Map<String, String> getData() {
        Map<String, String> data = new ArrayMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
