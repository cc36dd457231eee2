/*
 * Loads an image file shrunk to fit a maximum width and height while keeping its aspect ratio, and
 * never enlarges it. resize first reads only the image bounds. It then decodes with the largest
 * power-of-two subsample that keeps both sides at or above the limits, and finishes with a
 * filtered scale-down if the result is still too large.
 */
package jp.co.dradania.exconnect.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 画像ファイルを指定サイズ以内に縮小して読み込むクラス
 */
public class BitmapResizer {

    /**
     * ファイルパスから読み込むため、コンテキストは保持しない。
     * @param context コンテキスト
     */
    public BitmapResizer(Context context) {
    }

    /**
     * 画像ファイルを縦横比を保ったまま最大幅・最大高さ以内に縮小して読み込む。
     * 指定サイズより小さい画像は拡大しない。
     * @param path 画像ファイルのパス
     * @param maxWidth 最大幅
     * @param maxHeight 最大高さ
     * @return 縮小した画像(読み込めない場合はnull)
     */
    public Bitmap resize(String path, int maxWidth, int maxHeight) {
        if (path == null) {
            return null;
        }
        // まずサイズだけ読み、メモリ節約のため2の累乗で間引いて読み込む
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A bounds-only decode returns no bitmap and fills outWidth and outHeight; a non-positive
        // size means the file could not be read as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // The sample doubles only while both halved sides would still reach the limits. For
        // example, 4000x3000 with limits 800x600 gives 2 and then 4 (1000x750), and stops before 8
        // (500x375).
        while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // A scale of 1 or more means the decoded image already fits, so it is returned as is
        // rather than enlarged.
        if (scale >= 1.0f) {
            return bitmap;
        }
        // Math.max(1, ...) keeps a very thin image from rounding one side down to zero pixels.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap can return the same instance when the size is unchanged, and
        // recycling that would break the returned bitmap.
        if (resized != bitmap) {
            bitmap.recycle();
        }
        return resized;
    }
}
