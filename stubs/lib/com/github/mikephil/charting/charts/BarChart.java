/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarChart (not served by any registry).
 * Written from this app's callers (ui/DashboardFragment, diary/adapter/DiaryListAdapter): a plain view that
 * draws the bars of its BarData against its axes, with the axis labels its formatters give.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A bar chart. It does not scroll, zoom or take touches, and draws no description, legend, bar shadow
 * or values on the bars: the callers switch all of these off.
 */
public class BarChart extends View {
    /** Width of a bar, as a share of the distance between two whole x values. */
    private static final float BAR_WIDTH = 0.8f;
    /** Room above the chart area, in dp, so the top label is not cut. */
    private static final float TOP_OFFSET_DP = 10f;

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(true);
    private final YAxis mAxisRight = new YAxis(false);
    private final ComponentBase mDescription = new ComponentBase();
    private final ComponentBase mLegend = new ComponentBase();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData mData;
    private String mNoDataText = "No chart data.";
    private float mExtraRightOffset;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Text shown in the middle while there are no bars. */
    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public ComponentBase getDescription() {
        return mDescription;
    }

    public ComponentBase getLegend() {
        return mLegend;
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    /** Extra room, in dp, right of the chart area. */
    public void setExtraRightOffset(float offset) {
        mExtraRightOffset = offset;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    /** Shows the data on the next draw, and fits the axes and the chart area to it now. */
    public void setData(BarData data) {
        mData = data;
        layoutAxes();
    }

    public BarData getData() {
        return mData;
    }

    public void clearValues() {
        mData = null;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutAxes();
    }

    /**
     * Sets the axes' ranges from the bars (the values always take in zero, bars stand on it) and the
     * chart area: the view less the room the labels need. Returns false when there are no bars.
     */
    private boolean layoutAxes() {
        float density = getResources().getDisplayMetrics().density;
        float minX = 0f, maxX = 0f, minY = 0f, maxY = 0f;
        boolean any = false;
        if (mData != null) {
            for (IBarDataSet set : mData.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    BarEntry entry = set.getEntryForIndex(i);
                    minX = any ? Math.min(minX, entry.getX()) : entry.getX();
                    maxX = any ? Math.max(maxX, entry.getX()) : entry.getX();
                    minY = Math.min(minY, entry.getY());
                    maxY = Math.max(maxY, entry.getY());
                    any = true;
                }
            }
        }
        if (!any) {
            mViewPortHandler.setContentRect(0f, 0f, getWidth(), getHeight());
            return false;
        }
        mXAxis.setRange(minX - BAR_WIDTH / 2, maxX + BAR_WIDTH / 2);
        mAxisLeft.setRange(minY, maxY);
        mAxisRight.setRange(minY, maxY);
        float right = mAxisRight.getRequiredWidthSpace(mPaint) + mExtraRightOffset * density;
        mViewPortHandler.setContentRect(mAxisLeft.getRequiredWidthSpace(mPaint), TOP_OFFSET_DP * density,
                getWidth() - right, getHeight() - mXAxis.getRequiredHeightSpace(mPaint));
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!layoutAxes()) {
            if (mNoDataText != null && !mNoDataText.isEmpty()) {
                mPaint.setColor(Color.DKGRAY);
                mPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            }
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        mXAxis.drawGridLines(canvas, content, mPaint);
        mAxisLeft.drawGridLines(canvas, content, mPaint);
        mAxisRight.drawGridLines(canvas, content, mPaint);

        // Bars are measured against the left axis, from zero up (or down for negative values).
        canvas.save();
        canvas.clipRect(content);
        for (IBarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(
                        mXAxis.toPixel(entry.getX() - BAR_WIDTH / 2, content.left, content.width()),
                        mAxisLeft.toPixel(Math.max(entry.getY(), 0f), content.bottom, -content.height()),
                        mXAxis.toPixel(entry.getX() + BAR_WIDTH / 2, content.left, content.width()),
                        mAxisLeft.toPixel(Math.min(entry.getY(), 0f), content.bottom, -content.height()),
                        mPaint);
            }
        }
        canvas.restore();

        mXAxis.drawAxis(canvas, content, mPaint);
        mAxisLeft.drawAxis(canvas, content, mPaint);
        mAxisRight.drawAxis(canvas, content, mPaint);
    }
}
