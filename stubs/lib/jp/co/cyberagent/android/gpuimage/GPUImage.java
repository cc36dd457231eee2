// Stand-in for GPUImage for Android 1.x (jp.co.cyberagent.android:gpuimage-library) GPUImage: written from the
// app's callers (setting/StampFragment), not from the library. The filter is applied on the CPU with a Canvas.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class GPUImage {

    private Bitmap image;
    private GPUImageGrayscaleFilter filter;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageGrayscaleFilter filter) {
        this.filter = filter;
    }

    /** A new bitmap of the image's size with the filter drawn in. */
    public Bitmap getBitmapWithFilterApplied() {
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (filter != null) {
            paint.setColorFilter(filter.colorFilter());
        }
        new Canvas(result).drawBitmap(image, 0, 0, paint);
        return result;
    }
}
