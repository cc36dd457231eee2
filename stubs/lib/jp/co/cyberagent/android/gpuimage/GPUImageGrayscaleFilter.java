// Stand-in for GPUImage for Android 1.x (jp.co.cyberagent.android:gpuimage-library) GPUImageGrayscaleFilter:
// written from the app's callers (setting/StampFragment), not from the library. Grayscale as a ColorMatrix
// (each pixel becomes its luminance).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class GPUImageGrayscaleFilter {

    ColorMatrixColorFilter colorFilter() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        return new ColorMatrixColorFilter(matrix);
    }
}
