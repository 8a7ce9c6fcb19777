/*
 * Holds one Volley request queue and one image loader for the whole process, built by the
 * synchronized getInstance from the first caller's context; later callers get the same instance
 * and their context is not used. The loader reads and writes bitmaps through an in-memory LRU
 * cache keyed by URL.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue, made from the application context on first use, and an
 * image loader on it that keeps recent bitmaps in memory.
 */
public class VolleySingleton {

    /**
     * Counts entries, not bytes: this LruCache keeps the default size of one per entry, so at most
     * 20 bitmaps are held whatever their size.
     */
    private static final int IMAGE_CACHE_ENTRIES = 20;
    private static VolleySingleton instance;

    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private VolleySingleton(Context context) {
        // The application context keeps the queue from holding on to whichever activity asked
        // first.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruCache<>(IMAGE_CACHE_ENTRIES);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
