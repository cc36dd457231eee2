/*
 * Stand-in for the filter handler of the TableView library (com.evrencoskun.tableview, not served by any
 * registry). Written from this app's callers (salestable/TableViewFragment).
 */
package com.evrencoskun.tableview;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.filter.Filter;
import com.evrencoskun.tableview.filter.FilterChangedListener;

import java.util.ArrayList;
import java.util.List;

/** Applies a TableView's Filter and tells the listeners. */
public class FilterHandler {
    private final TableView mTableView;
    private final List<FilterChangedListener> mListeners = new ArrayList<>();
    private Filter mFilter;

    FilterHandler(TableView tableView) {
        mTableView = tableView;
    }

    public void addFilterChangedListener(FilterChangedListener listener) {
        mListeners.add(listener);
    }

    /** The filter last applied, or null. */
    public Filter getFilter() {
        return mFilter;
    }

    /** Shows only the rows the filter lets through, then tells the listeners. */
    public void filter(Filter filter) {
        mFilter = filter;
        AbstractTableAdapter<?, ?, ?> adapter = mTableView.getAdapter();
        adapter.showRows();
        List<?> shown = adapter.getCellItems(true);
        List<?> all = adapter.getCellItems(false);
        for (FilterChangedListener listener : mListeners) {
            if (filter.isEmpty()) {
                listener.onFilterCleared(shown, all);
            } else {
                listener.onFilterChanged(shown, all);
            }
        }
    }
}
