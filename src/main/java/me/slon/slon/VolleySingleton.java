/*
 * Keeps one process-wide Volley RequestQueue and ImageLoader, built on the first getInstance call.
 * The queue uses a 10 MB disk cache in the app's cache directory and is started as soon as it is
 * made. The ImageLoader shares that queue and keeps up to 20 bitmaps in memory.
 */
package me.slon.slon;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

public class VolleySingleton {
    private static VolleySingleton instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    /**
     * Static and set from whatever context the first caller passes; contexts passed on later calls
     * are ignored.
     */
    private static Context appContext;

    private VolleySingleton(Context context) {
        appContext = context;
        // getRequestQueue reads appContext, so appContext has to be set first, as on the line
        // above.
        requestQueue = getRequestQueue();

        imageLoader = new ImageLoader(requestQueue,
                new ImageLoader.ImageCache() {
                    // The default LruCache size counts entries, so this holds 20 bitmaps whatever
                    // their byte size.
                    private final androidx.collection.LruCache<String, Bitmap> cache = new androidx.collection.LruCache<String, Bitmap>(20);

                    @Override
                    public Bitmap getBitmap(String key) {
                        return cache.get(key);
                    }

                    @Override
                    public void putBitmap(String key, Bitmap value) {
                        cache.put(key, value);
                    }
                });
    }


    /**
     * synchronized so two threads can't both see null and build two instances.
     */
    public static synchronized VolleySingleton getInstance(Context context){
        if (instance == null){
            instance = new VolleySingleton(context);
        }
        return instance;

    }
    public RequestQueue getRequestQueue(){
        if (requestQueue == null){
            // 10*1024*1024 is 10,485,760 bytes of disk cache.
            DiskBasedCache cache = new DiskBasedCache(appContext.getCacheDir(),10*1024*1024);
            BasicNetwork network = new BasicNetwork((new HurlStack()));

            requestQueue = new RequestQueue(cache,network);
            // start() launches the cache and network dispatcher threads; until then queued
            // requests don't run.
            requestQueue.start();
        }
        return requestQueue;
    }

        public ImageLoader getImageLoader(){
            return imageLoader;
        }



}
