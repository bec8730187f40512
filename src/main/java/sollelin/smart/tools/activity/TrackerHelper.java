package sollelin.smart.tools.activity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

public class TrackerHelper extends ImageLoader {

    public interface BitmapCache extends ImageLoader.ImageCache {
    }

    public TrackerHelper(RequestQueue queue, BitmapCache cache) {
        super(queue, cache);
    }
}
