/*
 * Stand-in for com.evrencoskun.tableview.listener.ITableViewListener of the TableView library (not served
 * by any registry). Written from this app's callers (salestable/TableViewListener).
 */
package com.evrencoskun.tableview.listener;

import android.support.v7.widget.RecyclerView;

/** Told by a TableView when the user taps it. */
public interface ITableViewListener {
    void onColumnHeaderClicked(RecyclerView.ViewHolder columnHeaderView, int column);
}
