package sollelin.smart.tools.activity;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley image cache measured in kilobytes. Both the capacity and sizeOf use KB, so they compare
 * in the same unit.
 */
public class LruBitmapCache extends LruCache<String, Bitmap>
        implements ImageLoader.ImageCache
{
    @Override
    protected int sizeOf(String key, Bitmap value)
    {
        // The cache size will be measured in kilobytes rather than
        // number of items.
        return bitmapSize(key, value);
    }

    public LruBitmapCache()
    {
        this(defaultCacheSize());
    }

    public LruBitmapCache(int sizeInKb)
    {
        super(sizeInKb);
    }

    /**
     * Example: a 256 MB heap limit is 262144 KB, which gives a 32768 KB cache.
     */
    public static int defaultCacheSize()
    {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        return maxMemory / 8;
    }

    protected int bitmapSize(String key, Bitmap value)
    {
        // Example: a 200x100 ARGB_8888 bitmap has 800 row bytes, so 800 * 100 / 1024 = 78 KB. Any
        // bitmap under 1 KB counts as 0.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String key)
    {
        return get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap image)
    {
        put(key, image);
    }
}
