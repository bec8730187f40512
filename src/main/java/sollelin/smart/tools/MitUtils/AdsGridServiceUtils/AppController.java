/*
 * Application subclass that stores itself in a static field when created, and lazily builds one
 * Volley request queue and one image loader over an LruBitmapCache that all callers share.
 */
package sollelin.smart.tools.MitUtils.AdsGridServiceUtils;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import sollelin.smart.tools.activity.LruBitmapCache;

public class AppController extends Application {

    private static AppController instance;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getInstance returns null.
        instance = this;
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    private RequestQueue getRequestQueue() {
        // Built on first use; send and getImageLoader both come through here, so they share one
        // queue.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) imageLoader = new ImageLoader(getRequestQueue(), new LruBitmapCache());
        return imageLoader;
    }

    public <T> void send(Request<T> request) {
        getRequestQueue().add(request);
    }
}
