/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarDataSet (not served by any registry).
 * Written from this app's callers (ui/DashboardFragment, diary/adapter/DiaryListAdapter).
 */
package com.github.mikephil.charting.data;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

/** A series of bars with their colors. */
public class BarDataSet implements IBarDataSet {
    private final List<BarEntry> mEntries;
    private final List<Integer> mColors = new ArrayList<>();

    /**
     * @param label the series' legend text; the chart draws no legend, so it is not kept
     */
    public BarDataSet(List<BarEntry> entries, String label) {
        mEntries = entries;
        mColors.add(Color.GRAY);
    }

    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }

    /** Colors given as color resource ids, used bar by bar and repeated when there are more bars. */
    public void setColors(int[] colorResIds, Context context) {
        mColors.clear();
        for (int id : colorResIds) {
            mColors.add(ContextCompat.getColor(context, id));
        }
    }

    /** The chart never writes values on the bars, which is what both callers ask for. */
    public void setDrawValues(boolean enabled) {
    }

    @Override
    public int getEntryCount() {
        return mEntries.size();
    }

    @Override
    public BarEntry getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    @Override
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }
}
