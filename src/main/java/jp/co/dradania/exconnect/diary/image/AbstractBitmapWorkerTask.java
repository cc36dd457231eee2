/*
 * Loads a bitmap for one item on a background thread and shows it in an ImageView only while that
 * view is still bound to this task. The binding lives in the view's drawable: BitmapWorkerUtils
 * installs an AsyncDrawable holding a weak reference to the task, and both doInBackground and
 * onPostExecute look the task up through that drawable and compare identity, so a view rebound to
 * another item ignores stale results. Subclasses supply only loadBitmap.
 */
package jp.co.dradania.exconnect.diary.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import jp.co.dradania.exconnect.diary.util.CommonUtils;

/**
 * Bitmap取得の基本Task。
 *
 * @param <T> データ
 */
public abstract class AbstractBitmapWorkerTask<T> extends AsyncTask<T, Void, Bitmap> {
    /**
     * コンテキスト。
     */
    private Context mContext;

    /**
     * データ。
     */
    private T mItem;
    /**
     * ImageViewの参照。
     */
    private final WeakReference<ImageView> mImageViewReference;

    /**
     * コンストラクタ。
     *
     * @param context    {@link Context}
     * @param imageView イメージ
     */
    AbstractBitmapWorkerTask(Context context, ImageView imageView) {
        mContext = context;
        // Weak so a queued or running task does not keep the view alive; getImageView returns null
        // once the view has been collected.
        mImageViewReference = new WeakReference<>(imageView);
    }

    /**
     * コンテキストを取得する。
     *
     * @return コンテキスト
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * データを取得する。
     *
     * @return データ
     */
    public T getItem() {
        // Null until doInBackground stores the parameter, so cancelPotentialWork cannot match a
        // task that is still queued.
        return mItem;
    }

    /**
     * ImageViewを取得する。
     *
     * @return ImageView
     */
    ImageView getImageView() {
        return !CommonUtils.isNull(mImageViewReference) ? mImageViewReference.get() : null;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Bitmap doInBackground(T... params) {
        final ImageView imageView = getImageView();
        final AbstractBitmapWorkerTask<T> bitmapWorkerTask =
                (AbstractBitmapWorkerTask<T>) BitmapWorkerUtils.getBitmapWorkerTask(imageView);
        // Gives up without loading when cancelled, when the view is gone, or when the view's
        // drawable now points to a newer task.
        if (isCancelled() || this != bitmapWorkerTask || CommonUtils.isNull(imageView)) {
            return null;
        }
        // BitmapをLoadする
        mItem = params[0];
        return loadBitmap(mContext, mItem);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap leaves the placeholder image showing.
        if (isCancelled() || CommonUtils.isNull(bitmap)) {
            return;
        }
        final ImageView imageView = getImageView();
        // Checked again on the UI thread because the view may have been rebound while the bitmap
        // was loading.
        if (this == BitmapWorkerUtils.getBitmapWorkerTask(imageView) && !CommonUtils.isNull(imageView)) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Runs on the background thread; returning null means nothing is shown.
     */
    protected abstract Bitmap loadBitmap(Context context, T data);

    /**
     * Bitmap保存用Drawable。
     */
    static class AsyncDrawable extends BitmapDrawable {
        /**
         * BitmapWorkerTaskの参照。
         */
        private final WeakReference<AbstractBitmapWorkerTask<?>> mBitmapWorkerTaskReference;

        AsyncDrawable(Resources res, Bitmap bitmap, AbstractBitmapWorkerTask<?> bitmapWorkerTask) {
            super(res, bitmap);
            // Weak so the drawable does not keep a finished task alive; getBitmapWorkerTask then
            // returns null.
            mBitmapWorkerTaskReference = new WeakReference<AbstractBitmapWorkerTask<?>>(bitmapWorkerTask);
        }

        /**
         * BitmapWorkerTaskを取得する。
         *
         * @return BitmapWorkerTask
         */
        AbstractBitmapWorkerTask<?> getBitmapWorkerTask() {
            return mBitmapWorkerTaskReference.get();
        }
    }

}
