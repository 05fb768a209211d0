/*
 * Receives push messages and the registration token. A message with a data payload is turned into
 * JSON and expected to hold a nested "data" object with title, message, image, notid and ntype.
 * Those values go to NotificationHelper with an intent that opens MainActivity. Every parsing or
 * display failure is caught and logged, so a bad message never escapes the callback. A new token
 * is handed to FcmTokenStore.
 */
package me.slon.slon;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService{
        private static final String TAG = "MyFirebaseIIDService";

        /**
         * Called when message is received.
         *
         * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
         */
        @Override
        public void onMessageReceived(RemoteMessage remoteMessage) {

        /*
        Check if message contains data payload.
        */

                if (remoteMessage.getData().size() > 0) {
                        Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());

                        try {
                                // The JSON is built from the map's string form. If that text
                                // cannot be parsed, the exception is logged and no notification is
                                // shown.
                                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                                showNotificationFromJson(json);

                        } catch (Exception e) {
                                Log.e(TAG, "Exception: " + e.getMessage());
                        }
                }

        }


        private void showNotificationFromJson(JSONObject notiJsonObj) {
                Log.e(TAG, "Notification JSON " + notiJsonObj.toString());


                String title, message, image, notid, ntype;

                try {
                        JSONObject data = notiJsonObj.getJSONObject("data");
                        title = data.getString("title");
                        message = data.getString("message");
                        image = data.getString("image");
                        notid = data.getString("notid");
                        ntype = data.getString("ntype");

                        NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);

                        // The image is compared with the literal text "null". That value selects
                        // postNotification, which takes notid; any other value is treated as an
                        // image and goes to showNotification.
                        if(image.equals("null")){
                                notificationHelper.postNotification(title, message, notid, intent, ntype);
                        }else{
                                notificationHelper.showNotification(title, message, image, intent, ntype);
                        }


                } catch (JSONException e) {
                        Log.e(TAG, "Json Exception: " + e.getMessage());
                } catch (Exception e) {
                        Log.e(TAG, "Exception: " + e.getMessage());
                }
        }

        /**
         * Called when a new token is issued for this app instance.
         */
        @Override
        public void onNewToken(String token) {
                super.onNewToken(token);
                Log.d(TAG, "Refreshed token: " + token);

                saveToken(token);
        }

        /**
         * Hands the token to FcmTokenStore.
         *
         * @param token The new token.
         */
        private void saveToken(String token) {
                FcmTokenStore.getInstance(getApplicationContext()).setTagToken(token);
        }


}
