/*
 * Stand-in for the column sort handler of the TableView library (com.evrencoskun.tableview, not served by
 * any registry). Written from this app's callers (salestable/TableViewAdapter, TableViewListener).
 */
package com.evrencoskun.tableview;

import com.evrencoskun.tableview.sort.SortState;

/** The sort state of each column of a TableView: at most one column is sorted. */
public class ColumnSortHandler {
    private int mSortedColumn = -1;
    private SortState mSortState = SortState.UNSORTED;

    public SortState getSortingStatus(int column) {
        return column == mSortedColumn ? mSortState : SortState.UNSORTED;
    }

    void setSortingStatus(int column, SortState sortState) {
        mSortedColumn = column;
        mSortState = sortState;
    }
}
