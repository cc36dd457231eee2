package jp.co.dradania.exconnect.setting.logic;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Column size in dp, converted once to pixels and then cached for the life of the instance.
 */
public abstract class ColumnSize {
    protected float mDp;
    private int mPx = -1;

    /**
     * Get pixel.
     *
     * @param context Context
     * @return Value of pixel.
     */
    public int px(Context context) {
        // To be faster, get from cache if it exists.
        if (mPx != -1) {
            return mPx;
        }

        // Get metrics.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // Calculate pixel.
        mPx = (int) (mDp * (metrics.densityDpi / 160F));
        return mPx;
    }
}
