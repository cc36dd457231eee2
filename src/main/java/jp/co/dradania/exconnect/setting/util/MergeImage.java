/*
 * Composes Android bitmaps from layered images and views, turns them into 1-bit black-and-white
 * byte data, and can turn such data back into bitmaps. The createBitmap and createScanCodeBitmap
 * methods draw a background and objects onto a new canvas. The saveBitmap overloads write a JPEG
 * file and then pass the bitmap through getBitmappixels and the two bitmapToByteForSave steps,
 * which threshold each pixel and pack eight pixels into each byte. The static mBitmapWidth, set
 * only by the three-argument saveBitmap, fixes the packed bytes per row for later calls and
 * defaults to 48. The tLeft and tTop offsets must be set before createScanCodeBitmap.
 */
package jp.co.dradania.exconnect.setting.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import jp.co.dradania.exconnect.setting.logic.ImageSize;

public class MergeImage {

    /**
     * Opaque ARGB values; as signed ints black is -16777216 and white is -1, and getBitmappixels
     * relies on this signed ordering.
     */
    public static final int PIXEL_BLACK = 0xFF000000;
    public static final int PIXEL_WHITE = 0xFFFFFFFF;

    /**
     * Offset of the barcode image in createScanCodeBitmap; it stays 0 until setTextLeft or
     * setTextTop is called.
     */
    private float tLeft = 0;
    private float tTop = 0;

    public void setTextLeft(float left) {
        this.tLeft = left;
    }

    public void setTextTop(float top) {
        this.tTop = top;
    }

    /**
     * background + List<CanvasObject>bitmapList を canvas に描写し、
     * bitmapを作成する
     *
     * @param width          作成するbitmapの幅
     * @param height         作成するbitmapの高さ
     * @param background     背景(bitmap)
     * @param canvasObjLList CanvasObject リスト
     * @return bitmap
     */
    public Bitmap createBitmap(int width, int height, Bitmap background,
                               List<CanvasObject> canvasObjLList) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // The background is stretched to fill the whole width and height.
        drawRectBitmap(canvas, 0, 0, width, height, background);
        drawObjects(canvas, canvasObjLList);
        canvas.save();
        canvas.restore();

