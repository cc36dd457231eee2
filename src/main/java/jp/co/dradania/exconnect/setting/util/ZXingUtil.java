/*
 * Turns strings into black-and-white bitmaps. Both public methods reject empty input and then
 * share encode, which runs ZXing and copies each matrix module to one ARGB pixel; the barcode path
 * can add a white band with the digits drawn beneath the bars.
 */
package jp.co.dradania.exconnect.setting.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

/**
 * POP用のバーコード(JAN/EAN-13)・QRコード画像を作成する（ZXing）。
 */
public class ZXingUtil {

    /**
     * JAN(EAN-13)バーコードを作成する。
     *
     * @param context     コンテキスト
     * @param contents    13桁のコード
     * @param width       幅
     * @param height      高さ
     * @param displayCode バーの下にコードを表示するかどうか
     * @return バーコード画像、作成できない場合(空・桁数・チェックデジット不正) null
     */
    public static Bitmap creatBarcode(Context context, String contents, int width, int height, boolean displayCode) {
        if (TextUtils.isEmpty(contents)) {
            return null;
        }
        // コード表示の場合は下 1/5 を文字領域にする
        int textHeight = displayCode ? height / 5 : 0;
        // Example: height 200 with displayCode gives textHeight 40, so the bars are encoded 160
        // high and the text band fills the last 40 pixels.
        Bitmap barcode = encode(contents, BarcodeFormat.EAN_13, width, height - textHeight, null);
        if (barcode == null || !displayCode) {
            return barcode;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(barcode, 0, 0, null);
        // The bars are already copied onto the new bitmap, so their source bitmap is freed at
        // once.
        barcode.recycle();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // The text is 80% of the band height, and its baseline sits a fifth of the band above the
        // bottom. Example: for height 200, the text is 32 px with its baseline at 192.
        paint.setTextSize(textHeight * 0.8f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(contents, width / 2f, height - textHeight * 0.2f, paint);
        return bitmap;
    }

    /**
     * QRコードを作成する（UTF-8）。
     *
     * @return QRコード画像、作成できない場合 null
     */
    public static Bitmap createQRCode(String contents, int width, int height) {
        if (TextUtils.isEmpty(contents)) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // MARGIN 1 keeps the quiet zone one module wide, leaving more of the requested size for
        // the code.
        hints.put(EncodeHintType.MARGIN, 1);
        return encode(contents, BarcodeFormat.QR_CODE, width, height, hints);
    }

    private static Bitmap encode(String contents, BarcodeFormat format, int width, int height,
                                 Map<EncodeHintType, Object> hints) {
        BitMatrix matrix;
        try {
            // Both exception types end as a null return, which the public methods pass on to their
            // callers.
            matrix = new MultiFormatWriter().encode(contents, format, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        // The matrix size can differ from the requested size, so the bitmap is sized from the
        // matrix, not from width and height.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
