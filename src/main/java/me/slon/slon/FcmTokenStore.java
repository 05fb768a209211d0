/*
 * Process-wide singleton that keeps one tag token string in the private "FCMSharedPref"
 * preferences under the key "tagtoken"; setTagToken replaces it and getTagToken reads it back.
 */
package me.slon.slon;

import android.content.Context;
import android.content.SharedPreferences;

public class FcmTokenStore {
    private static FcmTokenStore instance;
    /**
     * Set only by the first getInstance call, so contexts passed to later calls are ignored.
     */
    private static Context context;

    private FcmTokenStore(Context context) {
        FcmTokenStore.context = context;
    }

    public static synchronized FcmTokenStore getInstance(Context context) {
        if (instance == null) {
            instance = new FcmTokenStore(context);
        }
        return instance;
    }

    // tag token
    public String getTagToken(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("FCMSharedPref", Context.MODE_PRIVATE);
        // Returns null until a token has been stored.
        return sharedPreferences.getString("tagtoken", null);
    }

    public boolean setTagToken(String token){
        SharedPreferences sharedPreferences = context.getSharedPreferences("FCMSharedPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("tagtoken", token);
        // apply writes asynchronously, so the returned true does not confirm the disk write.
        editor.apply();
        return true;
    }
}
