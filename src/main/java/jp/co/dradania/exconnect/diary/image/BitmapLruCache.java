package jp.co.dradania.exconnect.diary.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class BitmapLruCache extends LruCache<String, Bitmap> {
    BitmapLruCache(int maxSize) {
        super(maxSize);
    }
    @Override
    protected final int sizeOf(String key, Bitmap bitmap) {
        // Each entry weighs its byte size against maxSize, e.g. a 100x80 ARGB_8888 bitmap counts as 32000.
        return (bitmap.getRowBytes() * bitmap.getHeight());
    }
}//End of BitmapLruCache
