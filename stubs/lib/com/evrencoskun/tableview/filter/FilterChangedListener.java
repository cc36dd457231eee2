/*
 * Stand-in for com.evrencoskun.tableview.filter.FilterChangedListener of the TableView library (not served
 * by any registry). Written from this app's callers (salestable/TableViewFragment).
 */
package com.evrencoskun.tableview.filter;

import java.util.List;

/**
 * Told after a Filter changed the shown rows. Both lists hold rows of cells: the rows now shown, and all
 * rows.
 */
public abstract class FilterChangedListener {
    /** Some keyword is set. */
    public void onFilterChanged(List<?> filteredList, List<?> unfilteredList) {
    }

    /** No keyword is left: every row is shown. */
    public void onFilterCleared(List<?> filteredList, List<?> unfilteredList) {
    }
}
