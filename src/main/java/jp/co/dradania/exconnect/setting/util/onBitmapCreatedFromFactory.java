package jp.co.dradania.exconnect.setting.util;

import android.graphics.Bitmap;

/**
 * This interface is a callback called after creating a bitmap.
 */
public interface onBitmapCreatedFromFactory {
    /**
     * Called when a bitmap has been created.
     *
     * @param index position of the created bitmap
     * @param bmp   created bitmap
     */
    void onBitmapCreated(int index, Bitmap bmp);
}