        // The caller's background is recycled here, so it must not be drawn or reused after this
        // call.
        recycleBitmap(background);
        return bitmap;
    }

    /**
     * List<CanvasObject>bitmapList を canvas に描写し、
     * bitmapを作成する
     *
     * @param width          作成するbitmapの幅
     * @param height         作成するbitmapの高さ
     * @param canvasObjLList CanvasObject リスト
     * @return bitmap
     */
    public Bitmap createBitmap(int width, int height, List<CanvasObject> canvasObjLList) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        drawObjects(canvas, canvasObjLList);
        canvas.save();
        canvas.restore();
        return bitmap;
    }

    /**
     * canvasObjLList をcanvas に描写する
     *
     * @param canvas
     * @param canvasObjLList
     */
    private void drawObjects(Canvas canvas, List<CanvasObject> canvasObjLList) {
        // Each object is placed at its coordinates multiplied by its scale. For example, x=10 and
        // scaleX=2 give left=20, and a 100-pixel-wide bitmap is drawn 200 pixels wide. Any object
        // that is neither a Bitmap nor a View is skipped.
        for (CanvasObject canvasObject : canvasObjLList) {
            Bitmap bitmap = null;
            Object obj = canvasObject.getObject();
            int left = (int) (canvasObject.getX() * canvasObject.getScaleX());
            int top = (int) (canvasObject.getY() * canvasObject.getScaleY());
            if (obj instanceof Bitmap) {
                bitmap = (Bitmap) canvasObject.getObject();
                int w = (int) (bitmap.getWidth() * canvasObject.getScaleX());
                int h = (int) (bitmap.getHeight() * canvasObject.getScaleY());
                drawRectBitmap(canvas, left, top, w, h, bitmap);
            } else if (obj instanceof View) {
                View view = (View) obj;
                // Enabling the drawing cache makes getDrawingCache render the view into a bitmap
                // that can be drawn like any other.
                view.setDrawingCacheEnabled(true);
                bitmap = view.getDrawingCache();
                int w = (int) (bitmap.getWidth() * canvasObject.getScaleX());
                int h = (int) (bitmap.getHeight() * canvasObject.getScaleY());
                drawRectBitmap(canvas, left, top, w, h, bitmap);
                view.setDrawingCacheEnabled(false);
            }
            // Every drawn bitmap is recycled, including Bitmap objects from the caller's list, so
            // none of them can be used after createBitmap returns.
            recycleBitmap(bitmap);
        }
    }

    /**
     * bitmapを、指定の幅・高さで、canvasに描写する
     *
     * @param canvas
     * @param left
     * @param top
     * @param width
     * @param height
     * @param bitmap
     */
    private void drawRectBitmap(Canvas canvas, int left, int top, int width, int height,
                                Bitmap bitmap) {
        if (bitmap != null) {
            Paint paint = new Paint();
            paint.setDither(true);
            // Filtering smooths the image when the destination rectangle scales it up or down. A
            // null bitmap draws nothing.
            paint.setFilterBitmap(true);
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // The whole source bitmap is mapped into a width-by-height box whose top-left corner
            // is at (left, top).
            Rect dst = new Rect(left, top, width + left, height + top);
            canvas.drawBitmap(bitmap, src, dst, paint);
        }
    }

    /**
     * bitmapを、指定の座標（left*top）で、canvasに描写する
     *
     * @param canvas
     * @param left
     * @param top
     * @param bitmap
     */
    private void drawLocationBitmap(Canvas canvas, float left, float top, Bitmap bitmap) {
        if (bitmap != null) {
            Paint paint = new Paint();
            paint.setDither(true);
            paint.setFilterBitmap(true);
            // Unlike drawRectBitmap, the bitmap is drawn at its own size with no scaling.
            canvas.drawBitmap(bitmap, left, top, paint);
        }
    }

    /**
     * TextView を canvas に描写する
     *
     * @param canvas
     * @param left
     * @param top
     * @param textView
     */
    private void drawTextView(Canvas canvas, float left, float top, TextView textView) {
        String text = String.valueOf(textView.getText());
        if (!TextUtils.isEmpty(text)) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            paint.setTypeface(textView.getTypeface());
            paint.setTextSize(textView.getTextSize());
            paint.setColor(PIXEL_BLACK);
            // Canvas.drawText treats top as the text baseline, so the glyphs extend above it. The
            // text is always black whatever colour the TextView uses.
            canvas.drawText(text, left, top, paint);
        }
    }

    /**
     * バーコードをポーカードに貼り付けたものを返す
     *
     * @param width          キャンバスの横
     * @param height         キャンバスの縦
     * @param pockerCardBmp  用紙のbitmap
     * @param barcodeBaseBmp 貼り付けるbarcodeのbitmap
     * @return
     */
    public Bitmap createScanCodeBitmap(int width, int height, Bitmap pockerCardBmp,
                                       Bitmap barcodeBaseBmp) {
        // ARGB_4444 stores each pixel in 16 bits. The card image sits at the origin and the
        // barcode sits at (tLeft, tTop), both unscaled. Neither input is recycled here.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        drawLocationBitmap(canvas, 0, 0, pockerCardBmp);
        drawLocationBitmap(canvas, tLeft, tTop, barcodeBaseBmp);
        canvas.save();
        canvas.restore();
        return bitmap;
    }

    /**
     * パラメータ「bitmap」のbitmapファイルを回収する。
     *
     * @param bitmap
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * bitmapをSDカードに出力する。
     *
     * @param bitmap
     * @return 白黒変換したbitmapのbyte配列
     */
    public static byte[] saveBitmap(Bitmap bitmap) {
        // The file name is the current time in milliseconds. mBitmapWidth keeps whatever value an
        // earlier call left, or 48 if none was set.
        String filename = Calendar.getInstance().getTimeInMillis() + ".jpg";
        File file = FileHelper.getExternalStorageFileFromName(Environment.DIRECTORY_DCIM, filename);
        return saveBitmap(bitmap, file, false);
    }

    /**
     * Packed bytes per output row, shared across all calls and threads. A value of 0 or less makes
     * bitmapToByteForSave use 48 bytes, which is 384 pixels.
     */
    private static int mBitmapWidth;

    /**
     * bitmapをSDカードに出力する。
     *
     * @param bitmap
     * @return 白黒変換したbitmapのbyte配列
     */
    public static byte[] saveBitmap(Bitmap bitmap, int width, boolean scannedFlag) {
        mBitmapWidth = width;
        String filename = Calendar.getInstance().getTimeInMillis() + ".jpg";
        File file = FileHelper.getExternalStorageFileFromName(Environment.DIRECTORY_DCIM, filename);
        return saveBitmap(bitmap, file, scannedFlag);
    }

    /**
     * bitmapをSDカードに出力する。
     *
     * @param bitmap
     * @return 白黒変換したbitmapのbyte配列
     */
    public static byte[] saveBitmap(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, FileHelper.getExternalStorageFileFromPath(path), false);
    }

    /**
     * bitmapをSDカードに出力する。
     *
     * @param bitmap
     * @param file
     * @return 白黒変換したbitmapのbyte配列、失敗時はnull
     */
    public static byte[] saveBitmap(Bitmap bitmap, File file, boolean scannedFlag) {
        // Returns null if the file is null or if writing fails with an IOException.
        if (null != file)
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream out = new FileOutputStream(file);
                try {
                    // The file receives the full-colour JPEG at quality 100, taken before any
                    // rotation or thresholding.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }
                if (scannedFlag) {
                    // When the bitmap is rotated, the local variable now points to the rotated
                    // bitmap. The finally block then recycles that one, and the caller's original
                    // stays alive.
                    bitmap = ImageSize.getRotationBitmap(bitmap, 90f);
                }
                return bitmapToByteForSave(bitmap, bitmap.getWidth(), bitmap.getHeight());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The bitmap is recycled even on failure, so the caller's bitmap cannot be used
                // afterwards unless it was replaced by rotation.
                recycleBitmap(bitmap);
            }
        return null;
    }


    /**
     * Convert the specified bitmap into a byte array
     *
     * @param bitmap the bitmap to convert
     * @return a byte array representing the specified bitmap
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        byte[] data = out.toByteArray();
        return data;
    }


    /**
     * Convert the specified bitmap into a byte array
     *
     * @param bitmap the bitmap to convert
     * @return a byte array representing the specified bitmap
     */
    public static byte[] bitmapToByteForSave(Bitmap bitmap, int width, int height) {
        // A contrast of 5 makes the adjustment term zero, so the threshold is exactly the median
        // grey found in getBitmappixels.
        int[] pixels = getBitmappixels(bitmap, width, height, 5);
        int len = pixels.length;
        byte[] test = new byte[len];
        for (int i = 0; i < pixels.length; i++) {
            // One byte per pixel: 1 for white and 0 for black, in row-major order.
            test[i] = (byte) ((pixels[i] == PIXEL_WHITE) ? 0x01 : 0x00);
        }
        return bitmapToByteForSave(test, height);
    }

    /**
     * Convert the specified bitmap into a byte array.
     * 8画素を1バイトにまとめる
     *
     * @param mBitmapPixels 1画素1バイトの白黒データ
     * @param height        bitmap row number
     * @return a byte array representing the specified bitmap
     */
    public static byte[] bitmapToByteForSave(byte[] mBitmapPixels, int height) {
        // The output holds mBitmapWidths bytes per row and reads eight input pixels for each byte.
        // The input must therefore hold at least 8 × mBitmapWidths × height entries, for example
        // 384 × height when the default of 48 is used.
        int mBitmapWidths = (mBitmapWidth <= 0) ? 48 : mBitmapWidth;
        byte[] datas = new byte[mBitmapWidths * height];
        int loop = datas.length;
        int w = 0;
        for (int i = 0; i < loop; i++) {
            datas[w] += (byte) (0x00);
            // The leftmost pixel goes in the highest bit and white sets the bit. For example,
            // pixels 1,0,0,0,0,0,0,1 give 0x80 + 0x01 = 0x81. Because each term sets a different
            // bit, adding them gives the same result as OR-ing them.
            datas[w] += (byte) (mBitmapPixels[i * 8] * 0x80);
            datas[w] += (byte) (mBitmapPixels[i * 8 + 1] * 0x40);
            datas[w] += (byte) (mBitmapPixels[i * 8 + 2] * 0x20);
            datas[w] += (byte) (mBitmapPixels[i * 8 + 3] * 0x10);
            datas[w] += (byte) (mBitmapPixels[i * 8 + 4] * 0x08);
            datas[w] += (byte) (mBitmapPixels[i * 8 + 5] * 0x04);
            datas[w] += (byte) (mBitmapPixels[i * 8 + 6] * 0x02);
            datas[w] += (byte) (mBitmapPixels[i * 8 + 7] * 0x01);
            w++;
        }
        return datas;
    }

    /**
     * Convert the specified byte array to bitmap
     *
     * @param bitmapByte a byte array representing the specified bitmap
     * @param width      作成するbitmapの幅
     * @param height     作成するbitmapの高さ
     * @return the bitmap to convert
     */
    public static Bitmap bytesToBitmap(byte[] bitmapByte, int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(bmp);
        // Each row is read as 48 bytes, or 384 pixels, whatever width is passed. Points beyond the
        // bitmap's width are clipped by the canvas, and bitmapByte must hold at least height × 48
        // bytes.
        int datasCount = height * 48;
        for (int i = 0; i < datasCount; i++) {
            Paint mPaint = new Paint();
            for (int j = 7; j >= 0; j--) {
                // Bits are taken from high to low, so bit 7 becomes the leftmost pixel. A set bit
                // is drawn white and a clear bit black, which mirrors the packing in
                // bitmapToByteForSave.
                int bgColor = ((bitmapByte[i] >> j) & 1) * 255;
                mPaint.setColor(Color.rgb(bgColor, bgColor, bgColor));
                // Byte i goes to row i / 48, starting at column (i % 48) × 8. For example, byte 50
                // with j=7 is drawn at x=16, y=1.
                mCanvas.drawPoint((7 - j) + ((i % 48) * 8), i / 48, mPaint);
            }
        }
        mCanvas.save();
        return bmp;
    }

    /**
     * Convert the specified byte array to bitmap
     *
     * @param bitmapByte a byte array representing the specified bitmap
     * @param width      作成するbitmapの幅
     * @param height     作成するbitmapの高さ
     * @param lineNum    1行あたりのバイト数
     * @return the bitmap to convert
     */
    public static Bitmap bytesToBitmap(byte[] bitmapByte, int width, int height, int lineNum) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(bmp);
        // Same as the 48-byte version, but with lineNum bytes per row, so bitmapByte needs at
        // least height × lineNum bytes.
        int datasCount = height * lineNum;
        for (int i = 0; i < datasCount; i++) {
            Paint mPaint = new Paint();
            for (int j = 7; j >= 0; j--) {
                int bgColor = ((bitmapByte[i] >> j) & 1) * 255;
                mPaint.setColor(Color.rgb(bgColor, bgColor, bgColor));
                mCanvas.drawPoint((7 - j) + ((i % lineNum) * 8), i / lineNum, mPaint);
            }
        }
        mCanvas.save();
        return bmp;
    }

    private static int[] getBitmappixels(Bitmap bitmap, int width, int height, int contrast) {
        int[] pixels = new int[width * height];
        // The width is used as the row stride, so the width and height passed in must not exceed
        // the bitmap's own size.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        List<Integer> colorList = new ArrayList<>();
        for (int i = 0; i < pixels.length; i++) {
            // Pure black and pure white pixels are left out, so the median is taken only from
            // intermediate colours.
            if (pixels[i] != PIXEL_WHITE && pixels[i] != PIXEL_BLACK)
                colorList.add(pixels[i]);
        }
        int threshold;
        if (1 < colorList.size()) {
            Collections.sort(colorList);
            // The sorted packed ARGB ints are compared as signed values. For opaque pixels this
            // orders them by red, then green, then blue.
            threshold = (colorList.get(colorList.size() / 2));
        } else {
            // With one or no grey pixels, the threshold is 0xFF800000, which is -8388608.
            threshold = PIXEL_BLACK + 0x800000;
        }
        // Integer division truncates toward zero. For example, contrast 4 turns -8388608 into
        // -8388608 + (-1677721) = -10066329. That lowers the threshold, so fewer pixels fall below
        // it and become black.
        threshold += threshold / 5 * (5 - contrast);
        for (int i = 0; i < pixels.length; i++) {
            // For example, with threshold -8388608, 0xFF404040 (-12566464) becomes black and
            // 0xFFC0C0C0 (-4144960) becomes white.
            pixels[i] = ((pixels[i] < threshold)) ? PIXEL_BLACK
                    : PIXEL_WHITE;
        }
        return pixels;
    }

    /**
     * bitmapを白黒に二値化し、指定サイズのサムネイルを返す
     *
     * @param bitmap
     * @return 白黒のbitmap
     */
    public static Bitmap convertToBMW(Bitmap bitmap, int width, int height, int contrast) {
        int localWidth = bitmap.getWidth();
        int localHeight = bitmap.getHeight();
        // Thresholding is done at full size, before scaling.
        int[] pixels = getBitmappixels(bitmap, localWidth, localHeight, contrast);
        Bitmap target = Bitmap.createBitmap(localWidth, localHeight, Bitmap.Config.ARGB_8888);
        target.setPixels(pixels, 0, localWidth, 0, 0, localWidth, localHeight);
        // extractThumbnail centre-crops and scales the result to width × height. Neither the input
        // bitmap nor the intermediate target is recycled here.
        bitmap = ThumbnailUtils.extractThumbnail(target, width, height);
        return bitmap;
    }
}
