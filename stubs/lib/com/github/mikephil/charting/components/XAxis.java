/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.XAxis (not served by any
 * registry). Written from this app's callers (ui/DashboardFragment, diary/adapter/DiaryListAdapter).
 */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/** The axis under the bars. A label may hold several lines, split at '\n'. */
public class XAxis extends AxisBase {

    /** Where the labels go: this chart puts them below the bars. */
    public enum XAxisPosition {
        BOTTOM
    }

    public XAxis() {
        // Bars stand at whole x values, so by default labels do too.
        mGranularityEnabled = true;
    }

    /** Labels always go below the bars, the one position there is. */
    public void setPosition(XAxisPosition position) {
    }

    /** This chart has no limit lines. */
    public void setDrawLimitLinesBehindData(boolean enabled) {
    }

    /** Height the labels take under the chart area, with padding; none when the labels are off. */
    public float getRequiredHeightSpace(Paint paint) {
        if (!mDrawLabels) {
            return 0f;
        }
        prepareText(paint);
        int lines = 1;
        for (float value : getLabelValues()) {
            lines = Math.max(lines, getLabel(value).split("\n").length);
        }
        return lines * paint.getFontSpacing() + 2 * dp(LABEL_PADDING_DP);
    }

    @Override
    public void drawGridLines(Canvas canvas, RectF content, Paint paint) {
        if (!mDrawGridLines) {
            return;
        }
        prepareLine(paint, true);
        for (float value : getLabelValues()) {
            float x = toPixel(value, content.left, content.width());
            canvas.drawLine(x, content.top, x, content.bottom, paint);
        }
    }

    @Override
    public void drawAxis(Canvas canvas, RectF content, Paint paint) {
        if (mDrawAxisLine) {
            prepareLine(paint, false);
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
        if (!mDrawLabels) {
            return;
        }
        prepareText(paint);
        paint.setTextAlign(Paint.Align.CENTER);
        float top = content.bottom + dp(LABEL_PADDING_DP) - paint.getFontMetrics().ascent;
        for (float value : getLabelValues()) {
            float x = toPixel(value, content.left, content.width());
            String[] lines = getLabel(value).split("\n");
            for (int i = 0; i < lines.length; i++) {
                canvas.drawText(lines[i], x, top + i * paint.getFontSpacing(), paint);
            }
        }
    }
}
