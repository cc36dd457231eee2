package jp.co.dradania.exconnect.diary.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class BitmapLruCache extends LruCache<String, Bitmap> {
    BitmapLruCache(int maxSize) {
        super(maxSize);
    }
    @Override
    protected final int sizeOf(String key, Bitmap bitmap) {
        // Each entry weighs its pixel count against maxSize, e.g. a 100x80 bitmap counts as 8000.
        return (bitmap.getWidth() * bitmap.getHeight());
    }
}//End of BitmapLruCache
