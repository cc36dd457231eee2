/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarData (not served by any registry).
 * Written from this app's callers (ui/DashboardFragment, diary/adapter/DiaryListAdapter).
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.Arrays;
import java.util.List;

/** The bar series a BarChart shows. */
public class BarData {
    private final List<IBarDataSet> mDataSets;

    public BarData(IBarDataSet... dataSets) {
        this(Arrays.asList(dataSets));
    }

    public BarData(List<IBarDataSet> dataSets) {
        mDataSets = dataSets;
    }

    public List<IBarDataSet> getDataSets() {
        return mDataSets;
    }
}
