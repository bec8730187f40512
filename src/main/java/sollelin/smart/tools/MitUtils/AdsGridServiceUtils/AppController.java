package sollelin.smart.tools.MitUtils.AdsGridServiceUtils;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import sollelin.smart.tools.activity.TrackerConfig;
import sollelin.smart.tools.activity.TrackerHelper;

public class AppController extends Application {

    private static AppController instance;

    private RequestQueue requestQueue;
    private TrackerHelper imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
        return requestQueue;
    }

    public TrackerHelper getImageLoader() {
        if (imageLoader == null) imageLoader = new TrackerHelper(getRequestQueue(), new TrackerConfig());
        return imageLoader;
    }

    public <T> void send(Request<T> request) {
        getRequestQueue().add(request);
    }
}
