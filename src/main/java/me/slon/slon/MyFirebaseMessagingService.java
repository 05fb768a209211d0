/*
 * Handles incoming push data by posting one notification through NotificationHelper. The
 * notification opens MainActivity. The text comes from the "body" key, and messages without a data
 * payload are ignored.
 */
package me.slon.slon;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String title, message, notid, ntype;
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            title = data.get("title");
            message = data.get("body");
            notid = data.get("notid");
            // Keys absent from the payload come back as null and are passed on unchanged to
            // postNotification.
            ntype = data.get("ntype");

            NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            notificationHelper.postNotification(title, message, notid, intent, ntype);
        }
    }

}
