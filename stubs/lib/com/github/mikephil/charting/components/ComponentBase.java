/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.ComponentBase (not served by any
 * registry). Written from this app's callers (ui/DashboardFragment, diary/adapter/DiaryListAdapter).
 */
package com.github.mikephil.charting.components;

/**
 * What BarChart.getDescription() and getLegend() return. This chart draws neither a description nor a
 * legend, which is what both callers ask for by switching them off.
 */
public class ComponentBase {
    public void setEnabled(boolean enabled) {
    }
}
