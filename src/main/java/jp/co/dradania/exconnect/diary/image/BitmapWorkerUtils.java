/*
 * Starts image loads for an ImageView and finds which task a view is currently bound to.
 * loadBitmapAsync asks cancelPotentialWork whether a load is needed. It then binds the task to the
 * view through a placeholder AsyncDrawable before running it on AsyncTask's thread pool.
 */
package jp.co.dradania.exconnect.diary.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.util.concurrent.RejectedExecutionException;

import jp.co.dradania.exconnect.diary.util.CommonUtils;

/**
 * AsyncTaskのUtilクラス。
 */
class BitmapWorkerUtils {
    private BitmapWorkerUtils() {
    }

    static <T> void loadBitmapAsync(Context context, T data, AbstractBitmapWorkerTask<T> task, Bitmap defaultImage) {
        if (cancelPotentialWork(data, task.getImageView())) {
            Resources res = context.getResources();
            try {
                AbstractBitmapWorkerTask.AsyncDrawable asyncDrawable =
                        new AbstractBitmapWorkerTask.AsyncDrawable(res, defaultImage, task);
                // Must come before executing, since doInBackground checks that the view's drawable
                // refers back to this task.
                task.getImageView().setImageDrawable(asyncDrawable);

                // If the pool rejects the task, the placeholder stays and no load happens.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
            } catch (final RejectedExecutionException e) {
                // このExceptionは無視する
            }
        }
    }

    /**
     * Returns null for a null view, a drawable that is not an AsyncDrawable, or a task already
     * collected.
     */
    static <T> AbstractBitmapWorkerTask<T> getBitmapWorkerTask(ImageView imageView) {
        if (!CommonUtils.isNull(imageView)) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AbstractBitmapWorkerTask.AsyncDrawable) {
                AbstractBitmapWorkerTask.AsyncDrawable asyncDrawable = (AbstractBitmapWorkerTask.AsyncDrawable) drawable;
                return (AbstractBitmapWorkerTask<T>) asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    private static <T> boolean cancelPotentialWork(T data, ImageView imageView) {
        final AbstractBitmapWorkerTask<T> task = getBitmapWorkerTask(imageView);
        if (!CommonUtils.isNull(task)) {
            final T bitmapData = task.getItem();
            // Compares by reference, so an equal but distinct data object still cancels the old
            // task and reloads.
            if (bitmapData == data) {
                // 既にImageViewにBitmapをセットしているので何もしない。
                return false;
            }
            // 入れ替えるので、古いTaskを削除する。
            task.cancel(true);
        }
        // True also when no task is bound yet, e.g. a view showing a plain image.
        return true;
    }

}
