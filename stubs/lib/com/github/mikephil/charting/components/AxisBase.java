/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.AxisBase (not served by any
 * registry). Written from this app's callers (ui/DashboardFragment, diary/adapter/DiaryListAdapter).
 */
package com.github.mikephil.charting.components;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * An axis of a BarChart: its range, where its labels go and how they read, and what of it is drawn.
 */
public abstract class AxisBase {
    /** Room between the labels and the chart area, in dp. */
    protected static final float LABEL_PADDING_DP = 5f;

    private IAxisValueFormatter mValueFormatter;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private float mGranularity = 1f;
    protected boolean mGranularityEnabled;
    private float mTextSizeDp = 10f;
    protected boolean mDrawLabels = true;
    protected boolean mDrawGridLines = true;
    protected boolean mDrawAxisLine = true;
    protected int mGridColor = Color.LTGRAY;
    private Float mCustomMinimum;
    private Float mCustomMaximum;
    private float mMinimum = 0f;
    private float mMaximum = 1f;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** About count labels at round steps. */
    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    /** With force, exactly count labels, evenly spread from the bottom to the top of the range. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
        mForceLabels = force;
    }

    /** Smallest step between two labels, while granularity is enabled. */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        mGranularityEnabled = enabled;
    }

    /** Label text size in dp. */
    public void setTextSize(float size) {
        mTextSizeDp = size;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public void setAxisMinimum(float min) {
        mCustomMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomMaximum = max;
    }

    /** Called by BarChart: the range is the data's, unless the caller fixed an end. */
    public void setRange(float dataMin, float dataMax) {
        mMinimum = mCustomMinimum != null ? mCustomMinimum : dataMin;
        mMaximum = mCustomMaximum != null ? mCustomMaximum : dataMax;
        if (mMaximum <= mMinimum) {
            mMaximum = mMinimum + 1f;
        }
    }

    /** Pixel of a value on this axis, given the pixel where the axis starts and its signed length. */
    public float toPixel(float value, float start, float length) {
        return start + (value - mMinimum) / (mMaximum - mMinimum) * length;
    }

    /** Draws the grid lines, at the label values, behind the bars. */
    public abstract void drawGridLines(Canvas canvas, RectF content, Paint paint);

    /** Draws the axis line and the labels, over the bars. */
    public abstract void drawAxis(Canvas canvas, RectF content, Paint paint);

    protected float[] getLabelValues() {
        if (mForceLabels) {
            int count = Math.max(mLabelCount, 2);
            float[] values = new float[count];
            for (int i = 0; i < count; i++) {
                values[i] = mMinimum + i * (mMaximum - mMinimum) / (count - 1);
            }
            return values;
        }
        // A round step (1, 2 or 5 times a power of ten) that gives about mLabelCount labels.
        double raw = (mMaximum - mMinimum) / Math.max(mLabelCount, 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double ratio = raw / magnitude;
        double step = (ratio <= 1 ? 1 : ratio <= 2 ? 2 : ratio <= 5 ? 5 : 10) * magnitude;
        if (mGranularityEnabled && step < mGranularity) {
            step = mGranularity;
        }
        double first = Math.ceil(mMinimum / step) * step;
        int count = Math.max(0, (int) Math.floor((mMaximum - first) / step + 1e-6) + 1);
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = (float) (first + i * step);
        }
        return values;
    }

    protected String getLabel(float value) {
        return mValueFormatter != null ? mValueFormatter.getFormattedValue(value, this) : String.valueOf(value);
    }

    /** Readies the paint for label text. */
    protected void prepareText(Paint paint) {
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(dp(mTextSizeDp));
    }

    /** Readies the paint for the axis line or, with grid, for grid lines. */
    protected void prepareLine(Paint paint, boolean grid) {
        paint.setColor(grid ? mGridColor : Color.DKGRAY);
        paint.setStrokeWidth(grid ? 1f : dp(1f));
    }

    protected static float dp(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
