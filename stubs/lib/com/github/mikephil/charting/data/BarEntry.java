/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarEntry (not served by any registry).
 * Written from this app's callers (ui/DashboardFragment, diary/adapter/DiaryListAdapter).
 */
package com.github.mikephil.charting.data;

/** One bar: its position on the x axis and its value. */
public class BarEntry {
    private final float mX;
    private final float mY;

    public BarEntry(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
