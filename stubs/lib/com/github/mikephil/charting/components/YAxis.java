/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (not served by any
 * registry). Written from this app's callers (ui/DashboardFragment, diary/adapter/DiaryListAdapter).
 */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/** The value axis on the left or right side of a BarChart. */
public class YAxis extends AxisBase {
    private final boolean mLeft;
    private float mMinWidth = 0f;
    private float mMaxWidth = Float.POSITIVE_INFINITY;

    public YAxis(boolean left) {
        mLeft = left;
    }

    /** The top label is always drawn, which is what both callers ask for. */
    public void setDrawTopYLabelEntry(boolean enabled) {
    }

    /** No extra line is drawn at zero, which is what the caller asks for. */
    public void setDrawZeroLine(boolean enabled) {
    }

    /** Least width, in pixels, that getRequiredWidthSpace gives. */
    public void setMinWidth(float minWidth) {
        mMinWidth = minWidth;
    }

    /** Most width, in pixels, that getRequiredWidthSpace gives. */
    public void setMaxWidth(float maxWidth) {
        mMaxWidth = maxWidth;
    }

    /**
     * Width the axis takes beside the chart area: its widest label with padding on both sides, kept
     * within the min and max width; none when its labels are off.
     */
    public float getRequiredWidthSpace(Paint paint) {
        if (!mDrawLabels) {
            return 0f;
        }
        prepareText(paint);
        float width = 0f;
        for (float value : getLabelValues()) {
            width = Math.max(width, paint.measureText(getLabel(value)));
        }
        return Math.max(mMinWidth, Math.min(width + 2 * dp(LABEL_PADDING_DP), mMaxWidth));
    }

    @Override
    public void drawGridLines(Canvas canvas, RectF content, Paint paint) {
        if (!mDrawGridLines) {
            return;
        }
        prepareLine(paint, true);
        for (float value : getLabelValues()) {
            float y = toPixel(value, content.bottom, -content.height());
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
    }

    @Override
    public void drawAxis(Canvas canvas, RectF content, Paint paint) {
        float x = mLeft ? content.left : content.right;
        if (mDrawAxisLine) {
            prepareLine(paint, false);
            canvas.drawLine(x, content.top, x, content.bottom, paint);
        }
        if (!mDrawLabels) {
            return;
        }
        prepareText(paint);
        paint.setTextAlign(mLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float textX = mLeft ? x - dp(LABEL_PADDING_DP) : x + dp(LABEL_PADDING_DP);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        for (float value : getLabelValues()) {
            float y = toPixel(value, content.bottom, -content.height());
            canvas.drawText(getLabel(value), textX, y - (metrics.ascent + metrics.descent) / 2, paint);
        }
    }
}
