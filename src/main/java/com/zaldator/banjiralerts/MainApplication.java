/*
 * Sets up process-wide services when the app starts: Sugar ORM through SugarApp's own onCreate,
 * then Parse with the keys from Constants and the server URL resource. It also keeps the running
 * instance in a static field so other code can reach it. The Volley request queue, and the image
 * loader built on it, are each created on first request and then reused, so all callers share one
 * queue and one in-memory bitmap cache.
 */
package com.zaldator.banjiralerts;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.orm.SugarApp;
import com.parse.Parse;

import zaldator.banjiralerts.global.Constants;

/**
 * The application: Sugar ORM's database, Parse pointed at the server in R.string.parse_server_url,
 * and one Volley request queue and image loader that the screens share.
 */
public class MainApplication extends SugarApp {

    private static MainApplication instance;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before Parse is initialised; getInstance returns null until this line has run.
        instance = this;

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(Constants.PARSE_APPLICATION_KEY)
                .clientKey(Constants.PARSE_CLIENT_KEY)
                .server(getString(R.string.parse_server_url))
                .build());
    }

    public static synchronized MainApplication getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built from the application context, so the queue holds no reference to any activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // sizeOf is not overridden, so LruCache counts entries rather than bytes: at most
                // 20 bitmaps are kept, whatever their size, and the least recently used one goes
                // first.
                private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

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
        return imageLoader;
    }
}
