// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo:android-image-cropper) CropImageView: written from
// the app's callers (setting/StampFragment), not from the library. Shows the image fitted in the view with a crop
// rectangle (in image pixels) that the user drags; its size follows the min/max result size and the aspect
// ratio within the image, and getCroppedImage returns that part of the image.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    /** How the image is laid out in the view: FIT_CENTER is the only one the app uses. */
    public enum ScaleType {
        FIT_CENTER
    }

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Bitmap bitmap;
    private final Rect cropRect = new Rect();
    private boolean showCropOverlay = true;
    private int aspectRatioX;
    private int aspectRatioY;
    private int minWidth;
    private int minHeight;
    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;

    // image to view mapping, set in onDraw
    private float scale = 1f;
    private float offsetX;
    private float offsetY;
    private float lastTouchX;
    private float lastTouchY;
    private boolean dragging;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0x99000000);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /** The stand-in never zooms into the crop window, which is what false asks for. */
    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
    }

    /** The image is always fitted to the view, centred (FIT_CENTER). */
    public void setScaleType(ScaleType scaleType) {
    }

    public void setShowCropOverlay(boolean showCropOverlay) {
        this.showCropOverlay = showCropOverlay;
        invalidate();
    }

    /** Shows the image, with the crop rectangle over the whole of it. */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            fitCropRect();
        }
        invalidate();
    }

    public void clearImage() {
        bitmap = null;
        invalidate();
    }

    /** @param rect crop rectangle in image pixels */
    public void setCropRect(Rect rect) {
        cropRect.set(rect);
        fitCropRect();
        invalidate();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        fitCropRect();
        invalidate();
    }

    public void setMinCropResultSize(int minWidth, int minHeight) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        fitCropRect();
        invalidate();
    }

    public void setMaxCropResultSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        fitCropRect();
        invalidate();
    }

    /** The part of the image under the crop rectangle, or null without an image. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
    }

    /** Keeps the crop rectangle within the size limits and the image, at the aspect ratio. */
    private void fitCropRect() {
        if (bitmap == null) {
            return;
        }
        int width = clamp(cropRect.width(), minWidth, Math.min(maxWidth, bitmap.getWidth()));
        int height = cropRect.height();
        if (aspectRatioX > 0 && aspectRatioY > 0) {
            height = Math.round(width * (float) aspectRatioY / aspectRatioX);
        }
        height = clamp(height, minHeight, Math.min(maxHeight, bitmap.getHeight()));
        if (aspectRatioX > 0 && aspectRatioY > 0 && height != Math.round(width * (float) aspectRatioY / aspectRatioX)) {
            // a size asked for that the image cannot hold: the largest rectangle of the ratio within the image
            width = Math.min(width, Math.round(height * (float) aspectRatioX / aspectRatioY));
            height = Math.min(height, Math.round(width * (float) aspectRatioY / aspectRatioX));
        }
        width = Math.max(width, 1);
        height = Math.max(height, 1);
        int left = clamp(cropRect.left, 0, bitmap.getWidth() - width);
        int top = clamp(cropRect.top, 0, bitmap.getHeight() - height);
        cropRect.set(left, top, left + width, top + height);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(Math.min(value, max), Math.min(min, max));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        scale = Math.min(viewWidth / (float) bitmap.getWidth(), viewHeight / (float) bitmap.getHeight());
        offsetX = getPaddingLeft() + (viewWidth - bitmap.getWidth() * scale) / 2;
        offsetY = getPaddingTop() + (viewHeight - bitmap.getHeight() * scale) / 2;
        RectF image = new RectF(offsetX, offsetY, offsetX + bitmap.getWidth() * scale, offsetY + bitmap.getHeight() * scale);
        canvas.drawBitmap(bitmap, null, image, bitmapPaint);
        if (!showCropOverlay) {
            return;
        }
        RectF crop = new RectF(offsetX + cropRect.left * scale, offsetY + cropRect.top * scale,
                offsetX + cropRect.right * scale, offsetY + cropRect.bottom * scale);
        canvas.drawRect(image.left, image.top, image.right, crop.top, shadePaint);
        canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, shadePaint);
        canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, shadePaint);
        canvas.drawRect(crop, borderPaint);
    }

    /** Dragging inside the crop rectangle moves it over the image. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || !showCropOverlay || scale <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = (event.getX() - offsetX) / scale;
                float y = (event.getY() - offsetY) / scale;
                dragging = cropRect.contains((int) x, (int) y);
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    int dx = Math.round((event.getX() - lastTouchX) / scale);
                    int dy = Math.round((event.getY() - lastTouchY) / scale);
                    if (dx != 0 || dy != 0) {
                        cropRect.offset(dx, dy);
                        fitCropRect();
                        lastTouchX += dx * scale;
                        lastTouchY += dy * scale;
                        invalidate();
                    }
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return dragging;
        }
    }
}
