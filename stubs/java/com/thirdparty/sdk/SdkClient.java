/*
 * Stand-in for com.thirdparty.sdk.SdkClient, an unknown third-party SDK that Settings starts with
 * a placeholder app id. No registry serves it, so its start does nothing: it keeps neither the
 * context nor the id.
 */
package com.thirdparty.sdk;

import android.content.Context;

public class SdkClient {
    public static void start(Context context, String appId) {
    }
}
