package jp.co.dradania.exconnect.diary.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import jp.co.dradania.exconnect.diary.util.CommonUtils;

/**
 * Diaryサムネイルイメージのキャッシュ.
 */
public class ThumbnailCache {

    private final BitmapLruCache mCache;

    /**
     * A single cache shared by the whole process, created on first use.
     */
    private static ThumbnailCache sInstance = null;

    /**
     * サムネイルイメージのLruCacheを生成してから返す。
     * @param context  Context
     * @return ThumbnailCacheのインスタンス
     */
    static synchronized ThumbnailCache defaultThumbnailCache(Context context) {
        // Synchronized so concurrent workers create only one instance; contexts passed on later
        // calls are ignored.
        if (!CommonUtils.isNull(sInstance)) {
            return sInstance;
        }

        // メモリクラスの1/8をキャッシュサイズとする。
        final int memClass =
                ((ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // For example, memClass 64 gives 64*1024*1024/8 = 8,388,608, counted in BitmapLruCache's
        // byte weights.
        final int cacheSize = (memClass * 1024 * 1024 / 8);
        sInstance = new ThumbnailCache(cacheSize);
        return sInstance;
    }

    /**
     * inits the ThumbnailCache object with the cacheSize.
     * @param cacheSize  Size
     */
    private ThumbnailCache(int cacheSize) {
        mCache = new BitmapLruCache(cacheSize);
    }

    /**
     * Cacheからkeyに対して、イメージを取得する。
     * @param key Key
     * @return Bitmap
     */
    public final Bitmap get(String key) {
        // Returns null on a miss. LruCache throws NullPointerException for a null key.
        return mCache.get(key);
    }

    /**
     * Cacheにkeyとbitmapを登録する。
     * @param key Key
     * @param bitmap Bitmap
     */
    public final void put(String key, Bitmap bitmap) {
        // Null bitmaps are dropped here, since LruCache rejects null values.
        if (CommonUtils.isNull(bitmap)) {
            return;
        }
        mCache.put(key, bitmap);
    }

    /**
     * Cacheから、Keyに対して、データをリムーブする
     * @param key Key
     */
    public final void remove(String key) {
        // Null or empty keys are ignored.
        if (CommonUtils.isEmpty(key)) {
            return;
        }
        mCache.remove(key);
    }

}//End of ThumbnailCache
