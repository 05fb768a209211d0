/*
 * Stand-in for the unnamed third-party SDK that the app starts as com.a.a.s.a(context, key) with
 * a placeholder key. The SDK is not known and no registry serves it, so it keeps its shrunk name
 * and its start does nothing: it keeps neither the context nor the key.
 */
package com.a.a;

import android.content.Context;

public class s {
    public static void a(Context context, String appKey) {
    }
}
