/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.ViewPortHandler (not served by any
 * registry). Written from this app's callers (diary/adapter/DiaryListAdapter).
 */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** Where the chart's bar area lies in the view: the view's bounds less the room taken by axis labels. */
public class ViewPortHandler {
    private final RectF mContentRect = new RectF();

    public RectF getContentRect() {
        return mContentRect;
    }

    /** Set by the chart each time it lays out its axes. */
    public void setContentRect(float left, float top, float right, float bottom) {
        mContentRect.set(left, top, right, bottom);
    }
}
